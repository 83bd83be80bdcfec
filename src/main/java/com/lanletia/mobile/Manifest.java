/*
 * Holds the app's C2D_MESSAGE and MAPS_RECEIVE permission names as string constants for code to
 * reference.
 */
package com.lanletia.mobile;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lanletia.mobile.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.lanletia.mobile.permission.MAPS_RECEIVE";
    }
}
