package ObroVo;

/**
 * Binary content that is read and replaced as a whole, as BlobOutputStream writes it.
 */
interface Blob {
    byte[] getBytes();

    void setBytes(byte[] bytes);
}
