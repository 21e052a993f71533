/*
 * Empty marker interface, implemented by DualPaneActivity and StackedPaneActivity.
 */
package com.zalmetix.library.common.activity;

public interface NavigationHost {

}
