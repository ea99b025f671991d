package ObroVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Generates a device name and password for the device sign-in of CRM Online and saves them in a
 * new file at DeviceCredentialLocation; with a DeviceCredentialPassword the device password is
 * saved encrypted with a key derived from it (PBKDF2, AES-GCM). Gives DeviceName,
 * DevicePassword and Success.
 */
class DeviceCredentialRegistrar implements Executable {
	private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz0123456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	@Override
	public String getText() {
		return "";
	}

	@Override
	public void execute(OperationContext context) throws ConnectorException2 {
		String location = context.getStringParam("DeviceCredentialLocation");
		String filePassword = context.getStringParam("DeviceCredentialPassword");
		if (StringUtils.isNullOrEmpty(location)) {
			throw CoreExceptions.newError("CoreException", "Input the DeviceName and DevicePassword or specify a DeviceLocation.");
		}
		File file = new File(location);
		if (file.exists()) {
			throw CoreExceptions.newError("CoreException", "The device credentials could not be saved. The file already exists.");
		}
		String deviceName = "11" + randomText(22);
		String devicePassword = randomText(24);
		Properties saved = new Properties();
		saved.setProperty("DeviceName", deviceName);
		try {
			saved.setProperty("DevicePassword", StringUtils.isNullOrEmpty(filePassword) ? devicePassword
					: "enc:" + encrypt(devicePassword, filePassword));
			try (OutputStream out = new FileOutputStream(file)) {
				saved.store(out, null);
			}
		} catch (IOException | GeneralSecurityException e) {
			throw CoreExceptions.newError("CoreException", "The device name and password could not be saved: {0}", e.getMessage());
		}
		context.setStringParam("DeviceName", deviceName);
		context.setStringParam("DevicePassword", devicePassword);
		context.setStringParam("Success", "true");
		context.completeRequest();
	}

	private static String randomText(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
		}
		return sb.toString();
	}

	// salt (16 bytes), nonce (12 bytes) and the AES-GCM cipher text, in Base64
	private static String encrypt(String text, String password) throws GeneralSecurityException {
		byte[] salt = new byte[16];
		byte[] nonce = new byte[12];
		RANDOM.nextBytes(salt);
		RANDOM.nextBytes(nonce);
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 65536, 256);
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
		byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		byte[] all = new byte[salt.length + nonce.length + encrypted.length];
		System.arraycopy(salt, 0, all, 0, salt.length);
		System.arraycopy(nonce, 0, all, salt.length, nonce.length);
		System.arraycopy(encrypted, 0, all, salt.length + nonce.length, encrypted.length);
		return Base64.getEncoder().encodeToString(all);
	}
}
