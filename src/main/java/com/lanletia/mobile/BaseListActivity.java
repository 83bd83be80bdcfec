/*
 * Empty class declaring no fields or methods of its own.
 */
package com.lanletia.mobile;

public class BaseListActivity {
}
