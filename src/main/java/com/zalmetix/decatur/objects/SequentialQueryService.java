/*
 * Runs core queries strictly one after another on a single background thread. Callers add
 * QueueableEvent objects, and the thread takes them in order and calls run. Because shouldWait
 * returns true unless overridden, the thread then sleeps until onFinished signals it, usually from
 * a QueueableNotifiable when the query completes or fails. onFinished always signals the thread of
 * the instance returned by getInstance.
 */
package com.zalmetix.decatur.objects;

import com.zalmetix.decatur.CoreModImpl;
import com.zalmetix.decatur.Notifiable;
import com.zalmetix.decatur.exceptions.CoreMissingException;
import com.zalmetix.decatur.log.Log;
import com.zalmetix.decatur.object.CoreInterfaceObject;
import com.zalmetix.notify.service.NativeService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SequentialQueryService extends CoreInterfaceObject {
    /**
     * Synchronized because callers add from their own threads while the query thread removes.
     */
    private List<QueueableEvent> mQueue = Collections.synchronizedList(new ArrayList<QueueableEvent>());
    private QueryThread mQueryThread;

    private static SequentialQueryService mInstance;

    private class QueryThread extends Thread {

        /**
         * Guards idle and finished and is the monitor the thread waits on. The thread holds it
         * while an event runs, so a signal sent meanwhile waits until lock.wait releases it and
         * cannot be lost.
         */
        Object lock = new Object();
        private boolean idle = false;
        private boolean finished = false;

        public QueryThread () {

        }

        // runs queued events one at a time, waiting for each to signal completion
        private void processQueue() throws InterruptedException {
            synchronized (lock) {
                while (true) {
                    if (mQueue.size() > 0) {
                        idle = false;
                        finished = false;
                        QueueableEvent event = mQueue.remove(0);
                        event.run();
                        // An event whose onFinished never comes stalls every later event. One that
                        // finished inside run does not wait.
                        if (event.shouldWait() && !finished) {
                            lock.wait();
                        }
                    }
                    // The queue is checked again before sleeping, so events added while one was
                    // running are taken without a wake-up.
                    if (mQueue.size() == 0) {
                        idle = true;
                        lock.wait();
                    }
                }
            }
        }

        /**
         * Notifies only an idle thread, so a thread waiting for an event to finish is not woken
         * early by a new event.
         */
        public void wakeIfIdle() {
            synchronized (lock) {
                if (idle) {
                    lock.notify();
                }
            }
        }

        public void signal() {
            synchronized(lock) {
                finished = true;
                lock.notify();
            }
        }

        /**
         * An exception from an event's run, or an interrupt, ends processQueue and this thread,
         * and nothing queued afterwards runs.
         */
        public void run() {
            try {
                processQueue();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                Log.e("QueryThread", "Exiting Query Thread");
            }
        }
    }

    /**
     * Synchronized so only one instance and thread are made; the first call blocks until the core
     * is ready.
     */
    public static synchronized SequentialQueryService getInstance() throws CoreMissingException {
        if (mInstance == null) {
            NativeService.waitForCore();
            mInstance = new SequentialQueryService(NativeService.getCore());
        }
        return mInstance;
    }

    public SequentialQueryService(CoreModImpl core) {
        super(core);
        mQueryThread = new QueryThread();
        mQueryThread.start();
    }

    /**
     * The add itself is immediate, but wakeIfIdle needs the lock. A caller on another thread may
     * therefore block while an event's run is in progress.
     */
    public void addQueueableEvent(QueueableEvent event) {
        mQueue.add(event);
        mQueryThread.wakeIfIdle();
    }

    @Override
    public void destroy() {
    }

    public static class QueueableNotifiable implements Notifiable {
        private QueueableEvent event;

        public QueueableNotifiable(QueueableEvent event) {
            this.event = event;
        }

        @Override
        public void onNotification(int type, int core, int identifier, int value) {
            // NotifyMessage logs value 3 as completed and 2 as failed. Both release the queue;
            // other values leave the thread waiting.
            if (type == 5) {
                switch (value) {
                    case 3:
                        event.onFinished();
                        break;
                    case 2:
                        event.onFinished();
                        break;
                }
            }
        }
    }

    public static class QueueableEvent {
        private String mName;

        public QueueableEvent(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

        public void run() {
        }

        public boolean shouldWait() {
            return true;
        }

        /**
         * Does nothing for events that do not wait. It can be called from any thread, even inside
         * run on the query thread. In that case the finished flag makes the thread skip its wait.
         */
        public final void onFinished() {
            if (shouldWait()) {
                try {
                    getInstance().mQueryThread.signal();
                } catch (CoreMissingException e) {
                    Log.e("SequentialQueryService", "Exception completeing operation", e.getStackTrace());
                }
            }
        }

    }
}
