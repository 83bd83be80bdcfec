package com.lanletia.common;

/**
 * The app configuration that the LANLETIA servers push (napsaconfig), as stored by SessionManager.
 */
public class AppConfig {

}
