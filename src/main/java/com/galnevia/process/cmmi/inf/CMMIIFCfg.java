/*
 * Declares the operations a pluggable version data source offers. CMMIIFMain loads it by class
 * name and gives it a DBManager before each query.
 */
package com.galnevia.process.cmmi.inf;

import com.galnevia.business.utils.DBManager;

import java.util.ArrayList;
import java.util.HashMap;

public abstract interface CMMIIFCfg
{
	abstract public void setVPDBManager(DBManager dbm);
	
	public abstract int getCFGSum(HashMap maps);
	
	public abstract ArrayList getChange(HashMap maps);
	
	public abstract HashMap getConfigData(HashMap maps);
}
