/*
 * addUser accepts any input and returns true; getUser always returns null.
 */
package com.galnevia.eis;

public class UserService {
	
	public boolean addUser(String userid,String username){
		return true;
	}
	public String getUser(String userid){
		return null;
	}
}
