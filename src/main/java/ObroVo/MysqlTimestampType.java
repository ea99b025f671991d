package ObroVo;

/**
 * What a DatetimeValue holds, after MySQL's enum_mysql_timestamp_type.
 */
enum MysqlTimestampType {
    MYSQL_TIMESTAMP_NONE,
    MYSQL_TIMESTAMP_ERROR,
    MYSQL_TIMESTAMP_DATE,
    MYSQL_TIMESTAMP_DATETIME,
    MYSQL_TIMESTAMP_TIME,
    MYSQL_TIMESTAMP_DATETIME_TZ,
}
