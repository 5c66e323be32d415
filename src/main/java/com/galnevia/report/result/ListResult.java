/*
 * Collects Hashtable records and renders them as comma-separated object literals with bare keys
 * and single-quoted values, not wrapped in brackets. Column names come from setColNameList,
 * upper-cased, and an optional alias list renames them by position.
 */
package com.galnevia.report.result;

import com.galnevia.report.result.inf.IResult;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ListResult implements IResult {
	protected List reclist = new ArrayList();
	protected List colnamelist = new ArrayList();

	public void addResult(Object obj) {
		reclist.add(obj);
	}

	public String getJSonResult(){
		// Passing the column list as its own alias list keeps the upper-cased column names as
		// keys.
		return getJSonResult(colnamelist);
	}
	
	public String getJSonResult(List colnamealiaslist){
		getResult();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < reclist.size(); i++) {
			if (i == 0) {
				buffer.append("{");
			} else {
				buffer.append(",{");
			}
			Hashtable rec = (Hashtable) reclist.get(i);
			for (int colidx = 0; colidx < colnamelist.size(); colidx++) {
				String colname = (String) colnamelist.get(colidx);
				String colnamealias = null;
				if(colidx<colnamealiaslist.size()) {
					colnamealias = (String) colnamealiaslist.get(colidx);
				} else colnamealias=colname;
				Object colvalue = null;
				if (rec.get(colname) != null) {
					// Both the opening "{" and ",{" end in '{', so a comma is added only after a
					// field already written in this record.
					if (buffer.charAt(buffer.length() - 1) != '{')
						buffer.append(",");
					buffer.append(colnamealias);
					// Every value is quoted and escaped, and each space becomes two &nbsp;
					// entities.
					buffer.append(":'").append(toJsText(rec.get(colname).toString()).replaceAll(" ", "&nbsp;&nbsp;")).append("'");
				}

			}
			buffer.append("}");
		}
		return buffer.toString();
	}
	
	public List getResult() {
		return reclist;
	}

	/**
	 * Turns markup characters and quotes into HTML entities and backslashes and line breaks into
	 * backslash escapes, so a value cannot end its single-quoted literal.
	 */
	private static String toJsText(String value) {
		StringBuffer out = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			case '\\': out.append("\\\\"); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			case '\u2028': out.append("\\u2028"); break;
			case '\u2029': out.append("\\u2029"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	public void setColNameList(String colnamelist) {
		// Column order here sets both the output order and which alias applies to each column;
		// empty pieces are kept.
		String[] cols = colnamelist.split(",");
		for(int i=0; i<cols.length; i++){
			this.colnamelist.add(cols[i].toUpperCase());
		}
	}

}
