/*
 * Contract for license checks: validate returns true only when the given license passes.
 */
package com.galnevia.business.license.validator;

import com.galnevia.business.license.License;
import com.galnevia.business.license.LicenseException;

/**
 * 
 * 类Validator.java的实现描述：LICENSE文件合法性验证功能接口
 */
public interface Validator{
    boolean validate(License license) throws LicenseException;
}
