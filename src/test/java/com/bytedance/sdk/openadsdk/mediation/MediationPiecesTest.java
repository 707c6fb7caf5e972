/*
 * Tests three separate mediation pieces under Robolectric: a mapped native image's getters, click
 * forwarding from registered views to a native ad's callback, and static collector entry points
 * whose payloads reach lxf.RECEIVED only while the key is in qs.ENABLED. The collector test
 * changes static state shared with other tests, so it clears RECEIVED, measures CALLS relative to
 * its starting value, and removes the key again at the end.
 */
package com.bytedance.sdk.openadsdk.mediation;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.FrameLayout;

import androidx.test.core.app.ApplicationProvider;

import com.bytedance.sdk.openadsdk.mediation.adapter.feed.PAGMNativeAd;
import com.bytedance.sdk.openadsdk.mediation.adapter.feed.PAGMViewBinder;
import com.bytedance.sdk.openadsdk.mediation.adr.collect.VungleCollector;
import com.bytedance.sdk.openadsdk.mediation.adr.qs.qsp.qs;
import com.bytedance.sdk.openadsdk.mediation.adr.qsp.lxf;
import com.bytedance.sdk.openadsdk.mediation.adr.utils.jg_2;
import com.google.ads.mediation.adsurge.AdSurgeNativeMappedImage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediationPiecesTest {
    @Test
    public void adSurgeImageGivesItsUriAndScaleAndNoDrawable() {
        AdSurgeNativeMappedImage image = new AdSurgeNativeMappedImage("https://cdn.example.com/a.png", 2.0);
        assertEquals("https://cdn.example.com/a.png", image.getUri().toString());
        assertEquals(2.0, image.getScale(), 0);
        // Built from a URI string and a scale alone, the image is expected to hold no drawable.
        assertNull(image.getDrawable());
    }

    @Test
    public void nativeAdRegistersItsViewsAndItsCallbackHearsClicks() {
        // Each clickable view forwards its click to whatever pagmNativeAdCallback holds when the
        // click happens, so the callback can be assigned after this subclass is created.
        PAGMNativeAd ad = new PAGMNativeAd() {
            @Override
            public void registerViewForInteraction(PAGMViewBinder binder, List<View> clickableViews) {
                for (View view : clickableViews) {
                    view.setOnClickListener(v -> pagmNativeAdCallback.onAdClicked());
                }
            }
        };
        List<String> clicks = new ArrayList<>();
        ad.pagmNativeAdCallback = () -> clicks.add("click");
        FrameLayout layout = new FrameLayout(ApplicationProvider.getApplicationContext());
        View button = new View(layout.getContext());
        ad.registerViewForInteraction(new PAGMViewBinder(layout), List.of(button));
        button.performClick();
        assertEquals(List.of("click"), clicks);
    }

    @Test
    public void vunglePayloadsPassOnlyWhileEnabled() {
        lxf.RECEIVED.clear();
        // CALLS is a running static counter, so the test compares against its value before these
        // calls rather than against zero.
        int hooks = jg_2.CALLS.get();
        qs.ENABLED.remove("vungle");
        VungleCollector.BidPayload_gzipDecode("bid-1");
        assertTrue(lxf.RECEIVED.isEmpty());

        qs.ENABLED.add("vungle");
        VungleCollector.BidPayload_gzipDecode("bid-2");
        VungleCollector.JsonConverter_convert("{\"vm\":1}");
        VungleCollector.OkHttpCall_parseResponse(new net.HttpResponse());
        // Only two records are expected from three calls: parseResponse adds no entry. All four
        // calls, including the one made while disabled, advance CALLS by one each.
        assertEquals(2, lxf.RECEIVED.size());
        assertArrayEquals(new String[]{"vungle", "bid-2"}, lxf.RECEIVED.get(0));
        assertArrayEquals(new String[]{"vungle", "{\"vm\":1}"}, lxf.RECEIVED.get(1));
        assertEquals(hooks + 4, jg_2.CALLS.get());
        qs.ENABLED.remove("vungle");
    }
}
