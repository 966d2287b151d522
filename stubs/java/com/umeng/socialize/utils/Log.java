// Plain stand-in for Umeng's social SDK log switch (com.umeng.socialize.utils.Log), written from
// its caller in this app: nothing else of the SDK is used.
package com.umeng.socialize.utils;

public class Log {

	/**
	 * Nothing reads this flag in the stub; in the SDK, setting it to true turns on its debug log.
	 */
	public static boolean LOG = false;
}
