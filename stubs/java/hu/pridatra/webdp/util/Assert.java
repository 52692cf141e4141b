// Stand-in for the webdp platform: argument checks.
package hu.pridatra.webdp.util;

public final class Assert {

    private Assert() {
    }

    public static void notNull(Object object) {
        notNull(object, "argument must be not null!");
    }

    public static void notNull(Object object, String message) {
        isTrue(object != null, message);
    }

    public static void hasText(String text) {
        isTrue(StringUtils.isNotEmpty(text) && !text.trim().isEmpty(), "argument must have text!");
    }

    public static void isTrue(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
