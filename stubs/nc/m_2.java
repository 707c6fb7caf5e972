/* Stand-in for the Facebook SDK (a sign-in service, not rebuilt): its exception, by its shrunk name. */
package nc;

public class m_2 extends RuntimeException {
    public m_2(String message) {
        super(message);
    }
}
