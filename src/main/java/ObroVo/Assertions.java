package ObroVo;

/**
 * Checks of conditions that the code relies on; a condition that does not hold raises an
 * IllegalStateException.
 */
public final class Assertions {
    private Assertions() {
    }

    public static void check(boolean condition) {
        check(condition, "Assertion failed.");
    }

    public static void check(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
