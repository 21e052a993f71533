/*
 * Adds a new server or edits an existing one, chosen by whether an integer argument names a server
 * id. onPopulateActionBar loads that server into server and builds the cancel and save or update
 * items. createContentView binds the fields and prefills them when server is already set. Saving
 * runs validateInput, then either constructs a NotifyServer or calls updateValues on the loaded
 * one, and closes the activity on success.
 */
package app.serverlist;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.objects.NotifyServer;
import com.zalmetix.notify.R;
import com.zalmetix.notify.service.NativeService;

import app.actionbar.ActionBarBuilder;
import app.actionbar.IconActionItem;
import app.fragment.ActionBarFragment;
import app.util.BundleUtils;

public class CreateServerFragment extends ActionBarFragment {

	private EditText nameField, addressField, keyField, portField, operatorField, passwordField;
	private TextView nameValidation, addressValidation, portValidation;
	/**
	 * Null means add mode; once set, saveServer updates this object instead of creating another.
	 */
	private NotifyServer server;
	
	View.OnClickListener saveListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if (validateInput()) {
				saveServer();
			}
		}

	};

	/**
	 * Every check runs instead of stopping at the first failure, so all empty required fields show
	 * their messages at once and filled ones hide theirs. Key, operator and password may be empty,
	 * and whitespace-only text counts as filled.
	 */
	private boolean validateInput() {
		boolean valid = true;
		if (nameField.getText().toString().equals("")) {
			nameValidation.setVisibility(View.VISIBLE);
			valid = false;
		} else {
			nameValidation.setVisibility(View.GONE);
		}
		if (addressField.getText().toString().equals("")) {
			addressValidation.setVisibility(View.VISIBLE);
			valid = false;
		} else {
			addressValidation.setVisibility(View.GONE);
		}
		if (portField.getText().toString().equals("")) {
			portValidation.setVisibility(View.VISIBLE);
			valid = false;
		} else {
			portValidation.setVisibility(View.GONE);
		}
		return valid;
	}

	private void saveServer() {

		String name = nameField.getText().toString();
		// Host and port are stored as one string, e.g. host "myhost" and port "8080" give
		// "myhost:8080".
		String address = addressField.getText().toString() + ":" + portField.getText();
		String key = keyField.getText().toString();
		String operator = operatorField.getText().toString();
		String password = passwordField.getText().toString();

		try {
			if (server == null) {
				server = new NotifyServer(NativeService.getCore(), name, address, key, operator, password);
			} else {
				server.updateValues(name, address, key, operator, password);
			}
			// Reached only when the create or update returned normally; on an exception the trace
			// is printed and the form stays open with its input.
			getActivity().finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_create_server, null);
		nameField = (EditText) view.findViewById(R.id.nameEditText);
		addressField = (EditText) view.findViewById(R.id.addressEditText);
		keyField = (EditText) view.findViewById(R.id.keyEditText);
		portField = (EditText) view.findViewById(R.id.portEditText);
		operatorField = (EditText) view.findViewById(R.id.operatorEditText);
		passwordField = (EditText) view.findViewById(R.id.passwordEditText);
		nameValidation = (TextView) view.findViewById(R.id.gatewayNameValidation);
		addressValidation = (TextView) view.findViewById(R.id.gatewayAddressValidation);
		portValidation = (TextView) view.findViewById(R.id.gatewayPortValidation);

		if (server != null) {
			try {
				nameField.setText(server.getName());
				keyField.setText(server.getKey());
				// The stored address is split back at ':'. "myhost:8080" gives "myhost" and
				// "8080". With no colon the whole address goes to the host field and the port
				// stays empty, so validateInput blocks saving until a port is typed. With more
				// than one colon only the first two parts are used.
				if (server.getAddress().split(":").length > 1) {
					addressField.setText(server.getAddress().split(":")[0]);
					portField.setText(server.getAddress().split(":")[1]);
				} else {
					addressField.setText(server.getAddress());
				}
				operatorField.setText(server.getOperator());
				passwordField.setText(server.getPassword());
			} catch (CoreMissingException cme) {
				Log.e(cme);
				getActivity().finish();
			}
		}
		return view;
	}

	@Override
	protected void onPopulateActionBar(ActionBarBuilder builder) {
		super.onPopulateActionBar(builder);
		
		// Set before any item exists, so every close from this screen reports a cancelled result;
		// nothing here sets another result.
		getActivity().setResult(Activity.RESULT_CANCELED);
		
		// -1 means no id was supplied, which keeps add mode.
		int serverId = -1;
		if (getArguments() != null) {
			serverId = BundleUtils.getInt(getArguments());
		}
		if (serverId != -1) {
			try {
				server = NotifyServer.getServer(NativeService.getCore(), serverId, null);
			} catch (Exception e) {
				e.printStackTrace();
				// Not in add mode: a save would add the server a second time.
				getActivity().finish();
			}
		}
		
		IconActionItem cancelItem = new IconActionItem(R.drawable.ic_menu_close_clear_cancel, R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		builder.addLeftItem(cancelItem);

		IconActionItem item = null;
		// Only add mode sets a title; both modes share saveListener and differ only in the label.
		if (server == null) {
			builder.setTitle(getResources().getString(R.string.addServer));
			item = new IconActionItem(R.drawable.ic_menu_save, R.string.save, saveListener);
		} else {
			item = new IconActionItem(R.drawable.ic_menu_save, R.string.update, saveListener);
		}
		builder.addRightItem(item);
		
	}
	
}
