/*
 * Contract for a pluggable login check: given a DBManager, user id, password and IP, it reports
 * whether the login passes.
 */
package com.galnevia.process.login.function;

import com.galnevia.business.utils.DBManager;

/**
 * 登陆验证接口
 *
 */
public interface LoginFunction {
    
	public boolean login(DBManager pm,String userId,String passwd,String IP) throws Exception;
    
}
