/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): request codes of its activity results. */
package a5;

public final class c_2 {
    private c_2() {
    }

    /** The request code for the given offset; 1 is login. */
    public static int a(int offset) {
        return 0xface + offset - 1;
    }
}
