/*
 * Lists earlier sent messages through HistoryAdapter. It returns the tapped one to the caller as a
 * RESULT_OK intent built by MessageIntents, then closes the activity; the cancel item closes
 * without setting a result here. Between onResume and onPause the fragment listens for history
 * changes and shows either the list or a waiting view, depending on whether the adapter holds any
 * items.
 */
package app.serverlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.objects.SentMessage;
import com.zalmetix.notify.R;

import org.json.JSONException;

import app.actionbar.ActionBarBuilder;
import app.actionbar.IconActionItem;
import app.adapter.HistoryAdapter;
import app.fragment.ActionBarFragment;
import app.notification.MessageIntents;

public class HistoryFragment extends ActionBarFragment {

	private ListView historyList;
	HistoryAdapter adapter;
	private View waitingView;

	private HistoryAdapter.OnHistoryChangedListener adapterListener = new HistoryAdapter.OnHistoryChangedListener() {
		
		@Override
		public void onHistoryChanged() {
			// Views are switched through handler.post rather than directly inside the callback;
			// with a count of zero the waiting view replaces the list.
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (adapter.getCount() > 0) {
						waitingView.setVisibility(View.GONE);
						historyList.setVisibility(View.VISIBLE);
					} else {
						waitingView.setVisibility(View.VISIBLE);
						historyList.setVisibility(View.GONE);
					}

				}
			});

		}
	};


	@Override
	protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_history, null);
		historyList = (ListView) view.findViewById(R.id.listview);
		waitingView = view.findViewById(R.id.historyWaitingNotification);
		// If construction fails, adapter stays null: the list gets no adapter, and onPause and
		// onResume skip it.
		try {
			adapter = new HistoryAdapter();
		} catch (JSONException e) {
			Log.e("HistoryFragment", "Exception parsing JSON", e.getStackTrace());
			e.printStackTrace();
		} catch (CoreMissingException e) {
			Log.e("HistoryFragment", "Exception creating HistoryAdapter", e.getStackTrace());
		}
		historyList.setAdapter(adapter);
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				// pos indexes the adapter, whose items are cast to SentMessage.
				Intent intent = MessageIntents.createIntent((SentMessage) adapter.getItem(pos));
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();				
			}
		});
		return view;
	}

	@Override
	protected void onPopulateActionBar(ActionBarBuilder builder) {
		super.onPopulateActionBar(builder);
		IconActionItem cancelItem = new IconActionItem(R.drawable.ic_menu_close_clear_cancel, R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		builder.addLeftItem(cancelItem);
		builder.setTitle(getResources().getString(R.string.history));
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adapter != null) {
			// Detached while paused so history changes do not touch this fragment's views.
			adapter.setOnHistoryChangedListener(null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter == null) {
			return;
		}
		// Reattached on each resume, then the list is refreshed with the adapter's current data.
		adapter.setOnHistoryChangedListener(adapterListener);
		adapter.notifyDataSetChanged();
	}
}
