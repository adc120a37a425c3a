package com.evlevia.component.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the queued transactions one at a time on a background thread and stops itself once the
 * queue is empty. The queue is static so work can be queued before the service is running.
 */
public class TranscationService extends Service {
    private static final String TAG = "TranscationService";
    private static final List<Transaction> sPending = new ArrayList<Transaction>();

    private Thread mWorker;
    private int mLastStartId;

    /**
     * Queues a transaction unless an equivalent one is already pending; the service still has to
     * be started to run it.
     */
    public static void addTransaction(Transaction transaction) {
        synchronized (sPending) {
            for (Transaction pending : sPending) {
                if (pending.isEquivalent(transaction)) {
                    return;
                }
            }
            sPending.add(transaction);
        }
    }

    /**
     * A copy of the queue; the transaction being processed stays in it until it is done.
     */
    public static List<Transaction> getPendingTransactions() {
        synchronized (sPending) {
            return new ArrayList<Transaction>(sPending);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Starts the worker thread unless it is already running.
     */
    @Override
    public synchronized int onStartCommand(Intent intent, int flags, int startId) {
        mLastStartId = startId;
        if (mWorker == null) {
            mWorker = new Thread(TAG) {
                @Override
                public void run() {
                    processQueue();
                }
            };
            mWorker.start();
        }
        return START_STICKY;
    }

    private void processQueue() {
        while (true) {
            Transaction next;
            synchronized (this) {
                synchronized (sPending) {
                    next = sPending.isEmpty() ? null : sPending.get(0);
                }
                if (next == null) {
                    mWorker = null;
                    // a start command newer than mLastStartId keeps the service alive
                    stopSelf(mLastStartId);
                    return;
                }
            }
            try {
                next.process();
            } catch (RuntimeException e) {
                Log.w(TAG, "transaction failed: " + next, e);
                next.makeFailure();
            } finally {
                synchronized (sPending) {
                    sPending.remove(next);
                }
            }
        }
    }
}
