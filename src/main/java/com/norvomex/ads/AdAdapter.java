package com.norvomex.ads;

import android.app.Activity;

/**
 * One ad unit of a network: loads an ad, says whether one is ready and what it is worth, shows it.
 */
public abstract class AdAdapter {
    /** Why a load failed; the loader waits a different time for each. */
    public enum Failure {
        NO_FILL,
        NETWORK,
        TIMEOUT,
        OTHER
    }

    public interface LoadListener {
        void onLoaded(AdAdapter adapter);

        void onFailed(AdAdapter adapter, Failure failure);
    }

    public interface ShowListener {
        void onShowFinished(boolean success, String code, String message);
    }

    public abstract void load(Activity activity, LoadListener listener);

    public abstract boolean isReady();

    /** The ready ad's value. */
    public abstract double getValue();

    public abstract void show(Activity activity, ShowListener listener);

    public void destroy() {
    }
}
