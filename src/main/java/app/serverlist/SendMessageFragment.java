/*
 * Composes a message, sends it to servers chosen in a separate dialog activity, and tracks
 * acknowledgements for the last one sent. The send button opens the server list with request code
 * 0 and the history item opens HistoryFragment with code 1. onActivityResult then either calls
 * sendMessage or refills the form from the chosen SentMessage. Acknowledgement counts reach
 * setAcknowledgements through AcknowledgementHandler and a poller thread that runs from onResume
 * to onPause. The counts and caption survive recreation through the instance state bundle.
 */
package app.serverlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.objects.NotifyMessage;
import com.zalmetix.decatur.objects.NotifyRecipient;
import com.zalmetix.decatur.objects.SentMessage;
import com.zalmetix.library.common.activity.DialogActivity;
import com.zalmetix.notify.R;
import com.zalmetix.notify.service.NativeService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.fragment.ActionBarFragment;
import app.notification.MessageIntents;
import app.util.BundleUtils;

public class SendMessageFragment extends ActionBarFragment {
	private View menuServersView;
	private View sendNowButton;
	private View menuHistoryView;
	private EditText captionField;
	private EditText textField;
	private CheckBox ensureVisibleCheckBox;
	private CheckBox displayTimerCheckBox;
	private CheckBox audibleAlertCheckBox;
	private CheckBox acknowledgeCheckBox;
	private CheckBox autoCloseCheckBox;
	private EditText timeoutField;
	private TextView acknowledgementCaption;

	private SeekBar severitySeekBar;
	private ImageView severityImage;
	private TextView severityLabel;
	/**
	 * Last reported acknowledgement count and total; written by setAcknowledgements and saved in
	 * onSaveInstanceState.
	 */
	private int ackCount, ackTotal;
	/**
	 * Caption of the last sent message; null until something is sent, which tells the restore code
	 * whether to show the acknowledgement caption.
	 */
	private String caption;
	/**
	 * Not stored in the bundle, so after recreation it is null and no polling restarts.
	 */
	private NotifyMessage message;
	private AcknowledgementPoller poller;


	private void sendMessage(Intent data) throws CoreMissingException {

		// Used when the timeout text is empty or not an integer; only sent when the display timer
		// is checked.
		int timeout = 10;
		try {
			timeout = Integer.parseInt(timeoutField.getText().toString());
		} catch (NumberFormatException nfe) {
		}

		// severity position selects the base message flag
		int flags = 0;
		// Positions outside 0..4 leave the base at 0. Example: position 3 with ensure visible,
		// display timer and auto close checked and acknowledgement unchecked gives 32 | 8 | 4 |
		// 0x80 | 0x200 | 0x1000 = 4780.
		if (severitySeekBar.getProgress() == 0) {
			flags = 2048;
		} else if (severitySeekBar.getProgress() == 1) {
			flags = 64;
		} else if (severitySeekBar.getProgress() == 2) {
			flags = 1024;
		} else if (severitySeekBar.getProgress() == 3) {
			flags = 32;
		} else if (severitySeekBar.getProgress() == 4) {
			flags = 16;
		}

		if (ensureVisibleCheckBox.isChecked()) {
			flags |= 8;
		}

		if (audibleAlertCheckBox.isChecked()) {
			flags |= 0x100;
		}

		// Auto close and acknowledgement matter only when the display timer is checked; the timer
		// without auto close adds just 0x80.
		if (displayTimerCheckBox.isChecked()) {
			if (autoCloseCheckBox.isChecked()) {
				flags |= 4;
				if (!acknowledgeCheckBox.isChecked()) {
					flags |= 0x80 | 0x200;
				}
			} else {
				flags |= 0x80;
			}
		}

		flags |= 0x1000;

		JSONObject messageObject = new JSONObject();

		// A JSONException is printed and the message is still created from whatever keys were put
		// before it.
		try {
			caption = captionField.getText().toString();
			messageObject.put("Caption", caption);
			messageObject.put("Text", textField.getText().toString());
			messageObject.put("Department", "*");
			messageObject.put("Flags", flags);
			messageObject.put("UniqueID", NativeService.getCore().getCoreMod().generateUuid(true));
			if (displayTimerCheckBox.isChecked()) {
				messageObject.put("Timeout", timeout);
			}
		} catch (JSONException jsone) {
			jsone.printStackTrace();
		}

		message = new NotifyMessage(NativeService.getCore(), messageObject);

		// The recipients come from the request-code-0 result, under the key the server list uses.
		ArrayList<NotifyRecipient> servers = data.getParcelableArrayListExtra(ServerListFragment.selectedServersKey);

		message.setMessageListener(new NotifyMessage.MessageListener() {

			@Override
			public void onMessageSent() {
			}

			@Override
			public void onMessageRunning() {
				// Reaching the running state triggers an acknowledgement request straight away
				// instead of waiting for the poller.
				try {
					message.getAcknowledgements();
				} catch (CoreMissingException e) {
					Log.e("MainFragment", "Exception while message running", e.getStackTrace());
				}
			}

			@Override
			public void onMessageFailed() {
				// Posted through handler, which createContentView creates, so the toast is shown
				// on that thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(getActivity(), R.string.messageSendingFailed, Toast.LENGTH_LONG).show();
					}
				});

			}

		});

		message.setAcknowledgmentListener(new AcknowledgementHandler());
		message.sendMessageToServers(servers);


		// The caption is wrapped in quotes and passed through the sSent format string as HTML.
		acknowledgementCaption.setText(Html.fromHtml(String.format(getResources().getString(R.string.sSent), "\"" + caption + "\"")), TextView.BufferType.SPANNABLE);
		acknowledgementCaption.setVisibility(View.VISIBLE);


	}

	/**
	 * Forwards each count and total to setAcknowledgements; a fresh instance is attached in
	 * onResume as well as at send time.
	 */
	private class AcknowledgementHandler implements NotifyMessage.AcknowledgementListenable {
		@Override
		public void onAcknowledgement(int acknowledgements, int total) {
			setAcknowledgements(acknowledgements, total);			
		}		
	}

	@Override
	protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, null);
		// Created before anything can post to it; setAcknowledgements does nothing while handler
		// is null.
		handler = new Handler();

		menuServersView = view.findViewById(R.id.menuServers);
		menuHistoryView = view.findViewById(R.id.menuHistory);
		sendNowButton = view.findViewById(R.id.sendNowButton);
		captionField = (EditText) view.findViewById(R.id.captionEditText);
		textField = (EditText) view.findViewById(R.id.textEditText);
		displayTimerCheckBox = (CheckBox) view.findViewById(R.id.enableDisplayTimerCheckBox);
		timeoutField = (EditText) view.findViewById(R.id.timeoutEditText);
		autoCloseCheckBox = (CheckBox) view.findViewById(R.id.autoCloseCheckBox);
		acknowledgeCheckBox = (CheckBox) view.findViewById(R.id.userCanAcknowledgeCheckBox);
		ensureVisibleCheckBox = (CheckBox) view.findViewById(R.id.ensureVisibleCheckBox);
		audibleAlertCheckBox = (CheckBox) view.findViewById(R.id.audibleAlertCheckBox);
		severityImage = (ImageView) view.findViewById(R.id.severityImageView);
		severityLabel = (TextView) view.findViewById(R.id.severityLabel);
		severitySeekBar = (SeekBar) view.findViewById(R.id.severitySeekBar);
		acknowledgementCaption = (TextView) view.findViewById(R.id.acknowledgementCaption);
		// Reads the pair and the string in the order onSaveInstanceState writes them; a null
		// caption means nothing was sent, so the caption stays hidden.
		if (savedInstanceState != null) {
			int savedCount = BundleUtils.getIntArray(savedInstanceState)[0];
			int savedTotal = BundleUtils.getIntArray(savedInstanceState)[1];
			caption = BundleUtils.getString(savedInstanceState);
			if (caption != null) {
				acknowledgementCaption.setVisibility(View.VISIBLE);
				setAcknowledgements(savedCount, savedTotal);
			}
		}
		menuServersView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DialogActivity.class);
				intent.setAction(ServerListFragment.class.getCanonicalName());
				// Passes 1 and uses startActivity, so no result comes back; the send button passes
				// 0 and waits for request code 0.
				intent.putExtras(BundleUtils.createIntBundle(1));
				startActivity(intent);
			}
		});
		menuHistoryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DialogActivity.class);
				intent.setAction(HistoryFragment.class.getCanonicalName());
				getActivity().startActivityForResult(intent, 1);
			}
		});
		sendNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DialogActivity.class);
				intent.setAction(ServerListFragment.class.getCanonicalName());
				intent.putExtras(BundleUtils.createIntBundle(0));
				getActivity().startActivityForResult(intent, 0);
			}
		});
		// Timeout, auto close and acknowledgement are editable only while the display timer is
		// checked; setChecked calls in onActivityResult that change the box update them too.
		displayTimerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				timeoutField.setEnabled(isChecked);
				autoCloseCheckBox.setEnabled(isChecked);
				acknowledgeCheckBox.setEnabled(isChecked);
			}
		});

		severitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			// Same 0..4 positions as the flag mapping in sendMessage; other values leave image and
			// label unchanged.
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (progress == 0) {
					severityImage.setImageResource(R.drawable.ic_icon_urgency_news);
					severityLabel.setText(getResources().getString(R.string.news));
				} else if (progress == 1) {
					severityImage.setImageResource(R.drawable.ic_icon_urgency_message);
					severityLabel.setText(getResources().getString(R.string.message));
				} else if (progress == 2) {
					severityImage.setImageResource(R.drawable.ic_icon_urgency_technical);
					severityLabel.setText(getResources().getString(R.string.technical));
				} else if (progress == 3) {
					severityImage.setImageResource(R.drawable.ic_icon_urgency_alert);
					severityLabel.setText(getResources().getString(R.string.alert));
				} else if (progress == 4) {
					severityImage.setImageResource(R.drawable.ic_icon_urgency_critical);
					severityLabel.setText(getResources().getString(R.string.critical));
				}
			}
		});
		return view;
	}

	/**
	 * The fields are stored immediately so onSaveInstanceState keeps them even if the text update
	 * never runs. Example: 2 of 5 shows the acknowledgements label and "(2 / 5)" with both numbers
	 * bold. Exceptions in the posted update, such as getResources on a detached fragment, are
	 * ignored.
	 */
	public void setAcknowledgements(final int ackCount, final int ackTotal) {
		this.ackCount = ackCount;
		this.ackTotal = ackTotal;
		if (handler != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					try {
						String progressText = getResources().getString(R.string.acknowledgements) + " (<b>" + ackCount + "</b> / <b>" + ackTotal + "</b>)";
						acknowledgementCaption.setText(Html.fromHtml(progressText), TextView.BufferType.SPANNABLE);
					} catch (Exception e) {

					}
				}
			});
		}
	}
	
	@Override
	public boolean onBackPressed() {
		getActivity().stopService(new Intent(getActivity(), NativeService.class));
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
				sendMessage(data);
			} else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
				// populate runs before any getter so the reads below see loaded values.
				SentMessage sentMessage = MessageIntents.getSentMessage(data);
				sentMessage.populate();
				captionField.setText(sentMessage.getCaption());
				textField.setText(sentMessage.getText());
				// The priority is used directly as the seek bar position, which drives the
				// severity listener.
				severitySeekBar.setProgress(sentMessage.getPriority());
				ensureVisibleCheckBox.setChecked((sentMessage.getFlags() & 8) == 8);
				audibleAlertCheckBox.setChecked((sentMessage.getFlags() & 0x100) == 0x100);
				// These checks run in order and later ones overwrite earlier ones. The display
				// timer ends up checked if any of 0x200, 4 or 0x80 is set. The 0x80 test decides
				// auto-close last: 0x80 without 4 clears it.
				displayTimerCheckBox.setChecked(false);
				// Example: 4780 has 0x200 and 4 set, so acknowledgement ends unchecked and timer
				// and auto close checked. The 0x80 test fails because 4 is set, so auto close
				// stays checked, matching the form that produced it.
				if ((sentMessage.getFlags() & 0x200) == 0x200) {
					acknowledgeCheckBox.setChecked(false);
					displayTimerCheckBox.setChecked(true);
				} else {
					acknowledgeCheckBox.setChecked(true);
				}
				if ((sentMessage.getFlags() & 4) == 4) {
					autoCloseCheckBox.setChecked(true);
					displayTimerCheckBox.setChecked(true);
				} else {
					autoCloseCheckBox.setChecked(false);
				}
				if ((sentMessage.getFlags() & 0x80) == 0x80 && (sentMessage.getFlags() & 4) == 0) {
					autoCloseCheckBox.setChecked(false);
					displayTimerCheckBox.setChecked(true);
				} else {
					autoCloseCheckBox.setChecked(true);
				}
			}
		} catch (CoreMissingException e) {
			Log.e("MainFragment", "Exception onActivityReturn", e.getStackTrace());
			getActivity().finish();
			
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try {
			// Interrupting wakes the poller from its sleep, which breaks its loop.
			if (poller != null)	poller.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (NativeService.getInstance() == null) {
			getActivity().finish();
		} else {
			if (message != null) {
				message.setAcknowledgmentListener(new AcknowledgementHandler());
				poller = new AcknowledgementPoller();
				poller.start();
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		BundleUtils.putIntArray(bundle, new int[] { ackCount, ackTotal });
		BundleUtils.putString(bundle, caption);
	}

	//periodically check acknowledgements are collected
	private class AcknowledgementPoller extends Thread {

		/**
		 * Sleeps before each request, so the first poll comes five seconds after start; any other
		 * exception is logged and polling continues.
		 */
		@Override
		public void run() {
			while (!isInterrupted()) {
				try {
					Thread.sleep(5000);
					message.getAcknowledgements();
				} catch (InterruptedException e) {
					break;
				} catch (Exception e) {
					Log.e("MainFragment", e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}
}
