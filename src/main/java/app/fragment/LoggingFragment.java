/*
 * Fragment base that logs each lifecycle callback under its runtime class's simple name when
 * logging is enabled, and reports when layout finishes. onCreate creates the handler, records the
 * orientation and calls waitForLayout, which registers a LayoutListener on the activity's content
 * view. After the next layout pass, LayoutRunnable calls onLayoutFinished through that handler. A
 * configuration change that alters the stored orientation calls onOrientationChanged, which waits
 * for layout again.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zalmetix.decatur.log.Log;

public abstract class LoggingFragment extends Fragment
{
	/**
	 * getClass() gives the runtime subclass, so each subclass logs under its own name.
	 */
	private String	logTag		= getClass().getSimpleName();
	/**
	 * Created in onCreate before the first waitForLayout call, since LayoutListener posts through
	 * it.
	 */
	protected Handler					handler;
	/**
	 * Last orientation seen, so configuration changes can tell whether the orientation actually
	 * changed.
	 */
	private int						orientation;

	/**
	 * Skipped when not added, since getActivity() would be null. Each call registers a new
	 * one-shot listener. onCreate and onCreateView both call this, so onLayoutFinished may run
	 * more than once per creation.
	 */
	private void waitForLayout(final Bundle savedInstanceState)
	{
		if (isAdded())
		{
			// android.R.id.content is the activity's content root, so the listener watches the
			// whole activity's layout rather than only this fragment's view.
			final View content = getActivity().findViewById(android.R.id.content);

			// onLayoutFinished() runs after the next global layout pass
			ViewTreeObserver observer = content.getViewTreeObserver();
			observer.addOnGlobalLayoutListener
			(
				new LayoutListener(this, content, savedInstanceState)
			);

		}
	}

	public String getLogTag()
	{
		return logTag;
	}

	public void onOrientationChanged(int newOrientation)
	{
		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onOrientationChanged(" + newOrientation + ")");

		// Passes null, so onLayoutFinished after a rotation gets no saved state.
		waitForLayout(null);
	}

	/**
	 * Hook for subclasses; the base only logs. savedInstanceState is whatever the waitForLayout
	 * call that triggered it received.
	 */
	protected void onLayoutFinished(Bundle savedInstanceState)
	{
		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onLayoutFinished()");
	}

	public boolean onBackPressed()
	{
		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onBack()");
		// Returning false reports the back press as not handled; subclasses override this to claim
		// it.
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onActivityCreated() with Activity " + getActivity().getClass().getSimpleName());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onActivityResult(" + requestCode + ", " + resultCode + ", " + data + ")");
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onAttach() to " + context.getClass().getSimpleName());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onConfigurationChanged(" + newConfig + ")");
		super.onConfigurationChanged(newConfig);
		// Other configuration changes reach here too; only a change from the stored orientation
		// triggers onOrientationChanged.
		if (orientation != getResources().getConfiguration().orientation)
		{
			// Example: stored portrait, new landscape. The field becomes landscape before
			// onOrientationChanged runs, so a second event with the same orientation does nothing.
			orientation = getResources().getConfiguration().orientation;
			onOrientationChanged(getResources().getConfiguration().orientation);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onCreate()");

		// Handler() binds to the looper of the calling thread, the one running the lifecycle
		// callbacks.
		handler = new Handler();
		orientation = getResources().getConfiguration().orientation;
		waitForLayout(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onCreateView(inflater, container, " + savedInstanceState + ")");
		// Runs after onCreate, so the handler already exists here.
		waitForLayout(savedInstanceState);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onDestroy()");
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onDestroyView()");
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onDetach()");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onPause()");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onResume()");
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onSaveInstanceState()");
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onStart()");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if (Log.isLoggingEnabled())
			Log.d(getLogTag(), "onStop()");
	}

}
