/*
 * Holds an algorithm identifier plus optional parameters as one tagged structure. Encoding writes
 * the OID and, when present, the parameters into a scratch writer, wraps them under the tag and
 * copies the bytes out. Decoding reads the OID, decides once whether parameters follow, swaps in a
 * parameter type chosen by the OID value and decodes into it. Early returns leave the decoder
 * state as it stands, and the flag stops the presence check from running a second time on a later
 * call.
 */
package ObroVo;

class AlgorithmIdentifier extends ByteBlockBase
{
    public AlgorithmIdentifier()
    {
        algorithm = new ObjectIdentifier();
        parameters = new ByteBlockBase();
        parametersChecked = false;
        tag = 48;
        // Parameters start out optional but marked present, and stay present until the presence
        // check finds the content ends after the OID.
        parameters.setRequired(false);
        parameters.setPresent(true);
    }

    @Override
    public void encode(BitWriter bitwriter)
            throws AsnException
    {
        BitWriter bitwriter1 = new BitWriter();
        algorithm.encode(bitwriter1);
        // Skipped when decoding marked the parameters absent.
        if (parameters.isPresent())
            parameters.encode(bitwriter1);
        bitwriter1.wrap(tag);
        bitwriter.write(bitwriter1.toByteArray());
    }

    @Override
    protected int decodeContent(byte abyte0[], int i)
    {
        int j = algorithm.decode(abyte0, i);
        // Stop if the OID is not fully decoded, or if, in indefinite-length form, fewer than two
        // bytes follow it, because the end-of-contents test reads two bytes.
        if (!algorithm.complete || indefiniteLength && j + 1 >= abyte0.length)
            return j;
        if (!parametersChecked)
            checkParametersPresent(algorithm.headerLength + algorithm.length, abyte0, j);
        if (parameters.isPresent())
        {
            // The OID value picks a concrete parameter type; any OID not listed keeps the generic
            // ByteBlockBase.
            if (algorithm.oid.equals("1.2.840.113549.1.1.10"))
                parameters = new AsnSequence();
            else if (algorithm.oid.equals("1.2.840.10045.2.1"))
                parameters = new ObjectIdentifier();
            else if (algorithm.oid.equals("1.2.840.113549.1.1.7"))
                parameters = new AsnSequence();
            else if (algorithm.oid.equals("1.2.840.113549.1.1.9"))
                parameters = new BaseScriptable();
            else if (algorithm.oid.equals("1.2.840.113549.3.2"))
                parameters = new AsnSequence();
            else if (algorithm.oid.equals("2.16.840.1.101.3.4.1.6") || algorithm.oid.equals("2.16.840.1.101.3.4.1.26") || algorithm.oid.equals("2.16.840.1.101.3.4.1.46"))
                parameters = new AsnSequence();
            j = parameters.decode(abyte0, j);
            if (!parameters.complete)
                return j;
            parameters.complete();
        }
        return finishDecode(abyte0, j);
    }

    // Parameters are absent when the content ends right after the algorithm OID.
    protected void checkParametersPresent(int i, byte abyte0[], int j)
    {
        // With indefinite length, two zero bytes right after the OID mean no parameters; otherwise
        // parameters are absent once the OID's header plus length reaches the content length.
        if (indefiniteLength)
        {
            if (byteAt(abyte0, j) == 0 && byteAt(abyte0, j + 1) == 0)
                parameters.setPresent(false);
        }
        else if (i >= length)
            parameters.setPresent(false);
        parametersChecked = true;
    }

    ObjectIdentifier algorithm;
    public ByteBlockBase parameters;
    private boolean parametersChecked;
}
