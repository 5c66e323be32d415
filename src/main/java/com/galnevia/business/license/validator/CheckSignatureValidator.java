/*
 * Checks a license's hex-encoded signature against its fingerprint using the public key from
 * Encrypt, and returns false with an error log when they don't match or when any exception occurs.
 */
package com.galnevia.business.license.validator;

import com.galnevia.business.license.Encrypt;
import com.galnevia.business.license.License;
import com.galnevia.business.license.LicenseException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

import org.apache.commons.codec.binary.Hex;

/**
 * 
 * 类CheckSignatureValidator.java的实现描述：校验license签名
 */
public class CheckSignatureValidator implements Validator {
	
	private ILogger log = null;
	
	public CheckSignatureValidator(){
		log = LoggerManager.getInstance().create(CheckSignatureValidator.class.getName());
	}

    public boolean validate(License license) throws LicenseException {
        boolean flag = false;

        int  s = 0;
        // Any failure in this block, such as a null signature or invalid hex, is caught below and
        // becomes false, so this method does not throw LicenseException.
        try {
            Encrypt encrypt = new Encrypt();
            //签名用公钥进行验证
            byte[] key = encrypt.getPublicKey();
            //对hex方式编码的签名进行解码
            byte[] signature =  Hex.decodeHex(license.getSignature().toCharArray());
            //校验license签名
            flag = encrypt.verifySign(key, license.getFingerprint(), signature);
        } catch (Exception e) {
        	log.error("license签名发生了改变");
            return false;
        }

        if (!flag){
        	log.error("license签名发生了改变");
        }

        return flag;
    }

   

}
