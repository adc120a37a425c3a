package com.evlevia.component.download;

import android.content.Context;

public abstract class Transaction extends Observable {
    public static final int DOWNLOAD_TRANSACTION = 1;
    public static final int NOTIFICATION_TRANSACTION = 0;
    private static final String TAG = "HJJ";
    protected boolean mCanStopService = false;
    protected Context mContext;
    protected long mId;
    protected boolean isRunning = false;
    protected boolean isCancel = false;

    public abstract int getProgress();

    public abstract int getType();

    public abstract void makeFailure();

    public abstract void process();

    public abstract void reStart();

    public abstract void setAdReportInfo(int iSpaceId, int iContentId, int iPayType, int iProviderId, int iCustomerId, int iAppId, int iScheduleId, int iFrame, String sAppId, String sAppKey,
            String sVersion, String sUserId);

    /**
     * Each transaction gets its own fresh TransactionState; the service id cannot change
     * afterwards.
     */
    public Transaction(Context context, int serviceId, long id) {
        this.mContext = context;
        this.mId = id;
        this.mTransactionState = new TransactionState();
        this.mServiceId = serviceId;
    }

    public long getId() {
        return this.mId;
    }

    /**
     * Stopping a transaction that is not running has no effect; isCancel keeps its value.
     */
    public void stop() {
        // a running transaction is only flagged for cancellation
        if (this.isRunning) {
            this.isCancel = true;
        }
    }

    @Override
    public TransactionState getState() {
        return this.mTransactionState;
    }

    /**
     * Equivalence requires the same concrete class and id; serviceId and state are ignored. A null
     * argument throws NullPointerException.
     */
    public boolean isEquivalent(Transaction transaction) {
        return getClass().equals(transaction.getClass()) && this.mId == transaction.mId;
    }

    public int getServiceId() {
        return this.mServiceId;
    }

    public String toString() {
        return getClass().getName() + ": serviceId=" + this.mServiceId + " id=" + this.mId;
    }

    private final int mServiceId;
    protected TransactionState mTransactionState;
}
