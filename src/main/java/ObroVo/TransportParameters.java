/*
 * Holds transport parameter values, writes them as a sequence of id-tagged entries in encode, and
 * reads such a sequence back in decode. encode writes a random filler entry first, then the
 * numeric limits, then optional entries only when their value calls for it. decode first resets
 * most numeric fields to absent-value defaults, then dispatches each entry on its id, so entry
 * order does not matter and unknown ids are skipped by their length. toString prints every field
 * under its parameter name.
 */
package ObroVo;

class TransportParameters {
    /**
     * Empty arrays mean absent: encode omits connection IDs that are empty, and it omits the reset
     * token unless it holds exactly 16 bytes.
     */
    public byte[] originalDestinationConnectionId = ByteConstants.EMPTY;
    public int maxIdleTimeout = 30000;
    public byte[] statelessResetToken = ByteConstants.EMPTY;
    /**
     * These starting values are what encode sends from a fresh object; decode replaces most of
     * them with its own defaults.
     */
    public int maxUdpPayloadSize = 1252;
    public int initialMaxData = 786432;
    public int initialMaxStreamDataBidiLocal = 524288;
    public int initialMaxStreamDataBidiRemote = 524288;
    public int initialMaxStreamDataUni = 524288;
    public int initialMaxStreamsBidi = 100;
    public int initialMaxStreamsUni = 100;
    public int ackDelayExponent = 3;
    public int maxAckDelay = 26;
    public boolean disableActiveMigration = false;
    public int preferredAddress = 0;
    public int activeConnectionIdLimit = 4;
    public byte[] initialSourceConnectionId = ByteConstants.EMPTY;
    public byte[] retrySourceConnectionId = ByteConstants.EMPTY;

    public byte[] encode() {
        ByteBuffer param = new ByteBuffer();
        // Filler entry: id 27 + 31*n with a random n, followed by a random-length body of random
        // bytes; decode discards it through its default branch.
        int val = 27 + 31 * ByteUtils.randomInt(100);
        int size = ByteUtils.randomInt(16);
        param.writeVarint(val);
        param.writeVarint(size);
        param.writeBytes(CryptoUtil.randomBytes(size));
        // Entries are written in a fixed order that differs from their id order; decode does not
        // depend on order.
        param.writeParam(5, initialMaxStreamDataBidiLocal);
        param.writeParam(6, initialMaxStreamDataBidiRemote);
        param.writeParam(7, initialMaxStreamDataUni);
        param.writeParam(4, initialMaxData);
        param.writeParam(8, initialMaxStreamsBidi);
        param.writeParam(9, initialMaxStreamsUni);
        param.writeParam(1, maxIdleTimeout);
        param.writeParam(3, maxUdpPayloadSize);
        // maxAckDelay is sent only when it is not 25, the value decode restores when the entry is
        // missing; the exponent is sent only when it is not 3.
        if (maxAckDelay != 25) {
            param.writeParam(11, maxAckDelay);
        }
        if (ackDelayExponent != 3) {
            param.writeParam(10, ackDelayExponent);
        }
        // A flag entry: id 12 with zero length and no body; decode rejects any other length.
        if (disableActiveMigration) {
            param.writeVarint(12);
            param.writeVarint(0);
        }
        if (statelessResetToken.length == 16) {
            param.writeVarint(2);
            param.writeVarint(16);
            param.writeBytes(statelessResetToken);
        }
        // Connection IDs are written as an id plus length-prefixed bytes, and decode reads them
        // back through readLength.
        if (originalDestinationConnectionId.length > 0) {
            param.writeVarint(0);
            param.writeLengthPrefixed(originalDestinationConnectionId);
        }
        param.writeParam(14, activeConnectionIdLimit);
        if (initialSourceConnectionId.length > 0) {
            param.writeVarint(15);
            param.writeLengthPrefixed(initialSourceConnectionId);
        }
        return param.toByteArray();
    }

    public void decode(byte[] bufferData) {
        ByteBuffer param = new ByteBuffer(bufferData);
        // Resets to the values implied when an entry is absent; the byte arrays and
        // ackDelayExponent are not reset and keep whatever the object held before.
        maxIdleTimeout = 0;
        maxUdpPayloadSize = 65527;
        initialMaxData = 0;
        initialMaxStreamDataBidiLocal = 0;
        initialMaxStreamDataBidiRemote = 0;
        initialMaxStreamDataUni = 0;
        initialMaxStreamsBidi = 0;
        initialMaxStreamsUni = 0;
        activeConnectionIdLimit = 0;
        maxAckDelay = 25;
        disableActiveMigration = false;
        // Reads entries until the buffer is used up; each entry starts with a varint id.
        while (param.remaining() > 0) {
            int type = (int) param.readVarint();
            switch(type) {
                case 0:
                    {
                        // The length is checked first, so a declared size larger than the
                        // remaining data throws instead of over-reading.
                        int origCidSize = readLength(param);
                        originalDestinationConnectionId = param.readBytes(origCidSize);
                        break;
                    }
                case 1:
                    {
                        // Numeric entries use readValue and are narrowed to int.
                        maxIdleTimeout = (int) param.readValue();
                        break;
                    }
                case 2:
                    {
                        int resetTokenSize = readLength(param);
                        statelessResetToken = param.readBytes(resetTokenSize);
                        break;
                    }
                case 3:
                    {
                        maxUdpPayloadSize = (int) param.readValue();
                        break;
                    }
                case 5:
                    {
                        initialMaxStreamDataBidiLocal = (int) param.readValue();
                        break;
                    }
                case 6:
                    {
                        initialMaxStreamDataBidiRemote = (int) param.readValue();
                        break;
                    }
                case 7:
                    {
                        initialMaxStreamDataUni = (int) param.readValue();
                        break;
                    }
                case 4:
                    {
                        initialMaxData = (int) param.readValue();
                        break;
                    }
                case 8:
                    {
                        initialMaxStreamsBidi = (int) param.readValue();
                        break;
                    }
                case 9:
                    {
                        initialMaxStreamsUni = (int) param.readValue();
                        break;
                    }
                case 11:
                    {
                        maxAckDelay = (int) param.readValue();
                        break;
                    }
                case 10:
                    {
                        ackDelayExponent = (int) param.readValue();
                        break;
                    }
                case 12:
                    {
                        // Reads the length directly and requires it to be zero, matching what
                        // encode writes.
                        int len = (int) param.readVarint();
                        if (len != 0) {
                            throw new AsnException(-1, "wrong length for disable_active_migration");
                        }
                        disableActiveMigration = true;
                        break;
                    }
                case 14:
                    {
                        activeConnectionIdLimit = (int) param.readValue();
                        break;
                    }
                case 15:
                    {
                        int initSrcCidSize = readLength(param);
                        initialSourceConnectionId = param.readBytes(initSrcCidSize);
                        break;
                    }
                case 16:
                    {
                        int retrySrcCidSize = readLength(param);
                        retrySourceConnectionId = param.readBytes(retrySrcCidSize);
                        break;
                    }
                // Unknown ids, including encode's random filler and id 13, are skipped by reading
                // and discarding their body.
                default:
                    {
                        int size = readLength(param);
                        param.readBytes(size);
                        break;
                    }
            }
        }
    }

    /**
     * Returns the varint length as an int after checking it is non-negative and no larger than the
     * bytes left; for example, a length of 20 with 8 bytes remaining throws AsnException.
     */
    private static int readLength(ByteBuffer param) {
        long len = param.readVarint();
        if (len < 0 || len > param.remaining()) {
            throw new AsnException(-1, "transport parameter length exceeds remaining data");
        }
        return (int) len;
    }

    @Override
    public String toString() {
        String str = "";
        str += "original_destination_connection_id(" + ByteUtils.toHex(originalDestinationConnectionId) + ") ";
        str += "max_idle_timeout(" + maxIdleTimeout + ") ";
        str += "stateless_reset_token(" + ByteUtils.toHex(statelessResetToken) + ") ";
        str += "max_udp_payload_size(" + maxUdpPayloadSize + ") ";
        str += "initial_max_data(" + initialMaxData + ") ";
        str += "initial_max_stream_data_bidi_local(" + initialMaxStreamDataBidiLocal + ") ";
        str += "initial_max_stream_data_bidi_remote(" + initialMaxStreamDataBidiRemote + ") ";
        str += "initial_max_stream_data_uni(" + initialMaxStreamDataUni + ") ";
        str += "initial_max_streams_bidi(" + initialMaxStreamsBidi + ") ";
        str += "initial_max_streams_uni(" + initialMaxStreamsUni + ") ";
        str += "ack_delay_exponent(" + ackDelayExponent + ") ";
        str += "max_ack_delay(" + maxAckDelay + ") ";
        str += "disable_active_migration(" + disableActiveMigration + ") ";
        // preferred_address is printed as a placeholder, without its value.
        str += "preferred_address(...) ";
        str += "active_connection_id_limit(" + activeConnectionIdLimit + ") ";
        str += "initial_source_connection_id(" + ByteUtils.toHex(initialSourceConnectionId) + ") ";
        str += "retry_source_connection_id(" + ByteUtils.toHex(retrySourceConnectionId) + ")";
        return str;
    }
}
