/*
 * Encodes a structure holding a version integer, a nested sequence with the algorithm OID, the
 * algorithm parameters tagged 4 inside a section begun with tag 4, and, when present, the subject
 * key tagged 129.
 */
package ObroVo;

class SubjectPublicKeyInfo extends ByteBlockBase
{
    public SubjectPublicKeyInfo()
    {
        tag = 48;
    }

    @Override
    public void encode(BitWriter bitwriter)
            throws AsnException
    {
        // A null or empty key counts as absent; this sets the version to 0 and omits the key
        // element.
        boolean flag = subjectKey != null && subjectKey.length > 0;
        boolean flag1 = flag;
        BitWriter bitwriter1 = new BitWriter();
        bitwriter1.beginSequence();
        bitwriter1.writeInteger(flag1 ? 1 : 0);
        bitwriter1.beginSequence();
        bitwriter1.writeOid(algorithmOid);
        bitwriter1.endSequence();
        bitwriter1.beginTagged(4);
        bitwriter1.writeTagged(algorithmParams, 4);
        bitwriter1.endTagged();
        if (flag)
            bitwriter1.writeTagged(subjectKey, 129);
        bitwriter1.endSequence();
        bitwriter.write(bitwriter1.toByteArray());
    }

    String algorithmOid;
    byte subjectKey[];
    byte algorithmParams[];
}
