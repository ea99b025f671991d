/*
 * Evaluates a comparison operator on two values. evaluate dispatches on the operator, and each
 * comparison first ranks the operand types with typeRank (1 text, 2 integral or boolean, 3
 * floating, 4 date). It then converts both sides to that common type through one converter shared
 * by all instances.
 */
package ObroVo;

public class ConditionEvaluator {
    /**
     * Single converter shared by every instance and by the static helpers.
     */
    private static ValueConverter converter = new ValueConverter();

    /**
     * Operators missing from the switch fall to default and yield false. NOT_EQUAL, NOT_IN and
     * IS_NOT invert EQUAL, IN and IS, so NOT_EQUAL with a null right operand is true.
     */
    public boolean evaluate(Object left, Object right, ComparisonOperator type) throws Exception {
        switch (type) {
            case EQUAL: {
                return equalsValue(left, right);
            }

            case NOT_EQUAL: {
                return !equalsValue(left, right);
            }

            case BIGGER: {
                return compareGreater(left, right, false);
            }

            case BIGGER_EQUAL: {
                return compareGreater(left, right, true);
            }

            case SMALLER: {
                return compareLess(left, right, false);
            }

            case SMALLER_EQUAL: {
                return compareLess(left, right, true);
            }
            case IN: {
                return inList(left, right);
            }

            case NOT_IN: {
                return !inList(left, right);
            }

            case CONTAINS: {
                return containsValue(left, right);
            }

            case LIKE: {
                return matchesLike(left, right);
            }
            case IS: {
                return isNullValue(left, right);
            }

            case IS_NOT: {
                return !isNullValue(left, right);
            }

            default: {
                break;
            }
        }

        return false;
    }

    /**
     * Checks in this order: boolean, date, floating, integral, else text. A date on either side
     * outranks a number, so DateValue against Double is rank 4, while Integer 3 against Double 3.0
     * is rank 3 and compared as doubles.
     */
    private static int typeRank(Object left, Object right) {
        // booleans are compared as integral values
        if (isBoolean(left) || isBoolean(right)) {
            return 2;
        }

        if (isDateTime(left) || isDateTime(right)) {
            return 4;
        }

        if (isFloating(left) || isFloating(right)) {
            return 3;
        }

        if (isIntegral(left) || isIntegral(right)) {
            return 2;
        }

        return 1;
    }

    private static boolean isIntegral(Object value) {
        return value instanceof Long || value instanceof Integer ||
                value instanceof Short || value instanceof Byte;
    }

    private static boolean isFloating(Object value) {
        return value instanceof Double || value instanceof Float;
    }

    private static boolean isDateTime(Object value) {
        return value instanceof DateValue;
    }

    private static boolean isBoolean(Object value) {
        return value instanceof Boolean;
    }

    /**
     * A null right operand is never equal. Example: left "5" and right Long 5 give rank 2, both
     * convert to 5L, so the result is true. For dates, a side that converts to null gives false,
     * and only the getTime values are compared.
     */
    private static boolean equalsValue(Object left, Object right) throws Exception {
        int rank = typeRank(left, right);
        if (rank == 1) {
            return right == null
                    ? false
                    : StringUtils.textEquals(converter.asString(left, ""), converter.asString(right, ""));
        }

        if (rank == 2) {
            return right == null
                    ? false
                    : converter.asLong(left, 0L) == converter.asLong(right, 0L);
        }

        if (rank == 3) {
            return right == null
                    ? false
                    : converter.asDouble(left, 0d) == converter.asDouble(right, 0d);
        }

        if (rank == 4) {
            if (right == null) {
                return false;
            }
            DateValue leftDateTime = converter.asDateTime(left, (DateValue) null);
            DateValue rightDateTime = converter.asDateTime(right, (DateValue) null);
            if (leftDateTime == null || rightDateTime == null) {
                return false;
            }
            return leftDateTime.getTime() == rightDateTime.getTime();
        }

        return left == right;
    }

    /**
     * Greater-than, or greater-or-equal when isEqual is set, in the ranked type. Text uses
     * String.compareTo, which is lexicographic, so "10" is not greater than "9". For text and
     * numeric ranks a null right operand gives false.
     */
    private static boolean compareGreater(Object left, Object right, boolean isEqual) throws Exception {
        int rank = typeRank(left, right);
        if (rank == 1) {
            return right == null
                    ? false
                    : isEqual
                            ? converter.asString(left, "").compareTo(converter.asString(right, "")) >= 0
                            : converter.asString(left, "").compareTo(converter.asString(right, "")) > 0;
        }

        if (rank == 2) {
            return right == null
                    ? false
                    : isEqual
                            ? converter.asLong(left, 0L) >= converter.asLong(right, 0L)
                            : converter.asLong(left, 0L) > converter.asLong(right, 0L);
        }

        if (rank == 3) {
            return right == null
                    ? false
                    : isEqual
                            ? converter.asDouble(left, 0d) >= converter.asDouble(right, 0d)
                            : converter.asDouble(left, 0d) > converter.asDouble(right, 0d);
        }

        // Dates compare by their getTime values; if either side converts to null the result is
        // false.
        if (rank == 4) {
            DateValue leftDateTime = converter.asDateTime(left, (DateValue) null);
            DateValue rightDateTime = converter.asDateTime(right, (DateValue) null);
            if (leftDateTime == null || rightDateTime == null) {
                return false;
            }
            Long left2 = leftDateTime.getTime();
            Long right2 = rightDateTime.getTime();
            return isEqual ? left2.compareTo(right2) >= 0 : left2.compareTo(right2) > 0;
        }

        return false;
    }

    /**
     * Mirror of compareGreater with the comparisons reversed; the same null and conversion rules
     * apply.
     */
    private static boolean compareLess(Object left, Object right, boolean isEqual) throws Exception {
        int rank = typeRank(left, right);
        if (rank == 1) {
            return right == null
                    ? false
                    : isEqual
                            ? converter.asString(left, "").compareTo(converter.asString(right, "")) <= 0
                            : converter.asString(left, "").compareTo(converter.asString(right, "")) < 0;
        }

        if (rank == 2) {
            return right == null
                    ? false
                    : isEqual
                            ? converter.asLong(left, 0L) <= converter.asLong(right, 0L)
                            : converter.asLong(left, 0L) < converter.asLong(right, 0L);
        }

        if (rank == 3) {
            return right == null
                    ? false
                    : isEqual
                            ? converter.asDouble(left, 0d) <= converter.asDouble(right, 0d)
                            : converter.asDouble(left, 0d) < converter.asDouble(right, 0d);
        }

        if (rank == 4) {
            DateValue leftDateTime = converter.asDateTime(left, (DateValue) null);
            DateValue rightDateTime = converter.asDateTime(right, (DateValue) null);
            if (leftDateTime == null || rightDateTime == null) {
                return false;
            }
            Long left2 = leftDateTime.getTime();
            Long right2 = rightDateTime.getTime();
            return isEqual ? left2.compareTo(right2) <= 0 : left2.compareTo(right2) < 0;
        }

        return false;
    }

    /**
     * Substring test on the string forms; it applies only when both operands rank as text, so a
     * number or date on either side gives false.
     */
    private static boolean containsValue(Object left, Object right) throws Exception {
        int rank = typeRank(left, right);
        return rank == 1
                ? converter.asString(left, "").contains(converter.asString(right, ""))
                : false;
    }

    /**
     * The right operand is turned into a wildcard pattern by StringUtils.likeToWildcard, and the
     * left string is matched against that pattern; operands that do not rank as text give false.
     */
    private static boolean matchesLike(Object left, Object right) throws Exception {
        int rank = typeRank(left, right);
        return rank == 1
                ? StringUtils.matches(converter.asString(left, ""), StringUtils.likeToWildcard(converter.asString(right, "")))
                : false;
    }

    /**
     * Right must be an Object[]; each element is checked against left with equalsValue, stopping
     * at the first match. Any other right operand, including null or a collection, yields false,
     * and a null element never matches.
     */
    private static boolean inList(Object left, Object right) throws Exception {
        if (right instanceof Object[]) {
            Object[] leftArray = (Object[]) right;
            for (Object obj : leftArray) {
                if (equalsValue(left, obj)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * With a null right operand this tests left for null. With a Boolean right operand both sides
     * are compared as booleans, with false as the conversion fallback. Any other right operand
     * gives false.
     */
    private static boolean isNullValue(Object left, Object right) throws Exception {
        if (right == null) {
            return left == null;
        }

        if (right instanceof Boolean) {
            return converter.asBoolean(left, false) == converter.asBoolean(right, false);
        }

        return false;
    }
}
