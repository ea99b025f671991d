/*
 * Wraps an XmlEncryptor. The wrapper gives itself to the engine as the event sink, loads default
 * settings with events suppressed, and exposes transformValue. Every engine event is passed
 * unchanged to the optional listener and is dropped when there is none.
 */
package ObroVo;

public class XmlEncryptionWrapper implements EncryptorEvents {

    private XmlEncryptor engine;
    private EncryptorListener listener;

    public XmlEncryptionWrapper() {
        this(null);
    }

    public XmlEncryptionWrapper(EncryptorListener listener) {
        this(listener, null);
    }

    /**
     * With a null event source the wrapper itself is used as the source, so the no-argument and
     * one-argument constructors both report events from this object.
     */
    public XmlEncryptionWrapper(EncryptorListener listener, Object eventSource) {
        this.engine = null;
        this.listener = null;
        this.listener = listener;
        // An AsnException from any setter is swallowed, and the setters after it are not applied.
        try {
            this.engine = new XmlEncryptor(this,
                (eventSource == null) ? this : eventSource);
            // Events are off while defaults are applied, so no setter notifies the listener; they
            // are turned back on after the try block in either case.
            this.engine.suppressEvents = true;
            this.engine.setOverwrite(false);
            this.engine.setInputFile("");
            this.engine.setDetached(false);
            this.engine.setInputXml("");
            this.engine.setOutputFile("");
            this.engine.setEncodedData("");
            this.engine.setDataType("");
            // Defaults are 3DES for data, sha-256 for digests and a timeout of 60, with empty
            // strings for the paths, stores and key values.
            this.engine.setEncryptionAlgorithm("3DES");
            this.engine.setKeyName("");
            this.engine.setKeyPassword("");
            this.engine.setCertStoreType(0);
            this.engine.setCertStore("");
            this.engine.setCertStorePassword("");
            this.engine.setCertSubject("");
            this.engine.setCertEncoded("");
            this.engine.setSymmetricKey("");
            this.engine.setXPath("");
            this.engine.setReferenceUri("");
            this.engine.setElementId("");
            this.engine.setMimeType("");
            this.engine.setEncoding("");
            this.engine.setRecipientCertStore("");
            this.engine.setUseOaep(false);
            this.engine.setRecipientCertStorePassword("");
            this.engine.setRecipientCertSubject("");
            this.engine.setRecipientCertEncoded("");
            this.engine.setOaepParams("");
            this.engine.setOaepMgf("");
            this.engine.setOaepDigest("");
            this.engine.setEncryptedDataId("");
            this.engine.setIncludeKeyInfo(false);
            this.engine.setValidate(false);
            this.engine.setKeyInfoName("");
            this.engine.setOutputXml("");
            this.engine.setInputData("");
            this.engine.setEncryptKey(false);
            this.engine.setOutputData("");
            this.engine.setDigestAlgorithm("sha-256");
            this.engine.setKeyEncryptionType(0);
            this.engine.setKeyEncryptionAlgorithm("");
            this.engine.setKeyIdentifier("");
            this.engine.setTimeout(60);
            this.engine.setKeyLabel("");
            this.engine.setKeyFormat("");
            this.engine.setKeyWrapAlgorithm("");
        } catch (AsnException e) {
            // we don't care, and we want to initialize anyways
        }
        this.engine.suppressEvents = false;
    }

    public String transformValue(String value) {
        try {
            // Engine failures come out as an unchecked ProviderRuntimeException wrapping the
            // original AsnException.
            return this.engine.transform(value);
        } catch (AsnException ex) {
            throw new ProviderRuntimeException(ex);
        }
    }

    @Override
    public void onError(int level, String msg) {
        if (this.listener != null) {
            this.listener.onError(level, msg);
        }
    }

    @Override
    public void onStatus(int level, String msg) {
        if (this.listener != null) {
            this.listener.onStatus(level, msg);
        }
    }

    @Override
    public void onLog(int level, String msg) {
        if (this.listener != null) {
            this.listener.onLog(level, msg);
        }
    }

    /**
     * The same ok array is handed on, so a value the listener writes into it reaches the engine.
     * With no listener, the array is left as the engine passed it.
     */
    @Override
    public void onFileOverwrite(String filename, boolean[] ok) {
        if (this.listener != null) {
            this.listener.onFileOverwrite(filename, ok);
        }
    }

    @Override
    public void onElement(String prefix, String uri, String nodePath,
        String elementName, String exceptionMsg, boolean encrypted) {
        if (this.listener != null) {
            this.listener.onElement(prefix, uri, nodePath, elementName, exceptionMsg,
                encrypted);
        }
    }

    @Override
    public void onDecryptedData(byte[] decrypted, String uri, String nodePath,
        String algorithm, boolean[] ok) {
        // The decrypted bytes and the ok array are passed by reference, not copied.
        if (this.listener != null) {
            this.listener.onDecryptedData(decrypted, uri, nodePath, algorithm, ok);
        }
    }

    @Override
    public void onResolve(String uri) {
        if (this.listener != null) {
            this.listener.onResolve(uri);
        }
    }

    @Override
    public void onProgress(int level, long current, int max,
        byte[] fetchedBlock) {
        if (this.listener != null) {
            this.listener.onProgress(level, current, max, fetchedBlock);
        }
    }
}
