package com.evlevia.component.download;

/**
 * Each callback receives the Observable that changed, so one observer can watch several.
 */
public interface Observer {
    void progress(Observable observable, int progress);

    void update(Observable observable);

    void urlChange(Observable observable);
}
