package ObroVo;

/**
 * A class to define the start of a network packet.
 * 
 */
class PacketHeader extends ColumnDefinition {

  /**
   * Construct a pre-initialized header.
   */
  public PacketHeader() {

    super();
    setDescriptor(createDescriptor(116L));
    setFlags(193);
  }

  /**
   * Get the byte array representation.
   * 
   * @return an array of bytes representing the contents of the object
   */
  @Override
  public byte[] toBytes() {

    if (getData().length <= 255) {
      setFlags(193);
    }
    else {
      setFlags(209);
    }
    return super.toBytes();
  }

}
