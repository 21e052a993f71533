/*
 * Base for a started Android service that keeps one static running instance and coordinates
 * callers waiting for it to start or stop. startService queues an OnStartedListener while the
 * service isn't running and starts it by intent. onCreate runs initialize, which calls the
 * subclass hook and then, under one lock, marks the service running and fires and clears the
 * queued listeners. onDestroy runs the shutdown hook, clears the running flag and pending
 * listeners, and fires the stop listener once. restartService chains these by setting a stop
 * listener that starts the service again.
 */
package app.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.zalmetix.decatur.log.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class NativeWrappingService extends Service
{
    public interface OnStartedListener
    {
        /**
         * Called once the service has started.
         */
        void onStarted();

    }

    public interface OnStoppedListener
    {
        /**
         * Called when an already started service was stopped.
         */
        void onStopped();
    }

    /**
     * Set in initialize and never cleared, so isRunning also checks the running flag.
     */
    protected static NativeWrappingService instance;

    /**
     * The queue and the running flag both change under this list's lock. A caller either queues
     * before initialize flushes the queue or sees running and is called at once.
     */
    private final static List<OnStartedListener> pendingStartListeners = Collections.synchronizedList(new ArrayList<OnStartedListener>());
    /**
     * Static and single-slot: each startService call while stopped replaces it, including with
     * null from startServiceWithoutCallback.
     */
    private static OnStoppedListener stopListener;
    protected Handler handler;
    private WifiManager.WifiLock wifiLock;
    private class LocalBinder extends Binder
    {
    }

    private IBinder binder = new LocalBinder();
    private boolean running = false;

    /**
     * Restart the application, exiting the current process so singletons and static variables are reset.
     *
     * @param activity The current context to restart with.
     */
    public static void restartApplication(Context activity)
    {
        // NEW_TASK is required to start an activity from a context that isn't an Activity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        activity.startActivity(intent);

        if (activity instanceof Activity)
            ((Activity)activity).finish();

        // The launch is requested before the process exits, and no code after this line runs.
        Runtime.getRuntime().exit(0);
    }

    public static void startService(final Context context, OnStartedListener startedCallback, OnStoppedListener stoppedCallback, final Class<? extends NativeWrappingService> cls)
    {
        synchronized (pendingStartListeners) {
            if(!isRunning()) {
                Log.d("NativeWrappingServ", "Starting Service...");
                // Two calls made before onCreate queue two listeners, and initialize fires both;
                // the stop callback from the later call wins.
                pendingStartListeners.add(startedCallback);
                setStopListener(stoppedCallback);
                context.startService(new Intent(context, cls));
            }
            else {
                Log.d("NativeWrappingServ", "Service Started - continuing...");
                // Runs on the caller's thread while the lock is still held.
                startedCallback.onStarted();
            }
        }
    }

    public static void restartService(final Context context, final OnStartedListener startedCallback, final Class<? extends NativeWrappingService> cls){
        if(isRunning()){
            Log.d("NativeWrappingServ", "Restarting...");
            // onDestroy clears running before calling this listener, so startService sees the
            // service as stopped and queues startedCallback for the new instance.
            setStopListener(new OnStoppedListener() {
                @Override
                public void onStopped() {
                    Log.d("NativeWrappingServ", "Service stopped - starting again...");
                    NativeWrappingService.startServiceWithoutCallback(context, startedCallback, cls);
                }
            });
            context.stopService(new Intent(context, cls));
        }
        else{
            startServiceWithoutCallback(context, startedCallback, cls);
        }

    }

    /**
     * Set a listener for when the service is stopped.  Note - This should be set before calling stopService().
     *
     * @param onStopped the listener to attach as a stop listener.
     */
    public static void setStopListener(OnStoppedListener onStopped)
    {
        stopListener = onStopped;
    }

    /**
     * Call startService without setting a stop listener.
     */
    public static void startServiceWithoutCallback(Context context, OnStartedListener onStarted, Class<? extends NativeWrappingService> cls)
    {
        // Passing null clears any stop listener set earlier, but only when the service isn't
        // running.
        startService(context, onStarted, null, cls);
    }

    public static boolean isRunning(){
        return instance != null && instance.running;
    }

    protected void initialize()
    {
        handler = new Handler();

        // instance is set before onInitialize, but isRunning stays false until the listeners are
        // flushed below.
        instance = this;
        onInitialize();

        Log.appInfo(this);

        synchronized (pendingStartListeners) {
            running = true;
            for (OnStartedListener l : pendingStartListeners) {
                l.onStarted();
            }

            pendingStartListeners.clear();
        }

    }

    public void releaseWifiLock()
    {
        // Nulling the lock after release keeps repeat calls from releasing it twice.
        if(null != wifiLock) {
            wifiLock.release();
            wifiLock = null;
        }

    }

    public abstract void onInitialize();
    public abstract void onShutdown();

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("NativeWrappingServ", "onBind()");
        // LocalBinder declares no methods, so binding gives clients nothing to call.
        return binder;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("NativeWrappingServ", "onCreate()");
        initialize();
    }

    @Override
    public void onDestroy() {
        Log.d("NativeWrappingServ", "onDestroy()");
        super.onDestroy();

        // The subclass shutdown runs before running is cleared, so isRunning is still true while
        // it runs.
        onShutdown();

        try
        {
            releaseWifiLock();
        }
        catch(Exception x)
        {
            Log.e(x);
        }

        running = false;

        // Listeners still queued here are dropped without being called.
        pendingStartListeners.clear();

        if(null != stopListener)
        {
            stopListener.onStopped();
            // The stop listener fires at most once per stop; restartService depends on this to
            // start a single new instance.
            stopListener = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d("NativeWrappingServ", "onStartCommand()");
        // START_NOT_STICKY means the system doesn't recreate the service after killing it unless a
        // new start is sent.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean stopService(Intent name)
    {
        Log.d("NativeWrappingServ", "stopService()");
        return super.stopService(name);
    }
}
