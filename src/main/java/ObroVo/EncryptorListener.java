package ObroVo;

/**
 * The listener a user gives to XmlEncryptionWrapper: it receives the encryption engine's events.
 */
public interface EncryptorListener extends EncryptorEvents {
}
