/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a login result callback. */
package com.facebook;

public interface FacebookCallback<T> {
    void onCancel();

    void onError(FacebookException exception);

    void onSuccess(T result);
}
