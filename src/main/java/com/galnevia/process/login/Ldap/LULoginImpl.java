/*
 * Implements IULogin so that both login overloads hand off to private loginToLdap helpers, each of
 * which returns false without contacting anything, and init does nothing.
 */
package com.galnevia.process.login.Ldap;

public class LULoginImpl implements IULogin {

	public boolean login(String username, String password) throws Exception {
		return this.loginToLdap(username, password);
	}

	public boolean login(String username) {
		return this.loginToLdap(username);
	}

	private boolean loginToLdap(String username) {
		return false;
	}

	private boolean loginToLdap(String username, String password)
			throws Exception {
		return false;
	}

	public void init() {
	}

}
