package com.lanletia.common;

/**
 * Adapter of the action bar's title navigation; the screens only hold a field of this type.
 */
public class TitleNavigationAdapter {

}
