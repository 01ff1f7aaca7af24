/*
 * Sends debug and error lines to the Android log, all under the tag "RSCore".
 */
package rs.core.api;

import android.util.Log;

public class RSCoreLog
{
	private static final String TAG = "RSCore";
	
	
	public static void d(String message)
	{
		Log.d(TAG, message);
	}
	
	
	public static void e(String message, Throwable error)
	{
		Log.e(TAG, message, error);
	}
}
