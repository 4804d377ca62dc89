/*
 * Lets app-level tests run without the test JVM being shut down when Robolectric tears down the
 * app.
 */
package com.dorritro.client;

/**
 * Robolectric uses this in place of the manifest's PlayerXApp (its Test-prefix rule). Robolectric
 * calls onTerminate when it tears a test down; the app's onTerminate ends the process with
 * System.exit(0), which would end the test JVM, so that one step is left out here.
 */
public class TestPlayerXApp extends PlayerXApp {
	@Override
	public void onTerminate() {
	}
}
