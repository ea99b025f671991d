package ObroVo;

/**
 * Works out how many characters a column's values need when shown, from the column's JDBC type
 * and length.
 */
class RowSizer {

    /**
     * The display size of a column of the given type and length; a signed number needs one more
     * character for its sign.
     */
    public int computeDisplaySize(int sqlType, int length, boolean signed) {
        int sign = signed ? 1 : 0;
        switch (sqlType) {
            case -7:
            case 16:
                return 5;
            case -6:
                return 3 + sign;
            case 5:
                return 5 + sign;
            case 4:
                return 10 + sign;
            case -5:
                return 19 + sign;
            case 7:
                return 13 + sign;
            case 6:
            case 8:
                return 23 + sign;
            case 2:
            case 3:
                return length + 1 + sign;
            case 91:
                return 10;
            case 92:
                return 8;
            case 93:
                return 23;
            case -11:
                return 36;
            case -2:
            case -3:
            case -4:
                return length * 2;
            default:
                return length;
        }
    }
}
