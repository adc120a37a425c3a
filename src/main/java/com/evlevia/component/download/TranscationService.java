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

    private final Object mLock = new Object();
    private Thread mWorker;
    private int mLastStartId;
    private volatile boolean mDestroyed = false;

    /**
     * Queues a transaction unless an equivalent one is already pending. Returns whether it was
     * added; the service still has to be started to run it.
     */
    public static boolean addTransaction(Transaction transaction) {
        if (transaction == null) {
            return false;
        }
        synchronized (sPending) {
            for (Transaction pending : sPending) {
                if (pending.isEquivalent(transaction)) {
                    return false;
                }
            }
            sPending.add(transaction);
            return true;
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
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (mLock) {
            mLastStartId = startId;
            mDestroyed = false;
            if (mWorker == null) {
                mWorker = new Thread(new Runnable() {
                    public void run() {
                        processQueue();
                    }
                }, TAG);
                mWorker.start();
            }
        }
        return START_STICKY;
    }

    /**
     * The running transaction is allowed to finish; the rest stay queued for the next start.
     */
    @Override
    public void onDestroy() {
        mDestroyed = true;
        super.onDestroy();
    }

    /**
     * Whether the worker thread is still working through the queue.
     */
    public boolean isWorking() {
        synchronized (mLock) {
            return mWorker != null;
        }
    }

    private void processQueue() {
        while (true) {
            Transaction next;
            synchronized (mLock) {
                next = mDestroyed ? null : peekPending();
                if (next == null) {
                    mWorker = null;
                    // a start command newer than mLastStartId keeps the service alive
                    if (!mDestroyed) {
                        stopSelf(mLastStartId);
                    }
                    return;
                }
            }
            try {
                next.process();
            } catch (RuntimeException e) {
                Log.w(TAG, "transaction failed: " + next, e);
                next.makeFailure();
            } finally {
                removePending(next);
            }
        }
    }

    private static Transaction peekPending() {
        synchronized (sPending) {
            return sPending.isEmpty() ? null : sPending.get(0);
        }
    }

    private static void removePending(Transaction transaction) {
        synchronized (sPending) {
            sPending.remove(transaction);
        }
    }
}
