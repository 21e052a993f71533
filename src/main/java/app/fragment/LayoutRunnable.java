/*
 * Deferred step that hands the listener's saved state to the fragment's onLayoutFinished.
 */
package app.fragment;

class LayoutRunnable implements Runnable
{
	final LayoutListener	listener;

	LayoutRunnable(final LayoutListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void run()
	{
		listener.fragment.onLayoutFinished(listener.savedInstanceState);
	}
}
