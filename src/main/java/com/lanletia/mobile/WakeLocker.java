/*
 * Keeps one static wake lock, which acquire creates with flags that turn the screen on, keep it
 * fully on, and leave it on briefly after release. Before creating a new lock, acquire releases
 * any lock it still references, so repeated calls replace the lock rather than stack holds.
 */
package com.lanletia.mobile;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

abstract public class WakeLocker
{
	private static PowerManager.WakeLock wakeLock;
 
    public static void acquire(Context context) 
    {
        if (wakeLock != null) 
        {
        	release();
        }
    
        @SuppressWarnings("deprecation")
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(
        		PowerManager.FULL_WAKE_LOCK | 
        		PowerManager.ACQUIRE_CAUSES_WAKEUP |
        		PowerManager.ON_AFTER_RELEASE, "WakeLock");
        wakeLock.acquire();
    }
 
    public static void release() 
    {
    	synchronized(WakeLocker.class)
    	{
	    	if(wakeLock != null)
			{ 
	    		Log.v("LANLETIA Mobile Logger", "Releasing wakelock");
	    		
	    		try
				{
					// Any Throwable thrown while releasing is ignored, and the reference is kept.
					wakeLock.release();
				}
				catch (Throwable th)
				{
				}
			}
			else
			{
				Log.e("LANLETIA Mobile Logger", "Wakelock reference is null");
			}
    	}
    }
}
