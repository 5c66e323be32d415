/*
 * Signs a file with a DSA private key. args[0] is a PKCS#8-encoded key file such as the
 * privateKey_ file from GenerateKeyPair, args[1] is the data and args[2] receives the raw
 * signature bytes for VerifySign to check.
 */
package com.galnevia.test;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class SignData {
	public static void main(String[] args) {
		if (args.length != 3) {
		}
		try {
			FileInputStream in = new FileInputStream(args[0]);
			final byte[] encodedKey = new byte[in.available()];
			in.read(encodedKey);
			in.close();
			final PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(
					encodedKey);
			final KeyFactory factory = KeyFactory.getInstance("DSA");
			final PrivateKey privateKey = factory.generatePrivate(pkcs8KeySpec);
			Signature sig = Signature.getInstance("SHA/DSA");
			sig.initSign(privateKey);
			in = new FileInputStream(args[1]);
			// The data is fed to the signer one byte at a time until the stream reports nothing
			// left.
			while (in.available() != 0)
				sig.update((byte) in.read());
			in.close();
			byte[] realSig = sig.sign();
			FileOutputStream out = new FileOutputStream(args[2]);
			out.write(realSig);
			out.close();
		} catch (Exception e) {
		}
	}
}
