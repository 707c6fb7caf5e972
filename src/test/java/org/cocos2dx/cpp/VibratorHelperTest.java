/*
 * Robolectric tests of the static VibratorHelper, checked through the shadow of the system
 * vibrator. One test covers duration, a zero request and cancel. The other covers a call made when
 * no context is set.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.util.Log;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class VibratorHelperTest {
    @Test
    public void vibratesForTheGivenTimeAndCancels() {
        Context ctx = ApplicationProvider.getApplicationContext();
        ShadowVibrator vibrator = shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE));
        VibratorHelper.init(ctx);
        VibratorHelper.vibrate(200);
        assertTrue(vibrator.isVibrating());
        assertEquals(200, vibrator.getMilliseconds());

        // A zero duration leaves the running vibration and its 200 ms length untouched, so zero is
        // not a cancel.
        VibratorHelper.vibrate(0);
        assertEquals(200, vibrator.getMilliseconds());
        assertTrue(vibrator.isVibrating());

        VibratorHelper.cancel();
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void vibrateBeforeInitLogsAndDoesNothing() throws Exception {
        // Clears the static context by reflection so that an init left over from another test
        // cannot make vibrate work.
        java.lang.reflect.Field f = VibratorHelper.class.getDeclaredField("sContext");
        f.setAccessible(true);
        f.set(null, null);
        Context ctx = ApplicationProvider.getApplicationContext();
        ShadowVibrator vibrator = shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE));
        VibratorHelper.vibrate(100);
        assertFalse(vibrator.isVibrating());
        // The failed call must leave an error-level log under the tag "vibrationHelper" whose text
        // contains "Context is null".
        assertTrue(ShadowLog.getLogsForTag("vibrationHelper").stream()
                .anyMatch(l -> l.type == Log.ERROR && l.msg.contains("Context is null")));
    }
}
