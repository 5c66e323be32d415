/*
 * Checks a detached DSA signature over a file. A public key is built from X.509-encoded bytes, the
 * whole signature file is read, and the data file is fed byte by byte into SHA1withDSA for
 * verification. Any exception, such as a bad key, a missing file or a malformed signature, yields
 * false instead of propagating.
 */
package com.galnevia.business.utils;

import java.io.FileInputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class MD5Ver
{

	public boolean verifyFile(byte[] keys, String dataName, String sigName)
    {
        try
        {
            X509EncodedKeySpec x509ks = new X509EncodedKeySpec(keys);
            KeyFactory kf = KeyFactory.getInstance("DSA");
            PublicKey pkey = kf.generatePublic(x509ks);

            FileInputStream fis = new FileInputStream(sigName);
            // The signature buffer is sized from available() and filled with one read.
            int len = fis.available();
            byte[] sigbuf = new byte[len];
            fis.read(sigbuf);
            fis.close();

            Signature dsa = Signature.getInstance("SHA1WithDSA");
            dsa.initVerify(pkey);
            FileInputStream fis2 = new FileInputStream(dataName);
            // Reading stops when available() reports 0.
            while(fis2.available() != 0)
            {
                int val = fis2.read();
                dsa.update((byte)val);
            }

            boolean result = dsa.verify(sigbuf);
            fis2.close();
            return result;
        } catch(Exception e)
        {
            return false;
        }
    }
}
