/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the app a login targets. */
package com.facebook.login;

public enum LoginTargetApp {
    FACEBOOK("facebook");

    private final String targetApp;

    LoginTargetApp(String targetApp) {
        this.targetApp = targetApp;
    }

    @Override
    public String toString() {
        return targetApp;
    }
}
