/*
 * Lists NotifyServer rows from a CoreList and lets the user pick whole servers or single
 * departments as message recipients. Selection lives in selectedDepartments: a server mapped to an
 * empty list is picked as a whole, a non-empty list names only those departments, and an absent
 * server is not picked. Rows are rebuilt on each getView. Clicks toggle selection or expansion,
 * then call notifyDataSetChanged, which redraws rows from this state. getSelectedRecipients turns
 * the map into NotifyRecipient objects and falls back to every server when nothing is picked.
 */
package app.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.CoreList;
import com.zalmetix.decatur.objects.NotifyRecipient;
import com.zalmetix.decatur.objects.NotifyServer;
import com.zalmetix.notify.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class ServerAdapter extends CoreListAdapter {
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Only controls whether ticks are drawn; clicks still record selections when it is false.
     */
    private boolean multiSelect = false;

    private AdapterView.OnItemLongClickListener itemLongClickListener;
    /**
     * Servers whose departments are shown beneath their row; the expand icon toggles membership.
     */
    private ArrayList<NotifyServer> expandedServers = new ArrayList<NotifyServer>();
    private ConcurrentHashMap<NotifyServer, ArrayList<String>> selectedDepartments = new ConcurrentHashMap<NotifyServer, ArrayList<String>>();

    public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener){
        itemClickListener = clickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener longClickListener){
        itemLongClickListener = longClickListener;
    }

    public ServerAdapter(Handler handler, final CoreList coreList, boolean multiSelect) {
        super(handler, coreList);
        this.multiSelect = multiSelect;
    }

    /**
     * An empty selection makes every server in the list a recipient with no departments, rather
     * than returning no recipients.
     */
    public ArrayList<NotifyRecipient> getSelectedRecipients() {

        if (selectedDepartments.size() == 0) {
            return getAllRecipients();
        }

        return buildRecipients(selectedDepartments);
    }

    /**
     * Builds one NotifyRecipient per key, carrying that key's departments; an empty list gives a
     * recipient with no departments added.
     */
    private ArrayList<NotifyRecipient> buildRecipients(ConcurrentHashMap<NotifyServer, ArrayList<String>> recipientMap){
        ArrayList<NotifyRecipient> output = new ArrayList<NotifyRecipient>();
        Iterator<NotifyServer> iterator = recipientMap.keySet().iterator();

        while(iterator.hasNext()){
            NotifyServer currentKey = iterator.next();
            NotifyRecipient recipient = new NotifyRecipient(currentKey);
            for(String department : recipientMap.get(currentKey)){
                recipient.addDepartment(department);
            }

            output.add(recipient);
        }

        return output;
    }

    public ArrayList<NotifyRecipient> getAllRecipients() {
        ConcurrentHashMap<NotifyServer, ArrayList<String>> recipients = new ConcurrentHashMap<NotifyServer, ArrayList<String>>();
        // Walks positions up to the adapter's count and skips positions whose lookup returned
        // null.
        for (int i = 0; i < getCount(); i++) {
            NotifyServer server = (NotifyServer) getItem(i);

            if (null != server)
                recipients.put(server, new ArrayList<String>());
        }
        return buildRecipients(recipients);
    }

    /**
     * Toggling a picked server drops it together with any departments picked for it. Picking it
     * again selects the whole server with an empty list.
     */
    private void toggleServerSelection(int position) {

        NotifyServer server = (NotifyServer) getItem(position);

        if (selectedDepartments.containsKey(server)) {
            selectedDepartments.remove(server);
        } else {
            selectedDepartments.put(server, new ArrayList<String>());
        }
    }

    private void toggleDepartmentSelection(int position, String department) {
        NotifyServer server = (NotifyServer) getItem(position);

        // A whole-server pick holds an empty list, so a department click narrows it to that one
        // department; for example [] becomes [Sales].
        if (selectedDepartments.containsKey(server)) {
            if (selectedDepartments.get(server).contains(department)) {
                selectedDepartments.get(server).remove(department);
                // Removing the last department drops the server entirely, so it ends up unpicked
                // rather than picked as a whole.
                if (selectedDepartments.get(server).size() == 0) {
                    selectedDepartments.remove(server);
                }
            } else {
                selectedDepartments.get(server).add(department);
            }
        } else {
            ArrayList<String> departments = new ArrayList<String>();
            departments.add(department);
            selectedDepartments.put(server, departments);
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        LayoutInflater mInflater = LayoutInflater.from(viewGroup.getContext());
        // A new row is inflated on each call, and its tag holds the child views looked up below.
        final ViewGroup returnView = (ViewGroup) mInflater.inflate(R.layout.listitem_server, null);
        ViewHolder holder = new ViewHolder();

        holder.container = returnView.findViewById(R.id.server);
        holder.icon = (ImageView) returnView.findViewById(R.id.icon);
        holder.label = (TextView) returnView.findViewById(R.id.mainLabel);
        holder.tickIcon = (ImageView) returnView.findViewById(R.id.tickIcon);
        holder.expandIcon = (ImageView) returnView.findViewById(R.id.expandContract);
        holder.progressBar = (ProgressBar) returnView.findViewById(R.id.progressBar);
        returnView.setTag(holder);

        final NotifyServer server = (NotifyServer) getItem(position);


        // A failed lookup hides the row with GONE and returns before any click handlers are
        // attached.
        if (null == server) {
            Log.e("ServerAdapter", "Server is null");
            returnView.setVisibility(View.GONE);
            return returnView;
        } else {
            returnView.setVisibility(View.VISIBLE);
        }

        if (server.isValidating()) {
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
        }

        if (server.isConnected()) {
            holder.icon.setImageResource(R.drawable.ic_icon_server);
        } else {
            holder.icon.setImageResource(R.drawable.ic_icon_server_warning);
        }

        // An absent entry becomes an empty list, so the department tick checks below need no null
        // test.
        ArrayList<String> departments = selectedDepartments.get(server);
        if (departments == null)
            departments = new ArrayList<String>();

        if (isValidObject(server)) {
            returnView.setVisibility(View.VISIBLE);

            try {
                holder.label.setText(server.getName());
            } catch (CoreMissingException exception) {
                exception.printStackTrace();
            }

            // The server tick shows only for a whole-server pick (an empty list) and only in
            // multi-select mode; a department pick ticks the departments instead.
            if (selectedDepartments.containsKey(server) && selectedDepartments.get(server).size() == 0 && this.multiSelect) {
                holder.tickIcon.setVisibility(View.VISIBLE);
            } else {
                holder.tickIcon.setVisibility(View.GONE);
            }

            if (server.getDepartments().size() > 0) {
                holder.expandIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, unlike GONE, still reserves the icon's space in the row.
                holder.expandIcon.setVisibility(View.INVISIBLE);
            }

            if (this.expandedServers.contains(server)) {
                // Each department gets its own child row appended to this row's ViewGroup, so an
                // expanded row grows by one child per department.
                for (int i = 0; i < server.getDepartments().size(); i++) {
                    View groupItem = mInflater.inflate(R.layout.listitem_group, null);
                    final String department = server.getDepartments().get(i);
                    groupItem.setTag(department);

                    groupItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // position is captured, so the server is looked up again by position
                            // when the department is clicked.
                            toggleDepartmentSelection(position, department);
                            notifyDataSetChanged();
                        }
                    });


                    ImageView trail = (ImageView) groupItem.findViewById(R.id.trail);
                    TextView departmentLabel = (TextView) groupItem.findViewById(R.id.mainLabel);
                    ImageView tickIcon = (ImageView) groupItem.findViewById(R.id.tickIcon);
                    departmentLabel.setText(department);

                    if (departments.contains(department) && multiSelect)
                        tickIcon.setVisibility(View.VISIBLE);
                    else
                        tickIcon.setVisibility(View.GONE);

                    // Last item
                    if (i == server.getDepartments().size() - 1) {
                        // Every other department keeps whatever trail image the group layout sets.
                        trail.setImageResource(R.drawable.ic_component_end);
                    }

                    returnView.addView(groupItem, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }
        } else {
            // An invalid server is hidden but keeps its space, and it gets no click handlers
            // because this returns early.
            returnView.setVisibility(View.INVISIBLE);
            return returnView;
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the whole-server pick and refreshes, then forwards to the item click
                // listener with a null parent and id -1, so listeners must not rely on either.
                toggleServerSelection(position);
                notifyDataSetChanged();

                if (itemClickListener != null)
                    itemClickListener.onItemClick(null, view, position, -1);

            }
        });

        holder.container.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (itemLongClickListener != null)
                    return itemLongClickListener.onItemLongClick(null, view, position, -1);

                // Returning false leaves the long click unconsumed when no listener is set.
                return false;
            }
        });

        holder.expandIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expansion is kept per server object; the refresh rebuilds the row with or
                // without its department children.
                if (expandedServers.contains(server)) {
                    expandedServers.remove(server);
                } else {
                    expandedServers.add(server);
                }
                notifyDataSetChanged();
            }
        });

        if (this.expandedServers.contains(server)) {
            holder.expandIcon.setImageResource(R.drawable.ic_icon_collapse);
        } else {
            holder.expandIcon.setImageResource(R.drawable.ic_icon_expand);
        }

        return returnView;
    }

    /**
     * Groups the row's child views; each row sets one as its tag.
     */
    static class ViewHolder {
        ImageView icon;
        TextView label;
        ImageView tickIcon;
        ImageView expandIcon;
        ProgressBar progressBar;
        View container;
    }
}
