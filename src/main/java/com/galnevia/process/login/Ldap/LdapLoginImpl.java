/*
 * Checks a username and password by attempting an LDAP bind through JNDI: if an InitialDirContext
 * can be constructed the login counts as valid, and any exception counts as a failure.
 * login(String,String) takes its settings from LoginDAO.load and binds as
 * uid=<username>,<ldap.dn>. userLogin instead reads ldap.url from the ldap resource bundle and
 * binds with simple authentication as the username behind a fixed prefix. Both refuse a blank
 * password first and close the context at once, so no directory session outlives the call. The
 * Properties overload always returns false.
 */
package com.galnevia.process.login.Ldap;

import com.galnevia.process.login.dao.LoginDAO;

import java.util.Hashtable;
import java.util.Properties;

import javax.naming.AuthenticationException;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class LdapLoginImpl implements ILogin {

	public boolean login(String username, String password) throws Exception {
		return this.loginToLdap(username, password);
	}

	public boolean login(Properties autoProperties) {
		return this.loginToLdap(autoProperties);
	}

	private boolean loginToLdap(Properties autoProperties) {
		return false;
	}

	private boolean loginToLdap(String username, String password)
			throws Exception {
		// Settings are reloaded on every call; if a key is missing, get returns null, and the
		// resulting toString failure inside the try below yields false.
		Properties ldapconf = new LoginDAO().load();

		// 空密码会被LDAP当作匿名绑定而通过
		if (password == null || password.trim().equals("")) {
			return false;
		}

		DirContext dc = null;
		boolean dn = false;
		Hashtable h;
		try {
			h = new Hashtable();
			h.put("java.naming.factory.initial", ldapconf.get("ldap.initctx")
					.toString());
			h.put("java.naming.provider.url", ldapconf.get("ldap.url")
					.toString());

			StringBuffer buf = new StringBuffer();
			// For username ' jdoe ' and ldap.dn 'ou=people,dc=x' the principal becomes
			// uid=jdoe,ou=people,dc=x.
			buf.append("uid=").append(username.trim()).append(",").append(
					ldapconf.get("ldap.dn").toString());
			h.put("java.naming.security.principal", buf.toString());
			h.put("java.naming.security.authentication", ldapconf.get(
					"ldap.authentication").toString());
			h.put("java.naming.security.credentials", password.trim());
			dc = new InitialDirContext(h);
			dn = true;
		} catch (Exception e1) {
			e1.printStackTrace();
			dn = false;
		} finally {
			// The context is needed only to prove the bind; close errors are printed and never
			// change the result.
			if (dc != null) {
				try {
					dc.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				dc = null;
			}
		}
		return dn;
	}

    public boolean userLogin(String username, String password) {
    	// 空密码会被LDAP当作匿名绑定而通过
    	if( password==null || password.trim().equals("") ){
			return false;
		}
    	String base = "dc=corp,dc=example";
        Hashtable env = new Hashtable();
        
        env.put("java.naming.factory.initial","com.sun.jndi.ldap.LdapCtxFactory");
        env.put("java.naming.provider.url",java.util.ResourceBundle.getBundle("ldap").getString("ldap.url"));
        env.put("java.naming.security.authentication","simple");
        env.put("java.naming.security.principal","home\\"+username);
        env.put("java.naming.security.credentials",password.trim());
        boolean bResult = false;
        DirContext dc = null;
        
        try
        {
            // Unlike the other path, the username is not trimmed here, and every exception is
            // discarded so the result is simply false.
            dc=new InitialDirContext(env);
            bResult = true;
        }catch(AuthenticationException authEx){
        	
        	bResult = false;
        }catch(Exception e) {
        	
        	bResult = false;
        }
        if (dc != null)
        {

          try{
            dc.close();
           }catch(NamingException e) {
           }
        }
        return bResult;
    
   }
}
