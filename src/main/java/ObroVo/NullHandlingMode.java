/*
 * Parses comma-separated null-handling mode names into one int of flags that holds a read, an
 * update and an insert choice in separate bytes. parseAsNull and parseAsEmpty start from empty
 * flags and OR in each named mode. They then fill any part left unset from their defaults and
 * reject any part with more than one choice. Empty or null input returns the shared allNull or
 * allEmpty instance. updateModeName and insertModeName map a part back to its name.
 */
package ObroVo;

import java.util.Hashtable;

class NullHandlingMode
{
    // mode names are matched ignoring case

    private static final Hashtable<String, Integer> nameToValue = new Hashtable<String, Integer>();
    /**
     * Inverse of nameToValue; each name maps to exactly one bit, so the two tables must be changed
     * together.
     */
    private static final Hashtable<Integer, String> valueToName = new Hashtable<Integer, String>();

    // read part in bits 16-23, update part in bits 8-15, insert part in bits 0-7
    public static final NullHandlingMode allNull = new NullHandlingMode(65536 | 256 | 1);
    public static final NullHandlingMode allEmpty = new NullHandlingMode(131072 | 512 | 2);

    static
    {
        nameToValue.put("READASNULL", 65536);
        nameToValue.put("READASEMPTY", 131072);
        nameToValue.put("UPDATETONULL", 256);
        nameToValue.put("UPDATETOEMPTY", 512);
        nameToValue.put("IGNOREINUPDATE", 1024);
        nameToValue.put("INSERTASNULL", 1);
        nameToValue.put("INSERTASEMPTY", 2);
        nameToValue.put("IGNOREININSERT", 4);

        valueToName.put(65536, "READASNULL");
        valueToName.put(131072, "READASEMPTY");
        valueToName.put(256, "UPDATETONULL");
        valueToName.put(512, "UPDATETOEMPTY");
        valueToName.put(1024, "IGNOREINUPDATE");
        valueToName.put(1, "INSERTASNULL");
        valueToName.put(2, "INSERTASEMPTY");
        valueToName.put(4, "IGNOREININSERT");
    }

    int flags;

    private NullHandlingMode(int f)
    {
        flags = f;
    }


    public static NullHandlingMode parseAsEmpty(String s) throws Exception
    {
        if (s == null || s.length() <= 0)
            return allEmpty;
        return parse(s, new int[]{nameToValue.get("READASEMPTY"), nameToValue.get("UPDATETOEMPTY"), nameToValue.get("INSERTASEMPTY")});
    }

    public static NullHandlingMode parseAsNull(String s) throws Exception
    {
        if (s == null || s.length() <= 0)
            return allNull;
        return parse(s, new int[]{nameToValue.get("READASNULL"), nameToValue.get("UPDATETONULL"), nameToValue.get("INSERTASNULL")});
    }

    /**
     * Example: parseAsNull("ReadAsEmpty") sets flags to 131072. The read part is 2, a single bit,
     * so it stays. The update and insert parts are 0, so 256 and 1 are added, giving ReadAsEmpty,
     * UpdateToNull and InsertAsNull.
     */
    private static NullHandlingMode parse(String s, int[] defaults) throws Exception
    {
        NullHandlingMode result = new NullHandlingMode(0);

        result.parseModes(s);
        int x;

        x = result.readPart();
        if (x == 0)
            result.flags |= defaults[0];
        else if (bitCount(x) > 1)
            throw Messages.create("ConnectionException", "Only one value can be specified. Possible values are ReadAsNull and ReadAsEmpty.", new Object[0]);

        x = result.updatePart();
        if (x == 0)
            result.flags |= defaults[1];
        else if (bitCount(x) > 1)
            throw Messages.create("ConnectionException", "Only one value can be specified. Possible values are UpdateToNull, UpdateToEmpty, and IgnoreInUpdate.", new Object[0]);

        x = result.insertPart();
        if (x == 0)
            result.flags |= defaults[2];
        else if (bitCount(x) > 1)
            throw Messages.create("ConnectionException", "Only one value can be specified. Possible values are InsertAsNull, InsertAsEmpty, and IgnoreInInsert.", new Object[0]);

        return result;
    }

    /**
     * Each pass clears the lowest set bit; for example 6 becomes 4 and then 0, for a count of 2.
     */
    private static int bitCount(int x)
    {
        int count = 0;

        while (x != 0)
        {
            count++;
            x &= x - 1;
        }

        return count;
    }

    /**
     * ORs into the existing flags without the one-per-part check, so calling it on an already
     * parsed mode can add a second choice to a part.
     */
    public void parseModes(String modeString) throws Exception
    {
        for (String mode : StringUtils.split(modeString, true, ','))
            applyMode(mode);
    }

    private void applyMode(String mode) throws Exception
    {
        // Names are upper-cased before lookup, so "readAsNull" matches. An unknown name throws,
        // quoting the name as written.
        String temp = mode.toUpperCase();

        if (!nameToValue.containsKey(temp))
            throw Messages.create("ConnectionException", "Unknown mode encountered: [{0}]", new Object[]{mode});

        flags |= nameToValue.get(temp);
    }

    private int readPart()
    {
        return (flags >> 16) & (0xff);
    }

    private int updatePart()
    {
        return (flags >> 8) & (0xff);
    }

    private int insertPart()
    {
        return flags & 0xff;
    }

    public String updateModeName()
    {
        // Masks the update byte in place, so 256 gives "UPDATETONULL". The result is null if the
        // part holds no bit or more than one.
        return valueToName.get((flags & 0xff00));
    }

    public String insertModeName()
    {
        return valueToName.get((flags & 0xff));
    }
}
