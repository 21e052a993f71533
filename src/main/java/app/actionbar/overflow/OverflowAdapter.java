/*
 * Adapts a list of OverflowItem entries for a list or spinner, optionally led by a header row that
 * shows only the given title. Each row shows the item's icon if it has one and its title. A click
 * on the row calls the item's onClick.
 */
package app.actionbar.overflow;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.shared.ui.LayoutIds;
import app.shared.ui.ViewIds;

import java.util.ArrayList;

public class OverflowAdapter extends BaseAdapter
{
	/**
	 * Set when the constructor adds a header row, which then sits at position 0.
	 */
	private boolean	hasHeader	= false;

	public interface OverflowItem
	{
		Drawable getIcon();

		String getTitle();

		void onClick();
	}

	private ArrayList<OverflowItem>	items	= new ArrayList<OverflowItem>();

	public OverflowAdapter(final String title, OverflowItem[] items)
	{
		if (title != null)
		{
			addItem(new OverflowItem()
			{

				@Override
				public void onClick()
				{
				}

				@Override
				public String getTitle()
				{
					return title;
				}

				@Override
				public Drawable getIcon()
				{
					return null;
				}
			});
			hasHeader = true;
		}
		for (OverflowItem item : items)
		{
			addItem(item);
		}
	}

	public void addItem(OverflowItem item)
	{
		items.add(item);
		// Notifies attached views so that an item added after setup appears.
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated on each call; convertView is not reused.
		convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.listitem_overflowitem, null);
		ImageView image = (ImageView) convertView.findViewById(ViewIds.image);
		TextView text = (TextView) convertView.findViewById(ViewIds.text);

		final OverflowItem item = (OverflowItem) getItem(position);
		if (item == null)
			return convertView;

		// With no icon, the image view keeps whatever the layout gives it.
		if (item.getIcon() != null)
		{
			image.setImageDrawable(item.getIcon());
		}

		text.setText(item.getTitle());

		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				item.onClick();
			}
		});

		return convertView;
	}
}
