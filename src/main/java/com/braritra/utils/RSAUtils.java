package com.braritra.utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA keys read from PEM files in the assets (rsa_public_key.pem: X.509 public key,
 * pkcs8_rsa_private_key.pem: PKCS#8 private key), and RSA/PKCS#1 encryption of the remembered
 * password with them.
 */
public class RSAUtils {

	private static final String RSA = "RSA";
	private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

	public static PublicKey loadPublicKey(InputStream in) throws Exception {
		byte[] der = Base64Utils.decode(readPem(in));
		return KeyFactory.getInstance(RSA).generatePublic(new X509EncodedKeySpec(der));
	}

	public static PrivateKey loadPrivateKey(InputStream in) throws Exception {
		byte[] der = Base64Utils.decode(readPem(in));
		return KeyFactory.getInstance(RSA).generatePrivate(new PKCS8EncodedKeySpec(der));
	}

	/** Encrypts data with the public key; null if it fails. */
	public static byte[] encryptData(byte[] data, PublicKey publicKey) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Decrypts data with the private key; null if it fails. */
	public static byte[] decryptData(byte[] data, PrivateKey privateKey) {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, privateKey);
			return cipher.doFinal(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The base64 body of a PEM file: every line but the "-----" ones. */
	private static String readPem(InputStream in) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				if (!line.startsWith("-")) {
					sb.append(line.trim());
				}
			}
		} finally {
			reader.close();
		}
		return sb.toString();
	}
}
