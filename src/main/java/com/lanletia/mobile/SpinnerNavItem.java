package com.lanletia.mobile;

/**
 * An item of the action bar's navigation spinner. The screens only declare lists of it.
 */
public class SpinnerNavItem {

}
