/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): the callback manager, by its shrunk name. */
package nc;

import android.content.Intent;

public interface i_2 {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
