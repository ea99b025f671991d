package ObroVo;

/**
 * Receives the events of a feed component as the values they carry: texts by index or name,
 * numbers, binary blocks, flags and connection parameters.
 */
public interface ParameterSetter {
    void setString(int index, String value);

    void setStringWithType(String name, int type, String value);

    void setNullableString(int index, String value);

    void setInt(int value);

    void setBinary(int index, long count, String name, byte[] data);

    void setNull(int index);

    void setStringAt(int index, String value);

    void setNamedString(String name, String value);

    void setBooleanArray(String name, boolean[] values);

    void setConnectionParams(String first, String second, String third, String fourth, String fifth, boolean flag);

    void setIntWithName(String name, int value, String text);

    void setStringPair(int index, String first, String second);
}
