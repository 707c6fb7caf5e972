/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): a login result callback, by its shrunk name. */
package nc;

public interface k_2<T> {
    /** Cancelled. */
    void a();

    /** Failed. */
    void b(m_2 exception);

    void onSuccess(T result);
}
