package com.tencent.adsdk.view;

/**
 * Base of the listeners that a game gives an ad view; ADManager hands it to the matching dialog.
 */
public abstract class ADObserver {
}
