/*
 * On creation in a debug build, restarts the application through NativeWrappingService whenever
 * the StartupState initialized flag is still false. The pause and resume overrides only call
 * through.
 */
package com.zalmetix.library.common.activity;

import android.os.Bundle;

import app.base.App;
import app.service.NativeWrappingService;

public class MonitoredActivity extends LoggingActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!StartupState.initialized && (((App) this.getApplication())).isDebug())
			NativeWrappingService.restartApplication(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();

	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}
}
