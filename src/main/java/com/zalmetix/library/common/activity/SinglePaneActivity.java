/*
 * Single-pane host that adds nothing to SinglePaneHostActivity.
 */
package com.zalmetix.library.common.activity;

public class SinglePaneActivity extends SinglePaneHostActivity {

}
