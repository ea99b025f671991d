/*
 * Holds the fields of a fixed-width exchange header, read from a byte frame by parseFrom and
 * written back in the same layout by writeTo. Getters and setters translate between small integer
 * codes and the wire form: priority levels 0 to 3 map to codes 1, 2, 4 and 5, and capabilities 0,
 * 1 and 2 map to B, S and R. reset restores the defaults, and it runs both at construction and at
 * the start of each parse, so any field a frame lacks keeps its default.
 */
package ObroVo;

class ExchangeHeader
{
    private String remoteSsidCode;
    private String remotePassword;
    private String userData;
    private String userDataFlag;
    private String flagA;
    private String flagB;
    private String sendReceiveCapability;
    private String encryptedFlag;
    /**
     * Wire priority code; setPriorityLevel stores only 1, 2, 4 or 5, while parseFrom stores
     * whatever digit the frame holds.
     */
    private int priorityCode;
    private int bufferSize;
    private int credit;
    /**
     * Bytes written after the user data; the default is ByteConstants.CR, and parseFrom sets it to
     * the single frame byte at offset 60.
     */
    private byte[] trailer;

    public ExchangeHeader()
    {
        reset();
    }

    public void reset()
    {
        remoteSsidCode = "";
        remotePassword = "";
        userData = "";
        userDataFlag = "Y";
        flagA = "N";
        flagB = "N";
        sendReceiveCapability = "B";
        encryptedFlag = "N";
        priorityCode = 1;
        bufferSize = 2048;
        credit = 99;
        trailer = ByteConstants.CR;
    }

    public String getRemoteSsidCode()
    {
        return remoteSsidCode;
    }

    public String getRemotePassword()
    {
        return remotePassword;
    }

    public String getUserDataFlag()
    {
        return userDataFlag;
    }

    public int getSendReceiveCapabilityCode()
    {
        if (sendReceiveCapability.equalsIgnoreCase("B"))
        {
            return 0;
        }
        else if (sendReceiveCapability.equalsIgnoreCase("S"))
        {
            return 1;
        }
        else if (sendReceiveCapability.equalsIgnoreCase("R"))
        {
            return 2;
        }
        else
        {
            return 0;
        }
    }

    public int getBufferSize()
    {
        return bufferSize;
    }

    public int getCredit()
    {
        return credit;
    }

    public int getPriorityLevel()
    {
        // Code 3, or any other unlisted code, falls to the default and reads as level 3, the same
        // as code 5.
        switch (priorityCode)
        {
            case 1:
                return 0;

            case 2:
                return 1;

            case 4:
                return 2;

            case 5:
                return 3;

            default:
                return 3;
        }
    }

    public boolean isEncryptedFlagSet()
    {
        return isYes(encryptedFlag);
    }

    public void setRemoteSsidCode(String s)
    {
        remoteSsidCode = s;
    }

    public void setRemotePassword(String s)
    {
        remotePassword = s;
    }

    public void setUserDataFlag(String s)
    {
        userDataFlag = s;
    }

    public void setSendReceiveCapability(int r)
    {
        if (r == 0)
        {
            sendReceiveCapability = "B";
        }
        else if (r == 2)
        {
            sendReceiveCapability = "R";
        }
        else if (r == 1)
        {
            sendReceiveCapability = "S";
        }
        else
        {
            sendReceiveCapability = "B";
        }
    }

    public void setBufferSize(int size)
    {
        bufferSize = size;
    }

    public void setCredit(int c)
    {
        credit = c;
    }

    public void setPriorityLevel(int l)
    {
        // Any level outside 0 to 3 is stored as code 5, so setPriorityLevel(9) followed by
        // getPriorityLevel() returns 3.
        switch (l)
        {
            case 0:
                priorityCode = 1;
                break;

            case 1:
                priorityCode = 2;
                break;

            case 2:
                priorityCode = 4;
                break;

            case 3:
                priorityCode = 5;
                break;

            default:
                priorityCode = 5;
                break;
        }
    }

    public void setEncryptedFlag(boolean s)
    {
        encryptedFlag = toFlag(s);;
    }

    private boolean isYes(String s)
    {
        return(s.equalsIgnoreCase("Y"));
    }

    private String toFlag(boolean b)
    {
        return(b ? "Y" : "N");
    }

    /**
     * True only when the priority code is at least 5 and the encrypted flag is Y in any case; with
     * code 4 the flag is ignored.
     */
    public boolean isStrictMode()
    {
        return((priorityCode >= 5) && isYes(encryptedFlag));
    }

    public void parseFrom(byte src[], int offset)
    {
        // Resetting first means encryptedFlag, which is read only for codes of 5 and above,
        // returns to N for lower codes instead of keeping an earlier frame's value.
        reset();

        // The byte at offset itself is not read here; writeTo puts X there. Layout: a one-digit
        // priority at 1, a 25-char SSID at 2, an 8-char password at 27 and a five-digit buffer
        // size at 35. Integer.parseInt throws NumberFormatException if a numeric field holds
        // non-digits.
        priorityCode = Integer.parseInt(StringUtil.readString(src, offset + 1, 1));
        remoteSsidCode = StringUtil.readString(src, offset + 2, 25).trim();
        remotePassword = StringUtil.readString(src, offset + 27, 8).trim();
        bufferSize = Integer.parseInt(StringUtil.readString(src, offset + 35, 5));
        sendReceiveCapability = StringUtil.readString(src, offset + 40, 1).trim();
        flagA = StringUtil.readString(src, offset + 41, 1).trim();
        userDataFlag = StringUtil.readString(src, offset + 42, 1).trim();
        flagB = StringUtil.readString(src, offset + 43, 1).trim();
        credit = Integer.parseInt(StringUtil.readString(src, offset + 44, 3));

        // Byte 47 is the encrypted flag only for code 5 and up; otherwise bytes 47 to 51 are
        // reserved, and user data always starts at 52.
        if (priorityCode >= 5)
        {
            encryptedFlag = StringUtil.readString(src, offset + 47, 1).trim();
        }

        userData = StringUtil.readString(src, offset + 52, 8).trim();
        trailer = StringUtil.copy(src, offset+60, 1);
    }

    public void writeTo(PacketBuffer buffer)
    {
        buffer.writeString("X");
        buffer.writeString("" + priorityCode);
        buffer.writeFixedString(remoteSsidCode, 25, "Remote SSID code");
        buffer.writeFixedString(remotePassword, 8, "Remote Password");
        buffer.writeZeroPaddedLong(bufferSize, 5, "Data Exchange Buffer Size");
        buffer.writeFixedString(sendReceiveCapability, 1, "Send/Receive Capabilities");
        buffer.writeString(flagA);
        buffer.writeString(userDataFlag);
        buffer.writeString(flagB);
        buffer.writeZeroPaddedLong(credit, 3, "Credit");

        // Mirrors parseFrom: five reserved blanks below code 5, otherwise one flag byte plus four
        // reserved, so user data stays at offset 52. isStrictMode reduces to the encrypted flag
        // here because the code is already 5 or more.
        if (priorityCode < 5)
        {
            buffer.writeFixedString("", 5, "Reserved");
        }
        else
        {
            buffer.writeString(isStrictMode() ? "Y" : "N");
            buffer.writeFixedString("", 4, "Reserved");
        }

        buffer.writeFixedString(userData, 8, "User Data");
        buffer.writeBytes(trailer);
    }

    public boolean isBidirectional()
    {
        return(sendReceiveCapability.equalsIgnoreCase("B"));
    }
}
