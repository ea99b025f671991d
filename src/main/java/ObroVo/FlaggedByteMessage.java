/*
 * Message whose body carries one byte payload, written and read through a HeaderBlock. Bit 0x1 of
 * the flags marks it as flagged.
 */
package ObroVo;

class FlaggedByteMessage extends Message
{
  private byte[] payload = null;

  public void setPayload(byte[] payload) {
    this.payload = payload;
  }

  public byte[] getPayload() {
    return this.payload;
  }

  public boolean isFlagged() {
    return ((getFlags() & 0x1) == 1);
  }

  public void setFlag() {
    setFlags(getFlags() | 0x1);
  }

  public byte[] toBytes()
  {
    HeaderBlock msg = new HeaderBlock();
    msg.writeBytes(this.payload);

    // Type and body are set on this object before the superclass serializes it, so toBytes also
    // changes those fields.
    setType(6);
    setBody(msg.toByteArray());

    return super.toBytes();
  }

  public void fromBytes(byte[] responseMessage)
  {
    super.fromBytes(responseMessage);

    HeaderBlock msg = new HeaderBlock(getBody());
    this.payload = msg.readBytes();
  }
}
