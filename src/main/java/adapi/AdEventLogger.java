package adapi;

import java.util.Map;

/**
 * Where the ad manager logs its events; handed in by the caller of init.
 */
public interface AdEventLogger {
    void logEvent(String name, String category, String source, Map<String, Object> params, boolean now);

    void onInited();
}
