/*
 * Declares the operations a pluggable bug data source offers. CMMIIFMain loads an implementation
 * by class name, hands it a DBManager, then calls one query.
 */
package com.galnevia.process.cmmi.inf;

import com.galnevia.business.utils.DBManager;

import java.util.ArrayList;
import java.util.HashMap;

public abstract interface CMMIIFBug
{
	abstract public void setVPDBManager(DBManager dbm);
	
	@SuppressWarnings("unchecked")
	public abstract ArrayList getStayTestData(HashMap maps);
	
	public abstract ArrayList getTestData(HashMap maps);
	
	public abstract ArrayList getOpenClose(HashMap maps);
	
	public abstract String getParam(String name);
}
