/*
 * Keeps a list adapter's row count in step with a CoreList and refreshes the view when that list
 * changes. The constructor registers a listener whose callbacks post count updates and
 * notifyDataSetChanged onto the given handler, so count only changes on the handler's thread;
 * release removes that listener again. Rows are resolved lazily: getItem looks up a NotifyServer
 * by the token at that index and registers a status listener that also posts a refresh. Subclasses
 * supply getView.
 */
package app.adapter;

import android.os.Handler;
import android.widget.BaseAdapter;

import com.zalmetix.decatur.object.CoreInterfaceObject;
import com.zalmetix.decatur.object.CoreList;
import com.zalmetix.decatur.objects.NotifyServer;
import com.zalmetix.notify.service.NativeService;

public abstract class CoreListAdapter extends BaseAdapter {
    public interface OnDataChangedListener
    {
        void onDataChanged();
    }

    protected CoreList list;
    private CoreList.ListListenable listListener;
    protected OnDataChangedListener changeListener;
    private Handler handler;
    /**
     * Tracked apart from the list. It is seeded from getCount in the constructor, moves by one per
     * add or remove event, and resets to zero on clear. With a null list it stays 0.
     */
    protected int count = 0;

    public CoreListAdapter(Handler handler, final CoreList coreList){

        this.list = coreList;
        this.handler = handler;
        // A null list leaves listListener unset and count at zero; any getItem call then throws
        // inside its try and returns null.
        if(null == coreList){
            return;
        }
        count = coreList.getCount();
        listListener = new CoreList.ListListenable() {
            // Item updates leave the count alone and post no refresh.
            @Override
            public void listItemUpdated(int index, int token) {

            }

            @Override
            public void listItemAdded(int index, int token) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The event's index is ignored; only the count changes, since rows are
                        // fetched by index when getItem is called.
                        count++;
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void listItemRemoved(int index, int token) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        count--;
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void listItemCleared(int index, int token) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        count = 0;
                        notifyDataSetChanged();
                    }
                });
            }
        };
        coreList.addListener(listListener);
    }

    /**
     * Stops listening to the list, once the screen that shows this adapter is gone.
     */
    public void release() {
        if (list != null) {
            list.removeListener(listListener);
        }
    }

    public void setOnDataChangedListener(OnDataChangedListener listener){
        changeListener = listener;
    }

    // A token of -1 marks an invalid object.
    protected boolean isValidObject(CoreInterfaceObject object)
    {
        return (null != object && object.getToken() != -1);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int i) {
        try{

            // Each call passes serverStatusListener, so a status change on any server fetched here
            // posts a refresh. Any exception is printed and yields null, which callers must
            // handle.
            return NotifyServer.getServer(NativeService.getCore(), list.getTokenAtIndex(i), serverStatusListener);
        }
        catch(Exception x){
            x.printStackTrace();
            return null;
        }
    }

    /**
     * This field initializer runs before the constructor body, but handler is only read when a
     * status change arrives, by which time the constructor has set it.
     */
    private NotifyServer.OnServerStatusChangedListenable serverStatusListener = new NotifyServer.OnServerStatusChangedListenable() {
        @Override
        public void onStatusChanged() {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });

        }
    };

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public void notifyDataSetChanged() {
        // The change listener fires before the views are refreshed through super.
        if(changeListener != null){
            changeListener.onDataChanged();
        }
        super.notifyDataSetChanged();
    }
}
