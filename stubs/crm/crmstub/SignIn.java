/*
 * Stand-in for the CRM service's sign-in, used to run the driver here; it is no product of its own.
 * The pieces that CrmStub answers with: the server side of NTLM over HTTP (the challenge, and the check of the
 * NTLMv2 response against the user's password, with MD4 written here as the JDK names none), the documents that
 * lead a client from Organization.svc?wsdl to the security token service (WSDL import, policy, metadata exchange),
 * the WS-Trust token answers, the online user realm, and the TLS identity of the HTTPS listener (a certificate made
 * once with the JDK's keytool).
 */
package crmstub;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class SignIn {
  static final String TRUST13 = "http://docs.oasis-open.org/ws-sx/ws-trust/200512", TRUST2005 = "http://schemas.xmlsoap.org/ws/2005/02/trust";
  private static final byte[] SIGNATURE = "NTLMSSP\0".getBytes(StandardCharsets.ISO_8859_1);
  private static final int[][] SHIFT = {{3, 7, 11, 19}, {3, 5, 9, 13}, {3, 9, 11, 15}};
  private static final int[] ORDER3 = {0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15};

  private SignIn() {}

  // NTLM over HTTP.

  /** The message type of an NTLM message (1 negotiate, 3 authenticate); 0 for a token of another mechanism. */
  static int ntlmType(byte[] m) { return m.length >= 12 && Arrays.equals(Arrays.copyOf(m, 8), SIGNATURE) ? m[8] : 0; }

  /** The challenge message: Unicode, NTLM and target info flags, the server challenge and an empty target info list. */
  static byte[] challenge(byte[] nonce) {
    return ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN).put(SIGNATURE).putInt(2).putShort((short) 0).putShort((short) 0).putInt(48)
        .putInt(0x00808201).put(nonce).putLong(0).putShort((short) 0).putShort((short) 0).putInt(48).array();
  }

  /** The user of an authenticate message, as a domain name: user@domain, or the user where no domain is sent. */
  static String user(byte[] m) {
    String d = field(m, 28), u = field(m, 36);
    return d.isEmpty() ? u : u + "@" + d;
  }

  /** Whether the NTLMv2 response of an authenticate message answers the challenge with the password. */
  static boolean proves(byte[] m, byte[] nonce, String password) {
    byte[] nt = buffer(m, 20);
    if (nt.length <= 16) return false;
    byte[] key = hmacMd5(md4(password.getBytes(StandardCharsets.UTF_16LE)),
        (field(m, 36).toUpperCase() + field(m, 28)).getBytes(StandardCharsets.UTF_16LE));
    byte[] blob = Arrays.copyOfRange(nt, 16, nt.length), data = Arrays.copyOf(nonce, 8 + blob.length);
    System.arraycopy(blob, 0, data, 8, blob.length);
    return Arrays.equals(Arrays.copyOf(nt, 16), hmacMd5(key, data));
  }

  private static byte[] buffer(byte[] m, int at) {
    ByteBuffer b = ByteBuffer.wrap(m).order(ByteOrder.LITTLE_ENDIAN);
    int len = b.getShort(at) & 0xffff, off = b.getInt(at + 4);
    return off < 0 || off + len > m.length ? new byte[0] : Arrays.copyOfRange(m, off, off + len);
  }

  private static String field(byte[] m, int at) {
    boolean unicode = (ByteBuffer.wrap(m).order(ByteOrder.LITTLE_ENDIAN).getInt(60) & 1) != 0;
    return new String(buffer(m, at), unicode ? StandardCharsets.UTF_16LE : StandardCharsets.ISO_8859_1);
  }

  static byte[] hmac(String alg, byte[] key, byte[] data) {
    try {
      Mac mac = Mac.getInstance(alg);
      mac.init(new SecretKeySpec(key, alg));
      return mac.doFinal(data);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  private static byte[] hmacMd5(byte[] key, byte[] data) { return hmac("HmacMD5", key, data); }

  /** MD4 (RFC 1320), the digest of the NT password hash. */
  static byte[] md4(byte[] msg) {
    int n = (msg.length + 8) / 64 * 64 + 64;
    byte[] b = Arrays.copyOf(msg, n);
    b[msg.length] = (byte) 0x80;
    ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).putLong(n - 8, (long) msg.length * 8);
    int[] h = {0x67452301, 0xefcdab89, 0x98badcfe, 0x10325476};
    for (int o = 0; o < n; o += 64) {
      int[] x = new int[16];
      ByteBuffer.wrap(b, o, 64).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(x);
      int a = h[0], p = h[1], c = h[2], d = h[3];
      for (int r = 0; r < 3; r++)
        for (int i = 0; i < 16; i++) {
          int f = r == 0 ? (p & c) | (~p & d) : r == 1 ? (p & c) | (p & d) | (c & d) : p ^ c ^ d;
          int k = r == 0 ? i : r == 1 ? i % 4 * 4 + i / 4 : ORDER3[i];
          int t = Integer.rotateLeft(a + f + x[k] + (r == 0 ? 0 : r == 1 ? 0x5a827999 : 0x6ed9eba1), SHIFT[r][i % 4]);
          a = d;
          d = c;
          c = p;
          p = t;
        }
      h[0] += a;
      h[1] += p;
      h[2] += c;
      h[3] += d;
    }
    ByteBuffer out = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
    for (int v : h) out.putInt(v);
    return out.array();
  }

  // The way to the security token service, and its answers.

  /** Organization.svc?wsdl: the import of the service's policy document. */
  static String wsdl(String base) {
    return "<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\"><wsdl:import namespace=\"" + CrmStub.SERVICES
        + "\" location=\"" + base + "/XRMServices/2011/Organization.svc?wsdl=wsdl0\"/></wsdl:definitions>";
  }

  /** The policy document: an issued token whose issuer's metadata is the STS's metadata exchange. */
  static String policy(String base) {
    return "<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:wsp=\"http://schemas.xmlsoap.org/ws/2004/09/policy\""
        + " xmlns:sp=\"http://docs.oasis-open.org/ws-sx/ws-securitypolicy/200702\" xmlns:a=\"http://www.w3.org/2005/08/addressing\""
        + " xmlns:mex=\"http://schemas.xmlsoap.org/ws/2004/09/mex\"><wsp:Policy><wsp:ExactlyOne><wsp:All><sp:EndorsingSupportingTokens><wsp:Policy>"
        + "<sp:IssuedToken><sp:Issuer><a:Address>" + base + "/adfs/services/trust/13/usernamemixed</a:Address><a:Metadata><mex:Metadata>"
        + "<mex:MetadataSection><mex:MetadataReference><a:Address>" + base + "/adfs/services/trust/mex</a:Address></mex:MetadataReference>"
        + "</mex:MetadataSection></mex:Metadata></a:Metadata></sp:Issuer></sp:IssuedToken></wsp:Policy></sp:EndorsingSupportingTokens>"
        + "</wsp:All></wsp:ExactlyOne></wsp:Policy></wsdl:definitions>";
  }

  /** The STS's metadata exchange: its WS-Trust 1.3 username endpoint. */
  static String mex(String base) {
    return "<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:a=\"http://www.w3.org/2005/08/addressing\"><wsdl:service name=\"SecurityTokenService\">"
        + "<wsdl:port name=\"UserNameWSTrustBinding_IWSTrust13Async\"><a:EndpointReference><a:Address>" + base
        + "/adfs/services/trust/13/usernamemixed</a:Address></a:EndpointReference></wsdl:port></wsdl:service></wsdl:definitions>";
  }

  /** GetUserRealm.srf: a known user's account is managed by the online sign-in itself. */
  static String realm(String login, boolean known) {
    return "<RealmInfo Success=\"true\">" + Store.el("Login", login) + "<NameSpaceType>" + (known ? "Managed" : "Unknown")
        + "</NameSpaceType><IsFederatedNS>false</IsFederatedNS></RealmInfo>";
  }

  /** The token answer: the issued token (an EncryptedData whose cipher value the stand-in knows), its id and its proof key. */
  static String answer(boolean v13, String token, String id, String key) {
    String t = v13 ? "trust:" : "t:", rstr = "<" + t + "RequestSecurityTokenResponse xmlns:" + t.substring(0, t.length() - 1) + "=\"" + (v13 ? TRUST13 : TRUST2005) + "\">"
        + "<" + t + "RequestedSecurityToken><EncryptedData xmlns=\"http://www.w3.org/2001/04/xmlenc#\" Id=\"" + id + "\"><CipherData>"
        + Store.el("CipherValue", token) + "</CipherData></EncryptedData></" + t + "RequestedSecurityToken>"
        + "<" + t + "RequestedAttachedReference><o:SecurityTokenReference xmlns:o=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
        + Store.el("o:KeyIdentifier", id) + "</o:SecurityTokenReference></" + t + "RequestedAttachedReference>"
        + (key == null ? "" : "<" + t + "RequestedProofToken>" + Store.el(t + "BinarySecret", key) + "</" + t + "RequestedProofToken>")
        + "</" + t + "RequestSecurityTokenResponse>";
    return v13 ? "<trust:RequestSecurityTokenResponseCollection xmlns:trust=\"" + TRUST13 + "\">" + rstr + "</trust:RequestSecurityTokenResponseCollection>" : rstr;
  }

  // TLS.

  /** The TLS context of the HTTPS listener; its certificate (for login.microsoftonline.com, *.crm.dynamics.com and 127.0.0.1) is made once into DIR/stub.p12 and DIR/stub.pem. */
  static SSLContext tls(Path dir) throws Exception {
    Path ks = dir.resolve("stub.p12"), pem = dir.resolve("stub.pem");
    char[] pw = "crm-stub".toCharArray();
    if (!Files.exists(pem)) {
      Files.createDirectories(dir);
      String kt = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
      keytool(kt, "-genkeypair", "-keystore", ks.toString(), "-storepass", "crm-stub", "-alias", "stub", "-keyalg", "RSA", "-validity", "3650",
          "-dname", "CN=crm-stub", "-ext", "SAN=dns:login.microsoftonline.com,dns:*.crm.dynamics.com,ip:127.0.0.1");
      keytool(kt, "-exportcert", "-rfc", "-keystore", ks.toString(), "-storepass", "crm-stub", "-alias", "stub", "-file", pem.toString());
    }
    KeyStore k = KeyStore.getInstance("PKCS12");
    try (var in = Files.newInputStream(ks)) { k.load(in, pw); }
    KeyManagerFactory f = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    f.init(k, pw);
    SSLContext c = SSLContext.getInstance("TLS");
    c.init(f.getKeyManagers(), null, null);
    return c;
  }

  private static void keytool(String... cmd) throws Exception {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    if (p.waitFor() != 0) throw new IllegalStateException("keytool failed: " + out);
  }
}
