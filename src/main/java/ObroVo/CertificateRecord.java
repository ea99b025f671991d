/*
 * Byte-block subtype that only sets its tag to 0xa0 on construction.
 */
package ObroVo;

class CertificateRecord extends ByteBlockBase
{
    public CertificateRecord()
    {
        tag = 0xa0;
    }
}
