/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the callback manager, by its shrunk name. */
package com.facebook.internal;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import nc.i_2;

public final class d_2 implements i_2 {
    /** The lock and the callbacks registered for every manager. */
    public static final Object b = new Object();
    public static final Map<Integer, a_2> c = new HashMap<>();
    /** This manager's callbacks by request code. */
    public final Map<Integer, a_2> a = new HashMap<>();

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        a_2 callback = a.get(requestCode);
        if (callback == null) {
            synchronized (b) {
                callback = c.get(requestCode);
            }
        }
        return callback != null && callback.a(resultCode, data);
    }

    /** Hears an activity result. */
    public interface a_2 {
        boolean a(int resultCode, Intent data);
    }
}
