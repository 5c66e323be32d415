/*
 * Builds the configured LoginFunction by reflection: it reads the class name through
 * LoginFunctionCfg and creates an instance with its no-argument constructor.
 */
package com.galnevia.process.login.function;

/**
 *LoginFunction 的工厂类，返回LoginFunction的实现类
 *
 */
public class LoginFunctionFactory {
    
	//返回为LoginFunction后面可以是它的任意实现类
	public LoginFunction getFunction() throws Exception {
        
		LoginFunction tmpfunction = null;
        
		try {
            
			LoginFunctionCfg cfg = new LoginFunctionCfg(); 
			// A null class name, a missing class, no usable no-argument constructor, or a class
			// that is not a LoginFunction each throw here and end in the wrapped exception below.
			tmpfunction = (LoginFunction)Class.forName(cfg.getFunctionClassName()).newInstance();
            
		} catch (Exception e) {
            
			e.printStackTrace();
			throw new Exception("LoginFunction is not found! "+e.getMessage());
            
		}
		return tmpfunction;
	}    
    
}
