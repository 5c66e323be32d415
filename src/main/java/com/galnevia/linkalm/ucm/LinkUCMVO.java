/*
 * Value object for one pending tk_ucmmsg row, with its characteristics keyed by field name in
 * charcList.
 */
package com.galnevia.linkalm.ucm;

import java.util.HashMap;

public class LinkUCMVO {
	public String id;
	public String vpid;
	public String ucmcode;
	public String ucmstat;
	public String ucmcontact;
	public String ucmactualstartdate;
	public String ucmactualenddate;
	public String ucmcp;
	public int oprtype;
	public HashMap charcList;
	
	public LinkUCMVO(){
		charcList = new HashMap();
	}
}
