/*
 * Sequence-of container whose elements must all be EcocChoiceDecoder values. Encoding checks each
 * element's type and encodes the elements in order into a separate buffer. It then wraps that
 * buffer with the tag 0x31 and writes it out.
 */
package ObroVo;

class ExtendedCertificateSequence extends AsnSequenceOf
{
    public ExtendedCertificateSequence()
    {
        tag = 0x31;
    }

    public void encode(BitWriter writer) throws AsnException
    {
        BitWriter content = new BitWriter();

        for (int i = 0; i < elements.size(); i++)
        {
            // An element of any other type stops encoding with error 222 before anything reaches
            // writer.
            if (elements.get(i) instanceof EcocChoiceDecoder == false)
                throw new AsnException(222, "Type validation error in ExtendedCertificatesAndCertificates.");

            ((EcocChoiceDecoder) elements.get(i)).encode(content);
        }

        content.wrap(tag);
        writer.write(content.toByteArray());
    }

    protected ByteBlockBase newElement()
    {
        return new EcocChoiceDecoder();
    }
}
