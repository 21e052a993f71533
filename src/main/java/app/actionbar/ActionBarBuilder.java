/*
 * Builds one action bar view from four item lists (left, right, embedded right and center) and
 * caches it. Callers fill the lists through addLeftItem, addRightItem, addItem or the public
 * fields, and may call setTitle before createView. createView inflates the layout and may prepend
 * an overflow button. It then inflates each item into its container, marks separators and binds
 * the title.
 */
package app.actionbar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.shared.ui.DrawableIds;
import app.shared.ui.LayoutIds;
import app.shared.ui.ViewIds;
import app.util.ActivityUtils;

import com.zalmetix.library.common.activity.StackedPaneActivity;

import java.util.ArrayList;

public class ActionBarBuilder
{
	/**
	 * Static, so it is shared by every builder; createView adds the overflow button only when this
	 * is true.
	 */
	private static boolean showOverflow;
	private LinearLayout	rightContainer;
	private LinearLayout	leftContainer;
	private LinearLayout	centerContainer;
	private IconActionItem	overflowItem;
	private TextView		titleView	= null;
	private String			titleText	= null;

	private View			actionBarView;

	private void addViewTo(LinearLayout parent, View child)
	{
		parent.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public View createView(Context context, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The view is built once and later calls return it unchanged, so items added after the
		// first call are never shown.
		if (actionBarView != null)
			return actionBarView;

		actionBarView = inflater.inflate(LayoutIds.component_actionbar, container, false);

		leftContainer = (LinearLayout) actionBarView.findViewById(ViewIds.iconContainerLeft);
		rightContainer = (LinearLayout) actionBarView.findViewById(ViewIds.iconContainerRight);
		centerContainer = (LinearLayout) actionBarView.findViewById(ViewIds.iconContainerCenter);

		// The overflow button is added only for a StackedPaneActivity in portrait; inserting it at
		// index 0 makes it the leftmost item.
		if (context instanceof StackedPaneActivity && !ActivityUtils.isLandscape(context) && showOverflow)
		{
			overflowItem = new IconActionItem(DrawableIds.ic_menu_moreoverflow, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					((StackedPaneActivity) context).openOverflowMenu();
				}
			});
			leftItems.add(0, overflowItem);
		}

		for (ActionItem item : leftItems)
		{
			addViewTo(leftContainer, item.createView((Activity) context, leftContainer));
		}

		for (ActionItem item : rightItems)
		{
			addViewTo(rightContainer, item.createView((Activity) context, leftContainer));
		}

		// Embedded items go into the same right container, after all plain right items.
		for (ActionItem item : rightEmbeddedItems)
		{
			addViewTo(rightContainer, item.createView((Activity) context, leftContainer));
		}

		for (ActionItem item : centerItems)
		{
			addViewTo(centerContainer, item.createView((Activity) context, leftContainer));
		}

		// Every child except the last in a row gets a separator: with three children, indices 0
		// and 1 do. Children are read back through their tag, so each item view must carry its
		// ActionItem as tag, as IconActionItem does.
		if (showSeparators)
		{
			for (int i = 0; i <= leftContainer.getChildCount() - 2; i++)
			{
				ActionItem item = (ActionItem) leftContainer.getChildAt(i).getTag();
				item.showSeparator();
			}
			for (int i = 0; i <= centerContainer.getChildCount() - 2; i++)
			{
				ActionItem item = (ActionItem) centerContainer.getChildAt(i).getTag();
				item.showSeparator();
			}
			for (int i = 0; i < rightContainer.getChildCount() - 1; i++)
			{
				ActionItem item = (ActionItem) rightContainer.getChildAt(i).getTag();
				item.showSeparator();
			}
		}

		// embeddedTitleMode picks which TextView holds the title; a null or empty title leaves
		// that view's text unchanged.
		titleView = (TextView) actionBarView.findViewById(embeddedTitleMode ? ViewIds.embeddedTitle : ViewIds.title);
		if (titleText != null && !titleText.equals(""))
		{
			titleView.setText(titleText);
		}

		return actionBarView;
	}

	/**
	 * Whether the title is shown in the embedded title view instead of the header title view
	 */
	private boolean embeddedTitleMode = false;

	/**
	 * Show/Hide separators between the items if there are multiple items in the row.
	 */
	private boolean	showSeparators	= true;

	public ArrayList<ActionItem> rightItems = new ArrayList<ActionItem>();
	public ArrayList<ActionItem> leftItems = new ArrayList<ActionItem>();
	public ArrayList<ActionItem> centerItems = new ArrayList<ActionItem>();
	public ArrayList<ActionItem> rightEmbeddedItems = new ArrayList<ActionItem>();

	public void addRightItem(ActionItem item)
	{
		addItem(false, item);
	}

	/**
	 * Before createView the text is only stored for createView to apply; afterwards it is also
	 * pushed to the view, even when null or empty.
	 */
	public void setTitle(String title)
	{
		titleText = title;
		if (titleView != null)
		{
			titleView.setText(titleText);
		}
	}

	public void addItem(boolean embedded, ActionItem item)
	{
		if (embedded == true)
			rightEmbeddedItems.add(item);
		else
			rightItems.add(item);
	}

	public void addLeftItem(ActionItem item)
	{
		leftItems.add(item);
	}

}
