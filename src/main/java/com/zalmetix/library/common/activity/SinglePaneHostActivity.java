/*
 * Shows one fragment in a single-pane layout and picks the fragment from the intent action. An
 * action of the form "fragment|content" loads the first part here. After the first layout, it
 * opens the second part in a DialogActivity with the same extras. navigateTo starts a new instance
 * of this class instead of swapping fragments. Back presses follow a pending backAction, then the
 * content fragment, then finish.
 */
package com.zalmetix.library.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import shared.library.core.LayoutIds;
import shared.library.core.ViewIds;
import app.fragment.LoggingFragment;
import app.util.ActivityUtils;

@SuppressWarnings("deprecation")
public class SinglePaneHostActivity extends BaseActivity {
	/**
	 * Subclasses assign this before calling onCreate to use another layout.
	 */
	protected int layoutId = LayoutIds.container_singlepane;
	/**
	 * Empty means no dialog follows; loadFragment fills it from the action's second part.
	 */
	private String contentName = "";
	

	@Override
	protected void onLayoutFinished(Bundle savedInstanceState) {
		super.onLayoutFinished(savedInstanceState);
		
		if (contentName != null && !contentName.equals("")) {
			// Runs on the first layout, after onCreate's loadFragment has set contentName.
			Intent intent = new Intent(this, DialogActivity.class);
			intent.setAction(contentName);
			if (getIntent().getExtras() != null)
				intent.putExtras(getIntent().getExtras());
			startActivity(intent);
		}
	}
	
	@Override
	public void navigateTo(String name, Bundle params) {
		Intent intent = new Intent(this, SinglePaneHostActivity.class);
		intent.setAction(name);
		if (params != null)
			intent.putExtras(params);
		startActivity(intent);
	}

	@Override
	public LoggingFragment getContentFragment() {
		return (LoggingFragment)getSupportFragmentManager().findFragmentById(ViewIds.singlePane);
	}
	
	@Override
	public void handleBack() {
		// Unlike DualPaneActivity, this activity finishes itself after starting the back target.
		if (!BaseActivity.backAction.equals("")) {
			Intent intent = new Intent(BaseActivity.backAction);
			if (getIntent().getExtras() != null)
				intent.putExtras(getIntent().getExtras());
			startActivity(intent);
			BaseActivity.backAction = "";
			finish();
			return;
		}
		
		LoggingFragment frag = getContentFragment();
		if (frag != null && frag.onBackPressed())
			return;
		
		finish();
	}
	
	protected void loadFragment() {
		String name = getIntent().getAction();
		// For example, "list|detail" loads "list" here and leaves "detail" for the dialog, while a
		// plain "list" leaves contentName as it was.
		if (name.contains("|")) {
			contentName = name.split("\\|")[1];
			name = name.split("\\|")[0];
		}

		Fragment fragment = ActivityUtils.instantiate(name);
		fragment.setArguments(getIntent().getExtras());
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(ViewIds.singlePane, fragment);
		transaction.commit();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		
		if (savedInstanceState == null) {
			loadFragment();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Each new intent adds another fragment to the pane without removing the earlier one.
		loadFragment();
	}
	
}
