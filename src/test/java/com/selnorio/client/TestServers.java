/*
 * Starts the test back ends at most once per JVM, Prosody's script first (it must exit 0) and then
 * the ApiServer, and publishes their addresses as system properties; waitFor polls a condition
 * while running the Robolectric main looper, so callbacks posted from server threads get
 * delivered.
 */
package com.selnorio.client;

import static org.junit.Assert.assertTrue;

import com.selnorio.server.ApiServer;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;

/**
 * Starts, once per test run, the replacement API server on a free port and Prosody (stubs/prosody),
 * and points the app's host settings at this machine. Call from @BeforeClass, before the app exists.
 */
public class TestServers {

	private static ApiServer api;

	/**
	 * Guarded by api being null under the class lock, so repeat calls return the same server
	 * without rerunning the script; a failed script leaves api null and the next call retries.
	 */
	public static synchronized ApiServer start() throws Exception {
		if (api == null) {
			Process p = new ProcessBuilder("bash", "stubs/prosody/start.sh").inheritIO().start();
			if (p.waitFor() != 0) {
				throw new IllegalStateException("prosody did not start");
			}
			api = ApiServer.start(0);
			System.setProperty("selnorio.api.url", api.getUrl());
			System.setProperty("selnorio.im.upload", api.getUploadUrl());
			System.setProperty("selnorio.im.host", "127.0.0.1");
			System.setProperty("selnorio.push.host", "127.0.0.1");
		}
		return api;
	}

	public static void waitFor(Callable<Boolean> cond) throws Exception {
		waitFor("the condition", cond);
	}

	/** Runs the main looper until the condition holds: the servers answer on other threads. */
	public static void waitFor(String what, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (cond.call()) {
				return;
			}
			// Checked only after a failed test, so the condition always runs at least once.
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(50);
		}
	}
}
