/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the profile manager. */
package com.facebook;

public final class ProfileManager {
    private static final ProfileManager INSTANCE = new ProfileManager();
    private Profile currentProfile;

    public static ProfileManager getInstance() {
        return INSTANCE;
    }

    /** The current profile, or null. */
    public Profile getCurrentProfile() {
        return currentProfile;
    }

    /** Makes the profile the current one (null clears it). */
    public void setCurrentProfile(Profile profile, boolean writeToCache) {
        currentProfile = profile;
    }
}
