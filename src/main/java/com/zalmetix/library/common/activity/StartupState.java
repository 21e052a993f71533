package com.zalmetix.library.common.activity;

public abstract class StartupState extends LoggingActivity {
	protected static boolean initialized = false;
}
