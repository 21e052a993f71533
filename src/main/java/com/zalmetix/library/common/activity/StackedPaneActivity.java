/*
 * Keeps a stack of navigation fragments in the menu pane. setNavigationFragment normally pushes a
 * new fragment. When the name is listed in the static navigationNames and the stack is not empty,
 * it instead unwinds the stack to its first entry and adds nothing. The overflow menu is the
 * drawer.
 */
package com.zalmetix.library.common.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import shared.library.core.ViewIds;
import app.fragment.ActionBarFragment;
import app.util.ActivityUtils;

import java.util.ArrayList;

public class StackedPaneActivity extends DualPaneActivity implements NavigationHost {
	/**
	 * Shared by all instances; names listed here act as top-level entries that reset the stack.
	 */
	public static ArrayList<String> navigationNames = new ArrayList<String>();
	private ArrayList<ActionBarFragment> backStack;

	public StackedPaneActivity() {
		backStack = new ArrayList<ActionBarFragment>();
	}

	public void openOverflowMenu() {
		openDrawer();
	}

	public boolean hasName(String name) {
		return navigationNames.contains(name);
	}

	@Override
	public void setNavigationFragment(String name, Bundle params) {
		setNavigationFragment(name, params, android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public void setNavigationFragment(String name, Bundle params, int enterAnim, int exitAnim) {
		// For example, with three fragments stacked and a listed name, the two newest are removed,
		// only the first stays, and the requested name itself is not loaded.
		if (hasName(name) && (backStack.size() != 0)) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			// Remove everything except the first fragment
			while (backStack.size() > 1)
				transaction.remove(backStack.remove(backStack.size() - 1));

			transaction.commit();

		} else {
			ActionBarFragment fragment = ActivityUtils.createComponent(name);
			fragment.setArguments(params);

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(enterAnim, exitAnim);

			transaction.add(ViewIds.menuPane, fragment);
			// Only fragments added here are tracked, and each instance keeps its own stack.
			backStack.add(fragment);

			transaction.commit();
		}
	}

}
