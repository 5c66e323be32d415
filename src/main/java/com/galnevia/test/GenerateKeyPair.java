/*
 * Command-line tool that creates a 1024-bit DSA key pair. It writes the X.509-encoded public key
 * to PublicKey_<name> and the PKCS#8-encoded private key to privateKey_<name>, where name is the
 * single argument.
 */
package com.galnevia.test;

import java.io.FileOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;

public class GenerateKeyPair {
	public static void main(String[] args) {
		// Any other argument count exits without writing anything.
		if (args.length != 1)
			System.exit(0);
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSA");
			kpg.initialize(1024, new SecureRandom());
			KeyPair kp = kpg.generateKeyPair();
			PublicKey pub = kp.getPublic();
			PrivateKey pk = kp.getPrivate();
			byte[] serverPubKey = pub.getEncoded();
			byte[] userPrivateKey = pk.getEncoded();
			FileOutputStream out = new FileOutputStream("PublicKey_" + args[0]);
			out.write(serverPubKey);
			out.close();
			out = new FileOutputStream("privateKey_" + args[0]);
			out.write(userPrivateKey);
			out.close();
		} catch (Exception e) {
		}
	}
}
