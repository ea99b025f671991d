package ObroVo;

/**
 * The Amazon S3 flavour of StorageClient that S3Downloader uses: reads one named object and
 * takes the settings under the names that caller gives them.
 */
class S3Client extends StorageClient
{
    private String objectName = "";

    public S3Client(Object listener)
    {
        super(listener);
    }

    public void setObjectName(String name)
    {
        objectName = name == null ? "" : name;
    }

    /** Reads the object set with setObjectName and returns its bytes. */
    public byte[] downloadObject()
    {
        getObject(objectName);
        return getObjectData();
    }

    public void setUseSSL(boolean value)
    {
        useSSL = value;
    }

    public void setAuthScheme(int scheme)
    {
        setSecurityMode(scheme);
    }

    public void setProxyAuto(boolean value)
    {
        setProxyAutoDetect(value);
    }

    public void setProxySSL(String value)
    {
        setProxySslType(value);
    }
}
