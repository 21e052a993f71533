/*
 * Base for a startup activity: once the first layout finishes, it calls startServices with the
 * creation state unless the activity is already finishing.
 */
package com.zalmetix.library.common.activity;

import android.os.Bundle;

public abstract class StartupState extends LoggingActivity {
	/**
	 * Read by MonitoredActivity.onCreate to decide whether a debug build restarts the application.
	 */
	protected static boolean initialized = false;

	protected abstract void startServices(Bundle savedInstanceState);

	@Override
	protected void onLayoutFinished(Bundle savedInstanceState) {
		super.onLayoutFinished(savedInstanceState);
		// A duplicate instance finished in onCreate starts nothing.
		if (!isFinishing())
			startServices(savedInstanceState);
	}
}
