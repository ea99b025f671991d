package ObroVo;

/**
 * A MySQL date, time or date and time by its parts, as the binary log and MySQL's packed temporal
 * values hold it; type says which of them it is.
 */
class DatetimeValue {

    /** The zero date and time 0000-00-00 00:00:00 that MySQL writes for an empty value. */
    public static final DatetimeValue ZERO = new DatetimeValue(0, 0, 0, 0, 0, 0, 0);

    public int year;
    public int month;
    public int day;
    public int hour;
    public int minute;
    public int second;
    /** The fraction of the second in microseconds. */
    public long fraction;
    public boolean negative;
    /** Seconds east of UTC, for MYSQL_TIMESTAMP_DATETIME_TZ. */
    public int timeZoneOffset;
    public MysqlTimestampType type = MysqlTimestampType.MYSQL_TIMESTAMP_NONE;

    public DatetimeValue() {
    }

    public DatetimeValue(int year, int month, int day, int hour, int minute, int second, int microseconds) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.fraction = microseconds;
        this.type = MysqlTimestampType.MYSQL_TIMESTAMP_DATETIME;
    }
}
