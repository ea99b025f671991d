package ObroVo;

/**
 * Container for a byte[] together with a name.
 */
public class NamedBytes extends HeaderBase {
    private String name = "";
    private byte[] data = new byte[0];

    private boolean compressed = false;

    public NamedBytes() {
        super();
    }

    public NamedBytes(String name, byte[] data, boolean compressed) {
        super();
        this.name = name;
        this.data = data;
        this.compressed = compressed;
    }

    /**
     * returns the name of the file.
     * @return the name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * returns the data of the file.
     * @return the data.
     */
    public byte[] getData() {
        return this.data;
    }

    /**
     * returns whether the data is compressed.
     * @return true if the data is compressed; Otherwise, false.
     */
    public boolean isCompressed() {
        return this.compressed;
    }

    /**
     * Sets the data.
     * @param data the data.
     */
    public void setData(byte[] data) {
        this.data = StringUtil.copy(data);
    }
    
    @Override
    public Object clone() throws CloneNotSupportedException {
    	return super.clone();
    }
}
