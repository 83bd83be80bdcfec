/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.lanletia.mobile;

public class BaseMenuActivity {
}
