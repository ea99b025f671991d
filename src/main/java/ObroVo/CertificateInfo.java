package ObroVo;

/*
 * The certificate of the OAuth callback server's TLS, loaded from the store that the settings name
 * (store type, store content, password and subject).
 */
public class CertificateInfo extends Certificate {
  public CertificateInfo(int storeType, byte[] store, String password, String subject) {
    super(storeType, store, password, subject);
  }
}
