/*
 * Encodes or incrementally decodes an ASN.1 choice between a [0]-tagged certificate record and a
 * plain SEQUENCE. Decoding peeks at the first tag once, creates the matching holder, then forwards
 * each chunk of input to it and copies its tag, length and completion flag. The byte range
 * consumed on each decode call is also appended to a buffer, so getEncoded can return the received
 * bytes once decoding is complete.
 */
package ObroVo;

class EcocChoiceDecoder extends ByteBlockBase
{

  AsnSequence certificateSeq;
  CertificateRecord certificateSet;
  BufferedOutput buffer;
  private boolean choiceDecided;

  public EcocChoiceDecoder()
  {
    super();
    certificateSeq = null;
    certificateSet = null;
    buffer = new BufferedOutput(0);
    choiceDecided = false;
  }

  @Override
  public void encode(BitWriter writer)
    throws AsnException
  {
    // Encoding fails with code 226 when neither choice is set; if both are set, only the sequence
    // is written.
    if(certificateSeq == null && certificateSet == null)
      throw new AsnException(226, "None of the choices were specified in ExtendedCertificateOrCertificate.");
    if(certificateSeq != null)
      certificateSeq.encode(writer);
    else
    if(certificateSet != null)
      certificateSet.encode(writer);
  }

  @Override
  public int decode(byte src[], int src_offset)
  {
    if(complete)
      return src_offset;
    int orig_offset = src_offset;
    if(certificateSeq != null && certificateSeq.complete)
      certificateSeq = null;
    if(certificateSet != null && certificateSet.complete)
      certificateSet = null;
    if(!choiceDecided)
    {
      // With no byte left to peek at, the choice stays undecided and the offset is returned
      // unchanged, so a later call can supply more input.
      if(src_offset >= src.length)
      {
        buffer.append(src, orig_offset, src_offset);
        return src_offset;
      }
      // 160 is the context-specific [0] tag, 48 a SEQUENCE
      if(peekTag(src, src_offset) == 160)
      {
        certificateSet = new CertificateRecord();
        choiceDecided = true;
      } else
      if(peekTag(src, src_offset) == 48)
      {
        certificateSeq = new AsnSequence();
        choiceDecided = true;
      } else
      {
        // Any other leading tag fails the decode with code 222.
        throw new AsnException(222, "Unrecognized ASN type found in ExtendedCertificateOrCertificate.");
      }
    }
    // The chosen holder may stop before it completes; its tag, length and completion flag are
    // mirrored here so callers see this object's progress.
    if(certificateSet != null)
    {
      src_offset = certificateSet.decode(src, src_offset);
      tag = certificateSet.tag;
      length = certificateSet.length;
      complete = certificateSet.complete;
    } else
    if(certificateSeq != null)
    {
      src_offset = certificateSeq.decode(src, src_offset);
      tag = certificateSeq.tag;
      length = certificateSeq.length;
      complete = certificateSeq.complete;
    }
    // Appending on every call lets the buffer build up the full encoding across chunks.
    buffer.append(src, orig_offset, src_offset);
    return src_offset;
  }

  @Override
  public byte[] getEncoded()
  {
    // The buffered input bytes are returned only after decoding has completed; otherwise the base
    // class builds the encoding.
    if(complete && buffer.size() > 0)
      return buffer.toByteArray();
    else
      return super.getEncoded();
  }
}
