package com.galnevia.process.login.Ldap;

public abstract interface IULogin {
    /**
     * 准备配置文件信息
     */
    public abstract void init();

    /**
     * 用户登陆验证接口
     * 
     * @param username
     * @param password
     * @return
     * @throws Exception
     */
    public abstract boolean login(String username, String password)
            throws Exception;

    /**
     * 用户登陆验证接口
     * 
     * @param username
     * @return
     */
    public abstract boolean login(String username);
}
