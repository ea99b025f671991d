package ObroVo;

/**
 * 表示整数类型的扩展，用于扩展 BinaryExtension 类的功能。
 * <p>
 * 此类将一个整数值编码为扩展数据。
 */
class IntegerExtension extends BinaryExtension {

    private int value = 0; //以整数形式存储扩展的值。

    /**
     * 设置扩展的整数值。
     *
     * @param value 要设置的整数值。
     */
    public void setValue(int value){
        this.value = value;
    }
    /**
     * 检索扩展的整数值。
     *
     * @return 扩展中存储的整数值。
     */
    public int getValue(){
        return value;
    }
    /**
     * 将扩展的值编码为字节数组。
     *
     * @return 表示扩展的字节数组，类型固定为 8。
     */
    @Override
    public byte[] encode(){
        HeaderBlock header1 = new HeaderBlock();
        header1.writeInt(this.value);

        setType(8);
        setData(header1.toByteArray());
        return super.encode();
    }
    /**
     * 从字节数组读取扩展信息。
     *
     * @param buffer 表示扩展信息的字节数组。
     */
    @Override
    public void decode(byte[] buffer){
        super.decode(buffer);
        HeaderBlock param = new HeaderBlock(getData());
        value = param.readInt();
    }

}
