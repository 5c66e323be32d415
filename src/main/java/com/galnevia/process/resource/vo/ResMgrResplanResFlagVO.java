/*
 * Keeps a set of user ids, boxed as Integer, so subjectTo reports whether add was called for an
 * id; adding an id again has no effect.
 */
package com.galnevia.process.resource.vo;

import java.util.HashSet;

public class ResMgrResplanResFlagVO {

	private HashSet userlist = new HashSet();

	public ResMgrResplanResFlagVO() {

	}

	public boolean subjectTo(int userid) {
		return userlist.contains(new Integer(userid));
	}

	public void add(int userid) {
		userlist.add(new Integer(userid));
	}

}
