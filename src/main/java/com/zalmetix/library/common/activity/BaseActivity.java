/*
 * Adds back-key routing, deferred navigation and result forwarding on top of MonitoredActivity,
 * and leaves navigateTo, getContentFragment and handleBack to subclasses. An intent that reaches
 * onNewIntent with an "ACTION" extra is parked in pendingAction and pendingExtras. The next
 * onResume passes it to navigateTo and clears it. A "BACK" extra is stored in the static
 * backAction, which every instance shares, so a later handleBack in any activity of this family
 * can act on it.
 */
package com.zalmetix.library.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import app.fragment.LoggingFragment;

public abstract class BaseActivity extends MonitoredActivity {
	
	/**
	 * Lets a caller claim an activity result before the content fragment sees it; returning true
	 * stops the forwarding.
	 */
	public interface ActivityResultListener {
		boolean handleResult(int requestCode, int resultCode, Intent intent);
	}
	
	// Waits for the first layout pass, then hands the saved state to onContentLaidOut
	static class ContentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private final BaseActivity activity;
		private final Bundle state;
		
		ContentLayoutListener(BaseActivity activity, Bundle state) {
			this.activity = activity;
			this.state = state;
		}
		
		@Override
		public void onGlobalLayout() {
			// The listener removes itself first, so the hook runs once, on the first layout pass
			// only.
			activity.findViewById(android.R.id.content).getViewTreeObserver().removeGlobalOnLayoutListener(this);
			activity.onContentLaidOut(state);
		}
	}
	
	/**
	 * Static, so one value is shared by every activity of this family; the empty string means
	 * there is no back target.
	 */
	protected static String backAction = "";
	public String pendingAction = "";
	public Bundle pendingExtras = null;
	public ActivityResultListener resultListener;

	public abstract void navigateTo(String name, Bundle params);
	public abstract LoggingFragment getContentFragment();
	
	/**
	 * Called once after the first layout with the same bundle that onCreate received; it does
	 * nothing by default.
	 */
	protected void onContentLaidOut(Bundle state) {
		
	}
	
	public abstract void handleBack();
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		if (resultListener != null && resultListener.handleResult(requestCode, resultCode, intent))
			return;
		
		// Without a claiming listener the result goes to the content fragment, so
		// getContentFragment must not return null here.
		getContentFragment().onActivityResult(requestCode, resultCode, intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		View view = findViewById(android.R.id.content);
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ContentLayoutListener(this, savedInstanceState));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and never reaches the default handling, so handleBack
		// decides everything.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		if (intent.getExtras() != null) {
			if (intent.getExtras().containsKey("ACTION")) {
				pendingAction = intent.getExtras().getString("ACTION");
				pendingExtras = intent.getExtras();
			}
			
			if (intent.getExtras().containsKey("BACK"))
				backAction = intent.getExtras().getString("BACK");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// pendingAction is compared with equals, so it must stay non-null; resetting it to ""
		// afterwards stops a later resume from navigating again.
		if (!pendingAction.equals("")) {
			navigateTo(pendingAction, pendingExtras);
			pendingExtras = null;
			pendingAction = "";
		}
	}
	

}
