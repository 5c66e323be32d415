/*
 * Converts between byte arrays and lowercase hex text, and wraps a pair of DES ciphers built from
 * a string key. Strings are encrypted into hex, and hex is decrypted back into strings. The key is
 * the first eight bytes of the key string, zero-padded when shorter. Both ciphers are initialised
 * once in the constructor and reused by every call on the instance.
 */
package com.galnevia.process.system.tools.dao;

import java.security.Key;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesUtils {

    /**
     * 将字节数组转换为十六进制字符串
     * @param arrB
     *            要转换的字节数组
     * @return 十六进制字符串
     */
    public static String byteArr2HexStr(byte[] arrB) throws Exception {
        int iLen = arrB.length;
        // 每个字节用两个字符才能表示，所以字符串的长度是数组长度的两倍
        StringBuffer sb = new StringBuffer(iLen * 2);
        for (int i = 0; i < iLen; i++) {
            // A byte of -1 becomes 255 and is written as "ff", and 10 is padded to "0a", so every
            // byte yields exactly two characters.
            int intTmp = arrB[i];
            // 把负数转换为正数
            while (intTmp < 0) {
                intTmp = intTmp + 256;
            }
            // 小于0F的数需要在前面补0
            if (intTmp < 16) {
                sb.append("0");
            }
            sb.append(Integer.toString(intTmp, 16));
        }
        return sb.toString();
    }

    /**
     * 将十六进制字符串转换为字节数组
     * @param hexStrSrc
     *            要转换的十六进制字符串
     * @return 字节数组
     */
    public static byte[] hexStr2ByteArr(String hexStrSrc) throws Exception {
        byte[] byteArray = hexStrSrc.getBytes();
        int iLen = byteArray.length;
        // 两个字符表示一个字节，所以字节数组长度是字符串长度除以2
        byte[] retArr = new byte[iLen / 2];
        for (int i = 0; i < iLen; i = i + 2) {
            String strTmp = new String(byteArray, i, 2);
            retArr[i / 2] = (byte) Integer.parseInt(strTmp, 16);
        }
        return retArr;
    }

    private static String strDefaultKey = "<des-default-key>";

    private Cipher encryptCipher = null;

    private Cipher decryptCipher = null;

    public DesUtils() throws Exception {
        this(strDefaultKey);
    }

    public DesUtils(String strKey) throws Exception {
        // addProvider returns -1 and changes nothing when SunJCE is already installed, so building
        // many instances does not register it twice.
        Security.addProvider(Security.getProvider("SunJCE"));
        Key key = null;
        key = getKey(strKey.getBytes());
        // Both ciphers share one key, so hex text decrypts correctly only when it was produced
        // with the same key.
        encryptCipher = Cipher.getInstance("DES");
        encryptCipher.init(Cipher.ENCRYPT_MODE, key);
        decryptCipher = Cipher.getInstance("DES");
        decryptCipher.init(Cipher.DECRYPT_MODE, key);
    }

    public byte[] encrypt(byte[] arrB) throws Exception {
        return encryptCipher.doFinal(arrB);
    }

    public String encrypt(String strIn) throws Exception {
        // getBytes here and new String in decrypt both use the platform default charset, so a
        // round trip matches only when both sides share that charset.
        return byteArr2HexStr(encrypt(strIn.getBytes()));
    }

    public byte[] decrypt(byte[] arrB) throws Exception {
        return decryptCipher.doFinal(arrB);
    }

    public String decrypt(String strIn) throws Exception {
        return new String(decrypt(hexStr2ByteArr(strIn)));
    }

    private Key getKey(byte[] arrBTmp) throws Exception {
        // 创建一个空的8字节数组（默认值为0）
        byte[] arrB = new byte[8];
        // 将原始字节数组转换为8字节
        for (int i = 0; i < arrBTmp.length && i < arrB.length; i++) {
            arrB[i] = arrBTmp[i];
        }
        // 生成密钥
        Key key = new SecretKeySpec(arrB, "DES");
        return key;
    }

    /**
     * Demonstrates an encrypt/decrypt round trip with a custom key, then decrypts a fixed hex
     * literal with that key; any failure is only printed.
     */
    public static void main(String[] args) {
        try {
        	String str="123456789";
        	DesUtils des = new DesUtils("<des-demo-key>");//自定义密钥
            System.out.println("加密前的字符："+str);
            System.out.println("加密后的字符："+des.encrypt(str));
            System.out.println("解密后的字符："+des.decrypt(des.encrypt(str)));
            System.out.println("解密后的字符："+des.decrypt("fe9d556fda0ae0c48bf4f897cd308dca"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
