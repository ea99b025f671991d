package ObroVo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.List;
import java.util.Vector;

import javax.crypto.spec.PBEParameterSpec;

/**
 * Reads and writes PKCS#12 (PFX) stores through the JDK's key store of the type set (PFX, that
 * is PKCS12, by default). Entries are added one by one; finish then reads each PFX entry and
 * tells the listener of its keys (PKCS#8) and certificates, and writes the key and certificate
 * entries into a new store (each key with the certificates added after it as its chain, the
 * other certificates as trusted ones), which the listener gets whole. setData gives the data of
 * the current entry or, before the first entry, the store's password (see getEncoding); setPassword
 * gives the store's password at any time.
 */
class PfxBuilder {
  private static final String[][] KEY_ALGORITHMS = { { "1.2.840.113549.1.1.1", "RSA" }, { "1.2.840.10045.2.1", "EC" },
      { "1.2.840.10040.4.1", "DSA" }, { "1.3.101.112", "Ed25519" }, { "1.3.101.113", "Ed448" } };

  /** While set, the settings can be changed even when the builder is read-only. */
  boolean initializing;

  private final PublishCallback listener;
  private boolean readOnly;
  private boolean enabled = true;
  private byte[] storeData = ByteConstants.EMPTY;
  private String label = "";
  private String type = "PFX";
  private int iterationCount;
  private final Vector<PfxEntry> entries = new Vector<PfxEntry>();
  private String mac = "";

  /** The log context is accepted for the listener's sake; the builder itself logs nothing. */
  public PfxBuilder(PublishCallback listener, Object logContext) {
    this.listener = listener;
  }

  private void checkWritable() {
    if (readOnly && !initializing) {
      throw new AsnException(202, "The PFX store is read-only.");
    }
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  public void setData(byte[] data) {
    checkWritable();
    if (entries.isEmpty()) {
      setPassword(data);
    } else {
      getCurrentEntry().data = data;
    }
  }

  public void setPassword(byte[] password) {
    checkWritable();
    storeData = (password == null) ? ByteConstants.EMPTY : password;
  }

  public void setLabel(String label) {
    checkWritable();
    this.label = (label == null) ? "" : label;
  }

  /** The PBE iteration count of a written store; 0 keeps the key store's default. */
  public void setIterationCount(int iterationCount) {
    checkWritable();
    if (iterationCount < 0) {
      throw new AsnException(202, "Invalid iteration count: " + iterationCount);
    }
    this.iterationCount = iterationCount;
  }

  public void setType(String type) {
    checkWritable();
    this.type = type;
  }

  /** A builder that is not enabled refuses to finish. */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /** The charset of the password bytes: BMPString, as PKCS#12 has it. */
  public String getEncoding() {
    return "UTF-16BE";
  }

  public void addEntry(PfxEntry entry) {
    checkWritable();
    entries.add(entry);
  }

  public PfxEntry getCurrentEntry() {
    if (entries.isEmpty()) {
      throw new AsnException(202, "The PFX store has no entry.");
    }
    return entries.lastElement();
  }

  /** A value of the current entry by name. */
  public String getAttribute(String name) {
    PfxEntry entry = getCurrentEntry();
    String[][] values = { { "FriendlyName", entry.getFriendlyName() }, { "Issuer", entry.getIssuer() },
        { "Subject", entry.getSubject() }, { "EntryType", entry.getEntryType() }, { "KeyAlgorithm", entry.getKeyAlgorithm() },
        { "Owner", entry.getOwner() }, { "OwnerName", entry.getOwnerName() } };
    for (String[] value : values) {
      if (value[0].equalsIgnoreCase(name)) {
        return value[1];
      }
    }
    throw new AsnException(202, "Unknown PFX attribute: " + name);
  }

  /** The MAC (hexadecimal) of the store read or written last, "" when it has none. */
  public String getMac() {
    return mac;
  }

  private String storeType() {
    return (type == null || type.length() == 0 || type.equalsIgnoreCase("PFX")) ? "PKCS12" : type;
  }

  public void finish() {
    if (!enabled) {
      throw new AsnException(202, "The PFX builder is not enabled.");
    }
    char[] password = PasswordCodec.decode(storeData, getEncoding()).toCharArray();
    List<PfxEntry> written = new ArrayList<PfxEntry>();
    for (PfxEntry entry : entries) {
      if (entry.type == PfxEntry.PFX) {
        read(entry.data, password);
      } else if (entry.data != null && (entry.type == PfxEntry.PRIVATE_KEY || entry.type == PfxEntry.CERTIFICATE)) {
        written.add(entry);
      }
    }
    if (!written.isEmpty()) {
      write(written, password);
    }
  }

  private void read(byte[] data, char[] password) {
    try {
      KeyStore store = KeyStore.getInstance(storeType());
      store.load(new ByteArrayInputStream(data), password);
      List<String> aliases = Collections.list(store.aliases());
      for (int i = 0; i < aliases.size(); i++) {
        String alias = aliases.get(i);
        java.security.cert.Certificate[] chain = store.isKeyEntry(alias) ? store.getCertificateChain(alias)
            : new java.security.cert.Certificate[] { store.getCertificate(alias) };
        String subject = (chain != null && chain.length > 0 && chain[0] instanceof X509Certificate)
            ? ((X509Certificate) chain[0]).getSubjectX500Principal().getName() : "";
        String algorithm = "";
        if (store.isKeyEntry(alias)) {
          try {
            Key key = store.getKey(alias, password);
            algorithm = key.getAlgorithm();
            listener.onResponse(key.getEncoded(), alias, subject, algorithm, i, aliases.size());
          } catch (Exception ex) {
            listener.onError(280, alias, subject);
            continue;
          }
        }
        for (int j = 0; chain != null && j < chain.length; j++) {
          listener.onResponseRange(chain[j].getEncoded(), alias, subject, algorithm, j == chain.length - 1);
        }
      }
      mac = readMac(data);
    } catch (AsnException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new AsnException(ex, 280, "Failed to read the PFX store: " + AsnException.describe(ex));
    }
  }

  private void write(List<PfxEntry> written, char[] password) {
    try {
      KeyStore store = KeyStore.getInstance(storeType());
      store.load(null, null);
      CertificateFactory factory = CertificateFactory.getInstance("X.509");
      for (int i = 0; i < written.size(); i++) {
        PfxEntry entry = written.get(i);
        String alias = entry.friendlyName.length() > 0 ? entry.friendlyName : (label.length() > 0 ? label : "entry" + i);
        if (entry.type == PfxEntry.CERTIFICATE) {
          store.setCertificateEntry(alias, factory.generateCertificate(new ByteArrayInputStream(entry.data)));
          continue;
        }
        List<java.security.cert.Certificate> chain = new ArrayList<java.security.cert.Certificate>();
        while (i + 1 < written.size() && written.get(i + 1).type == PfxEntry.CERTIFICATE) {
          chain.add(factory.generateCertificate(new ByteArrayInputStream(written.get(++i).data)));
        }
        if (chain.isEmpty()) {
          listener.onError(280, alias, entry.issuer);
          continue;
        }
        store.setEntry(alias, new KeyStore.PrivateKeyEntry(toPrivateKey(entry.data), chain.toArray(new java.security.cert.Certificate[0])), protection(password));
      }
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      store.store(out, password);
      byte[] pfx = out.toByteArray();
      mac = readMac(pfx);
      listener.onResponse(pfx, label, "", "", 0, 1);
    } catch (AsnException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new AsnException(ex, 280, "Failed to write the PFX store: " + AsnException.describe(ex));
    }
  }

  private KeyStore.PasswordProtection protection(char[] password) {
    if (iterationCount == 0) {
      return new KeyStore.PasswordProtection(password);
    }
    byte[] salt = new byte[20];
    new SecureRandom().nextBytes(salt);
    return new KeyStore.PasswordProtection(password, "PBEWithHmacSHA256AndAES_256", new PBEParameterSpec(salt, iterationCount));
  }

  private static PrivateKey toPrivateKey(byte[] pkcs8) throws Exception {
    PrivateKeyInfo info = new PrivateKeyInfo();
    info.decode(pkcs8);
    for (String[] algorithm : KEY_ALGORITHMS) {
      if (algorithm[0].equals(info.keyAlgorithm.algorithm.oid)) {
        return KeyFactory.getInstance(algorithm[1]).generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
      }
    }
    throw new AsnException(280, "Unsupported key algorithm: " + info.keyAlgorithm.algorithm.oid);
  }

  /** The digest of PFX { version, authSafe, macData { mac DigestInfo, ... } } in hexadecimal. */
  private static String readMac(byte[] pfx) {
    BitWriter element = new BitWriter(pfx);
    element.parse();
    if (element.size() < 3) {
      return "";
    }
    return HexFormat.of().formatHex(element.get(2).get(0).get(1).getContent());
  }
}
