package app.actionbar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base for bar items. Subclasses must set separator in createView before showSeparator is called.
 */
public abstract class ActionItem
{
	/**
	 * Creates the view of this item inside the given parent.
	 */
	public abstract View createView(Activity context, ViewGroup parent);

	protected View	separator;

	public void showSeparator()
	{
		separator.setVisibility(View.VISIBLE);
	}

}
