/*
 * Tracks whether each node accepts the operator and which departments it has, keeping one shared
 * instance per node token. Building an instance queues a validation query on
 * SequentialQueryService, and its reply marks the server connected or not. The first switch to
 * connected starts a department search, whose names then replace mDepartments. Changes to the
 * validating, connected and department state all reach a single status listener through
 * notifyServerChanged. getServer reuses the cached instance for a token, whereas the public
 * constructors build a fresh instance that is not cached.
 */
package com.zalmetix.decatur.objects;

import com.zalmetix.decatur.CoreModImpl;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.Search;
import com.zalmetix.decatur.object.Server;
import com.zalmetix.notify.service.NativeService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyServer extends Server {
    /**
     * Cache of servers by node token, shared by all callers; entries stay until clearServers.
     */
    private static HashMap<Integer, NotifyServer> mServers = new HashMap<Integer, NotifyServer>();
    private OnServerStatusChangedListenable mStatusListener;
    private boolean mConnected = false;
    private boolean isValidating = false;
    /**
     * Synchronized because the search callback rewrites it while other threads may read the same
     * live list returned by getDepartments.
     */
    private List<String> mDepartments = Collections.synchronizedList(new ArrayList<String>());

    public interface OnServerStatusChangedListenable {
        public void onStatusChanged();
    }

    public interface OnConnectedListenable {
        public void onConnected();
        public void onNotConnected();
    }

    public static void clearServers() {
        mServers.clear();
    }

    /**
     * Only detaches the listeners; the cached servers and their connection state stay.
     */
    public static void clearListeners() {
        for (NotifyServer server : mServers.values()) {
            server.setOnServerStatusChangedListener(null);
        }
    }

    /**
     * Token -1 means no server and gives null. An unknown token creates and caches a server, which
     * starts validating; a known token returns the cached one. A null listener keeps the current
     * one, so this call never detaches a listener.
     */
    public static NotifyServer getServer(CoreModImpl core, int token, OnServerStatusChangedListenable listener) {

        if (token == -1) {
            return null;
        }

        if (!mServers.containsKey(token)) {
            NotifyServer server = new NotifyServer(core, token);
            mServers.put(token, server);
        }

        NotifyServer server = mServers.get(token);

        if (listener != null) {
            server.mStatusListener = listener;
        }

        return server;
    }

    public NotifyServer(CoreModImpl core, int token) {
        super(core, token);
        refreshConnectedState();
    }

    public NotifyServer(CoreModImpl core, String name, String address, String key, String operator, String password) throws CoreMissingException {
        super(core, name, address, key, operator, password);
        refreshConnectedState();
    }


    public List<String> getDepartments() {
        return mDepartments;
    }

    /**
     * A listener that throws is dropped, and later changes are only logged until a new listener is
     * set.
     */
    private void notifyServerChanged() {
        String err = "No Status Listener";
        if (mStatusListener != null) {
            try {
                mStatusListener.onStatusChanged();
                return;
            } catch (Exception e) {
                mStatusListener = null;
                err = "Exception while notifying status: " + e.getMessage();
            }
        }
        Log.e("NotifyServer", err);
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isValidating() {
        return isValidating;
    }

    public void setOnServerStatusChangedListener(OnServerStatusChangedListenable listener) {
        mStatusListener = listener;
    }

    /**
     * The whole validation runs on the query thread. isValidating turns true when the query starts
     * and false when it completes or fails, with a status notification each time.
     */
    private void refreshConnectedState() {
        try {
            final JSONObject json = new JSONObject();
            json.put("Node", mToken);
            SequentialQueryService.getInstance().addQueueableEvent(new SequentialQueryService.QueueableEvent("kValidateOperator") {
                @Override
                public void run() {
                    try {
                        isValidating = true;
                        notifyServerChanged();
                        // ValidationNotifiable's superclass releases the queue when this query
                        // completes or fails.
                        int token = getCoreMod().createMessagingQuery(getUserId(), 5, json.toString(), new ValidationNotifiable(this));
                        getCoreMod().execMessagingQuery(token);
                    } catch (CoreMissingException e) {
                        Log.e(e);
                        // No query runs, so the validation ends here and releases the queue.
                        isValidating = false;
                        notifyServerChanged();
                        onFinished();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The search queues its find when it is constructed, and the queue stays held until
     * fetchDepartmentNames runs in onSearchFinished. If the core is missing at this point, nothing
     * is queued and the departments stay as they were.
     */
    private void refreshDepartments() {
        try {
            final DepartmentSearch search = new DepartmentSearch(NativeService.getCore(), mToken);
            search.addSearchStateListener(new Search.SearchStateListenable() {
                @Override
                public void onSearchStart() {
                }

                @Override
                public void onSearchFinished() {
                    Log.e("NotifyServer", "onSearchFinished()");
                    try {
                        // The list is replaced rather than merged, so departments gone from the
                        // server disappear here too. It is kept when the names can't be read.
                        List<String> names = search.fetchDepartmentNames();
                        mDepartments.clear();
                        mDepartments.addAll(names);
                        notifyServerChanged();
                    } catch (CoreMissingException e) {
                        Log.e("NotifyServer", "Exception refreshing Departments", e.getStackTrace());
                    }
                }
            });
        } catch (CoreMissingException e) {
            Log.e("NotifyServer", "Exception refreshing Departments", e.getStackTrace());
        }
    }

    private class ValidationNotifiable extends SequentialQueryService.QueueableNotifiable {
        public ValidationNotifiable(SequentialQueryService.QueueableEvent event) {
            super(event);
        }

        /**
         * Notifies only on a real change, so repeated failed validations do not repeat the
         * notification.
         */
        private void markDisconnected() {
            if (mConnected) {
                mConnected = false;
                notifyServerChanged();
            }
        }

        /**
         * Only the first switch to connected loads departments; a server that stays connected is
         * not searched again. refreshDepartments returns once the search is queued. The
         * notification after it therefore reports the connection, and the department names arrive
         * with a later notification from onSearchFinished.
         */
        private void markConnected() {
            Log.e("NotifyServer", "Server Connected - gettings depts");
            if (!mConnected) {
                mConnected = true;
                new Thread() {
                    public void run() {
                        refreshDepartments();
                        notifyServerChanged();
                    }
                }.start();
            }
        }

        @Override
        public void onNotification(int type, int core, int identifier, int value) {
            super.onNotification(type, core, identifier, value);
            try {
                Log.logNotification("isValid", type, core, identifier, value);
                // Replies other than completion or failure are only logged.
                if (type == 5) {
                    switch (value) {
                        case 3:  // finished
                            isValidating = false;
                            notifyServerChanged();
                            // an error code of 0 means the gateway accepted the operator
                            if (getCoreMod().getTaggedInt(identifier, 61, -1) == 0) {
                                markConnected();
                            } else {
                                markDisconnected();
                            }
                            break;
                        case 2:
                            // A failed query clears the validating state and marks the server
                            // disconnected, with no error code to check.
                            isValidating = false;
                            notifyServerChanged();
                            markDisconnected();
                            break;
                    }
                }
            } catch (Exception e) {
                Log.e("NotifyServer", "Exception while getting connection state: " + e.getMessage());
            }
        }

    }

    /**
     * Runs one department find for a node through the query queue. Its event has no notifiable of
     * its own, so the queue is released only by fetchDepartmentNames, or by run when creating or
     * starting the find throws.
     */
    private class DepartmentSearch extends Search {
        private int searchHandle;
        private SequentialQueryService.QueueableEvent searchEvent;

        public DepartmentSearch(CoreModImpl core, int token) {
            super(core);
            try {
                final JSONObject json = new JSONObject();
                json.put("Transport", 3);
                json.put("Node", token);
                searchEvent = new SequentialQueryService.QueueableEvent("kFindDepartment") {
                    @Override
                    public void run() {
                        try {
                            searchHandle = createSearch(json.toString(), 3);
                            getCoreMod().find(searchHandle, -1);
                        } catch(Exception e) {
                            onFinished();
                        }
                    }
                };
                SequentialQueryService.getInstance().addQueueableEvent(searchEvent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Call only after the search has finished: it closes the find and releases the queue. Each
         * result's text is parsed as JSON and its "Name" kept. Entries that fail to parse or have
         * no name are logged and skipped, so the list can be shorter than the result count.
         */
        public List<String> fetchDepartmentNames() throws CoreMissingException {
            List<String> dnames = new ArrayList<String>();
            FauxJsonObject[] results;
            try {
                results = (FauxJsonObject[]) getCoreMod().enumFind(searchHandle, 0, -1, "", FauxJsonObject.class);
                getCoreMod().closeFind(searchHandle);
            } finally {
                // released even when the core is gone, so later queued queries still run
                searchEvent.onFinished();
            }
            for (int i = 0; i < results.length; i++) {
                try {
                    JSONObject json = new JSONObject(results[i].toString());
                    dnames.add(json.getString("Name"));
                } catch (JSONException e) {
                    Log.e("NotifyServer", "Json exception on string: " + results[i]);
                }
            }
            return dnames;
        }
    }

}
