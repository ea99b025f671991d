package ObroVo;

/**
 * Writes numbers 0 to 99 as two decimal digits, with a leading zero below 10.
 */
class DigitWriter {

    private DigitWriter() {
    }

    public static char[] toChars(int val) {
        return new char[] { (char) ('0' + val / 10 % 10), (char) ('0' + val % 10) };
    }

    public static void append(int val, StringBuilder sb) {
        sb.append(toChars(val));
    }
}
