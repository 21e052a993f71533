package com.zalmetix.library.common.activity;

import android.os.Bundle;

public abstract class StartupState extends LoggingActivity {
	protected static boolean initialized = false;

	protected abstract void startServices(Bundle savedInstanceState);

	@Override
	protected void onLayoutFinished3(Bundle savedInstanceState) {
		super.onLayoutFinished3(savedInstanceState);
		// A duplicate instance finished in onCreate starts nothing.
		if (!isFinishing())
			startServices(savedInstanceState);
	}
}
