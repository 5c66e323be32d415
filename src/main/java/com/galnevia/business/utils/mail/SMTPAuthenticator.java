/*
 * Supplies SMTP login credentials to a JavaMail session when it asks for them.
 */
package com.galnevia.business.utils.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

class SMTPAuthenticator extends Authenticator {
	String pass = "";
	String user = "";
	
	public SMTPAuthenticator(){

	}


	public SMTPAuthenticator(String user, String pass){
		this.user = user;
		this.pass = pass;
	}
	
    public PasswordAuthentication getPasswordAuthentication() {
    	// An empty password means no credentials are offered, so the session connects
    	// unauthenticated.
    	if(pass.equals(""))
    		return null;
        String username = user;
        String password = pass;
        return new PasswordAuthentication(username, password);
    }
}
