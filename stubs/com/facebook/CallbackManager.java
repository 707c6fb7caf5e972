/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the callback manager. */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
