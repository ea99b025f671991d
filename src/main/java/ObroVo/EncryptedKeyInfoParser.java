/*
 * Collects the fields of an encrypted key description into keyInfo from element start and end
 * events. Each recognised container element sets its flag on start and clears it on end. A leaf
 * value is stored only when the full chain of flags above it is set, so the same element name in
 * another place is ignored. Algorithm and URI attributes are read on start, while the PublicKey,
 * X509IssuerName and X509SerialNumber text is read on end, once getText has its content. Elements
 * are matched by local name only; namespaceURI is not checked.
 */
package ObroVo;

class EncryptedKeyInfoParser extends BaseAlgorithmMapper {

    /**
     * Filled in place as events arrive; a field whose element never appears keeps the value
     * EncryptedKeyInfo starts with.
     */
    public EncryptedKeyInfo keyInfo = new EncryptedKeyInfo();

    private boolean inEncryptedKey = false;
    private boolean inEncryptionMethod = false;
    private boolean inKeyInfo = false;
    private boolean inAgreementMethod = false;
    private boolean inKeyDerivationMethod = false;
    private boolean inConcatKdfParams = false;
    private boolean inOriginatorKeyInfo = false;
    private boolean inKeyValue = false;
    private boolean inEcKeyValue = false;
    private boolean inRecipientKeyInfo = false;
    private boolean inX509Data = false;
    private boolean inX509IssuerSerial = false;

    public EncryptedKeyInfoParser(Object parent, Object meta) {
        super(parent, meta);
    }

    @Override
    public void endElement(String namespaceURI, String localName, String name, boolean allowDefaults) {
         //check tag names
        if (localName.equals("EncryptedKey")) {
            this.inEncryptedKey = false;
        } else if (localName.equals("EncryptionMethod")) {
            this.inEncryptionMethod = false;
        } else if (localName.equals("KeyInfo")) {
            this.inKeyInfo = false;
        } else if (localName.equals("AgreementMethod")) {
            this.inAgreementMethod = false;
        } else if (localName.equals("KeyDerivationMethod")) {
            this.inKeyDerivationMethod = false;
        } else if (localName.equals("ConcatKDFParams")) {
            this.inConcatKdfParams = false;
        } else if (localName.equals("OriginatorKeyInfo")) {
            this.inOriginatorKeyInfo = false;
        } else if (localName.equals("KeyValue")) {
            this.inKeyValue = false;
        } else if (localName.equals("ECKeyValue")) {
            this.inEcKeyValue = false;
        } else if (localName.equals("PublicKey")) {
            // Public key text counts only inside the EncryptedKey, KeyInfo, AgreementMethod,
            // OriginatorKeyInfo, KeyValue and ECKeyValue chain, so a PublicKey under
            // RecipientKeyInfo alone is skipped.
            if (this.inEncryptedKey && this.inKeyInfo && this.inAgreementMethod && this.inOriginatorKeyInfo && this.inKeyValue && this.inEcKeyValue) {
                this.keyInfo.publicKey = getText();
            }
        } else if (localName.equals("RecipientKeyInfo")) {
            this.inRecipientKeyInfo = false;
        } else if (localName.equals("X509Data")) {
            this.inX509Data = false;
        } else if (localName.equals("X509IssuerSerial")) {
            this.inX509IssuerSerial = false;
        } else if (localName.equals("X509IssuerName")) {
            // The issuer name and serial number are taken only from the recipient side, nested
            // under RecipientKeyInfo, X509Data and X509IssuerSerial within the agreement method.
            if (this.inEncryptedKey && this.inKeyInfo && this.inAgreementMethod && this.inRecipientKeyInfo && this.inX509Data && this.inX509IssuerSerial) {
                this.keyInfo.issuerName = getText();
            }
        } else if (localName.equals("X509SerialNumber")) {
            if (this.inEncryptedKey && this.inKeyInfo && this.inAgreementMethod && this.inRecipientKeyInfo && this.inX509Data && this.inX509IssuerSerial) {
                this.keyInfo.serialNumber = getText();
            }
        }
    }

    @Override
    public void startElement(String namespaceURI, String localName, String name, boolean allowDefaults) {
        //check tag names
        if (localName.equals("EncryptedKey")) {
            this.inEncryptedKey = true;
        } else if (localName.equals("EncryptionMethod")) {
            this.inEncryptionMethod = true;
            // Only the EncryptedKey flag is required here. Any EncryptionMethod inside
            // EncryptedKey, including one deeper in KeyInfo, overwrites the value, so the last one
            // seen wins.
            if (this.inEncryptedKey) {
                this.keyInfo.encryptionMethod = getAttribute("Algorithm");
            }
        } else if (localName.equals("KeyInfo")) {
            this.inKeyInfo = true;
        } else if (localName.equals("AgreementMethod")) {
            this.inAgreementMethod = true;
            if (this.inEncryptedKey && this.inKeyInfo) {
                this.keyInfo.agreementMethod = getAttribute("Algorithm");
            }
        } else if (localName.equals("KeyDerivationMethod")) {
            this.inKeyDerivationMethod = true;
            if (this.inEncryptedKey && this.inKeyInfo && this.inAgreementMethod) {
                this.keyInfo.keyDerivationMethod = getAttribute("Algorithm");
            }
        } else if (localName.equals("ConcatKDFParams")) {
            this.inConcatKdfParams = true;
        } else if (localName.equals("DigestMethod")) {
            // The digest algorithm is recorded only for a DigestMethod inside ConcatKDFParams
            // under KeyDerivationMethod; a DigestMethod elsewhere leaves digestMethod unchanged.
            if (this.inEncryptedKey && this.inKeyInfo && this.inAgreementMethod && this.inKeyDerivationMethod && this.inConcatKdfParams) {
                this.keyInfo.digestMethod = getAttribute("Algorithm");
            }
        } else if (localName.equals("OriginatorKeyInfo")) {
            this.inOriginatorKeyInfo = true;
        } else if (localName.equals("KeyValue")) {
            this.inKeyValue = true;
        } else if (localName.equals("ECKeyValue")) {
            this.inEcKeyValue = true;
        } else if (localName.equals("NamedCurve")) {
            // The curve is read from the URI attribute, not from element text, and only within the
            // originator's ECKeyValue.
            if (this.inEncryptedKey && this.inKeyInfo && this.inAgreementMethod && this.inOriginatorKeyInfo && this.inKeyValue && this.inEcKeyValue) {
                this.keyInfo.namedCurve = getAttribute("URI");
            }
        } else if (localName.equals("RecipientKeyInfo")) {
            this.inRecipientKeyInfo = true;
        } else if (localName.equals("X509Data")) {
            this.inX509Data = true;
        } else if (localName.equals("X509IssuerSerial")) {
            this.inX509IssuerSerial = true;
        }
    }

}
