/*
 * Logs each lifecycle callback, along with finish, back presses, results and started intents,
 * under the concrete class's simple name whenever Log.isLoggingEnabled() is true. Each override
 * calls the superclass first and logs afterwards. onCreate also registers a one-shot layout
 * listener that calls onLayoutFinished with the creation state. Subclasses extend onLayoutFinished
 * to run work after the first layout.
 */
package com.zalmetix.library.common.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zalmetix.decatur.log.Log;

public class LoggingActivity extends FragmentActivity {
	
	
	/**
	 * Assigned in onCreate, so getTag returns null before then.
	 */
	private String tag;
	
	public String getTag() {
		return tag;
	}
	
		
	protected void onLayoutFinished(Bundle savedInstanceState) {
		if (Log.isLoggingEnabled())
			Log.d(getTag(), "onLayoutFinished(" + (savedInstanceState == null ? "null" : "not null") + ")");
	}
	
	@Override
	public void finish() {
		super.finish();
		if (Log.isLoggingEnabled())
			Log.d(getTag(), "finish()");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Log.isLoggingEnabled())
			Log.d(getTag(), "onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (Log.isLoggingEnabled())
			Log.d(getTag(), "onBackPressed()");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (Log.isLoggingEnabled()) {
			String type = "Non-Orientation";
			// Labels the change as Orientation when the orientation in the current resources
			// differs from the one in the new configuration.
			if (getResources().getConfiguration().orientation != newConfig.orientation)
				type = "Orientation";
			Log.d(getTag(), "onConfigurationChanged() " + type);
		}
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The listener removes itself on its first call, so onLayoutFinished runs once per
		// instance and receives the bundle passed to onCreate, which is null on a fresh start.
		View view = findViewById(android.R.id.content);
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				findViewById(android.R.id.content).getViewTreeObserver().removeGlobalOnLayoutListener(this);
				onLayoutFinished(savedInstanceState);
			}
		});

		
		// Uses the runtime class, so a DialogActivity logs as "DialogActivity" rather than under a
		// base class name.
		tag = getClass().getSimpleName();
		if (Log.isLoggingEnabled())
			Log.d(getTag(), "onCreate(" + savedInstanceState + ")");
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Log.isLoggingEnabled())
			Log.d(getTag(), "onDestroy()");
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		if (Log.isLoggingEnabled())
			Log.d(getTag(), "onLowMemory()");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (Log.isLoggingEnabled())
			Log.d(getTag(), "onNewIntent()");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (Log.isLoggingEnabled())
			Log.d(getTag(), "onPause()");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (Log.isLoggingEnabled())
			Log.d(getTag(), "onResume()");
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (Log.isLoggingEnabled())
			Log.d(getTag(), "onSaveInstanceState()");
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (Log.isLoggingEnabled())
			Log.d(getTag(), "onStart()");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (Log.isLoggingEnabled())
			Log.d(getTag(), "onStop()");
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		if (Log.isLoggingEnabled())
			Log.d(getTag(), "startActivity(" + intent.getAction() + ")");
	}
}
