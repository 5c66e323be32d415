/*
 * Holds shared constants for document management: object-type and filter ids, a component id, and
 * the names of the grid and tree view types.
 */
package com.galnevia.process.system.fileManage.bean;

public class DocMgrConstants
{
	public static final int FILTER_DOCTREEVIEW_OBJECTTYPE = 190;
	public static final int FILTER_DOCTREEVIEW_DEFFILTERID = 190;
	public static final int COMPONENT_PUBLICDOCMGR = 20811;
	
	public static final String VIEWTYPE_OBJDOC_GRID = "grid";
	public static final String VIEWTYPE_OBJDOC_TREE = "tree";
}
