/*
 * Builds and runs the SQL behind a user's work panel: a list of operations or messages filtered by
 * type codes, per-type visibility rules read from control tables, an optional date window and a
 * sort column, plus loading and saving of the panel settings. getOprs dispatches on the object
 * type: "102" goes to getMsgs with rules from getMsgCtrl, any other type to getOprs1, which wraps
 * the per-type clauses built by getOprsSql and getOprCtrl in an outer query with timing and
 * ordering. The static ctlsql and timing maps are shared lookup tables. Caller-supplied text
 * reaches SQL after checkNumber, checkNumberList, checkSort or escapeSql, or only as a key into
 * timing.
 */
package com.galnevia.process.mywork.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.process.mywork.bean.MsgVO;
import com.galnevia.process.mywork.bean.OprVO;
import com.galnevia.process.mywork.bean.Userpanel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

public class UserpanelDAO {
	private ILogger log = LoggerManager.getInstance().create(UserpanelDAO.class.getName());
	/**
	 * Maps each panel filter label to the component ID whose access level getCtls checks; the
	 * value "0" marks a label offered without any check.
	 */
	static Map ctlsql=new HashMap();
	/**
	 * Maps codes 1 to 13 to date expressions relative to sysdate, running from an effectively
	 * unbounded past (1) through today (7) to an unbounded future (13); setOprTiming looks both
	 * ends of a range up here.
	 */
	static Map  timing;
	static {
		ctlsql.put("问题", "120501");
		ctlsql.put("新需求/变更", "120101");
		ctlsql.put("缺陷", "120201");
		ctlsql.put("维护", "120301");
		ctlsql.put("任务请求", "0");
		
		//0-0  表示没有
		//1-13 表示不限时间范围
		timing=new HashMap();
		timing.put("1", "sysdate-365000");  //过去不限
		timing.put("2", "sysdate-60");    //两个月前
		timing.put("3", "sysdate-30");    //一个月前
		timing.put("4", "sysdate-14");    //两周前
		timing.put("5", "sysdate-7");     //一周前
		timing.put("6", "sysdate-1");     //一天前
		timing.put("7", "sysdate");         //今天
		timing.put("8", "sysdate+1");     //一天后
		timing.put("9", "sysdate+7");     //一周
		timing.put("10", "sysdate+14");   //两周
		timing.put("11", "sysdate+30");   //一个月
		timing.put("12", "sysdate+60");   //两个月
		timing.put("13", "sysdate+365000");   //将来不限
	}
	
	
	
	
	/**
	 * Returns, for each MSGTYPE row of msg_ctrl, a suffix of AND conditions. MYCRT "1" limits the
	 * result to messages the user created, and MYASSIGN "1" limits it to messages assigned to
	 * them; both flags together narrow it further, and a row with neither flag gives an empty
	 * suffix, meaning no restriction.
	 */
	private Map getMsgCtrl(DBManager dbm,int userid) throws SQLException,Exception{
		Map ctl = new HashMap();
		List rs = dbm.executeQueryVector3("select * from msg_ctrl ");
		for (int i = 0; i < rs.size(); i++) {
			Map h = (Map)rs.get(i);
			String ty=(String)h.get("MSGTYPE"); //消息类型
			String mycrt=(String)h.get("MYCRT");//本人创建
			String myassign=(String)h.get("MYASSIGN");//指派给本人
		
			String ss="";
		
			if(mycrt.equals("1"))
				ss+=" and crtuserid="+userid;
		
			if(myassign.equals("1"))
				ss+=" and msgid in (select distinct msgid from etl_msg_assign_view where assignuserid="+userid+")";	
			ctl.put(ty, ss);
		}
		return ctl;
	}
	
	/**
	 * Returns, for each OPRTYPE, an OR group " and ( 1=2 or ... ) ", so each enabled flag widens
	 * visibility. The 1=2 seed makes a row with no flags match nothing rather than everything.
	 * When type is given it is an underscore list such as "95_96", which becomes IN (95,96).
	 */
	private Map getOprCtrl(DBManager dbm,int userid,String type) throws SQLException,Exception{
		Map ctl = new HashMap();
		String sql="select * from opr_ctrl ";
		if(type!=null)
			sql+=" where OPRTYPE in ("+checkNumberList(type).replaceAll("_", ",")+")";
		SQLUtils su=new SQLUtils();
		List rs = dbm.executeQueryVector3(sql);
		for (int i = 0; i < rs.size(); i++) {
			Map h = (Map)rs.get(i);
			String ty=(String)h.get("OPRTYPE");  //操作类型
			String mycrt=(String)h.get("MYCRT");//本人创建
			String myaccess=(String)h.get("MYACCESS");//可访问项目
			String myowner=(String)h.get("MYOWNER");//本人为负责人
			String myassign=(String)h.get("MYASSIGN");//指派给本人
			
			String ss=" and ( 1=2 ";
			if(mycrt.equals("1"))
				ss+=" or crtuserid="+userid;
			// Project access applies only to type 95. Each project in pj_baseinfo is checked
			// against three component IDs at access level 1, and the permitted IDs are joined with
			// commas, for example "3,7", for convertInStatement.
			if(myaccess.equals("1")&&ty.equals("95")){
				
				StringBuffer prjids = new StringBuffer();
				// 基于权限判断
				AccessChecker ac = AccessChecker.getInstance();
				ac.setDBM(dbm);
				java.util.HashMap objectIDMap = new java.util.HashMap();
				// define resource IDs list for checking
				java.util.ArrayList componentIDList = new java.util.ArrayList();			
				this.addComponentID(componentIDList, 40201, 1);
				addComponentID(componentIDList, 90201, 1);
				addComponentID(componentIDList, 100201, 1);
				List rs1=dbm.executeQueryVector3("select projectid from pj_baseinfo");
				for (int j = 0; j < rs1.size(); j++) {
					Map h1 = (Map) rs1.get(j);
					String pj=(String) h1.get("PROJECTID");
					// objectIDMap is reused across projects; each put replaces the previous
					// project before isPermit runs.
					objectIDMap.put("project", new Long(pj));
					boolean right = ac.isPermit(userid, componentIDList, objectIDMap);
					if(right){
						if(prjids.length()==0)
							prjids.append(pj);
						else
							prjids.append(",").append(pj);
					}
				}				
				if(prjids.length()>0){
					SQLUtils ut=new SQLUtils();
					String aa=ut.convertInStatement("projectid", prjids.toString());
					ss+=" or "+aa;
				}				
				
			}
			if(myowner.equals("1"))		
				ss+=" or principalid="+userid;
			
			if(myassign.equals("1")){				
				List oprid=dbm.executeQueryVector("select distinct oprid from etl_opr_assign_view where assignuserid="+userid+"  and oprtype="+ty);
				if(oprid.size()>0){
					// The list's toString brackets are cut off so that only the comma-separated
					// IDs reach convertInStatement.
					String aa=su.convertInStatement("oprid",oprid.toString().substring(1, oprid.toString().length()-1));
					ss+=" or "+aa;							
				}
			}			
			ctl.put(ty, ss+" ) ");			
		}	
		return ctl;
	}
	
	/**
	 * Wraps a component ID and an access level in a FunctionListItem, the form
	 * AccessChecker.isPermit takes.
	 */
	private void addComponentID(java.util.ArrayList componentIDList, int accessType,
			int resType) {
		FunctionListItem functionListItem = new FunctionListItem();
		functionListItem.setComponentID(accessType);
		functionListItem.setAccessLevel(resType);
		componentIDList.add(functionListItem);
	}

	public List getOprs(DBManager dbm,Userpanel userpanel) throws SQLException,Exception {
		if(userpanel.getObjtype().equals("102"))
			return getMsgs(dbm,userpanel.getUserid(),userpanel.getFilter(),userpanel.getSort());
		else
			return getOprs1(dbm,userpanel);
	}
	
	/**
	 * getOprsSql leaves its SQL without the closing parenthesis; closing it here and prefixing
	 * "select * from (" turns it into an inline view, so timing and order by apply to the whole
	 * type filter. Lowercased column names let BeanUtils.populate match OprVO properties by name.
	 */
	private List getOprs1(DBManager dbm,Userpanel userpanel) throws SQLException,Exception {
		List list = new ArrayList();
		StringBuffer sb = getOprsSql(dbm,userpanel.getUserid(), userpanel.getFilter());
		
		sb.append(" ) where 1=1 ");
     	
		// Timing is "start_end", using the codes in timing. An empty start or end becomes 0.
		if(userpanel.getTiming()!=null&&!userpanel.getTiming().equals("")&&!userpanel.getTiming().equals("_")){			
			// A limit of -1 keeps empty trailing parts, so "5_" splits into ["5",""] and still
			// passes the length check.
			String [] s=userpanel.getTiming().split("_", -1);			
			if(s.length==2){
				s[0]=s[0].equals("")?"0":s[0];
				s[1]=s[1].equals("")?"0":s[1];
				boolean next=true;
				// "0_0" selects rows with no filter dates at all, and "1_13" is the full range, so
				// no date condition is added. Otherwise a single missing side is widened to the
				// unbounded end: "0_9" becomes "1_9" and "5_0" becomes "5_13".
				if(s[0].equals("0")&&s[1].equals("0")){					
					sb.append(" and filterstartdate is null  and filterenddate is null ");
					next=false;
				}else if(s[0].equals("1")&&s[1].equals("13")){
					next=false;
				}else {
					if(s[0].equals("0"))
						s[0]="1";
					else if (s[1].equals("0"))
						s[1]="13";
				}
				if(next)
					setOprTiming(sb,s);
			}
			
		}
		// An empty sort falls back to planenddate.
		sb.append("order by ").append(userpanel.getSort().equals("")?"planenddate":checkSort(userpanel.getSort())).toString();
		List rs = dbm.executeQueryVector3LowerCase("select * from ("+sb.toString());
		
		for (int i = 0; i < rs.size(); i++) {
			Map h = (Map) rs.get(i);

			java.util.Iterator it = h.entrySet().iterator();

			OprVO oprvo = new OprVO();
			BeanUtils.populate(oprvo, h);

			list.add(oprvo);
		}
		return list;
	}
	
	/**
	 * Adds a condition that keeps rows whose filter window spans the start date, or that start
	 * between the start and end dates. For example, "5_9" keeps rows with filterstartdate <=
	 * sysdate-7 and filterenddate >= sysdate-7, or with filterstartdate from sysdate-7 to
	 * sysdate+7.
	 */
	private void setOprTiming(StringBuffer sb,String [] s){
		sb.append(" and ( (filterstartdate <= ").append(timing.get(s[0])).append("  and  filterenddate>=")
		.append(timing.get(s[0])).append("   )")
		.append(" or (filterstartdate >= ").append(timing.get(s[0])).append(" and  (filterstartdate<=")
		.append(timing.get(s[1])).append(")").append("))");
		
	}
	
	/**
	 * Counts the rows of the same type-filtered query that getOprs1 uses, without the timing
	 * condition or the sort.
	 */
	public int getOprsCount(DBManager dbm,int userid, String type) throws SQLException,Exception {
		StringBuffer sb = getOprsSql(dbm,userid, type);
		
		sb.append(" ) ");
     	
		return dbm.executeQueryInt("select count(*) from ("+sb.toString());
	}
	
	/**
	 * Produces "select * from etl_opr_view where 1=1 and ( ( oprtype=A<rule> ) or (
	 * oprtype=B<rule> ) )" and leaves room for the wrapper's closing parenthesis. type is checked
	 * first, so only digits, minus signs and underscores reach the oprtype terms.
	 */
	private StringBuffer getOprsSql(DBManager dbm,int userid, String type) throws SQLException,Exception {
		
		checkNumberList(type);
		StringBuffer sb = new StringBuffer("select * from etl_opr_view where 1=1 and (");
		Map ctl = getOprCtrl(dbm,userid,type);
		String[] ss=type.split("_");
		for (int i = 0; i < ss.length; i++) {
			if(i>0)
				sb.append(" or ");
			sb.append(" ( oprtype=").append(ss[i]).append(ctl.get(ss[i]));
			sb.append(" ) ");			
		}
		
		sb.append(")");
     	return sb;
	}
	
	
	/**
	 * Mirrors getOprsSql for messages, but getMsgCtrl's rules are AND suffixes rather than OR
	 * groups. The result is ordered by crtdate when sort is empty.
	 */
	private List getMsgs(DBManager dbm,int userid, String type,String sort) throws SQLException,Exception {
		List list = new ArrayList();
		checkNumberList(type);
		StringBuffer sb = new StringBuffer("select * from etl_msg_view where 1=1 and (");
		Map ctl = getMsgCtrl(dbm,userid);
		String[] ss=type.split("_");
		for (int i = 0; i < ss.length; i++) {
			if(i>0)
				sb.append(" or ");
			sb.append(" ( msgtype=").append(ss[i]).append(ctl.get(ss[i]));
			sb.append(" ) ");			
		}
		
		sb.append(" )");
     	
		List rs = dbm.executeQueryVector3LowerCase("select * from ("+sb.toString()+") order by "+(sort.equals("")?"crtdate":checkSort(sort)));
		for (int i = 0; i < rs.size(); i++) {
			Map h = (Map) rs.get(i);

			java.util.Iterator it = h.entrySet().iterator();

			MsgVO msgvo = new MsgVO();
			BeanUtils.populate(msgvo, h);

			list.add(msgvo);
		}
		return list;
	}

	
	
	/**
	 * Returns an empty Userpanel when the user has no saved row for objtype, so callers get a
	 * non-null object.
	 */
	public Userpanel getUserpanel(DBManager dbm,int userid, String objtype) throws SQLException,Exception {
		Map h = dbm.executeQueryHashtableLowerCase("select * from userpanel where userid="+userid+" and objecttype="+checkNumber(objtype));
		Userpanel userpanel=new Userpanel();
		if(h!=null&&h.size()>0)
		  BeanUtils.populate(userpanel, h);		
		return userpanel;
	}
	
	// 转义 SQL 字符串常量中的单引号
	private static String escapeSql(String value){
		return value==null?null:value.replace("'", "''");
	}
	
	/**
	 * Accepts an optional minus sign followed by digits, such as "-12"; anything else, including
	 * null or "", throws.
	 */
	private static String checkNumber(String value){
		if(value==null||!value.matches("-?\\d+"))
			throw new IllegalArgumentException("Invalid numeric value: "+value);
		return value;
	}
	
	private static String checkNumberList(String value){
		// Accepts numbers joined by single underscores, such as "101_-3_7"; a leading, trailing or
		// doubled underscore fails.
		if(value==null||!value.matches("-?\\d+(_-?\\d+)*"))
			throw new IllegalArgumentException("Invalid numeric list: "+value);
		return value;
	}
	
	private static String checkSort(String value){
		// Allows word characters, whitespace, commas and dots, so "crtdate desc, t.name" passes
		// while quotes or parentheses throw; the empty string also passes.
		if(value==null||!value.matches("[\\w\\s,.]*"))
			throw new IllegalArgumentException("Invalid sort: "+value);
		return value;
	}
	
	/**
	 * Updates the settings row for this userid and objecttype, and inserts a new row only when the
	 * update touched zero rows.
	 */
	public void updateUserpanel(DBManager dbm,Userpanel userpanel) throws SQLException,Exception {
		checkNumber(userpanel.getObjtype());
		int a=dbm.update("update userpanel set filter='"+escapeSql(userpanel.getFilter())+"',sort='"+escapeSql(userpanel.getSort())+"',timing='"+escapeSql(userpanel.getTiming())+"' where userid="+userpanel.getUserid()+" and objecttype="+userpanel.getObjtype());
		if(a==0){
			dbm.insert("insert into userpanel(userid,filter,sort,objecttype,timing) values("+userpanel.getUserid()+",'"+escapeSql(userpanel.getFilter())+"','"+escapeSql(userpanel.getSort())+"',"+userpanel.getObjtype()+",'"+escapeSql(userpanel.getTiming())+"')");
		}
	}
	
	
	/**
	 * For object type "101", returns the ctlsql labels the user may filter on: labels mapped to
	 * "0" are always included, and the others only when getAccessLevel reports "2" for their
	 * component ID. Order follows HashMap iteration. If an exception occurs, it is printed and the
	 * labels gathered so far are returned. Any other type returns null.
	 */
	public List getCtls(DBManager dbm,int userId,String objtype) throws SQLException {
		if(objtype.equals("101")){
			List realctls=new ArrayList();
			AccessChecker ac = AccessChecker.getInstance();
			ac.setDBM(dbm);
			ArrayList comlist = new ArrayList();
			comlist.add("120501");//问题授权
			comlist.add("120101");//新需求/变更授权
			comlist.add("120201");//缺陷授权
			comlist.add("120301");//维护授权
			HashMap rs;
			try {
				rs = ac.getAccessLevel(userId, comlist, "", "80106");
				ac.getUserFuncList(userId);
				java.util.Iterator it = ctlsql.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry item = (Map.Entry) it.next();
					if(item.getValue().equals("0"))
						realctls.add(item.getKey());
					else{
						String ss=rs.get((String)item.getValue()).toString();
						if(ss!=null&&ss.equals("2"))
							realctls.add(item.getKey());
					}
				}						
			} catch (Exception e) {
				e.printStackTrace();
			}
			return realctls;
		}else{
			return null;
		}
	}
	

}
