package com.cysanix.Tmap;

import java.io.Closeable;
import java.io.IOException;

/**
 * Global key and mode state read by TMapData and HttpConnect, plus a stream helper.
 */
public class MapUtils {

	/** request mode: key sent as appKey (query and header) */
	public static boolean mIsMapOp = false;
	/** request mode: key sent as bizAppId */
	public static boolean mIsMapPickat = false;
	public static String mApiKey = null;
	public static String mBizAppId = null;
	public static String mVersion = null;
	public static boolean isVerifyApiKey = false;
	public static boolean isVerifyBizappId = false;

	/**
	 * Closes the stream, ignoring null and close errors.
	 */
	public static void closeStream(Closeable stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException e) {
		}
	}
}
