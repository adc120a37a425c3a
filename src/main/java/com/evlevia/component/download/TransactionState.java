package com.evlevia.component.download;

/**
 * State of one transaction and, once it has succeeded, the path of the file it produced. Both
 * values are read by other threads while the worker thread writes them.
 */
public class TransactionState {
    public static final int INITIALIZED = 0;
    public static final int RUNNING = 1;
    public static final int SUCCESS = 2;
    public static final int FAILED = 3;

    private volatile int mState = INITIALIZED;
    private volatile String mFilePath;

    public int getState() {
        return this.mState;
    }

    public void setState(int state) {
        this.mState = state;
    }

    public String getFilePath() {
        return this.mFilePath;
    }

    public void setFilePath(String filePath) {
        this.mFilePath = filePath;
    }
}
