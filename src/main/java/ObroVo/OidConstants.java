/*
 * Holds fixed byte tables: several short lists of small codes and a set of multi-byte identifier
 * sequences. The arrays are public static fields handed out directly, so every user shares the
 * same contents.
 */
package ObroVo;

class OidConstants {
    public static final byte[] algorithmIds = {2, 8, 9, 10, 11, 1, 3};
    public static final byte[] extensionIds = {8, 9, 10, 2, 11};
    public static final byte[] keyUsageCodes = {1, 16, 17, 19, 22};
    public static final byte[] extraUsageCodes = {1, 17, 19};
    public static final byte[] digestIds = {3, 2, 9, 8, 7, 4, 10, 1};
    public static final byte[] digestCodes = {2, 9, 8, 7};
    public static final byte[] paddingCodes = {1, 2, 3, 0};
    /**
     * The identifier arrays hold raw bytes, with values above 127 stored as negative Java bytes.
     */
    public static final byte[] curveOid = {42, -122, 72, -50, 61, 3, 1, 7};
    public static final byte[] signatureOid = {43, -127, 4, 0, 34};
    public static final byte[] signatureOidAlt = {43, -127, 4, 0, 35};
    public static final byte[] signatureOidAltTwo = {43, -127, 4, 0, 10};
    public static final byte[] hashOidA = {43, 6, 1, 4, 1, -38, 71, 15, 1};
    public static final byte[] hashOidB = {43, 6, 1, 4, 1, -105, 85, 1, 5, 1};
    public static final byte[] cipherOidA = {43, 36, 3, 3, 2, 8, 1, 1, 7};
    public static final byte[] cipherOidB = {43, 36, 3, 3, 2, 8, 1, 1, 11};
    public static final byte[] cipherOidC = {43, 36, 3, 3, 2, 8, 1, 1, 13};
}
