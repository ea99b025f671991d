package ObroVo;

/**
 * Makes time-of-day values.
 */
class TimeValues {

    private TimeValues() {
    }

    /**
     * The time of day with the fraction of the second given in nanoseconds.
     */
    public static TimeValue create(int hour, int minute, int second, int nanoseconds) {
        return new TimeValue(0, false, hour, minute, second, nanoseconds / 1000);
    }
}
