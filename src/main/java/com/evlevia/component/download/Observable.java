package com.evlevia.component.download;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the observers of one object and tells them about its changes. Callbacks run on the
 * thread that changed the object, which for a transaction is the service's worker thread.
 */
public abstract class Observable {
    private final List<Observer> mObservers = new ArrayList<Observer>();

    public abstract TransactionState getState();

    /**
     * Adding null or an observer that is already attached has no effect.
     */
    public void attach(Observer observer) {
        if (observer == null) {
            return;
        }
        synchronized (mObservers) {
            if (!mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }

    public void detach(Observer observer) {
        synchronized (mObservers) {
            mObservers.remove(observer);
        }
    }

    public List<Observer> getObservers() {
        synchronized (mObservers) {
            return new ArrayList<Observer>(mObservers);
        }
    }

    protected void notifyProgress(int progress) {
        // iterate over a copy so an observer may detach itself from its callback
        for (Observer observer : getObservers()) {
            observer.progress(this, progress);
        }
    }

    protected void notifyUpdate() {
        for (Observer observer : getObservers()) {
            observer.update(this);
        }
    }

    protected void notifyUrlChange() {
        for (Observer observer : getObservers()) {
            observer.urlChange(this);
        }
    }
}
