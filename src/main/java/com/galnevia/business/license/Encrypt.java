/*
 * Verifies SHA-1 with DSA signatures. A public key is either read from a file or decoded from the
 * embedded hex constant, and verifySign then rebuilds the key from its X.509 bytes and checks the
 * signature over the given data. Every failure is caught and its stack trace printed, so callers
 * get null key bytes or false rather than an exception.
 */
package com.galnevia.business.license;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.apache.commons.codec.binary.Hex;

public class Encrypt {
	
	private ILogger log=null;
	
	/**
	 * 构造函数
	 */
	public Encrypt() {
		log=LoggerManager.getInstance().create(Encrypt.class.getName());
	}
	
	/**
	 * 取得公匙的字节流
	 * 
	 * @param _pubKeyFileName
	 * @return
	 */
	public byte[] getPublicKey(String _pubKeyFileName) {
		byte[] publickey=null;
		try {
			// Reads the file named by the argument with _PublicKey appended. The buffer is sized
			// from available(), and an IOException is printed and leaves the result null.
			FileInputStream in=new FileInputStream(_pubKeyFileName+"_PublicKey");
			publickey=new byte[in.available()];
			in.read(publickey);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return publickey;
	}
	
	
	/**
	 * Hex text of the built-in public key bytes, decoded by the no-argument getPublicKey.
	 */
	private String SERCET_KEY="308201b73082012c06072a8648ce3804013082011f02818100fd7f53811d75122952df4a9c2eece4e7f611b7523cef4400c31e3f80b6512669455d402251fb593d8d58fabfc5f5ba30f6cb9b556cd7813b801d346ff26660b76b9950a5a49f9fe8047b1022c24fbba9d7feb7c61bf83b57e7c6a8a6150f04fb83f6d3c51ec3023554135a169132f675f3ae2b61d72aeff22203199dd14801c70215009760508f15230bccb292b982a2eb840bf0581cf502818100f7e1a085d69b3ddecbbcab5c36b857b97994afbbfa3aea82f9574c0b3d0782675159578ebad4594fe67107108180b449167123e84c281613b7cf09328cc8a6e13c167a8b547c8d28e0a3ae1e2bb3a675916ea37f0bfa213562f1fb627a01243bcca4f1bea8519089a883dfe15ae59f06928b665e807b552564014c3bfecf492a038184000281801d7a7a4c5f4dc9862cab0239bb15704ff95af9c45a8961ed471fc1aafa92d356d0002d686f502ebcac935ee10e2775bd93d62cfdc6ed6a33eff75ad15478db552ff9f5a3f13105551d81abf80bde0841e3e4df1a9e04cfca67f1082db3b85d34e16b1ab5bfe240dd203f6bc53931d9daf4d9a023c6f413d87118073d6b42b9fd";
	/**
	 * 取得内置公匙的字节流
	 * 
	 * @return
	 */
	public byte[] getPublicKey() {
		byte[] publickey=null;
		try {
			// Invalid hex would be caught and printed, and null returned.
			publickey=Hex.decodeHex(SERCET_KEY.toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return publickey;
	}
	
	/**
	 * 校验签名
	 * 
	 * @param _pubKeyB  公匙的字节流
	 * @param _passwd   待验证的数据
	 * @param _caNo     签名
	 * @return
	 */
	public boolean verifySign(byte[] _pubKeyB, byte[] _passwd, byte[] _caNo) {
		boolean isValid=false;
		try {
			// The key bytes must be an X.509-encoded DSA public key; any other bytes throw here,
			// and the method returns false.
			X509EncodedKeySpec keySpec=new X509EncodedKeySpec(_pubKeyB);
			KeyFactory keyFactory=KeyFactory.getInstance("DSA");
			PublicKey pubKey=keyFactory.generatePublic(keySpec);

			byte[] signedByte=_caNo;
			Signature sigEng=Signature.getInstance("SHA1WithDSA");
			sigEng.initVerify(pubKey);

			// Feeds the data one byte at a time, which gives the same digest as a single update
			// with the whole array; a null array throws and is caught, giving false.
			for (int i=0; i<_passwd.length; i++) {
				sigEng.update(_passwd[i]);
			}
			isValid=sigEng.verify(signedByte);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isValid;
	}
}
