package ObroVo;

/**
 * A MySQL TIMESTAMP as the binary log holds it: seconds since 1970-01-01 UTC and the milliseconds
 * of the second.
 */
class TimestampValue {

    public long seconds;
    public int millis;

    public TimestampValue(int seconds, int microseconds) {
        this.seconds = seconds & 0xffffffffL;
        this.millis = microseconds / 1000;
    }
}
