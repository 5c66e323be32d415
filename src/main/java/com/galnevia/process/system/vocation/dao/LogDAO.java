/*
 * Writes and reads rows of vocation_log, a message trail keyed by a vocation id, through a
 * caller-supplied DBManager; both methods print and swallow errors instead of throwing them.
 */
package com.galnevia.process.system.vocation.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;

import java.util.List;
import java.util.Vector;

public class LogDAO {

	public void writeLog(String message, String id, DBManager ma) {
		try {
			UIDGenerator idfac = new UIDGenerator();
			// Each row gets a fresh uuid from UIDGenerator keyed by the table name, and getLog
			// sorts by that uuid; String.valueOf turns a null message into the text null.
			long uid = idfac.getNewID(ma, "vocation_log");
			// 单引号转义，防止消息内容破坏SQL
			ma.insert("insert into vocation_log (uuid,id,message,createtime) values ("
					+ uid + "," + quote(id) + ",'" + String.valueOf(message).replace("'", "''") + "',sysdate)");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List getLog(String id, DBManager ma) {
		Vector rtn = new Vector();
		try {
			rtn = ma
					.executeQueryVector3("select * from vocation_log where id="
							+ quote(id) + " order by uuid");
			// A null query result or a failed query both end in an empty Vector, so callers never
			// receive null.
			if (rtn == null) {
				rtn = new Vector();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rtn;
	}

	/**
	 * Null becomes the bare SQL literal null; otherwise a'b becomes 'a''b'.
	 */
	private static String quote(String value) {
		if (value == null) {
			return "null";
		}
		return "'" + value.replace("'", "''") + "'";
	}

}
