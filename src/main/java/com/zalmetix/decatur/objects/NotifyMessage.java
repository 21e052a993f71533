/*
 * Sends one message to several servers and departments, and later gathers delivery counts for that
 * send. sendMessageToServers queues one broadcast query per server and department pair and records
 * each pair as a Recipient. getAcknowledgements then queues one counter query per recorded
 * Recipient and sums the replies. All queries run one at a time through SequentialQueryService.
 * The inner notifiables release that queue through their superclass and report results to the
 * listeners set beforehand. getAcknowledgements works on the recipients of the latest send, so it
 * has to follow it.
 */
package com.zalmetix.decatur.objects;

import com.zalmetix.decatur.CoreModImpl;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.CoreInterfaceObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyMessage extends CoreInterfaceObject {
    /**
     * Recipients of the latest send: one per department query, or one per server that was sent to
     * all departments. getAcknowledgements walks this list.
     */
    private ArrayList<Recipient> mRecipients = new ArrayList<Recipient>();
    /**
     * Counts the counter queries still outstanding. It goes up by one per queued query and down by
     * one per completed or failed reply.
     */
    private int mPendingCounters = 0;

    /**
     * Running sums of the counts read from completed counter replies. They are reset at the start
     * of each getAcknowledgements and handed to the listener once the last reply is in.
     */
    private int mReceived = 0;
    private int mOutOf = 0;

    /**
     * Template message. Each query gets its own copy and this object is never modified; its
     * "UniqueID" value tags the counter queries.
     */
    private JSONObject mMessageJson;

    public interface AcknowledgementListenable {
        public void onAcknowledgement(int received, int outOf);
    }

    public interface MessageListener {
        public void onMessageSent();
        public void onMessageFailed();
        public void onMessageRunning();
    }

    private static class Recipient {
        int node;
        String department = null;

        Recipient(int node) {
            this.node = node;
        }

        Recipient(int node, String department) {
            this.node = node;
            this.department = department;
        }
    }

    public NotifyMessage(CoreModImpl core, JSONObject msg) {
        super(core);
        mMessageJson = msg;
    }

    /**
     * Called once per getAcknowledgements round, from the reply callback, without a null check. If
     * it is unset, the call throws inside the handler's try block and is only logged.
     */
    private AcknowledgementListenable mAcknowledgementListener;
    public void setAcknowledgmentListener(AcknowledgementListenable listener) {
        this.mAcknowledgementListener = listener;
    }

    /**
     * Notified once for each department query, so a send to three departments can report sent or
     * failed three times.
     */
    private MessageListener mMessageListener;
    public void setMessageListener(MessageListener listener) {
        this.mMessageListener = listener;
    }

    /**
     * Replaces the recorded recipients, so the acknowledgements of an earlier send can no longer
     * be gathered. For example, server 7 with departments A and B queues two queries and records
     * two Recipients.
     */
    public void sendMessageToServers(ArrayList<NotifyRecipient> recipients) throws CoreMissingException {
        mRecipients = new ArrayList<Recipient>();
        for (NotifyRecipient rec: recipients) {
            sendMessageToServer(rec.getToken(), rec.getDepartments());
        }
    }

    private void sendMessageToServer(int serverToken, List<String> departments) throws CoreMissingException {
        // An empty department list means the whole server. The query uses "*", but the Recipient
        // keeps a null department, so its counter query leaves out the Department field.
        if (departments.size() ==0) {
            sendMessageToDepartment(serverToken, "*");
            mRecipients.add(new Recipient(serverToken));
        } else {
            for (String dept: departments) {
                sendMessageToDepartment(serverToken, dept);
                mRecipients.add(new Recipient(serverToken, dept));
            }
        }
    }

    private void sendMessageToDepartment(int serverToken, String department) throws CoreMissingException {
        try {
            // Copies the template by re-parsing its text, so setting Node and Department here
            // leaves mMessageJson and the other queued copies alone. A JSONException drops only
            // this query, and the caller still records its Recipient.
            final JSONObject json = new JSONObject(mMessageJson.toString());
            json.put("Node", serverToken);
            json.put("Department", department);
            SequentialQueryService.getInstance().addQueueableEvent(new SequentialQueryService.QueueableEvent("kBroadcastMessage") {
                @Override
                public void run() {
                    try {
                        // Runs later on the query thread. The handle is stored in this message's
                        // inherited mToken, so after several queries it holds the last one
                        // created.
                        mToken = getCoreMod().createMessagingQuery(getUserId(), 0, json.toString(), new MessageNotifiable(this));
                        getCoreMod().execMessagingQuery(mToken);
                    } catch (CoreMissingException e) {
                        Log.e(e);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no recorded recipients nothing is queued and the acknowledgement listener is not
     * called.
     */
    public void getAcknowledgements() throws CoreMissingException {
        mReceived = 0;
        mOutOf = 0;
        for (Recipient recip: mRecipients) {
            // Incremented before the query is queued, so each query is counted before its reply
            // can decrement it.
            mPendingCounters++;
            final JSONObject json = new JSONObject();
            try {
                json.put("Node", recip.node);
                if (recip.department != null) {
                    json.put("Department", recip.department);
                }
                json.put("UniqueId", mMessageJson.get("UniqueID"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SequentialQueryService.getInstance().addQueueableEvent(new SequentialQueryService.QueueableEvent("kGetMessageCounters") {
                @Override
                public void run() {
                    try {
                        // Each counter query gets its own AcknowledgementNotifiable, which also
                        // closes the query.
                        int token = getCoreMod().createMessagingQuery(getUserId(), 4, json.toString(), new AcknowledgementNotifiable(this));
                        getCoreMod().execMessagingQuery(token);
                    } catch (CoreMissingException e) {
                        Log.e(e);
                    }
                }
            });
        }
    }

    @Override
    public void destroy() {
    }

    private class MessageNotifiable extends SequentialQueryService.QueueableNotifiable {

        MessageNotifiable(SequentialQueryService.QueueableEvent event) {
            super(event);
        }

        @Override
        public void onNotification(int type, int core, int identifier, int value) {
            // The superclass call releases the query queue on completion or failure, before the
            // listener is told.
            super.onNotification(type, core, identifier, value);
            Log.logNotification("kBroadcastMessage", type, core, identifier, value);
            switch (type) {
                case 5:
                    try {
                        switch (value) {
                            case 3:
                                Log.e("NotifyMessage", "kMessagingQueryCompleted");
                                // Only completed and failed replies close the query; a running
                                // report leaves it open for the final reply that follows.
                                getCoreMod().closeMessagingQuery(identifier);
                                if (mMessageListener != null) {
                                    mMessageListener.onMessageSent();
                                }
                                break;
                            case 2:
                                Log.e("NotifyMessage", "kMessagingQueryFailed");
                                getCoreMod().closeMessagingQuery(identifier);
                                if (mMessageListener != null) {
                                    mMessageListener.onMessageFailed();
                                }
                                break;
                            case 1:
                                Log.e("NotifyMessage", "kMessagingQueryRunning");
                                if (mMessageListener != null) {
                                    mMessageListener.onMessageRunning();
                                }
                        }

                    } catch (Exception e) {
                        Log.e("NotifyMessage", "Exception in SendMessage notification");
                    }
                    break;
            }

        }
    }

    private class AcknowledgementNotifiable extends SequentialQueryService.QueueableNotifiable {

        AcknowledgementNotifiable(SequentialQueryService.QueueableEvent event) {
            super(event);
        }

        @Override
        public void onNotification(int type, int core, int identifier, int value) {
            super.onNotification(type, core, identifier, value);
            Log.logNotification("getMessageCounters", type, core, identifier, value);
            switch (type) {
                case 5:
                    // A completed or failed reply ends its query; only a completed one is counted.
                    if (value == 3 || value == 2) {
                        try {
                            mPendingCounters--;
                            if (value == 3) {
                                // Tags default to 0, so a completed reply without them adds
                                // nothing. Replies of 5 of 8 and 3 of 4 end in
                                // onAcknowledgement(8, 12).
                                mReceived += getCoreMod().getTaggedInt(identifier, 194, 0);
                                mOutOf += getCoreMod().getTaggedInt(identifier, 193, 0);
                            }
                            getCoreMod().closeMessagingQuery(identifier);
                            // Fires once, on the last outstanding reply. With three recipients,
                            // mPendingCounters falls 3, 2, 1, 0 and the listener gets the sums of all three
                            // replies.
                            if (mPendingCounters == 0) {
                                mAcknowledgementListener.onAcknowledgement(mReceived, mOutOf);
                            }
                        } catch (Exception e) {
                            Log.e("NotifyMessage", "Exception in Acknowledgement Notifiable");
                        }
                    }
                    break;
            }

        }
    }
}
