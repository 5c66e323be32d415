/*
 * True only for ids 31 through 39; 30 and 40 give false.
 */
package com.galnevia.test;

public class WBSIdentifier {
	public static boolean isWBS(int userId) {
		if(userId >= 31 && userId <= 39)
			return true;
		else
			return false;
	}
}
