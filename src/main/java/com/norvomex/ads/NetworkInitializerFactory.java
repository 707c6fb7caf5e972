package com.norvomex.ads;

import java.util.Locale;

/**
 * Finds the network class of a platform: com.norvomex.ads.network.<Platform>NetworkInitializer.
 */
public final class NetworkInitializerFactory {
    private NetworkInitializerFactory() {
    }

    /** A new initializer for the platform, or null where no class serves it. */
    public static NetworkInitializer create(String platform) {
        if (platform == null || platform.isEmpty()) {
            return null;
        }
        String name = NetworkInitializerFactory.class.getPackage().getName() + ".network."
                + platform.substring(0, 1).toUpperCase(Locale.ROOT) + platform.substring(1) + "NetworkInitializer";
        try {
            return (NetworkInitializer) Class.forName(name).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            return null;
        }
    }
}
