package com.galnevia.process.login.Ldap;

import java.util.Properties;

public abstract interface ILogin {
    /**
     * 用户登陆验证接口
     * 
     * @param username
     * @param password
     *            登陆密码
     * @return
     * @throws Exception
     */
    boolean login(String username, String password) throws Exception;
    /**
    * 用户登陆验证接口
    * 
    * @param autoProperties
    * @return
    */
    boolean login(Properties autoProperties);
}
