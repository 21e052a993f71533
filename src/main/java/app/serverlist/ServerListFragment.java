/*
 * Lists registered servers in one of two modes, taken from the fragment's int argument. In mode 0
 * the user picks recipients, and the chosen list goes back to the calling activity as a result. In
 * mode 1 the user adds servers, edits them by tapping, and deletes them by long-pressing and
 * confirming in a dialog. createContentView wires the bottom buttons and the item listeners by
 * mode, and it builds a ServerAdapter over the core's gateway list. Adapter changes and onResume
 * both call refreshEmptyState, which toggles the empty message and the button bar. onPause clears
 * NotifyServer listeners, and onDestroyView releases the adapter.
 */
package app.serverlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.ManagerList;
import com.zalmetix.decatur.objects.NotifyRecipient;
import com.zalmetix.decatur.objects.NotifyServer;
import com.zalmetix.library.common.activity.DialogActivity;
import com.zalmetix.notify.R;
import com.zalmetix.notify.service.NativeService;

import java.util.ArrayList;

import app.actionbar.ActionBarBuilder;
import app.actionbar.IconActionItem;
import app.adapter.CoreListAdapter;
import app.adapter.ServerAdapter;
import app.fragment.ActionBarFragment;
import app.serverlist.dialog.ConfirmDeleteFragment;
import app.util.BundleUtils;

public class ServerListFragment extends ActionBarFragment
{

    /**
     * Stays -1 until onPopulateActionBar reads it from the arguments. At -1 no bottom button is
     * added, and the mode-1 item listeners are used.
     */
    private int mode = -1;
    private ServerAdapter adapter;
    private ListView listView;
    private TextView noServersView;
    private View buttonBar;
    private NotifyServer selectedServer;
    /**
     * Extra key for the recipient list returned to the caller.
     */
    public static String selectedServersKey = "selectedServerList";

    /**
     * Ends the hosting activity with RESULT_OK and the given recipients as a parcelable list.
     */
    private void returnSelectedServers(ArrayList<NotifyRecipient> list)
    {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra(selectedServersKey, list);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    /**
     * Opens the create-server dialog with the server's token as an int bundle, so the dialog edits
     * that server rather than creating a new one.
     */
    private void openServerDialog(int token)
    {
        Intent intent = new Intent(getActivity(), DialogActivity.class);
        intent.setAction(CreateServerFragment.class.getCanonicalName());
        intent.putExtras(BundleUtils.createIntBundle(token));
        // Request code 0 is shared with the add and delete dialogs.
        getActivity().startActivityForResult(intent, 0);
    }

    private LinearLayout.LayoutParams createButtonLayoutParams()
    {
        // Fills the container and centres the button.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        return params;
    }

    @Override
    protected View createContentView(LayoutInflater inflater,
                                     Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_list, null);
        listView = (ListView) view.findViewById(R.id.listview);
        noServersView = (TextView) view.findViewById(R.id.noServersTextView);
        buttonBar = view.findViewById(R.id.buttonBar);

        // setup the buttons for bottom
        FrameLayout leftButtonContainer = (FrameLayout) view.findViewById(R.id.leftButtonContainer);
        FrameLayout rightButtonContainer = (FrameLayout) view.findViewById(R.id.rightButtonContainer);

        FrameLayout leftContent = (FrameLayout) leftButtonContainer.findViewById(R.id.leftContent);
        FrameLayout rightContent = (FrameLayout) rightButtonContainer.findViewById(R.id.rightContent);

        // mode 0: choosing recipients to send to
        if (mode == 0)
        {
            leftContent.addView(new IconActionItem(R.drawable.ic_menu_send_all, R.string.sendAll, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnSelectedServers(adapter.getAllRecipients());
                }
            }).createView(getActivity(), leftContent), createButtonLayoutParams());

            // Added without createButtonLayoutParams, so this view keeps the container's default
            // layout params.
            rightContent.addView(new IconActionItem(R.drawable.ic_menu_send, R.string.send, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnSelectedServers(adapter.getSelectedRecipients());
                }
            }).createView(getActivity(), rightContent));

        }
        // mode 1: managing the registered servers
        else if (mode == 1)
        {
            // individual registered servers
            leftContent.addView(new IconActionItem(R.drawable.ic_menu_add, R.string.add, new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getActivity(), DialogActivity.class);
                    intent.setAction(CreateServerFragment.class.getCanonicalName());
                    getActivity().startActivityForResult(intent, 0);
                }
            }).createView(getActivity(), leftContent), createButtonLayoutParams());

            // Mode 1 has a single button, so the right slot is hidden.
            rightButtonContainer.setVisibility(View.GONE);
        }

        try {
            // The flag is true only in recipient mode. If the core is missing, the error is
            // logged and the adapter lists no servers.
            adapter = new ServerAdapter(new Handler(), ManagerList.getGatewayList(NativeService.getCore()), mode == 0);
        } catch (CoreMissingException e) {
            Log.e(e);
            adapter = new ServerAdapter(new Handler(), null, mode == 0);
        }

        // Re-checks the empty state whenever the adapter's data changes.
        adapter.setOnDataChangedListener(new CoreListAdapter.OnDataChangedListener() {
            @Override
            public void onDataChanged() {
                refreshEmptyState();
            }
        });

        listView.setAdapter(adapter);

        // In recipient mode a tap is left to the adapter for selection, and only a long press
        // opens the edit dialog. In any other mode a tap edits and a long press asks to delete.
        if (mode == 0)
        {
            adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
                {
                    NotifyServer server = (NotifyServer) adapter.getItem(position);
                    openServerDialog(server.getToken());
                    return true;
                }
            });
        }
        else
        {
            adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id)
                {
                    NotifyServer server = (NotifyServer) adapter.getItem(position);
                    openServerDialog(server.getToken());
                }
            });

            // long click for delete
            adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view,
                                               int position, long id) {
                    // Remembered so onActivityResult knows which server to remove once the
                    // confirmation returns.
                    selectedServer = (NotifyServer) adapter.getItem(position);
                    // ask before delete:

                    Intent intent = new Intent(getActivity(), DialogActivity.class);
                    intent.setAction(ConfirmDeleteFragment.class.getCanonicalName());
                    getActivity().startActivityForResult(intent, 0);

                    return true;
                }
            });
        }

        return view;
    }

    @Override
    protected void onPopulateActionBar(ActionBarBuilder builder) {
        super.onPopulateActionBar(builder);
        // Sets mode from the arguments; createContentView branches on this value.
        mode = BundleUtils.getInt(getArguments());
        builder.addLeftItem(new IconActionItem(R.drawable.ic_menu_close_clear_cancel, R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        }));

        builder.addRightItem(new IconActionItem(R.drawable.ic_menu_refresh, R.string.refresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the server list and tells the adapter to redraw. The adapter may be null
                // if the content view has not been created yet.
                NotifyServer.clearServers();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }));
    }

    /**
     * Dereferences adapter, noServersView and buttonBar, so it must run after createContentView.
     * For example, 0 servers in mode 1 shows the empty message and keeps the bar for Add. 0
     * servers in mode 0 shows the message and hides the bar. 3 servers in either mode hides the
     * message and shows the bar.
     */
    public void refreshEmptyState()
    {
        Log.e("ServerListFragment", "mServerAdapterCount: " + adapter.getCount());

        if (adapter.getCount() == 0)
        {
            noServersView.setVisibility(View.VISIBLE);
        }
        else
        {
            noServersView.setVisibility(View.GONE);
        }

        if ((adapter.getCount() < 1 && mode != 1))
        {
            buttonBar.setVisibility(View.GONE);
        }
        else
        {
            buttonBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Both dialogs use request code 0. An OK result removes the server last long-pressed for
        // deletion, if one was picked.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (selectedServer != null) {
                selectedServer.remove();
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Detaches NotifyServer listeners while the fragment is not visible.
        NotifyServer.clearListeners();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Updates the empty state for changes made while paused.
        refreshEmptyState();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Releases the adapter along with the view; createContentView makes a new one.
        adapter.release();
    }


}
