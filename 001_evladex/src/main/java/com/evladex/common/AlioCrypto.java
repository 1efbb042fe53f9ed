package com.evladex.common;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) for the passwords and keys of the .confx file and the encrypted
 * database fields, and the digests used for the password sent in AU and the URL file names.
 * An encrypted value is the Base64 IV (24 characters) followed by the Base64 cipher text.
 */
public class AlioCrypto {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	/**
	 * The 16-character AES key of the config values, derived from UDS_ID.
	 */
	public static String makeInKey(String udsId) throws NoSuchAlgorithmException {
		return toSHA256String(udsId).substring(0, 16);
	}

	public static String Encrypt(String key, String value) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
		return Base64.getEncoder().encodeToString(iv)
				+ Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
	}

	public static String Decrypt(String key, String value) throws Exception {
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		byte[] prefix = new byte[24];
		System.arraycopy(bytes, 0, prefix, 0, 24);
		return AES_Decode(key, value.substring(24), getIv(prefix), StandardCharsets.UTF_8.name());
	}

	/**
	 * Decrypts a Base64 cipher text with the key (16, 24 or 32 characters) and IV, and decodes the
	 * plain bytes in the given charset.
	 */
	public static String AES_Decode(String key, String value, byte[] iv, String charset)
			throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
			InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException, UnsupportedEncodingException {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(charset), "AES"), new IvParameterSpec(iv));
		return new String(cipher.doFinal(Base64.getDecoder().decode(value.trim())), charset);
	}

	/**
	 * The IV from the 24-character Base64 prefix of an encrypted value.
	 */
	public static byte[] getIv(byte[] prefix) {
		return Base64.getDecoder().decode(prefix);
	}

	/**
	 * The IV of a value stored without an IV prefix.
	 */
	public static byte[] getIvBytes() {
		return new byte[16];
	}

	public static String toSHA256String(String value) throws NoSuchAlgorithmException {
		return digest("SHA-256", value);
	}

	public static String toMD5String(String value) throws NoSuchAlgorithmException {
		return digest("MD5", value);
	}

	private static String digest(String algorithm, String value) throws NoSuchAlgorithmException {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
