/*
 * Holds an ASN.1 OBJECT IDENTIFIER (tag 6) as a dotted string. encode passes that string to the
 * writer, and decodeBody splits the content octets into sub-identifiers and joins them with dots.
 */
package ObroVo;

class ObjectIdentifier extends ByteBlockBase
{
	String oid;
	public ObjectIdentifier(){	tag = 6; }
	
	@Override
	public void encode(BitWriter writer) throws AsnException{	writer.writeOid(oid, tag); }
	@Override
	protected void decodeBody(){ oid = toDottedString(decodeSubIdentifiers());	}
	
    private int[] decodeSubIdentifiers() throws AsnException
    {
    	// Slot 0 stays free so the first encoded sub-identifier, which packs two arcs, can be
    	// split into slots 0 and 1 at the end.
    	int n = 1;
        int[] objID = new int[255];
        int subIndentifier; // The value of the current node in the OID
        if(length == 0)throw new AsnException(446, "Error decoding.");

        for(int bufferIndex = 0, left = length; left > 0; ) {
        	subIndentifier = 0;
            while(true) {
            	int octet = data[bufferIndex++] & 0xFF;
                // Rejects a value whose top 7 bits are already set, because the next 7-bit shift
                // would overflow the int.
                if((subIndentifier & 0xfe000000) != 0)throw new AsnException(446, "Error decoding: subidentifier too loong.");
                subIndentifier = (subIndentifier << 7) + (octet & (~0x80));
                left--;
                if((octet & 0x80) == 0)break;
            }

            if(n == 255)throw new AsnException(446, "Error decoding: MaxObjID value (255) has been reached.");
            objID[n++] = subIndentifier;
        }

        int[] oid = new int[n];
        System.arraycopy(objID, 0, oid, 0, n);
        // The first value packs two arcs as 40 * a + b; for example 42 splits into 1 and 2.
        int i = oid[1];
        oid[0] = i / 40;
        oid[1] = i % 40;
        return oid;
    }

    private static String toDottedString(int[] oid)
    {
        StringBuffer result = new StringBuffer();
        int oidLength = oid.length;
        for(int i = 0; i < oidLength; i++){
            // Masking to long prints each arc as unsigned.
            result.append(0xFFFFFFFFL & oid[i]);
            if(i < oidLength - 1) result.append('.');
        }

        return result.toString();
    }
}
