package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.fragment.ActionBarFragment;
import app.fragment.LoggingFragment;

import com.zalmetix.decatur.log.Log;

public class ActivityUtils
{
	/**
	 * Hides the keyboard on a given activity.
	 * @param activity The activity to hide the keyboard for.
	 */
	public static void hideKeyboard(Activity activity)
	{		
		if(null == activity)
			return;

		View focussedView = activity.getCurrentFocus();

		// When nothing has focus, a detached placeholder view is used so the call below still has
		// a view to take a window token from.
		if(null == focussedView)
			focussedView = new View(activity);

		hideKeyboardFrom(activity, focussedView);
	}

	/**
	 * Hides the keyboard on a given view.
	 * @param activity The activity to hide the keyboard for.
	 * @param view The view to hide the keyboard for.
	 */
	public static void hideKeyboardFrom(Activity activity, View view) {
		// This is logged even when no input method manager is returned and nothing is hidden.
		Log.d("ActivityUtils", "Keyboard hidden");
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
		if(null != imm)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Checks to see if the device is currently in landscape.
	 * @param context App context.
	 * @return true if the device is landscape, false if portrait.
	 */
	public static boolean isLandscape(final Context context) {
		return isLandscape(context.getResources().getConfiguration());
	}

	/**
	 * Checks to see if the device is currently in landscape.
	 * @param configuration The current configuration
	 * @return true if the device is landscape, false if portrait.
	 */
	public static boolean isLandscape(final Configuration configuration) {
		return (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

    /**
     * Creates a reusable ActionBarComponent by class name.
     * @param className The classname of the ActionBarComponent to create.
     * @return The created component, or null if it could not be created.
     */
    public static ActionBarFragment createComponent(String className)
    {
        // A null result passes through. A fragment that is not an ActionBarFragment throws
        // ClassCastException here.
        return (ActionBarFragment) instantiate(className);
    }

    /**
     * Reflectively instantiates a LoggingFragment.
     * @param className String representation of the Fragment to instantiate.
     * @return The created fragment if one was generated or null if one wasn't.
     */
    public static LoggingFragment instantiate(String className){
        try {
            Class<LoggingFragment> c = (Class<LoggingFragment>) Class.forName(className);
            return c.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }


}
