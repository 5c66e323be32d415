/*
 * Records and reads source-control state for project files and folders, keeps a per-file version
 * history, and merges stored state with the user's access rights. Each status is a bit set. When a
 * failure memo is given, getRealStat clears the bit of the failed step before storing, and
 * getStatStr picks the text stored beside it. uptFileStat reads the current row first and hands
 * off to addFileStat when none exists. Each write method sends its statements as one DBManager
 * batch.
 */
package com.galnevia.process.system.fileManage;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.fileManage.vo.BaseACL;
import com.galnevia.process.system.fileManage.vo.FileStatVO;
import com.galnevia.process.system.fileManage.vo.FileVerVO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class SCMRelateService {
	private DBManager dbm;
	
	/**
	 * Indexed by filetype: 0 selects the file status table and 1 the folder status table. Any
	 * other filetype makes List.get throw IndexOutOfBoundsException in every method that looks it
	 * up.
	 */
	private static List filetable = new ArrayList();
	static {
		filetable.add("scm_file_stat");
		filetable.add("scm_folder_stat");
	}

	public SCMRelateService(DBManager dbm) {
		this.dbm = dbm;
	}
	
	/**
	 * 根据传入参数的转换为字符描述
	 * @param stat
	 * @param failmemo
	 * @return
	 */
	private String getStatStr(int stat, String failmemo){
		StringBuffer sb = new StringBuffer();
		// failmemo must not be null, since its length is read directly.
		if (failmemo.length() > 0) {
			// With a memo, only the highest of the bits 0x10, 0x08, 0x04 and 0x01 picks the error
			// prefix. The memo follows with its single quotes replaced by spaces, so it fits
			// inside the quoted SQL literal.
			if ((stat&0x10) == 0x10) sb.append("在检入过程中出现错误：");
			else if ((stat&0x08) == 0x08) sb.append("在检出过程中出现错误：");
			else if ((stat&0x04) == 0x04) sb.append("在添加到源控制过程中出现错误：");
			else if ((stat&0x01) == 0x01) sb.append("在本地存储中出现错误：");
			sb.append(failmemo.replaceAll("'", " "));
		} else {
			// Each later test replaces the buffer, so the highest set bit wins. For example, 0x15
			// yields the checked-in text. A value with none of these bits yields an empty string.
			if ((stat&0x01) == 0x01) {
				sb = new StringBuffer();
				sb.append("本地文件,非受控");
			}
			if ((stat&0x04) == 0x04) {
				sb = new StringBuffer();
				sb.append("已受控");
			}
			if ((stat&0x08) == 0x08) {
				sb = new StringBuffer();
				sb.append("已检出");
			}
			if ((stat&0x10) == 0x10) {
				sb = new StringBuffer();
				sb.append("已检入");
			}
		}
		String sStatStr = sb.toString();
		// Capped at 200 characters before it is written into the statstr column.
		if (sStatStr.length() > 200) sStatStr = sStatStr.substring(0, 200);
		return sStatStr;
	}
	
	
	/**
	 * 根据状态和描述，返回实际状态
	 * @param stat
	 * @param failmemo
	 * @return
	 */
	private int getRealStat(int stat, String failmemo){
		int realStat = stat;
		// Without a memo the value is returned unchanged.
		if (failmemo.length() > 0) {
			// The bit of the failed step is cleared and the other bits are kept. For example, 0x15
			// with a memo gives 0x15 & 0x0D = 0x05, and 0x0C gives 0x0C & 0x15 = 0x04. When only
			// 0x01 is set, the result is 0x40.
			if ((stat&0x10) == 0x10) realStat = realStat & (0x08 | 0x04 | 0x01);
			else if ((stat&0x08) == 0x08) realStat = realStat & (0x10 | 0x04 | 0x01);
			else if ((stat&0x04) == 0x04) realStat = realStat & 0x01;
			else if ((stat&0x01) == 0x01) realStat = 0x40;
		} 
		return realStat;
	}
	
	/**
	 * SQL字符串中的单引号转义
	 * @param value
	 * @return
	 */
	private static String escapeSql(String value) {
		// Doubles single quotes so the value can sit inside a quoted SQL literal; null is passed
		// through.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * 新增文件状态记录
	 * @param userid
	 * @param filetype
	 * @param fileid
	 * @param filestat
	 * @param failmemo
	 * @throws Exception
	 */
	public void addFileStat(int userid, int filetype,int fileid, int filestat, String failmemo) throws Exception {
		int realStat = getRealStat(filestat, failmemo);
		List sqls = new ArrayList();
		StringBuffer sql;
		
		// filetype chooses the target table and is also stored as a column value.
		String reftablename = (String)filetable.get(filetype);
		sql = new StringBuffer();
		sql.append("insert into ").append(reftablename).append("(filetype,fileid,userid,filestat,statstr)");
		sql.append(" values(");
		sql.append(filetype);
		sql.append(",").append(fileid);
		sql.append(",").append(userid);
		sql.append(",").append(realStat);
		// The text is built from the incoming filestat, not from realStat, so it still names the
		// step that failed.
		sql.append(",'").append(getStatStr(filestat, failmemo)).append("'");
		sql.append(")");
		sqls.add(sql.toString());
		// A file row whose controlled bit (0x04) is absent also has CONTROLFLAG reset in
		// pj_fileinfo, in the same batch as the insert.
		if (filetype == 0 && (realStat&0x04) != 0x04)
			sqls.add("update pj_fileinfo set CONTROLFLAG = 0 where fileinfoid=" + fileid);
		dbm.executeBatch(sqls);
	}
	
	/**
	 * 获取文件状态描述
	 * @param filetype
	 * @param fileid
	 * @throws Exception
	 */
	public String getFileStat(int filetype,int fileid) throws Exception {
		return getFileStat1(filetype, fileid);
	}
	
	/**
	 * 获取文件状态值
	 * @param filetype
	 * @param fileid
	 * @throws Exception
	 */
	public int getFileStatInt(int filetype,int fileid) throws Exception {
		return getFileStat3(filetype, fileid);
	}
	
	/**
	 * 获取用户可以权限
	 * @param userid
	 * @param filetype
	 * @param fileid
	 * @return
	 * @throws Exception
	 */
	public FileStatVO getFileOperator(int userid, int filetype,int fileid) throws Exception {
		FileStatVO vo = new FileStatVO();
		vo.filetype = filetype;
		vo.fileid = fileid;
		// Whether the owning project has source control enabled is read separately from the
		// per-user status bits.
		vo.hasscm = hasSCM(filetype, fileid);
		vo.filestat = getFileStat2(userid, filetype, fileid);
		return vo;
	}
	
	/**
	 * 增加/更新文件状态
	 * @param userid
	 * @param filetype
	 * @param fileid
	 * @param filestat
	 * @param failmemo
	 * @throws Exception
	 */
	public void uptFileStat(int userid, int filetype,int fileid, int filestat, String failmemo) throws Exception {
		//1.检查已存在与否，不存在执行新建。
		int oldfilestat = getFileStat0(filetype, fileid);
		// getFileStat0 returns -1 when no status row exists, so this one method covers both first
		// insert and update.
		if (oldfilestat < 0) {
			addFileStat(userid, filetype, fileid, filestat, failmemo);
			return;
		}
		
		//2.给出新状态
		int newfilestat = oldfilestat;
		if (failmemo.length() == 0) { 
			// Only an exact 0x08 or 0x10 swaps the check-out and check-in bits. For example, old
			// 0x15 with 0x08 gives (0x15 & ~0x10) | 0x08 = 0x0D. Any other value, including
			// combined bits, is ORed into the old state.
			if (filestat == 0x08)
				newfilestat = (newfilestat & ~0x10)|0x08;//如果是检出，检入的状态消失
			else if (filestat == 0x10) 
				newfilestat = (newfilestat & ~0x08)|0x10;//如果是检入，检出的状态消失
			else
				newfilestat = oldfilestat | filestat;
		} else {
			// On failure the stored bits stay as they were, and only userid and statstr change.
			newfilestat = oldfilestat;
		}
		
		//3.保存新的状态
		List sqls = new ArrayList();
		StringBuffer sql;
		
		String reftablename = (String)filetable.get(filetype);
		sql = new StringBuffer();
		sql.append("update ").append(reftablename).append(" set ");
		sql.append(" userid = ").append(userid);
		sql.append(",filestat=").append(newfilestat);
		// As in addFileStat, the text comes from the incoming filestat and failmemo, not from
		// newfilestat.
		sql.append(",statstr='").append(getStatStr(filestat, failmemo)).append("'");
		sql.append(" where filetype=").append(filetype).append(" and fileid=").append(fileid);
		sqls.add(sql.toString());
		if (filetype == 0 && (newfilestat&0x04) != 0x04)
			sqls.add("update pj_fileinfo set CONTROLFLAG = 0 where fileinfoid=" + fileid);
		dbm.executeBatch(sqls);
	}
	
	
	/**
	 * 记录一个新文件版本
	 * @param userid
	 * @param filetype
	 * @param fileid
	 * @param filever
	 * @param filedate
	 * @param fileremark
	 * @param filename
	 */
	public void recFileVer(int userid, int filetype,int fileid, String filever, String filedate, String fileremark, String filename) throws Exception {
		String ver = dbm.executeQueryString("select filever from SCM_file_ver where filetype=" + filetype + " and fileid=" +fileid + " and filever='" +escapeSql(filever) + "'");
		// A version already recorded for this filetype, fileid and filever is skipped entirely, so
		// nothing is inserted and pj_fileinfo is left as it is.
		if (ver != null && ver.length() > 0) return;

		List sqls = new ArrayList();
		StringBuffer sql;
		sql = new StringBuffer();
		sql.append("insert into SCM_file_ver(filetype, fileid, filever,fileuser, filedate,fileremark,filename)");
		sql.append(" values(");
		sql.append(filetype);
		sql.append(", ").append(fileid);
		sql.append(", '").append(escapeSql(filever)).append("'");
		sql.append(", ").append(userid);
		sql.append(", '").append(escapeSql(filedate)).append("'");
		sql.append(", '").append(escapeSql(fileremark)).append("'");
		sql.append(", '").append(escapeSql(filename)).append("'");
		sql.append(" )");
		sqls.add(sql.toString());
		
		// The current version is copied to pj_fileinfo by fileinfoid, whatever the filetype.
		sqls.add("update pj_fileinfo set fileversion2 = '"+escapeSql(filever)+"' where fileinfoid=" + fileid);
		dbm.executeBatch(sqls);
	}
	

	/**
	 * 从表中获取文件版本列表
	 * @param filetype
	 * @param fileid
	 * @return
	 */
	public List getFileVerList(int filetype, int fileid) throws Exception {
		List verList = new ArrayList();
		
		StringBuffer sql;
		Vector v;
		
		sql = new StringBuffer();
		// NVL substitutes an empty name when the creator has no matching org_userinfo row.
		sql.append("select a.filever,a.fileuser, a.filedate, a.fileremark, a.filename, NVL((SELECT username from org_userinfo where userid = a.fileuser),'') createperson");
		sql.append(" from SCM_file_ver a");
		sql.append(" where a.filetype=").append(filetype);
		sql.append(" and a.fileid=").append(fileid);
		// Newest date first, with ties broken by version in descending order.
		sql.append(" order by a.filedate desc, a.filever desc");
		v = dbm.executeQueryVector3(sql.toString());
		for (int i=0;i<v.size();i++){
			Hashtable ht = (Hashtable) v.get(i);
			FileVerVO vo = new FileVerVO();
			vo.filetype = filetype;
			vo.fileid = fileid;
			vo.filedate = ht.get("FILEDATE").toString();
			// fileuser receives the resolved user name from CREATEPERSON, not the numeric id in
			// FILEUSER.
			vo.fileuser = ht.get("CREATEPERSON").toString();
			vo.fileremark = ht.get("FILEREMARK").toString();
			vo.filever = ht.get("FILEVER").toString();
			vo.filename = ht.get("FILENAME").toString();
			verList.add(vo);
		}
		
		return verList;
	}
	
	/**
	 * 从表中获取文件状态值
	 * @param filetype
	 * @param fileid
	 * @return
	 */
	private int getFileStat0(int filetype, int fileid) throws Exception {
		Vector v;
		int filestat = -1;

		String reftablename = (String)filetable.get(filetype);
		StringBuffer sb = new StringBuffer();
		sb.append("select filestat");
		sb.append(" from ").append(reftablename).append(" a where filetype=").append(filetype).append(" and fileid=").append(fileid);
		
		v = dbm.executeQueryVector3(sb.toString());
		// If several rows match, the last row read supplies the value.
		for (int i=0;i<v.size();i++){
			Hashtable ht = (Hashtable) v.get(i);
			filestat = Integer.parseInt(ht.get("FILESTAT").toString());
		}
		
		return filestat;
	}
	
	/**
	 * 从表中获取文件状态描述
	 * @param filetype
	 * @param fileid
	 * @return
	 */
	private String getFileStat1(int filetype, int fileid) throws Exception {
		Vector v;
		// Returns an empty string when no status row exists.
		String statstr = "";

		String reftablename = (String)filetable.get(filetype);
		StringBuffer sb = new StringBuffer();
		sb.append("select filestat, statstr");
		sb.append(" from ").append(reftablename).append(" a where filetype=").append(filetype).append(" and fileid=").append(fileid);
		v = dbm.executeQueryVector3(sb.toString());
		for (int i=0;i<v.size();i++){
			Hashtable ht = (Hashtable) v.get(i);
			statstr = ht.get("STATSTR").toString();
		}
		return statstr;
	}
	
	/**
	 * 判断是否存在scm关系
	 * @param filetype
	 * @param fileid
	 * @return
	 */
	private boolean hasSCM(int filetype, int fileid) throws Exception {
		boolean hasscm = false;
		Vector v;
		
		StringBuffer sb = new StringBuffer();
		// A file reaches its project through pj_fileinfo.busiobjectid. A folder reaches it through
		// cfg_folde.objectid.
		if (filetype == 0) {
			sb.append("select flag");
			sb.append(" from pj_scmconfigure a where projectid in (select busiobjectid from pj_fileinfo where fileinfoid=").append(fileid).append(")");
		} else {
			sb.append("select flag");
			sb.append(" from pj_scmconfigure a where projectid in (select objectid from cfg_folde where foldeID=").append(fileid).append(")");
		}
		
		v = dbm.executeQueryVector3(sb.toString());
		for (int i=0;i<v.size();i++){
			Hashtable ht = (Hashtable) v.get(i);
			String flag = ht.get("FLAG").toString(); //0--无效 1--有效
			// The last matching configuration row decides. With no row the result stays false.
			hasscm = flag.equals("1");
		}
		return hasscm;
	}
	


	
	/**
	 * 从表中获取文件权限值
	 * @param userid
	 * @param filetype
	 * @param fileid
	 * @return
	 */
	private int getFileStat2(int userid, int filetype, int fileid) throws Exception {
		Vector v;
		int filestat = 0;
		int objectType = 0;
		
		String reftablename = (String)filetable.get(filetype);
		StringBuffer sb = new StringBuffer();
		sb.append("select filestat, userid");
		sb.append(" from ").append(reftablename).append(" a where filetype=").append(filetype).append(" and fileid=").append(fileid);
		v = dbm.executeQueryVector3(sb.toString());
		for (int i=0;i<v.size();i++){
			Hashtable ht = (Hashtable) v.get(i);
			filestat = Integer.parseInt(ht.get("FILESTAT").toString());
			int ownid = Integer.parseInt(ht.get("USERID").toString());
			// If the stored state is checked out (0x08) by a different user, the result becomes
			// exactly 0x40. The ACL lookups below are then skipped.
			if ((filestat&0x08) == 0x08 && ownid != userid) filestat = 0x40;//如果当前已经被别人检出，则本人无任何权限
		}
		
		//根据权限检查，看是否能进行操作
		if (filestat != 0x40) { 
			// Files and folders differ only in where the owning object type and id come from:
			// pj_fileinfo for files, cfg_folde for folders.
			if (filetype == 0) {
				sb = new StringBuffer();
				sb.append("select RELATEOBJECTTYPE objecttype, BUSIOBJECTID objectid");
				sb.append(" from pj_fileinfo a where  fileinfoid=").append(fileid);
				v = dbm.executeQueryVector3(sb.toString());
				for (int i=0;i<v.size();i++){
					Hashtable ht = (Hashtable) v.get(i);
					objectType = Integer.parseInt(ht.get("OBJECTTYPE").toString());
					int objectId = Integer.parseInt(ht.get("OBJECTID").toString());
					BaseACL bAcl = new FileACLService(dbm).getUserFileACL(userid, objectType, objectId, filetype, fileid);
					// Write access adds 0x01. No read access keeps only the 0x40 bit, so 0x0D
					// becomes 0. Read-only keeps 0x1E, so 0x0D becomes 0x0C. When no status row
					// exists, the value starts from 0.
					if (bAcl.hasWrite()) filestat = filestat|0x01;
					else if (!bAcl.hasRead()) filestat = filestat&0x40;
					else filestat = filestat&0x1E;//读权限
				}				
			}else{
				// A new FileACLService is built for each related row, using the same DBManager.
				sb = new StringBuffer();
				sb.append("select objecttype, objectid");
				sb.append(" from cfg_folde a where foldeID=").append(fileid);
				v = dbm.executeQueryVector3(sb.toString());
				for (int i=0;i<v.size();i++){
					Hashtable ht = (Hashtable) v.get(i);
					int object_Type = Integer.parseInt(ht.get("OBJECTTYPE").toString());
					int objectId = Integer.parseInt(ht.get("OBJECTID").toString());
					
					BaseACL bAcl = new FileACLService(dbm).getUserFileACL(userid, object_Type, objectId, filetype, fileid);
					if (bAcl.hasWrite()) filestat = filestat|0x01;
					else if (!bAcl.hasRead()) filestat = filestat&0x40;
					else filestat = filestat&0x1E;//读权限
				}				
			}
		}
		return filestat;
	}
	
	/**
	 * 从表中获取文件状态值
	 * @param filetype
	 * @param fileid
	 * @return
	 */
	private int getFileStat3(int filetype, int fileid) throws Exception {
		Vector v;
		String filestatstr = "";

		String reftablename = (String)filetable.get(filetype);
		StringBuffer sb = new StringBuffer();
		sb.append("select filestat, statstr");
		sb.append(" from ").append(reftablename).append(" a where filetype=").append(filetype).append(" and fileid=").append(fileid);
		v = dbm.executeQueryVector3(sb.toString());
		for (int i=0;i<v.size();i++){
			Hashtable ht = (Hashtable) v.get(i);
			filestatstr = ht.get("FILESTAT").toString();
		}
		// With no status row the string stays empty, and Integer.parseInt throws
		// NumberFormatException.
		return Integer.parseInt(filestatstr);
	}
	
}
