/*
 * One-shot global layout listener. On the next layout pass it unregisters itself and posts a
 * LayoutRunnable to the fragment's handler. That runnable then calls onLayoutFinished with the
 * stored saved state.
 */
package app.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final View				view;
	final LoggingFragment	fragment;
	final Bundle			savedInstanceState;

	LayoutListener(final LoggingFragment fragment, final View view, final Bundle savedInstanceState)
	{
		this.fragment = fragment;
		this.view = view;
		this.savedInstanceState = savedInstanceState;
	}

	@Override
	public void onGlobalLayout()
	{
		ViewTreeObserver observer = view.getViewTreeObserver();
		// Removing itself first keeps later layout passes from firing it again.
		observer.removeGlobalOnLayoutListener(this);
		// handler post() to defer onLayoutFinished to the next cycle
		fragment.handler.post(new LayoutRunnable(this));
	}
}
