/*
 * Renders records like ListResult, except that one chosen tree column is written raw, without
 * quotes, and ends the record. Values are escaped but spaces are kept. The inherited no-argument
 * getJSonResult reaches this override too.
 */
package com.galnevia.report.result;

import java.util.Hashtable;
import java.util.List;

public class TreeListResult extends ListResult {

	private String treeColname = "";
	private String dataColname = "";
	private double total = 0;

	public void setTreeCol(String treeColname) {
		this.treeColname = treeColname;
	}

	public void setDataCol(String dataColname) {
		// Upper-cased to match the form setColNameList gives column names.
		this.dataColname = dataColname.toUpperCase();
	}

	public String getJSonResult(List colnamealiaslist) {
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
				if (colidx < colnamealiaslist.size()) {
					colnamealias = (String) colnamealiaslist.get(colidx);
				} else
					colnamealias = colname;
				Object colvalue = null;
				// The column name is matched ignoring case, but the record lookup uses treeColname
				// as given, so it must match the record's key exactly.
				if (colname.equalsIgnoreCase(this.treeColname) && rec.get(this.treeColname) != null) {
					// This uses the column position, not the buffer, so a comma is added even if
					// every earlier column was null.
					if (colidx > 0)
						buffer.append(",");
					buffer.append(colnamealias);
					buffer.append(":").append(rec.get(this.treeColname).toString());
					// Columns after the tree column are dropped: with ID, CHILDREN, NAME and tree
					// column CHILDREN, the output holds only ID and CHILDREN.
					break;
				} else {
					if (rec.get(colname) != null) {
						if (buffer.charAt(buffer.length() - 1) != '{')
							buffer.append(",");
						buffer.append(colnamealias);
						// Unlike ListResult, spaces are not replaced with &nbsp; entities here.
						buffer.append(":'").append(toJsText(rec.get(colname).toString())).append("'");
					}
				}
			}
			buffer.append("}");
		}
		return buffer.toString();
	}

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

}
