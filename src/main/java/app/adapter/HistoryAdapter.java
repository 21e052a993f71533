/*
 * Shows sent messages gathered from every gateway, in reverse of the order they are read. The
 * constructor queues one message-list query per gateway on SequentialQueryService; each query is
 * created and executed when its event runs, and its token is recorded. A notification of type 5
 * posts a rebuild to the handler. notifyDataSetChanged then re-reads every recorded query into the
 * messages list before refreshing the view and the history listener. getView renders each message
 * with its caption, delivery counts, optional text and a priority icon.
 */
package app.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.CoreList;
import com.zalmetix.decatur.object.ManagerList;
import com.zalmetix.decatur.objects.SentMessage;
import com.zalmetix.decatur.objects.SequentialQueryService;
import com.zalmetix.notify.R;
import com.zalmetix.notify.service.NativeService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryAdapter extends BaseAdapter {
    /**
     * Tokens of queries that have been created and executed, in execution order;
     * notifyDataSetChanged reads messages from each.
     */
    private ArrayList<Integer> queryTokens = new ArrayList<Integer>();
    /**
     * Rebuilt in full by notifyDataSetChanged: query order first, then index order within each
     * query.
     */
    private ArrayList<SentMessage> messages = new ArrayList<SentMessage>();
    /**
     * Created in the constructor, so posted rebuilds run on the thread that built the adapter;
     * that thread needs a Looper, as the no-argument Handler constructor requires.
     */
    private Handler handler;

    public static interface OnHistoryChangedListener{
        public void onHistoryChanged();
    }

    private OnHistoryChangedListener listener;

    public void setOnHistoryChangedListener(OnHistoryChangedListener listener){
        this.listener = listener;
    }

    public HistoryAdapter() throws CoreMissingException, JSONException {
        final CoreList gatewayList = ManagerList.getGatewayList(NativeService.getCore());
        final JSONObject query = new JSONObject();
        query.put("Caption", "");
        query.put("Text", "");
        handler = new Handler();
        // Only gateways present while the constructor runs get a query; gateways added later are
        // never queried.
        for(int i=0; i<gatewayList.getCount(); i++){


            final int nodeToken = gatewayList.getTokenAtIndex(i);
            // Each gateway gets its own copy of the base query through a JSON text round trip, so
            // adding Node doesn't alter the shared base or another gateway's query.
            final JSONObject localQuery = new JSONObject(query.toString());
            localQuery.put("Node", nodeToken);

            // The query is queued here, not run. Creation and execution happen when the service
            // runs this event, so queryTokens starts empty and fills as events run.
            SequentialQueryService.getInstance().addQueueableEvent(new SequentialQueryService.QueueableEvent("kGetMessageList") {
                @Override
                public void run() {
                    try {
                        // The notifiable is tied to this event, which is handed to the
                        // QueueableNotifiable superclass.
                        int queryToken = NativeService.getCore().getCoreMod().createMessagingQuery(NativeService.getCore().getUserId(), 1, localQuery.toString(),  new GetMessageListNotifiable(this));
                        NativeService.getCore().getCoreMod().execMessagingQuery(queryToken);
                        // Recording the token is what makes notifyDataSetChanged include this
                        // query's results.
                        queryTokens.add(queryToken);

                        
                    } catch (CoreMissingException e) {
                        // A missing core skips this gateway. No token is recorded, so its messages
                        // never appear.
                        Log.e("HistoryAdapter", "Exception running getMessingObject", e.getStackTrace());
                    }
                }
            });
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        // Positions are reversed. With 3 messages, position 0 returns messages[2] and position 2
        // returns messages[0].
        return messages.get(getCount() - i - 1);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater mInflater = LayoutInflater.from(viewGroup.getContext());
        final View returnView = mInflater.inflate(R.layout.listitem_acknowledgement, null);

        TextView mainLabel = (TextView) returnView.findViewById(R.id.mainLabel);
        TextView subLabel = (TextView) returnView.findViewById(R.id.secondaryLabel);
        ImageView icon = (ImageView) returnView.findViewById(R.id.icon);
        SentMessage message = (SentMessage) getItem(i);

        // For example, a caption of Test with 3 received out of 5 shows as "Test (3 / 5)".
        mainLabel.setText(message.getCaption() + " (" + message.getReceived() + " / " + message.getOutOf() + ")");
        // Empty text hides the secondary label with GONE, so it takes no space.
        if(message.getText().equals("")){
            subLabel.setVisibility(View.GONE);
        }
        else{
            subLabel.setVisibility(View.VISIBLE);
            subLabel.setText(message.getText());
        }

        int iconResource = -1;

        // Priorities 0 to 4 each map to their own icon. Any other value returns the row without
        // setting an icon.
        if(message.getPriority() == 0){
            iconResource = R.drawable.ic_icon_urgency_news_small;
        }
        else if(message.getPriority() == 1){
            iconResource = R.drawable.ic_icon_urgency_message_small;
        }
        else if(message.getPriority() == 2){
            iconResource = R.drawable.ic_icon_urgency_technical_small;
        }
        else if(message.getPriority() == 3){
            iconResource = R.drawable.ic_icon_urgency_alert_small;
        }
        else if(message.getPriority() == 4){
            iconResource = R.drawable.ic_icon_urgency_critical_small;
        }
        else{
            return returnView;
        }

        icon.setImageResource(iconResource);

        return returnView;
    }

    @Override
    public void notifyDataSetChanged() {
        try {
            // The whole list is rebuilt from every query on each call, so the cost grows with the
            // total number of messages. If the core is missing, messages stay cleared and
            // observers are told so.
            messages.clear();

            for(int queryToken : queryTokens){
                // getIndexedCount gives how many results this query holds; each result is read by
                // index and populated before being added.
                int queryCount = NativeService.getCore().getCoreMod().getIndexedCount(queryToken);
                for(int i=0; i<queryCount; i++){
                    SentMessage message = new SentMessage(NativeService.getCore(), queryToken, i);
                    message.populate();
                    messages.add(message);
                }
            }

            super.notifyDataSetChanged();
            if(listener != null){
                listener.onHistoryChanged();
            }
        } catch (CoreMissingException e) {
            Log.e("HistoryAdapter", "Exception in NotifyDataSetChanged", e.getStackTrace());
            // Only the view is refreshed on this path; the history listener is not called.
            super.notifyDataSetChanged();
        }
    }

    /**
     * Receives notifications for one queued message-list query on behalf of its event.
     */
    private class GetMessageListNotifiable extends SequentialQueryService.QueueableNotifiable {

        public GetMessageListNotifiable(SequentialQueryService.QueueableEvent event) {
            super(event);
        }

        @Override
        public void onNotification(int type, int core, int identifier, int value) {
            super.onNotification(type, core, identifier, value);
            Log.logNotification("HistoryAdapter - getMessageList ", type, core, identifier, value);

            // Only type 5 triggers a rebuild. It is posted so notifyDataSetChanged runs on the
            // handler's thread rather than the notifying one.
            if(type == 5)
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
        }
    }
}
