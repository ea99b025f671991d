/*
 * Decodes a text description of a PKCS#11 certificate store into a table of slot and token
 * attributes, plus a certificate or a public key.
 */
package ObroVo;

import java.util.Hashtable;

class Pkcs11CertificateStore {

    public PemCertificate certificate = null;

    public CertificateKey key = null;

    public Hashtable attributes = new Hashtable();

    public void parsePkcs11Store(String localPath, String uri) throws AsnException {
        try {

            // Line endings are normalised first. For example, "lib\r\nDATA" becomes "lib\nDATA",
            // which splits at index 3 into the library path "lib" and the PEM text "DATA".
            localPath = localPath.replace("\r\n", "\n").replace("\r", "\n");
            int nPos = localPath.indexOf("\n");
            if (nPos < 0) // format should always have an extra line for the pkcs11 .dll path
            {
                throw new AsnException(202,
                    "Invalid PKCS#11 certificate store: PKCS#11 Cryptoki library missed.");
            }

            String dllPath = localPath.substring(0, nPos);
            byte[] encrValue = FileUtil.decodePem(StringUtil.substring(localPath, nPos + 1,
                localPath.length()), "SECURITY KEY");

            // The decoded bytes are parsed as one sequence read by position. 14 elements are
            // required, and a 15th, when present, is the certificate subject.
            BitWriter der = new BitWriter(encrValue);
            der.parse();
            BitWriter seq = der;

            if (seq.size() < 14) {
                throw new AsnException(202,
                    "Invalid PKCS#11 certificate store");
            }
            String s;

            HashUtil.put(attributes, "PKCS11_DLL_PATH", dllPath);
            // SLOT
            HashUtil.put(attributes, "PKCS11_SLOT_ID", Integer.valueOf(seq.get(0).getInt()));
            HashUtil.put(attributes, "PKCS11_SLOT_DESC", seq.get(1).getString());
            HashUtil.put(attributes, "PKCS11_MANUFACTURER_ID", seq.get(2).getString());
            HashUtil.put(attributes, "PKCS11_HARDWARE_VERSION", seq.get(3).getString());
            HashUtil.put(attributes, "PKCS11_FIRMWARE_VERSION", seq.get(4).getString());
            //TOKEN
            HashUtil.put(attributes, "PKCS11_TOKEN_LABEL", seq.get(5).getString());
            HashUtil.put(attributes, "PKCS11_TOKEN_MANUFACTURER_ID", seq.get(6).getString());
            HashUtil.put(attributes, "PKCS11_TOKEN_MODEL", seq.get(7).getString());
            HashUtil.put(attributes, "PKCS11_SERIAL_NUMBER", seq.get(8).getString());
            // After unescaping, element 9 holds either a PEM certificate or a PEM public key; the
            // prefix check below decides which.
            String publicKeyPem = seq.get(9).getString();
            publicKeyPem = StringUtil.unescape(publicKeyPem);
            HashUtil.put(attributes, "PKCS11_PUBLIC_KEY_PEM", publicKeyPem);
            HashUtil.put(attributes, "PKCS11_KEY_ID", seq.get(10).getString());
            HashUtil.put(attributes, "PKCS11_CERT_NAME", StringUtil.decodeName(seq.get(11).getString()));
            // The handle strings are unescaped and parsed to long before they are stored.
            HashUtil.put(attributes, "PKCS11_PRIVATE_KEY_HANDLE", Long.valueOf(StringUtil.parseLong(StringUtil.unescape(seq.get(12).getString()))));
            HashUtil.put(attributes, "PKCS11_PUBLIC_KEY_HANDLE", Long.valueOf(StringUtil.parseLong(StringUtil.unescape(seq.get(13).getString()))));

            if (seq.size() > 14) {
                s = seq.get(14).getString();
                HashUtil.put(attributes, "PKCS11_CERT_SUBJECT", s);
            }

            // For a certificate, key is the certificate's own key. Otherwise a new key is loaded
            // from the PEM text and certificate is left unchanged.
            if (publicKeyPem.startsWith("-----BEGIN CERTIFICATE-----")) {
                certificate = new PemCertificate(StringUtil.pemToDer(StringUtil.toBytes(publicKeyPem), "CERTIFICATE"));
                key = certificate.key;
            } else {
                key = new CertificateKey();
                FileUtil.loadKey(key, publicKeyPem);
            }

            // The key keeps a reference to this same attributes table, so later changes to
            // attributes show through key.properties.
            key.properties = attributes;

        } catch (Exception ae) {
            // Every failure, including the AsnExceptions thrown above, is rethrown with code 202
            // and this prefix plus a description of the cause.
            throw new AsnException(202,
                "Failed to parse PKCS11 certificate: " + AsnException.describe(ae));
        }
    }
}
