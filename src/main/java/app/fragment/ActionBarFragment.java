package app.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.shared.ui.LayoutIds;
import app.shared.ui.ViewIds;
import app.actionbar.ActionBarBuilder;
import app.util.ActivityUtils;

import android.widget.SlidingDrawer;

/**
 * Fragment base class that builds an action bar, a content pane and an optional overflow panel.
 */
public abstract class ActionBarFragment extends LoggingFragment
{
	private ActionBarBuilder		actionBar;
	private SlidingDrawer			overflowPanel;
	protected FrameLayout			actionBarContainer;
	private boolean					populated;
	private boolean					actionBarCreated;

	public ActionBarFragment()
	{
		// These flags are never reset, so the super-call checks below only catch the omission on
		// the first onCreateView.
		populated = false;
		actionBarCreated = false;
	}

	/**
	 * Called when {@link #createContentView(LayoutInflater, Bundle)} returned null.
	 */
	@SuppressWarnings("javadoc")
	protected View createContentViewInGroup(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
		return null;
	}

	/**
	 * Called from onCreateView() when primary body content should be created. Returning null from this method will result in
	 * a call to {@link #createContentViewInGroup(LayoutInflater, ViewGroup, Bundle)}
	 */
	protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState)
	{
		return null;
	}

	/**
	 * Creates the handle of the overflow panel. Only called when panel content was supplied.
	 */
	@SuppressWarnings("javadoc")
	protected View createPanelHandleView(LayoutInflater inflater, Bundle savedInstanceState)
	{
		return null;
	}

	/**
	 * Called when initializing the action bar (i.e. the top section above the body of the screen). Subclasses must call super.
	 */
	protected void onPopulateActionBar(ActionBarBuilder actionBarBuilder)
	{
		populated = true;
	}

	@Override
	public boolean onBackPressed()
	{
		return false;
	}

	public FragmentActivity getSupportActivity()
	{
		return getActivity();
	}

	/**
	 * Override to supply the panel content for overflow menu content.
	 * May return null if no panel is required.
	 */
	@SuppressWarnings("javadoc")
	protected View createPanelContentView(LayoutInflater inflater, Bundle savedInstanceState)
	{
		return null;
	}

	/**
	 * Default implementation hides the keyboard.
	 */
	@SuppressWarnings("javadoc")
	protected void refreshOverflow()
	{
		ActivityUtils.hideKeyboard(getSupportActivity());
	}

	/** Toggles the overflow panel */
	public void toggleOverflowPanel()
	{
		// Does nothing before onCreateView has found the panel.
		if (overflowPanel != null)
			overflowPanel.toggle();
	}

	/**
	 * Returning false hides the bar container, but the bar is still populated and built.
	 */
	protected boolean showActionBar()
	{
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		ViewGroup layout = (ViewGroup) (inflater.inflate(LayoutIds.fragment_content, container, false));

		overflowPanel = (SlidingDrawer) layout.findViewById(ViewIds.overflowPanel);
		actionBarContainer = (FrameLayout) layout.findViewById(ViewIds.actionBar);
		FrameLayout pane = (FrameLayout) layout.findViewById(ViewIds.pane);
		FrameLayout panelContent = (FrameLayout) layout.findViewById(ViewIds.panelContent);
		FrameLayout panelHandle = (FrameLayout) layout.findViewById(ViewIds.panelHandle);

		actionBar = new ActionBarBuilder();
		onPopulateActionBar(actionBar);

		if (!populated)
			throw new RuntimeException("Super not called - populateActionBar()");
		// Each subclass hook may finish the activity. When it does, the bare layout is returned
		// with nothing more added.
		if (getActivity() != null && getActivity().isFinishing())
			return layout;

		View actionBarView;
		// A null container keeps the bar unattached here; it is added below only when
		// showActionBar() is true.
		actionBarView = actionBar.createView(getSupportActivity(), inflater, null, savedInstanceState);
		if (getActivity() != null && getActivity().isFinishing())
			return layout;

		// Runs after the bar views exist, so subclasses can now call item methods that need views,
		// such as IconActionItem.setTitle.
		onActionBarCreated(actionBar);
		if (!actionBarCreated)
			throw new RuntimeException("Super not called - onCreateActionBarView()");
		if (getActivity() != null && getActivity().isFinishing())
			return layout;

		View contentView = createContentView(inflater, savedInstanceState);
		if (contentView == null)
		{
			// Receives the fragment's container, not the pane the view is added to.
			contentView = createContentViewInGroup(inflater, container, savedInstanceState);
		}
		if (getActivity() != null && getActivity().isFinishing())
		{
			return layout;
		}

		if (!showActionBar())
		{
			actionBarContainer.setVisibility(View.GONE);
		}
		else
		{
			actionBarContainer.addView(actionBarView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		// At least one content hook must return a view, since a null child cannot be added.
		pane.addView(contentView);

		// Without panel content the drawer is hidden, and the handle hook is never called.
		View panel = createPanelContentView(inflater, savedInstanceState);
		if (panel != null)
		{
			panelContent.addView(panel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			View handle = createPanelHandleView(inflater, savedInstanceState);
			if (handle != null)
			{
				panelHandle.addView(handle, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			}
		}
		else
		{
			overflowPanel.setVisibility(View.GONE);
		}

		if (getActivity() != null && getActivity().isFinishing())
			return layout;

		// While the drawer is open, a touch on it closes it and is consumed; when closed, the
		// touch passes on.
		overflowPanel.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (overflowPanel.isOpened())
				{
					toggleOverflowPanel();
					return true;
				}
				return false;
			}
		});

		// A click inside the panel content toggles the drawer, which closes it when open.
		panelContent.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toggleOverflowPanel();
			}
		});
		return layout;
	}

	/**
	 * Subclasses must call super, or onCreateView throws.
	 */
	protected void onActionBarCreated(ActionBarBuilder actionBarBuilder)
	{
		actionBarCreated = true;
	}
}
