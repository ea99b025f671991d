package ObroVo;

class CertificateRecord extends ByteBlockBase
{
    public CertificateRecord()
    {
        tagNumber = 0xa0;
    }
}
