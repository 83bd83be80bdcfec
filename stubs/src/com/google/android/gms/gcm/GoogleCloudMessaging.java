// Stand-in for Google Play services' GoogleCloudMessaging: the app only declares a field of this type.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
}
