package com.evlevia.component.download;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the observers of one object and tells them about its changes. Callbacks run on the
 * thread that changed the object, which for a transaction is the service's worker thread.
 */
public abstract class Observable {
    private final CopyOnWriteArrayList<Observer> mObservers = new CopyOnWriteArrayList<Observer>();

    public abstract TransactionState getState();

    public void attach(Observer observer) {
        mObservers.addIfAbsent(observer);
    }

    protected void notifyProgress(int progress) {
        for (Observer observer : mObservers) {
            observer.progress(this, progress);
        }
    }

    protected void notifyUpdate() {
        for (Observer observer : mObservers) {
            observer.update(this);
        }
    }
}
