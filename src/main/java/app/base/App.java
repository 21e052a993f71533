/*
 * Application class whose isDebug always reports false.
 */
package app.base;

import android.app.Application;

public class App extends Application
{

	public boolean isDebug()
	{
		return false;
	}

}
