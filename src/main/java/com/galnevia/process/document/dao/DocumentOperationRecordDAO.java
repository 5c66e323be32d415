/*
 * Builds and runs SQL against the document operation record table for one document through a
 * shared DBManager: deleting its records, a paged and filtered grid query, an unpaged export query
 * with the same filters, and a list of operation types. The grid and export methods take the same
 * parameter map and build an identical inner select joined to user and type names, then optionally
 * add search or quick-search conditions and an ORDER BY. Numeric inputs are checked with
 * checkNumber and checkNumberList, and sort names are limited to SORT_COLUMNS. Only the grid query
 * updates the page and row totals, so their getters are meaningful only after it runs.
 */
package com.galnevia.process.document.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.document.vo.DocumentOperationRecordVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class DocumentOperationRecordDAO {
	/**
	 * Both totals are instance state written only by setPageTotal, so one DAO instance reports the
	 * counts of its latest grid query.
	 */
	private int pageTotal = 0;		//查询数据的总页数
	private int rowTotla = 0;		//查询数据的总记录数 
	
	private ILogger log = null;
	private DBManager dbm = null;
	
	/** 可用于排序的列 */
	private static final String[] SORT_COLUMNS = {"DOCID", "USERID", "OPRDATE", "OPRTYPE", "CONTENT", "USERNAME", "OPRTYPENAME"};
	
	
	/** 得到查询数据的总页数 */
	public int getPageTotal() {
		return pageTotal;
	}
	
	/** 得到查询数据的总记录数 */
	public int getRowTotal() {
		return rowTotla;
	}
	
	/** 设置当前查询记录总页数 */
	private void setPageTotal(int rows, int pageSize) {
		this.rowTotla = rows;
		if(rows % pageSize == 0) {
			pageTotal = rows / pageSize;
		} else {
			pageTotal = rows / pageSize + 1;
		}
	}
	
	/**
	 * Null passes through unchanged; otherwise the trimmed text must be an optional minus sign and
	 * digits, so "-12" passes and "1.5" throws, but the untrimmed value is returned.
	 */
	private static String checkNumber(String value) {
		if(value != null && !value.trim().matches("-?\\d+")) {
			throw new IllegalArgumentException("invalid number: " + value);
		}
		return value;
	}
	
	/**
	 * Each comma-separated item is trimmed before checking, so "1, 3" passes; an empty string
	 * splits into one empty item and throws.
	 */
	private static String checkNumberList(String values) {
		for(String v : values.split(",")) {
			checkNumber(v.trim());
		}
		return values;
	}
	
	/**
	 * Matching ignores case, and callers append the name exactly as the caller sent it.
	 */
	private static boolean isSortColumn(String name) {
		for(String c : SORT_COLUMNS) {
			if(c.equalsIgnoreCase(name)) return true;
		}
		return false;
	}
	
	/**
	 * Anything other than ASC or DESC becomes empty, leaving the database's default ascending
	 * order.
	 */
	private static String sortDirection(String dir) {
		if("ASC".equalsIgnoreCase(dir) || "DESC".equalsIgnoreCase(dir)) return dir;
		return "";
	}
	
	/**
	 * The logger is created per instance, and the given DBManager is used for every query.
	 */
	public DocumentOperationRecordDAO(DBManager dbm) {
		this.log = LoggerManager.getInstance().create(DocumentOperationRecordDAO.class.getName());
		if(this.dbm == null) {
			this.dbm = dbm;
		}
	}
	
	/**
	 * 删除文档的所有操作记录
	 * @param docid 文档唯一编码
	 * @throws Exception
	 */
	public void deleteDocOprRecord(String docid) throws Exception{
		try{
			// docid is checked before being concatenated into the statement.
			String sql = "delete from doc_operation_record where docid=" + checkNumber(docid);
			this.dbm.delete(sql);			
		} catch(Exception e) {
			e.printStackTrace();
			log.error("\u6e05\u9664\u6587\u6863\u64cd\u4f5c\u8bb0\u5f55\u51fa\u9519[DocumentOperationRecordDAO:deleteDocOprRecord()]", e);
			throw e;
		}
		
	}
	
	/**
	 * 文档动态的Datagrid数据获取
	 * */
	public List getDocumentOperationRecordData(HashMap params, int dbType) throws Exception {
		List list = new ArrayList();
		
		try {
			String docid = (String)params.get("docid");
			String filter = (String)params.get("filter");
			// sortName, sortDir, pageNo and pageSize are required; a missing key throws
			// NullPointerException.
			String sortName = params.get("sortName").toString();
			String sortDir = params.get("sortDir").toString();
			int pageNo = Integer.parseInt(params.get("pageNo").toString());		//当前页
			int pageSize = Integer.parseInt(params.get("pageSize").toString());	//页容量
			checkNumber(docid);
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT * FROM (SELECT A.DOCID,A.USERID,A.OPRDATE,A.OPRTYPE,A.CONTENT, ")
				.append(" (SELECT USERNAME FROM ORG_USERINFO B WHERE A.USERID=B.USERID)USERNAME, ")
				.append(" (SELECT C.OPRTYPENAME FROM DOC_OPERATION_TYPE C WHERE A.OPRTYPE=C.OPRTYPE)OPRTYPENAME ")
				.append(" FROM DOC_OPERATION_RECORD A WHERE A.DOCID="+docid+") ")
				.append("WHERE 1=1 ");
			
			if("search".equals(filter)){
				String fieldName = params.get("fieldName").toString();
				String fieldType = params.get("fieldType").toString();
				String fieldValue = params.get("fieldValue").toString();
				String oprtypes = params.get("oprtypes").toString();
				
				String[] names = fieldName.split(";;;");
				String[] types = fieldType.split(";;;");
				// The limit -1 keeps trailing empty values so they stay aligned with names; types
				// and values must have at least as many entries as names.
				String[] values = fieldValue.split(";;;", -1);
				
				for(int i=0; i<names.length; i++){
					String name = names[i];
					String type = types[i];
					String value = values[i];
					if(value.equals(""))continue;
					// Conditions come back as a field and a value fragment, and a null result or
					// either part empty skips that field.
					String[] fieldArray = EntityUtils.getSearchConditionSQL(dbm, dbType, name, type, value);
					if(fieldArray==null)continue;
					String field = fieldArray[0];
					String _value = fieldArray[1];
					if(("").equals(field) || ("").equals(_value))continue;
					sql.append(" and "+field+_value);
				}
				if(!("-1").equals(oprtypes) && !("").equals(oprtypes)){
					checkNumberList(oprtypes);
					// When the list holds 3, 4 is appended, so "1,3" becomes "1,3,4"; wrapping in
					// commas keeps "13" from matching.
					if(("," + oprtypes + ",").contains(",3,"))
						oprtypes += ",4";
					sql.append(" and OPRTYPE in ("+oprtypes+")");
				}
			}else if("quicksearch".equals(filter)){
				String quickSearchText = params.get("quickSearchText").toString();
				if(quickSearchText!=null && !"".equals(quickSearchText)) {
					// 转义单引号，防止SQL注入
					String escapedText = quickSearchText.replace("'", "''");
					sql.append(" AND OPRTYPENAME LIKE '%"+escapedText+"%' OR CONTENT LIKE '%"+escapedText+"%'");
				}
			}
			
			// Built before ORDER BY is appended, so the count wraps only the filtered select.
			String cntSql = "SELECT COUNT(*) FROM (" + sql + ")";
			
			if(isSortColumn(sortName)) {
				sql.append(" ORDER BY " + sortName + " " + sortDirection(sortDir));
			} else {
				sql.append(" ORDER BY OPRDATE ASC");
			}
			// Page number and size are passed to the DBManager, which returns rows as Hashtables
			// keyed by upper-case column names.
			Vector cVec = this.dbm.executeQueryVector4(sql.toString(), pageNo, pageSize);
			
			if(cVec != null) {
				for(int i = 0; i < cVec.size(); i++) {
					Hashtable hash = (Hashtable)cVec.get(i);
					DocumentOperationRecordVO vo = new DocumentOperationRecordVO();
					// docid comes from the parameter rather than the row; each column is read with
					// toString, so a null column throws.
					vo.setDocid(docid);
					vo.setContent(hash.get("CONTENT").toString());
					vo.setOprdate(hash.get("OPRDATE").toString());
					vo.setOprtype(hash.get("OPRTYPE").toString());
					vo.setOprtypename(hash.get("OPRTYPENAME").toString());
					vo.setUserid(hash.get("USERID").toString());
					vo.setUsername(hash.get("USERNAME").toString());
					list.add(vo);
				}
			}
			
			// Runs the count query after the page is read and records the totals for getPageTotal
			// and getRowTotal.
			this.setPageTotal(this.dbm.executeQueryInt(cntSql), pageSize);
		} catch(Exception e) {
			throw e; 
		}
		
		return list;
	}
	
	/**
	 * 导出文档操作记录数据
	 * */
	public Vector getExpDocumentOperationRecordData(HashMap params, int dbType) throws Exception {
		Vector vector = new Vector();
		try {
			// Unlike the grid query, the oprtypes list here is checked after 4 may be appended.
			String docid = checkNumber((String)params.get("docid"));
			String filter = (String)params.get("filter");
			String sortName = params.get("sortName").toString();
			String sortDir = params.get("sortDir").toString();
			
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT * FROM (SELECT A.DOCID,A.USERID,A.OPRDATE,A.OPRTYPE,A.CONTENT, ")
				.append(" (SELECT USERNAME FROM ORG_USERINFO B WHERE A.USERID=B.USERID)USERNAME, ")
				.append(" (SELECT C.OPRTYPENAME FROM DOC_OPERATION_TYPE C WHERE A.OPRTYPE=C.OPRTYPE)OPRTYPENAME ")
				.append(" FROM DOC_OPERATION_RECORD A WHERE A.DOCID="+docid+") ")
				.append("WHERE 1=1 ");
			
			if("search".equals(filter)){
				String fieldName = params.get("fieldName").toString();
				String fieldType = params.get("fieldType").toString();
				String fieldValue = params.get("fieldValue").toString();
				String oprtypes = params.get("oprtypes").toString();
				
				String[] names = fieldName.split(";;;");
				String[] types = fieldType.split(";;;");
				String[] values = fieldValue.split(";;;", -1);
				
				for(int i=0; i<names.length; i++){
					String name = names[i];
					String type = types[i];
					String value = values[i];
					if(value.equals(""))continue;
					String[] fieldArray = EntityUtils.getSearchConditionSQL(dbm, dbType, name, type, value);
					if(fieldArray==null)continue;
					String field = fieldArray[0];
					String _value = fieldArray[1];
					if(("").equals(field) || ("").equals(_value))continue;
					sql.append(" and "+field+_value);
				}
				if(!("-1").equals(oprtypes) && !("").equals(oprtypes)){
					if(("," + oprtypes + ",").contains(",3,"))
						oprtypes += ",4";
					sql.append(" and OPRTYPE in ("+checkNumberList(oprtypes)+")");
				}
			}else if("quicksearch".equals(filter)){
				String quickSearchText = params.get("quickSearchText").toString();
				if(quickSearchText!=null && !"".equals(quickSearchText)) {
					// 转义单引号，防止SQL注入
					String escapedText = quickSearchText.replace("'", "''");
					sql.append(" AND OPRTYPENAME LIKE '%"+escapedText+"%' OR CONTENT LIKE '%"+escapedText+"%'");
				}
			}
			
			if(isSortColumn(sortName)) {
				sql.append(" ORDER BY " + sortName + " " + sortDirection(sortDir));
			} else {
				// Without a valid sort column the export lists newest first, while the grid lists
				// oldest first.
				sql.append(" ORDER BY OPRDATE DESC");
			}
			
			// Rows are returned as the DBManager produced them, with no mapping to value objects,
			// and a null result becomes an empty Vector.
			vector = this.dbm.executeQueryVector3(sql.toString());
			
			if(vector == null) {
				vector = new Vector();
			}
			
		}catch(Exception e){
			throw e;
		}
		return vector;
	}
	
	public List getDocOprTypeList()throws Exception {
		Vector cVec = new Vector();
		try {
			// Type 4 is left out of this list, although a search on type 3 also brings in type 4
			// records.
			String sql = "select oprtype,oprtypename from doc_operation_type where oprtype!=4";
			cVec = this.dbm.executeQueryVector3(sql);
			if(cVec == null) {
				cVec = new Vector();
			}
		}catch(Exception e){
			throw e;
		}
		return cVec;
	}
}
