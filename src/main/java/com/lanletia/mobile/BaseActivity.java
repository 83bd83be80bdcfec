/*
 * Empty class with no fields, methods or superclass.
 */
package com.lanletia.mobile;

public class BaseActivity {
}
