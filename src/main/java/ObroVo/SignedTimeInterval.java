package ObroVo;

/**
 * Values of this class represent durations, like "2 days 23 hours 10 minutes".
*/
class SignedTimeInterval extends TimeValue {

    private int totalSeconds;
    private int nanoseconds;

    protected SignedTimeInterval(boolean negative, int days, int hours, int mins, int secs, int nanos) {
        super();
        this.totalSeconds = (days * 24 * 3600) + (hours * 3600) + (mins * 60) + secs;
        this.nanoseconds = nanos;

        if (negative) {
            this.totalSeconds = -this.totalSeconds;
            this.nanoseconds = -this.nanoseconds;
        }
    }

    /**
     * Returns the hour component of this interval.
     *
     * @return The hour component value.
     */
    @Override
    public int getHours() {
        return totalSeconds / 3600 % 24;
    }

    /**
     * Returns the minute component of this interval.
     *
     * @return The minutes component value.
     */
    @Override
    public int getMinutes() {
        return totalSeconds / 60 % 60;
    }

    /**
     * Returns the seconds component of this interval.
     *
     * @return The seconds component value.
     */
    @Override
    public int getSeconds() {
        return totalSeconds % 60;
    }

    /**
     * Returns the milliseconds component of this interval.
     *
     * @return The milliseconds component value.
     */
    @Override
    public int getMilliseconds() {
        return nanoseconds / 1000000;
    }

    /**
     * Returns the nanoseconds component of this interval.
     *
     * @return The nanoseconds component value.
     */
    @Override
    public long getNanoseconds() {
        return nanoseconds;
    }

     /**
      * Returns the Java Time value of this interval, shifted by the raw offset of the default
      * time zone.
      *
      * @return The Java Time value of this value.
      */
    @Override
    public java.sql.Time toTime() {
        return new java.sql.Time(this.totalSeconds * 1000L + this.nanoseconds / 1000000 -
            java.util.TimeZone.getDefault().getRawOffset());

    }

    /**
     * Formats this object for display, data writing or data exchange, as normalized text.
     *
     * @param flags The format options; bit 1 of the mask includes the days.
     * @return The object's normalized text representation.
     * @see TimeValue
     */
    @Override
    public String format(TimeValue.FormatOptions flags) {
        StringBuilder sb = new StringBuilder(23);
        int absValue = java.lang.Math.abs(totalSeconds);
        if (totalSeconds < 0)
        {
            sb.append("-");
        }

        int days = 0;
        int hours;
        if ((flags.mask & 1) != 0) {
            days = absValue / 24 / 3600;
            hours = absValue / 3600 % 24;
            sb.append(days).append(flags.daySeparator);
        }
        else {
            hours = absValue / 3600;
        }
        int minutes = absValue / 60 % 60;
        int seconds = absValue % 60;
        sb.append( hours < 10 ? "0" :"").append(hours)
            .append(minutes < 10 ? ":0": ":").append(minutes)
            .append(seconds<10 ? ":0" : ":").append(seconds);

        absValue = Math.abs(nanoseconds);
        if (absValue > 0) {
            appendFraction(sb, absValue);
        }
        return sb.toString();
    }

    @Override
    public int hashCode() {
        return this.totalSeconds ^ this.nanoseconds;
    }

    @Override
    public int compare(TimeValue other) {
        int result;
        if (other instanceof SignedTimeInterval) {
            int tsecs = this.totalSeconds;
            int ones = ((SignedTimeInterval) other).totalSeconds;
            if (tsecs > ones) {
                result = 1;
            } else if (tsecs < ones) {
                result = -1;
            } else {
                int diff = this.nanoseconds - ((SignedTimeInterval) other).nanoseconds;
                if (diff > 0) {
                    result = 1;
                } else if (diff < 0) {
                    result = -1;
                } else {
                    result = 0;
                }
            }
        } else {
            result = super.compare(other);
        }
        return result;
    }
}
