/*
 * Hosts content fragments in a dual-pane layout with an optional left drawer. On a fresh start,
 * onCreate expects the launching intent's action to have the form "navigation|content". It hands
 * the first half to setNavigationFragment and the second to navigateTo. Back presses go first to a
 * pending backAction, then to the content fragment, then to the fragment back stack, and finally
 * to onBackFallthrough.
 */
package com.zalmetix.library.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import shared.library.core.ColorIds;
import shared.library.core.LayoutIds;
import shared.library.core.ViewIds;
import app.fragment.LoggingFragment;
import app.util.ActivityUtils;

import com.zalmetix.decatur.log.Log;

public class DualPaneActivity extends BaseActivity implements NavigationHost {
	
	protected DrawerLayout drawer;
	
	/**
	 * Adds the new fragment to the content pane without replacing existing ones and without
	 * putting the transaction on the back stack.
	 */
	public void setContentFragment(String name, Bundle params, int enterAnim, int exitAnim) {
		if (Log.isLoggingEnabled())
			Log.d(getTag(), "setContentFragment(" + name + ", " + params + ")");

		Fragment fragment = ActivityUtils.instantiate(name);
		fragment.setArguments(params);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		transaction.setCustomAnimations(enterAnim, exitAnim);

		transaction.add(ViewIds.dualPane, fragment);
		transaction.commit();
	}

	@Override
	public LoggingFragment getContentFragment() {
		// The cast requires every fragment placed in the content pane to be a LoggingFragment.
		return (LoggingFragment) getSupportFragmentManager().findFragmentById(ViewIds.dualPane);
	}
	
	@Override
	public void navigateTo(String name, Bundle params) {
		setContentFragment(name, params, android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public void setNavigationFragment(String name, Bundle params) {
		throw new NullPointerException();
	}

	@Override
	public void handleBack() {
		// Default behaviour is to go to backAction activity
		if (Log.isLoggingEnabled())
			Log.d("DualPaneActivity", "onBack()");
		
		// With a backAction set, the normal back handling runs and the fragment back stack is
		// popped. The activity named by backAction is then started with this intent's extras, and
		// backAction is cleared so that it applies once.
		if (!backAction.equals("")) {
			super.onBackPressed();

			getSupportFragmentManager().popBackStack();
			Intent intent = new Intent(backAction);
			if (getIntent().getExtras() != null)
				intent.putExtras(getIntent().getExtras());
			startActivity(intent);
			backAction = "";
		} else {
			// It didn't get forwarded, so see if our fragment has something to do on a 'back'
			if (getSupportFragmentManager().findFragmentById(ViewIds.dualPane) != null) {
				// A fragment that returns true from onBackPressed has consumed the back press.
				if (((LoggingFragment)getSupportFragmentManager().findFragmentById(ViewIds.dualPane)).onBackPressed())
					return;
			} else {
				// No content fragment present, so try to go back to the main fragment
				if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
					runOnUiThread(new Runnable() {
						public void run() {
							getSupportFragmentManager().popBackStack();
						}

					});
					return;
				}
			}

			// Reached when the fragment did not consume the back press, or when the back stack
			// held one entry or none; subclasses override onBackFallthrough to act.
			onBackFallthrough();
		}
	}

	
	public void closeDrawer() {
		if (drawer != null
				&& isDrawerOpen()) {
			drawer.closeDrawer(Gravity.LEFT);
		}
	}
	
	public boolean isDrawerOpen() {
		// Child index 1 is taken as the drawer view, so the layout must put the drawer second
		// inside the DrawerLayout.
		if (drawer != null)
			return drawer.isDrawerOpen(drawer.getChildAt(1));
		
		return false;
	}
	
	public void onBackFallthrough() {
		
	}
	
	public void openDrawer() {
		if (drawer != null)
			drawer.openDrawer(Gravity.LEFT);
	}
	
	public void toggleDrawer() {
		if (drawer != null)
			if (isDrawerOpen())
				closeDrawer();
			else
				openDrawer();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.container_dualpane);

		// The drawer is optional: every drawer method checks it for null, so layouts without this
		// view still work.
		drawer = (DrawerLayout) findViewById(ViewIds.mainmenuPanel);
		if (drawer != null)
			drawer.setScrimColor(getResources().getColor(ColorIds.scrimColour));

		if (savedInstanceState == null) {
			if (getIntent().getAction().contains("|")) {
				if (Log.isLoggingEnabled())
					Log.d(getTag(), "Setting content fragmnets: " + getIntent().getAction());

				// For example, "menu|home" gives items[0] "menu" and items[1] "home"; any further
				// parts after a second bar are ignored.
				String[] items = getIntent().getAction().split("\\|");
				
				setNavigationFragment(items[0], getIntent().getExtras());
				navigateTo(items[1], getIntent().getExtras());
			} else {
				throw new RuntimeException("No navigation | content combo received!");
			}
		}

	}


}
