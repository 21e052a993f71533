/*
 * Hosts a single pane inside a dialog layout that closes when the user taps outside the pane.
 */
package com.zalmetix.library.common.activity;

import android.os.Bundle;
import android.view.View;

import shared.library.core.LayoutIds;
import shared.library.core.ViewIds;

public class DialogActivity extends SinglePaneHostActivity {

	protected void dismiss() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate because SinglePaneHostActivity.onCreate reads layoutId to
		// choose the content view.
		layoutId = LayoutIds.container_dialog;
		super.onCreate(savedInstanceState);
		
		// Taps on the area around the pane end the activity through dismiss, which subclasses can
		// override.
		findViewById(ViewIds.singlePaneParent).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		findViewById(ViewIds.singlePane).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Intercept the click so we don't give it to the panel behind
			}
		});
	}

}
