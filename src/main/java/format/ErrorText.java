package format;

/**
 * Appends an error's message to a log text.
 */
public final class ErrorText {
    private ErrorText() {
    }

    public static String format(Throwable t, StringBuilder sb) {
        return sb.append(t.getMessage()).toString();
    }
}
