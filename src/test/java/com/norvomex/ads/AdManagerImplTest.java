/*
 * Drives AdManagerImpl end to end through remote config. A MockWebServer acts as the config
 * origin, and each test serves an "ads" JSON document, waits for fetchAndActivate, calls init and
 * drains the main looper. The logger records every event name in order and keeps the last params
 * for each name. Tests then assert on the init and complete events, the strategy group, block
 * reasons and show results. They cover the legacy and new strategies, the interstitial cooldown,
 * experiments and sampling, startup blocking, and calls made before init or after destroy.
 */
package com.norvomex.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.norvomex.firebase.FirebaseAppHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import adapi.AdEventLogger;
import adapi.AdType;
import core.AppContext;
import options.AdOptions;
import storage.LocalStorage;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class AdManagerImplTest {
    /**
     * Holds one unit per format. The object is deliberately left unclosed so that callers can
     * append keys inside it, such as inter_cd, before adding the closing braces.
     */
    private static final String UNITS = "{\"banner\":[{\"platform\":\"max\",\"unit\":\"b1\"}],"
            + "\"interstitial\":[{\"platform\":\"max\",\"unit\":\"i1\"}],"
            + "\"rewarded\":[{\"platform\":\"max\",\"unit\":\"r1\"}]";
    private final MockWebServer server = new MockWebServer();
    private final AdManagerImpl ads = new AdManagerImpl();
    private final List<String> events = new ArrayList<>();
    /**
     * Keeps only the latest params per event name; a repeated event overwrites the earlier entry.
     */
    private final Map<String, Map<String, Object>> lastParams = new HashMap<>();
    private final Map<String, String> attributes = new HashMap<>();
    private final AdEventLogger logger = new AdEventLogger() {
        @Override
        public void logEvent(String name, String category, String source, Map<String, Object> params, boolean now) {
            events.add(name);
            lastParams.put(name, params);
        }

        @Override
        public void onInited() {
            events.add("inited");
        }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppContext.init(activity);
        // Clearing Firebase instances before FirebaseAppHolder.init keeps each test from reusing
        // the previous test's app, and AppContext must be set before the manager runs.
        FirebaseApp.clearInstancesForTest();
        FirebaseAppHolder.init();
        server.start();
        // Points remote config fetches at the mock server through manifest meta-data, which
        // tearDown resets to null.
        TestSupport.setMetaData("firebase_remote_config_origin", server.url("/config").toString());
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // Reports 1 << 30 bytes (1 GiB) of available memory through the shadowed ActivityManager.
        memory.availMem = 1L << 30;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
    }

    @After
    public void tearDown() throws Exception {
        // Runs after every test, including tests that already destroyed the manager mid-test, so
        // onDestroy has to tolerate a second call.
        ads.onDestroy();
        TestSupport.setMetaData("firebase_remote_config_origin", null);
        server.shutdown();
    }

    /** Serves the "ads" config through remote config, then initializes the manager. */
    private void init(String adsConfig) throws Exception {
        // Each call enqueues its own response, so a test that initializes twice gets the second
        // config on the second fetch.
        server.enqueue(new MockResponse().setBody(new JSONObject().put("ads", adsConfig).toString()));
        List<Boolean> fetched = new ArrayList<>();
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(t -> fetched.add(t.isSuccessful()));
        // Blocks until the fetch completes, successful or not, so init reads the activated config.
        TestSupport.await(() -> !fetched.isEmpty());
        ads.init(activity, attributes::put, new AdOptions(), logger, false);
        // Runs whatever init posted to the main looper, so its events are recorded before the
        // assertions.
        ShadowLooper.idleMainLooper();
    }

    private static String legacy(String extra) {
        // With extra "" this yields {"platforms":{...},"default":{units}} where any extra keys
        // land inside "default" just before its closing brace, and the final two braces close
        // "default" and the whole document.
        return "{\"platforms\":{\"max\":{\"country\":\"US\",\"value\":3.5}},\"default\":" + UNITS + extra + "}}";
    }

    @Test
    public void legacyStrategyInitializesLoadsAndShows() throws Exception {
        init(legacy(""));
        // flow_seq numbers the init steps, "01" for sdk_ads_init and "02" for sdk_ads_complete.
        // With no strategy key the group is "origin".
        assertEquals("01", lastParams.get("sdk_ads_init").get("flow_seq"));
        assertEquals("max", lastParams.get("sdk_ads_init").get("ad_network"));
        assertEquals("origin", lastParams.get("sdk_ads_init").get("ad_strategy_group"));
        assertEquals("02", lastParams.get("sdk_ads_complete").get("flow_seq"));
        assertTrue(events.contains("inited"));
        // The platform's country from config reaches the attribute setter under a key prefixed
        // with the platform name.
        assertEquals("US", attributes.get("max_country_code"));

        for (AdType type : AdType.values()) {
            assertTrue(type.name(), ads.isAdReady(type));
        }
        // The ready value is the platform's configured value, 3.5.
        assertEquals(3.5f, ads.getReadyAdValue(AdType.REWARDED), 0);
        ads.showAd(AdType.REWARDED, "shop", "f", "x");
        ShadowLooper.idleMainLooper();
        assertTrue(events.contains("ad_show"));
        assertEquals(true, lastParams.get("ad_show_end").get("success"));
        assertEquals("rewarded", lastParams.get("ad_show_end").get("ad_type"));
    }

    @Test
    public void interstitialCooldownRefusesASecondShowUntilItEnds() throws Exception {
        // Uses one cooldown entry, 0 in days and 60 in cd. The test shows the block holds right
        // after a show and is gone 61 seconds later.
        init(legacy(",\"inter_cd\":{\"days\":[0],\"cd\":[60]}"));
        assertTrue(ads.canShowInterstitial());
        ads.showAd(AdType.INTERSTITIAL, "level", "f", "x");
        ShadowLooper.idleMainLooper();
        assertFalse(ads.canShowInterstitial());
        events.clear();
        ads.showAd(AdType.INTERSTITIAL, "level", "f", "x");
        // A refused show logs no ad_show_request at all, rather than a failed show.
        assertFalse(events.contains("ad_show_request"));

        // Moves the clock past the cooldown without real waiting.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        assertTrue(ads.canShowInterstitial());
        ads.showAd(AdType.INTERSTITIAL, "level", "f", "x");
        assertTrue(events.contains("ad_show"));
    }

    @Test
    public void newStrategyKeepsFullScreenAdsReadyAndRetriesNoFill() throws Exception {
        // With noFillLoads at 1, the first rewarded load finds no fill, and the reload after
        // noFillRetryDelayMs (5000) fills it.
        init("{\"strategy\":\"new\",\"adStrategy\":{\"noFillRetryDelayMs\":5000},"
                + "\"platforms\":{\"max\":{\"value\":1,\"noFillLoads\":1}},\"default\":" + UNITS + "}}");
        assertEquals("new", lastParams.get("sdk_ads_init").get("ad_strategy_group"));
        assertTrue(events.contains("sdk_ads_complete"));
        // Unlike the legacy case, nothing is ready straight after init.
        assertFalse(ads.isAdReady(AdType.REWARDED));

        ads.loadAd(AdType.REWARDED);
        ShadowLooper.idleMainLooper();
        assertFalse(ads.isAdReady(AdType.REWARDED));
        // Advances the looper clock by exactly the retry delay, which runs the delayed reload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(ads.isAdReady(AdType.REWARDED));
        // Interstitial is ready too, even though only rewarded was requested.
        assertTrue(ads.isAdReady(AdType.INTERSTITIAL));

        assertFalse(ads.isAdReady(AdType.BANNER));
        // Banner is not kept ready the way the full-screen formats are; it becomes ready only
        // after two explicit loads.
        ads.loadAd(AdType.BANNER);
        ShadowLooper.idleMainLooper();
        ads.loadAd(AdType.BANNER);
        ShadowLooper.idleMainLooper();
        assertTrue(ads.isAdReady(AdType.BANNER));
    }

    @Test
    public void experimentsAndSamplingAreChosenOnceAndBadLoadModesAbort() throws Exception {
        // substring(1) drops the opening brace of legacy(""), so the prefixed keys join the same
        // top-level object.
        init("{\"experiments\":{\"gone\":1},\"sample_rate\":1," + legacy("").substring(1));
        assertEquals("default", attributes.get("bx"));
        // With sample_rate 1 the user is sampled, and the flag is stored in LocalStorage.
        assertTrue(LocalStorage.shared.getBoolean("_sampled_user_", false));
        ads.onDestroy();

        events.clear();
        // sample_rate 0 here leaves the stored flag true, so sampling is decided once. The unknown
        // loadMode "random" stops init before sdk_ads_init is logged.
        init("{\"sample_rate\":0,\"loadMode\":\"random\"," + legacy("").substring(1));
        assertTrue(LocalStorage.shared.getBoolean("_sampled_user_", false));
        assertFalse(events.contains("sdk_ads_init"));
        assertFalse(ads.isAdReady(AdType.REWARDED));
    }

    @Test
    public void socSwitchAndRecentCrashSkipInitWithTheirReason() throws Exception {
        // socExpOff blocks startup. Both events carry the reason, and the network is reported as
        // "none".
        init("{\"adStrategy\":{\"socExpOff\":true}," + legacy("").substring(1));
        assertEquals("soc_exp_off", lastParams.get("sdk_ads_init").get("startup_block_reason"));
        assertEquals("soc_exp_off", lastParams.get("sdk_ads_complete").get("startup_block_reason"));
        assertEquals("none", lastParams.get("sdk_ads_complete").get("ad_network"));
        ads.onDestroy();

        // A crash exit of this package, timestamped now, makes the next init report previous_crash
        // even under the new strategy.
        shadowOf(activity.getSystemService(ActivityManager.class))
                .addApplicationExitInfo(ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                        .setProcessName(activity.getPackageName()).setReason(ApplicationExitInfo.REASON_CRASH)
                        .setTimestamp(System.currentTimeMillis()).build());
        // Cleared so the assertions below read only the second init's params.
        lastParams.clear();
        init("{\"strategy\":\"new\"," + legacy("").substring(1));
        assertEquals("previous_crash", lastParams.get("sdk_ads_init").get("startup_block_reason"));
        assertEquals("previous_crash", lastParams.get("sdk_ads_complete").get("startup_block_reason"));
        assertEquals("none", lastParams.get("sdk_ads_init").get("ad_network"));
    }

    @Test
    public void callsBeforeInitAndAfterDestroyAnswerNotSetUp() throws Exception {
        // Before init every call is a no-op: nothing is ready, the value is 0 and no event is
        // logged.
        assertFalse(ads.isAdReady(AdType.REWARDED));
        assertEquals(0f, ads.getReadyAdValue(AdType.REWARDED), 0);
        ads.showAd(AdType.REWARDED, "p", "f", "x");
        ads.loadAd(AdType.BANNER);
        assertTrue(events.isEmpty());

        init(legacy(""));
        assertTrue(ads.isAdReady(AdType.REWARDED));
        ads.onDestroy();
        // After onDestroy the manager answers as if it had never been set up.
        assertFalse(ads.isAdReady(AdType.REWARDED));
    }
}
