/*
 * Builds SQL statement strings that link or unlink rows in tk_fileinfo, pairing an item id with a
 * file info id, and returns them without running them. The constructor fills four lookup lists
 * from entity_rel_entityrelation for entity ids 31 and 41. Each public method except del(String)
 * first checks its relation name or id against one of those lists and returns null when it is
 * absent. Otherwise it passes every id through toId and returns one statement per id.
 */
package com.galnevia.process.document;

import com.galnevia.business.utils.DBManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class DocTask {
	private DBManager dbm;
	/**
	 * v1n holds relation names of type 1 from entity 31 to 41, and vn1 holds those from 41 to 31.
	 */
	private Vector<String> v1n = new Vector<String>();
	private Vector<String> vn1 = new Vector<String>();
	/**
	 * vmn holds relation ids from 41 to 31, and vnm holds those from 31 to 41. The n-m methods
	 * accept an id found in either list.
	 */
	private Vector<String> vmn = new Vector<String>();
	private Vector<String> vnm = new Vector<String>();
	public DocTask(DBManager dbm)
	{
		this.dbm = dbm;
		init();
	}
	private void init()
	{
		// Any failing query or missing column is rethrown as IllegalStateException, so the
		// constructor ends with no object.
		try{
			for (Hashtable o:((Vector<Hashtable>) dbm.executeQueryVector3("select distinct relationname name from entity_rel_entityrelation where mentityid=31 and rentityid=41 and relationtype=1")))
				v1n.add(o.get("NAME").toString());
			for (Hashtable o:((Vector<Hashtable>) dbm.executeQueryVector3("select distinct relationname name from entity_rel_entityrelation where mentityid=41 and rentityid=31 and relationtype=1")))
				vn1.add(o.get("NAME").toString());
			for (Hashtable o:((Vector<Hashtable>) dbm.executeQueryVector3("select relationid from entity_rel_entityrelation where (mentityid=41 and rentityid=31)")))
				vmn.add(o.get("RELATIONID").toString());
			for (Hashtable o:((Vector<Hashtable>) dbm.executeQueryVector3("select relationid from entity_rel_entityrelation where (mentityid=31 and rentityid=41)")))
				vnm.add(o.get("RELATIONID").toString());
		}catch(Exception e){throw new IllegalStateException("relation lookup failed", e);};
	}
	private String add(String entityid,String instanceid) throws Exception
	{
		String sql;
		// Each id is parsed by toId, so only a plain long or the literal null reaches the text;
		// for example " 42 " becomes 42.
		sql = "insert into tk_fileinfo(itemid,originalfilename,fileinfoid) values(" + toId(entityid) + ",'tkfile'," + toId(instanceid) + ")"; 
		return sql;
	}
	private String del(String entityid,String instanceid) throws Exception
	{
		String sql;
		sql = "delete from tk_fileinfo where itemid=" + toId(entityid) + " and fileinfoid=" + toId(instanceid);
		return sql;
	}
	private String toId(String value)
	{
		if (value == null)
			return "null";
		// Non-numeric, empty or out-of-range text throws NumberFormatException, which reaches the
		// public caller.
		return String.valueOf(Long.parseLong(value.trim()));
	}
	private String toIdList(String values)
	{
		if (values == null)
			return "null";
		StringBuilder sb = new StringBuilder();
		// "3, 5" gives "3,5". An empty string splits into one empty element, which then fails to
		// parse.
		for (String v : values.split(",")) {
			if (sb.length() > 0)
				sb.append(",");
			sb.append(toId(v));
		}
		return sb.toString();
	}
	private boolean isNull(String a)
	{
		// Null, empty, "0" and "-1" all count as no value.
		if (a == null || a.length() == 0 ||	a.equals("0")||a.equals("-1"))
			return true;
		return false;
	}
	public List<String> add1n(int[] i1,String relationname,String n1) throws Exception{
		// Null means an unknown relation; an empty i1 gives an empty list instead.
		if (!v1n.contains(relationname))
			return null;
		List<String> sqlList = new ArrayList();
		for (int i = 0; i < i1.length ; i ++){
			// n1 is the item id and decides, for every element, whether a delete or an insert is
			// produced.
			if (isNull(n1))
				sqlList.add(del(n1,i1[i] + ""));
			else
				sqlList.add(add(n1,i1[i] + ""));
		}
		return sqlList;
	}
	public List<String> add1n(int i1,String relationname,String n1) throws Exception{
		if (!v1n.contains(relationname))
			return null;
		List<String> sqlList = new ArrayList();
		if (isNull(n1))
			sqlList.add(del(n1,i1 + ""));
		else
			sqlList.add(add(n1,i1 + ""));
		return sqlList;
	}
	public List<String> addn1(String i1,String relationname,String n1) throws Exception{
		if (!vn1.contains(relationname))
			return null;
		List<String> sqlList = new ArrayList();
		// Here i1 is the item id and n1 is the file info id.
		if (isNull(n1))
			sqlList.add(del(i1,n1));
		else
			sqlList.add(add(i1,n1));
		return sqlList;
	}
	public List<String> addnm(String[] i1,String m1,String relationid) throws Exception{
		if (!vnm.contains(relationid) && !vmn.contains(relationid))
			return null;
		List<String> sqlList = new ArrayList();
		for (int i = 0 ; i < i1.length; i++)
			sqlList.add(add(m1,String.valueOf(i1[i])));
		return sqlList;
	}
	public List<String> addnm(int[] i1,String m1,String relationid) throws Exception{
		if (!vnm.contains(relationid) && !vmn.contains(relationid))
			return null;
		List<String> sqlList = new ArrayList();
		for (int i = 0 ; i < i1.length; i++)
			sqlList.add(add(m1,i1[i] + ""));
		return sqlList;
	}
	public List<String> addmn(String[] i1,String m1,String relationid) throws Exception{
		if (!vmn.contains(relationid) && !vnm.contains(relationid))
			return null;
		List<String> sqlList = new ArrayList();
		for (int i = 0 ; i < i1.length ; i++)
		sqlList.add(add(String.valueOf(i1[i]),m1));
		return sqlList;
	}
	public List<String> addmn(String i1,String m1,String relationid) throws Exception{
		if (!vmn.contains(relationid) && !vnm.contains(relationid))
			return null;
		List<String> sqlList = new ArrayList();
		sqlList.add(add(i1 + "",m1));
		return sqlList;
	}
	public List<String> addnm(String i1,String m1,String relationid) throws Exception{
		if (!vmn.contains(relationid) && !vnm.contains(relationid))
			return null;
		List<String> sqlList = new ArrayList();
		// m1 is the item id and i1 the file info id, matching the array addnm overloads.
		sqlList.add(add(m1 + "",i1));
		return sqlList;
	}
	public List<String> delnm(String[] i1,String m1,String relationid) throws Exception{
		if (!vmn.contains(relationid) && !vnm.contains(relationid))
			return null;
		List<String> sqlList = new ArrayList();
		for (int i = 0 ; i < i1.length; i++)
			sqlList.add(del(m1,i1[i] + ""));
		return sqlList;
		
	}
	public List<String> delmn(List<String> i1,String m1,String relationid) throws Exception{
		if (!vmn.contains(relationid) && !vnm.contains(relationid))
			return null;
		List<String> sqlList = new ArrayList();
		for (int i = 0 ; i < i1.size(); i++)
			sqlList.add(del(String.valueOf(i1.get(i)),m1));
		return sqlList;
		}
	public List<String> del(String m1) throws Exception{
		List<String> sqlList = new ArrayList();
		// Removes rows for every listed file info id whatever their item id, with no relation
		// check; a null m1 gives "in (null)".
		sqlList.add("delete from tk_fileinfo where fileinfoid in (" + toIdList(m1) + ")");
		return sqlList;
	}
}
