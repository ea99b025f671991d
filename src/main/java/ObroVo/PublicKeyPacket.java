/*
 * Packet with a one-byte key class, a one-byte algorithm number and a fingerprint. Each getter
 * calls ensureDecoded first, so the fields are read from the raw packet before they are returned.
 * encodeBody writes the fields in the same order that decodeBody reads them.
 */
package ObroVo;

/**
 * Packet holding a key class, a public-key algorithm and a 20 byte
 * fingerprint.
 */

class PublicKeyPacket
   extends AbstractPacket

{
   private int    keyClass;
   private int    algorithm;
   private TextBuffer fingerprint;

   public PublicKeyPacket()
   {
      super();
      fingerprint = new TextBuffer();
      super.initialize(12, false);
      keyClass = 0;
      algorithm = 0;
   }

   public int getKeyClass()
   {
      super.ensureDecoded();

      return keyClass;
   }

   public int getAlgorithm()
   {
      super.ensureDecoded();

      return algorithm;
   }

   public byte[] getFingerprint()
   {
      super.ensureDecoded();

      return fingerprint.getBytes();
   }

   public int getFingerprintLength()
   {
      super.ensureDecoded();

      return fingerprint.length();
   }

   @Override
   protected void encodeBody(TextBuffer outBuffer)
      throws AsnException
   {
      writeInt(outBuffer, keyClass, 1);
      writeInt(outBuffer, algorithm, 1);
      outBuffer.append(fingerprint.getBytes(), fingerprint.length());
   }

   @Override
   protected void decodeBody()
      throws AsnException
   {
      keyClass = readInt(1);
      algorithm = readInt(1);
      // Reset so that decoding again replaces the old fingerprint bytes rather than adding to
      // them.
      fingerprint.reset();
      // Exactly 20 bytes are read. encodeBody writes however many bytes the buffer holds.
      readBytes(fingerprint, 20);
   }

   @Override
   public String toString()
   {
      // Called only for its effect on buffer. Its return value is dropped, and the text is read
      // from buffer at the end.
      super.toString();
      buffer.append("\r\n\t\t\tClass: ");
      buffer.append(getKeyClass());
      buffer.append("\r\n\t\t\tPublic-key Algorithm: ");
      buffer.append(PacketFormat.algorithmName(getAlgorithm()));
      buffer.append("\r\n\t\t\tFingerprint: ");
      PacketFormat.appendHex(getFingerprint(), getFingerprintLength(), buffer);

      return buffer.asText();
   }
}
