/*
 * One action bar item with an icon, an optional label and an optional spinner, inflated once and
 * then reused. The constructors store resource ids, with -1 meaning none, and a click listener.
 * createView inflates the layout and tags the root with this item so ActionBarBuilder can find it
 * for separators. It then applies the icon, label and listeners, and shows the label only on large
 * or extra-large screens with non-empty text.
 */
package app.actionbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import app.shared.ui.LayoutIds;
import app.shared.ui.ViewIds;
import app.actionbar.overflow.OverflowAdapter;

public class IconActionItem extends ActionItem
{
	/**
	 * -1 means no icon; createView then hides the icon view.
	 */
	private int									iconResId			= -1;
	protected ImageView							iconView;
	private int									titleResId			= -1;
	protected TextView							labelView;
	private String								titleText			= "";
	private View.OnClickListener				clickListener		= null;
	private View.OnTouchListener				touchListener		= null;
	protected View								rootView			= null;
	private OverflowAdapter.OverflowItem[]		items;
	private String								title;
	private Spinner								spinner;

	public IconActionItem(int iconResId, int titleResId, View.OnClickListener clickListener)
	{
		this.iconResId = iconResId;
		this.titleResId = titleResId;
		this.clickListener = clickListener;
	}

	public IconActionItem(int iconResId, View.OnClickListener clickListener)
	{
		this.iconResId = iconResId;
		this.clickListener = clickListener;
	}

	private boolean isLargeScreen(Context context)
	{
		// Masking screenLayout keeps only its size bits, so the other flags in that field do not
		// affect the check.
		final int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	@Override
	public View createView(Activity context, ViewGroup parent)
	{
		// Returning the cached root keeps the item from being inflated twice; a different parent
		// passed later is ignored.
		if (rootView != null)
			return rootView;

		LayoutInflater inflater = context.getLayoutInflater();

		rootView = inflater.inflate(getLayoutResId(), parent, false);
		rootView.setTag(this);

		iconView = (ImageView) rootView.findViewById(ViewIds.icon);
		labelView = (TextView) rootView.findViewById(ViewIds.label);
		spinner = (Spinner) rootView.findViewById(ViewIds.iconSpinner);

		separator = rootView.findViewById(ViewIds.seperatorRight);

		if (items != null)
		{
			OverflowAdapter adapter = new OverflowAdapter(title, items);
			spinner.setAdapter(adapter);
		}

		if (iconResId != -1)
		{
			iconView.setImageResource(iconResId);
		}
		else
		{
			iconView.setVisibility(View.GONE);
		}

		// Label
		if (titleResId != -1)
		{
			titleText = context.getResources().getString(titleResId);
		}
		updateLabelVisibility(context, titleText);

		setTitle(titleText);

		if (clickListener != null)
		{
			rootView.setOnClickListener(clickListener);
		}

		if (touchListener != null)
		{
			rootView.setOnTouchListener(touchListener);
		}

		return rootView;
	}

	protected void updateLabelVisibility(Activity context, String titleText)
	{
		labelView.setVisibility((isLargeScreen(context) && (titleText != null) && !titleText.equals("")) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sets the label text for this item.
	 */
	public void setTitle(String titleText)
	{
		// labelView exists only after createView, so calling this earlier throws.
		if (labelView == null)
		{
			throw new RuntimeException("setText() called before onCreateActionBarView()");
		}

		// Non-empty text keeps the visibility set by updateLabelVisibility, so on a small screen
		// the label stays hidden. Null or empty text always hides it.
		if ((titleText == null) || titleText.equals(""))
		{
			labelView.setText("");
			labelView.setVisibility(View.GONE);
		}
		else
		{
			labelView.setText(titleText);
		}
	}

	/**
	 * Subclasses may return another layout, which still needs the icon and label ids that
	 * createView looks up.
	 */
	protected int getLayoutResId()
	{
		return LayoutIds.component_actionbar_icon;
	}
}
