package ObroVo;

/**
 * Reads the number of a numbered virtual file: a name made of decimal digits only.
 */
final class NumericFileName {
    private NumericFileName() {
    }

    /** The number the name stands for, or -1 when it is not a plain (int-sized) number. */
    static int toNumber(String name) {
        if (name == null) {
            return -1;
        }
        String text = name.trim();
        if (text.length() == 0 || text.length() > 10) {
            return -1;
        }
        long value = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return -1;
            }
            value = value * 10 + (c - '0');
        }
        return value > Integer.MAX_VALUE ? -1 : (int) value;
    }
}
