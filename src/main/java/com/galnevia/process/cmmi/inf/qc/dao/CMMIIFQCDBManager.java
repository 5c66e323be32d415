package com.galnevia.process.cmmi.inf.qc.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.web.utils.EJBUtil;

import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.sql.DataSource;

public class CMMIIFQCDBManager{
	public PreparedStatement prepstmt;
	public PreparedStatement prepstmt1;
	public PreparedStatement prepstmt2;
	public Connection conn;
	private DataSource source;
	public static boolean isAutoCommit = false;
	public static String ENCODE_DB = "ISO8859_1";
	public Statement stmt;
	public ResultSet rs;
	private int columnCount;
	String user = "";
	String passwd = "";
	String driver = "";
	String url = "";
	String dbname = "";
	ResultSetMetaData meta;
	public static boolean _Convert = true;

	public static String dbtype = "";

	private static ILogger log = LoggerManager.getInstance().create(
			CMMIIFQCDBManager.class.getName());

	static {
		try {
			dbtype = "QC";
		} catch (Exception e) {
			log.info("无法获取数据库类型");
		}
	}

	public CMMIIFQCDBManager(String dbName) {
		dbname = dbName;
		init();
	}


	public String convertDate(String datestr) {
		String s = "";
		s = "to_date('"+datestr+"','yyyy-MM-dd HH24:mi:ss')";
    	return s;
	}

	public String convertDateDiff(String datestr1, String datestr2) {
		String s = "";
			s=datestr1 + "-" + datestr2;
		return s;
	}

	public String convertIsNull(String fieldstr, String value) {
		String s = "";
		s = " nvl(" + fieldstr + "," + value + ") ";
		return s;
	}

	public String convertGetDate() {
		String s = "";
			s = "sysdate";
		return s;
	}

	/**
	 * Create the prepareStatement
	 * 
	 * @param strSql
	 *            :sql statement
	 * @exception SQLException
	 */
	public void creatPrepareStatement(String strSql) throws SQLException {
		prepstmt = conn.prepareStatement(strSql);
	}

	/**
	 * Create the first alternative prepareStatement
	 * 
	 * @param strSql
	 *            :sql statement
	 * @exception SQLException
	 */
	public void creatPrepareStatement1(String strSql) throws SQLException {
		prepstmt1 = conn.prepareStatement(strSql);
	}

	/**
	 * Create the second alternative prepareStatement
	 * 
	 * @param strSql
	 *            :sql statement
	 * @exception SQLException
	 */
	public void creatPrepareStatement2(String strSql) throws SQLException {
		prepstmt2 = conn.prepareStatement(strSql);
	}

	/**
	 * Reset the prepareStatement
	 * 
	 * @param nCount
	 *            prepareStatement which will be reset
	 * 
	 */

	public void setPrepareStatement(int nCount) {
		if (nCount == 1)
			prepstmt = prepstmt1;
		else
			prepstmt = prepstmt2;

	}

	/** executeUpdate */
	public void executeUpdate() throws SQLException {
		if (prepstmt != null)
			prepstmt.executeUpdate();
	}

	/**
	 * executeBatch
	 * 
	 * @exception SQLException
	 */
	public void perexecuteBatch() throws SQLException {
		if (prepstmt != null) {
			try {
				prepstmt.executeBatch();
			} catch (SQLException e) {
				conn.rollback();
				log.error("updatebatch database error");
				log.error(e.toString());
				throw new SQLException(e.toString());
			}
		} else
			throw new SQLException("prepareStatement is null");
	}

	/**
	 * executeBatch
	 * 
	 * @param lsSql
	 *            : strings to update
	 * @exception SQLException
	 */
	public void preExecuteBatch(List lsSql) throws SQLException {
		conn.setAutoCommit(false);
		int[] re = new int[lsSql.size()];
		Statement pstatement = null;
		try {
			prepstmt1.executeBatch();
			prepstmt2.executeBatch();
			String strsql;
			pstatement = conn.createStatement();
			for (int i = 0; i < lsSql.size(); i++) {
				strsql = (String) lsSql.get(i);
				if (strsql!=null&&!strsql.equals("")) {
					if (_Convert == true) {
						strsql = convert(strsql);
					}
					pstatement.addBatch(strsql);
				}
			}
			pstatement.executeBatch();
			conn.commit();
		} catch (BatchUpdateException be) {
			conn.rollback();
			log.error("updatebatch database error");
			log.error(be.toString());
			throw new SQLException("Error Occur in executeBatch. "
					+ be.getMessage());
		} catch (SQLException sqle) {
			conn.rollback();
			log.error("updatebatch database error");
			log.error(sqle.toString());
			throw new SQLException("Error Occur in executeBatch. "
					+ sqle.getMessage());
		} finally {
			conn.setAutoCommit(true);
			if (prepstmt1 != null)
				prepstmt1.close();
			if (prepstmt2 != null)
				prepstmt2.close();
			if (pstatement != null)
				pstatement.close();
		}
	}

	/**
	 * Add the current parameters of the prepareStatement to its batch
	 * 
	 * @exception SQLException
	 */
	public void addBatch() throws SQLException {
		prepstmt.addBatch();
	}

	/**
	 * Set a String parameter of the current prepareStatement.
	 * 
	 * @param nIndex
	 *            : the parameter index which starts from 1.
	 * @param sValue
	 *            : the string to be set.
	 */
	public void setString(int nIndex, String sValue) throws SQLException {
		prepstmt.setString(nIndex, sValue);
	}

	/**
	 * Set a double parameter of the current prepareStatement.
	 * 
	 * @param nIndex
	 *            : the parameter index which starts from 1.
	 * @param nValue
	 *            : the double to be set.
	 */
	public void setDouble(int nIndex, double nValue) throws SQLException {
		prepstmt.setDouble(nIndex, nValue);
	}

	/**
	 * Set an int parameter of the current prepareStatement.
	 * 
	 * @param nIndex
	 *            : the parameter index which starts from 1.
	 * @param nValue
	 *            : the int to be set.
	 */
	public void setInt(int nIndex, int nValue) throws SQLException {
		prepstmt.setInt(nIndex, nValue);
	}

	/**
	 * Set a boolean parameter of the current prepareStatement.
	 * 
	 * @param nIndex
	 *            : the parameter index which starts from 1.
	 * @param bValue
	 *            : the boolean to be set.
	 */
	public void setBoolean(int nIndex, boolean bValue) throws SQLException {
		prepstmt.setBoolean(nIndex, bValue);
	}

	/**
	 * Set a long parameter of the current prepareStatement.
	 * 
	 * @param nIndex
	 *            : the parameter index which starts from 1.
	 * @param lValue
	 *            : the long to be set.
	 */
	public void setLong(int nIndex, long lValue) throws SQLException {
		prepstmt.setLong(nIndex, lValue);
	}

	/**
	 * Set a float parameter of the current prepareStatement.
	 * 
	 * @param nIndex
	 *            : the parameter index which starts from 1.
	 * @param fValue
	 *            : the float to be set.
	 */
	public void setFloat(int nIndex, float fValue) throws SQLException {
		prepstmt.setFloat(nIndex, fValue);
	}

	/**
	 * Set a byte[] parameter of the current prepareStatement.
	 * 
	 * @param nIndex
	 *            : the parameter index which starts from 1.
	 * @param bValue
	 *            : the byte[] to be set.
	 */
	public void setBytes(int nIndex, byte[] bValue) throws SQLException {
		prepstmt.setBytes(nIndex, bValue);
	}

	/**
	 * Set a Date parameter of the current prepareStatement.
	 * 
	 * @param nIndex
	 *            : the parameter index which starts from 1.
	 * @param dValue
	 *            : the Date to be set.
	 */
	public void setDate(int nIndex, Date dValue) throws SQLException {
		prepstmt.setDate(nIndex, dValue);
	}

	public Connection newConnection() throws SQLException {
		String connectiontype = null;
		if (conn != null && !conn.isClosed()) {
			log.info("将没有关闭的连接关闭");
			conn.close();
		}
		try {
			connectiontype = "local";
		} catch (Exception e) {
			log.error("获取connectiontype错误");
		}
		if (connectiontype.equals("datasource")) {
			source = null;
			try {
				source = (DataSource) EJBUtil
						.lookup("java:comp/env/jdbc/MyDataSource");
			} catch (Exception e) {
				log.error("获取数据源异常", e);
				throw new SQLException(e.toString());
			}

			try {
				if (conn == null || conn.isClosed())
					conn = source.getConnection();
				isAutoCommit = conn.getAutoCommit();
			} catch (SQLException sqle) {
				log.error("无法获取数据库连接");
				throw new SQLException(sqle.toString());
			}

		} else if (connectiontype.equals("local")) {
			try {
				Class.forName(driver);
				// 设定连接的 user
				Properties properties = new Properties();
				properties.setProperty("user", user);
				properties.setProperty("password", passwd);
				conn = DriverManager.getConnection(url, properties);
			} catch (Exception e) {
				log.error("建立数据库连接时出错", e);
				throw new SQLException(e.toString());
			}
		}
		return conn;
	}

	public ResultSet read(String sql_in) throws SQLException {
		ResultSet rushit = null; // 用来储存计算出来的结果
		String sql;
		if (conn == null || conn.isClosed()) {
			throw new SQLException("连接已经关闭，请确认数据库连接");
		} else {
			Connection c1 = null;
			log.debug("sql 语句:" + sql_in);
			if (_Convert) {
				sql = convert(sql_in);
			} else
				sql = sql_in;
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
			try {
				stmt = conn.createStatement();
				rushit = stmt.executeQuery(sql);// stmt执行sql语句
				meta = rushit.getMetaData();
				columnCount = meta.getColumnCount();
			} catch (SQLException sqle) {
				log.error(sql_in);
				log.error("查询数据库错误，错误代码:" + sqle.getErrorCode());
				log.error(sqle.toString());
				if (sqle.getErrorCode() == 1205) {
					throw new SQLException("系统繁忙，请稍后再试！");
				} else {
					throw new SQLException(sqle.toString());
				}
			}

			return rushit;
		}

	}

	/**
	 * get the first column of the first row in the resultset of the SQL
	 * statement
	 * 
	 * @param strSQL
	 *            : the SQL statement
	 * @exception SQLException
	 * @exception Exception
	 */
	public final String executeQueryString(String strSQL) throws SQLException,
			Exception {
		String strRev = null;
		log.debug("sql 语句:" + strSQL);
		try {
			rs = read(strSQL);
			if (rs.next()) {
				strRev = rs.getString(1);
			}
			if (_Convert) {
				strRev = convert(strRev);
			}
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryString. "
					+ sqle.getMessage());
		} catch (Exception e) {
			throw new Exception("Error Occur in executeQueryString. "
					+ e.getMessage());
		} finally {
			endSQL();
		}

		return strRev;
	}

	/**
	 * get the first column of the first row in the resultset of the SQL
	 * statement
	 * 
	 * @param strSQL
	 *            : the SQL statement
	 * @exception SQLException
	 * @exception Exception
	 */
	public final int executeQueryInt(String strSQL) throws SQLException,
			Exception {
		int nRevN = 0;
		try {
			rs = read(strSQL);
			if (rs.next()) {
				nRevN = rs.getInt(1);
			}
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryInt. "
					+ sqle.getMessage());
		} catch (Exception e) {
			throw new Exception("Error Occur in executeQueryInt. "
					+ e.getMessage());
		} finally {
			endSQL();
		}

		return nRevN;
	}

	/**
	 * get the first column of the first row in the resultset of the SQL
	 * statement
	 * 
	 * @param strSQL
	 *            : the SQL statement
	 * @exception SQLException
	 * @exception Exception
	 */
	public final long executeQueryLong(String strSQL) throws SQLException,
			Exception {
		long lRev = 0;
		try {
			rs = read(strSQL);
			if (rs.next()) {
				lRev = rs.getLong(1);
			}
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryLong. "
					+ sqle.getMessage());
		} catch (Exception e) {
			throw new Exception("Error Occur in executeQueryLong. "
					+ e.getMessage());
		} finally {
			endSQL();
		}
		return lRev;
	}

	/**
	 * get the first column of the first row in the resultset of the SQL
	 * statement
	 * 
	 * @param strSQL
	 *            : the SQL statement
	 * @exception SQLException
	 * @exception Exception
	 */
	public final float executeQueryFloat(String strSQL) throws SQLException,
			Exception {
		float fRev = 0.00f;
		try {
			rs = read(strSQL);
			if (rs.next()) {
				fRev = rs.getFloat(1);
			}
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryFloat. "
					+ sqle.getMessage());
		} catch (Exception e) {
			throw new Exception("Error Occur in executeQueryFloat. "
					+ e.getMessage());
		} finally {
			endSQL();
		}
		return fRev;
	}

	/**
	 * get the first column of the first row in the resultset of the SQL
	 * statement
	 * 
	 * @param strSQL
	 *            : the SQL statement
	 * @exception SQLException
	 * @exception Exception
	 */
	public final double executeQueryDouble(String strSQL) throws SQLException,
			Exception {
		double dRev = 0.00;
		try {
			rs = read(strSQL);
			if (rs.next()) {
				dRev = rs.getDouble(1);
			}
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryFloat. "
					+ sqle.getMessage());
		} catch (Exception e) {
			throw new Exception("Eor Occur in executeQueryFloat. "
					+ e.getMessage());
		} finally {
			endSQL();
		}
		return dRev;
	}

	/**
	 * get all columns of the first row in the resultset of the SQL
	 * statement, splited by tab
	 * 
	 * @param strSQL
	 *            : the SQL statement
	 * @exception SQLException
	 * @exception Exception
	 */

	public final String executeQueryRow(String strSQL) throws SQLException,
			Exception {
		StringBuffer strBuf = new StringBuffer();
		int i;
		try {
			rs = read(strSQL);
			if (rs.next()) {
				for (i = 1; i <= columnCount; i++) {
					String str = rs.getString(i);
					if (str == null) {
						str = "";
					}
					if (_Convert) {
						strBuf.append(str).append("\t");
					} else {
						strBuf.append(str).append("\t");

					}
				}
				strBuf.append("\n\r");
			}
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryRow. "
					+ sqle.getMessage());
		} catch (Exception e) {
			throw new Exception("Error Occur in executeQueryRow. "
					+ e.getMessage());
		} finally {
			endSQL();
		}

		return new String(strBuf);
	}

	/**
	 * get the first row in the resultset of the SQL statement as a hashtable
	 * keyed by the upper-case column names
	 * 
	 * @param strSQL
	 *            : the SQL statement
	 * @exception SQLException
	 * @exception Exception
	 */
	public final Hashtable executeQueryHashtable(String strSQL)
			throws SQLException, Exception {
		Hashtable hashRev = new Hashtable();
		int i;
		try {
			rs = read(strSQL);
			if (rs.next()) {
				for (i = 1; i <= columnCount; i++) {
					String str = rs.getString(i);
					if (str == null) {
						str = "";
					}
					if (_Convert) {
						hashRev.put(meta.getColumnName(i).toUpperCase(),
								convert(str));
					} else {
						hashRev.put(meta.getColumnName(i).toUpperCase(), str);
					}
				}
			}
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryHashtable. "
					+ sqle.getMessage());
		} catch (Exception e) {
			throw new Exception("Error Occur in executeQueryHashtable. "
					+ e.getMessage());
		} finally {
			endSQL();
		}

		return hashRev;
	}

	/**
	 * execute the SQL statement ,and return a vector which element is a string,
	 * the string contains the columns splited by tab
	 * 
	 * @param strSQL
	 *            : the SQL statement
	 * @exception SQLException
	 * @exception Exception
	 */
	public final Vector executeQueryVector(String strSQL) throws SQLException,
			Exception {
		Vector vecRev = new Vector();
		int i = 0;
		try {
			rs = read(strSQL);
			while (rs.next()) {
				StringBuffer strBuf = new StringBuffer();
				for (i = 1; i <= columnCount; i++) {
					String str = rs.getString(i);
					if (str == null) {
						str = "";
					}
					if (_Convert) {
						strBuf.append(convert(str)).append("\t");
					} else {
						strBuf.append(str).append("\t");
					}

				}
				vecRev.addElement(new String(strBuf));
			}
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryVector. "
					+ sqle.getMessage());
		} catch (Exception e) {
			throw new Exception("Error Occur in executeQueryVector. "
					+ e.getMessage());
		} finally {
			endSQL();
		}

		return vecRev;
	}

	/**
	 * execute the SQL statement ,and return a vector which element is a string,
	 * the string contains the columns splited by tab
	 * 
	 * @param strSQL
	 *            : the SQL statement
	 * @param page
	 *            :curent page
	 * @param pageSize
	 *            :the page sizs
	 * @exception SQLException
	 * @exception Exception
	 */
	public final Vector executeQueryVector2(String strSQL, int page,
			int pageSize) throws SQLException, Exception {
		Vector vecRev = new Vector();
		int i = 0;

		try {
			rs = read(strSQL);
			for (int x = 0; x < pageSize * (page - 1); x++)
				rs.next();
			while (rs.next()) {
				StringBuffer strBuf = new StringBuffer();
				for (i = 1; i <= columnCount; i++) {
					String str = rs.getString(i);
					if (str == null) {
						str = "";
					}
					if (_Convert) {
						strBuf.append(convert(str)).append("\t");
					} else {
						strBuf.append(str).append("\t");
					}

				}
				vecRev.addElement(new String(strBuf));
				if (--pageSize == 0)
					break;
			}

		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryVector2. "
					+ sqle.getMessage());
		} catch (Exception e) {
			throw new Exception("Error Occur in executeQueryVector2. "
					+ e.getMessage());
		} finally {
			endSQL();
		}

		return vecRev;
	}

	/**
	 * execute the SQL statement ,and return a vector which element is a
	 * hashtable of one row, keyed by the upper-case column names
	 * 
	 * @param strSQL
	 *            : the SQL statement
	 * @exception SQLException
	 * @exception Exception
	 */
	public final Vector executeQueryVector3(String strSQL) throws SQLException,
			Exception {
		Vector vecRev = new Vector();
		int i = 0;
		try {
			rs = read(strSQL);
			while (rs.next()) {
				Hashtable hash = new Hashtable();
				for (i = 1; i <= columnCount; i++) {
					String str = rs.getString(i);
					if (str == null) {
						str = "";
					}
					if (_Convert) {
						hash.put(meta.getColumnName(i).toUpperCase(),
								convert(str));
					} else {
						hash.put(meta.getColumnName(i).toUpperCase(), str);
					}
				}
				vecRev.addElement(hash);
			}
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryVector. "
					+ sqle.getMessage());
		} catch (Exception e) {
			throw new Exception("Error Occur in executeQueryVector. "
					+ e.getMessage());
		} finally {
			endSQL();
		}

		return vecRev;
	}

	/**
	 * execute the SQL statement ,and return a vector which element is a
	 * hashtable of one row, keyed by the upper-case column names
	 * 
	 * @param strSQL
	 *            : the SQL statement
	 * @param page
	 *            :curent page
	 * @param pageSize
	 *            :the page sizs
	 * @exception SQLException
	 * @exception Exception
	 */
	public final Vector executeQueryVector4(String strSQL, int page,
			int pageSize) throws SQLException, Exception {
		Vector vecRev = new Vector();
		int i = 0;

		try {
			rs = read(strSQL);
			for (int x = 0; x < pageSize * (page - 1); x++)
				rs.next();
			while (rs.next()) {
				Hashtable hash = new Hashtable();
				for (i = 1; i <= columnCount; i++) {
					String str = rs.getString(i);
					if (str == null) {
						str = "";
					}
					if (_Convert) {
						hash.put(meta.getColumnName(i).toUpperCase(),
								convert(str));
					} else {
						hash.put(meta.getColumnName(i).toUpperCase(), str);
					}

				}
				vecRev.addElement(hash);
				if (--pageSize == 0)
					break;
			}

		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryVector2. "
					+ sqle.getMessage());
		} catch (Exception e) {
			throw new Exception("Error Occur in executeQueryVector2. "
					+ e.getMessage());
		} finally {
			endSQL();
		}

		return vecRev;
	}

	public Statement getStatement() {
		// 返回的是Statement类型的值
		return stmt;
	}

	public void closeConnection() {
		try {
			if (stmt != null)
				stmt.close();
			if (prepstmt != null)
				prepstmt.close();
			if (conn != null && !conn.isClosed()) {
				conn.close();
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
	}

	public void closeConnection(Connection con) {
		try {
			if (stmt != null)
				stmt.close();
			if (con != null && !con.isClosed()) {
				con.close();
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
	}

	/**
	 * Set autocommit mode
	 * 
	 * @param flag
	 *            the autocommit mode
	 * @exception SQLException
	 */
	public void setAutoCommit(boolean flag) throws SQLException {
		try {
			conn.setAutoCommit(flag);
			isAutoCommit = flag;
		} catch (SQLException sqle) {
			log.error("设置数据库commit出错，异常为： " + sqle.toString());
			throw new SQLException("设置数据库commit出现SQL错误");
		} catch (Exception e) {
			log.error("设置数据库commit出错，异常为： " + e.toString());
			throw new SQLException("设置数据库commit出错");
		}
	}

	/**
	 * Commit that transaction
	 * 
	 */
	public void commit() {
		try {
			conn.commit();
		} catch (SQLException sqle) {
			log.error("事务提交时错误");
			throw new IllegalStateException("事务提交时错误" + sqle.getMessage(), sqle);
		}
	}

	/**
	 * Rollback that trasaction
	 * 
	 * @exception SQLException
	 */
	public void rollback() throws SQLException {
		try {
			conn.rollback();
		} catch (SQLException sqle) {
			log.error("事务回滚时错误" + sqle.getMessage());
			throw new SQLException("事务回滚时错误" + sqle.getMessage());
		}
	}

	/**
	 * Update a String of SQL using the statement
	 * 
	 * @param sql_in
	 *            a String of SQL
	 * @exception SQLException
	 *     
	 */
	public int insert(String sql_in) throws SQLException {
		String sql = null;
		int nRev = 0;
		log.info("sql 语句:" + sql_in);
		boolean isconnect = false;
		if (conn == null || conn.isClosed()) {
			newConnection();
			isconnect = true;
		}
		Statement stmt = conn.createStatement();
		if (_Convert == true) {
			sql = convert(sql_in);
		} else
			sql = sql_in;
		try {
			nRev = stmt.executeUpdate(sql);
		} catch (SQLException sqle) {
			log.error(sql_in);
			log.error("update database error");
			log.error(sqle.toString());
			if (sqle.getErrorCode() == 1205) {
				throw new SQLException("系统繁忙，请稍后再试！");
			} else {
				throw new SQLException(sqle.toString());
			}
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if(isconnect==true)
					closeConnection();
			} catch (SQLException e) {

			}
		}
		return nRev; // 返回更改的数目
	}

	/**
	 * Add a String of SQL to the batch of the statement
	 * 
	 * @param sql_in
	 *            a String of SQL
	 * @exception SQLException
     *     
	 */
	public void insertBatch(String sql_in) throws SQLException {
		String sql = null;
		log.debug("sql 语句:" + sql_in);
		if (stmt == null || stmt.isClosed()) {
			stmt = conn.createStatement();
		}
		if (_Convert == true) {
			sql = convert(sql_in);
		} else
			sql = sql_in;
		try {
			stmt.addBatch(sql);
		} catch (SQLException sqle) {
			log.error(sql_in);
			log.error("update database error");
			log.error(sqle.toString());
			throw new SQLException(sqle.toString());
		}
	}

	public int executeBatch() throws SQLException {
		int[] dd = new int[8000];
		int nRue = 0;
		try {
			dd = stmt.executeBatch();
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		for (int i = 0; i < dd.length; i++) {
			nRue += dd[i];
		}
		return nRue;
	}

	public void updateBatch(String sql) throws SQLException {
		int nRev = 0;
		try {
			insertBatch(sql);
		} catch (SQLException sqle) {
			throw new SQLException(sqle.toString());
		}

	}

	/**
	 * execute an array of SQL use one statement
	 * 
	 * @param sVec
	 *            an array of SQLs
	 * @exception SQLException
	 */
	public final int[] executeBatch(String[] sVec) throws SQLException,
			Exception {
		int[] re = new int[sVec.length];
		Statement pstatement = null;
		log.info("sql 执行批语句:" + sVec.length + "条");

		for (int i = 0; i < re.length; i++) {
			re[i] = 0;
		}
		boolean isconnect = false;
		try {
			if (conn == null || conn.isClosed()) {
				conn = newConnection();
				isconnect = true;
			}
			conn.setAutoCommit(false);
			pstatement = conn.createStatement();
			for (int i = 0; i < sVec.length; i++) {
				if (sVec[i] != null && sVec[i].trim().length() != 0) {
					if (_Convert == true) {
						sVec[i] = convert(sVec[i]);
					}
					log.debug("执行批语句:" + sVec[i]);
					pstatement.addBatch(sVec[i]);
				}

			}
			re = pstatement.executeBatch();
			conn.commit();
			conn.setAutoCommit(true);

		} catch (BatchUpdateException be) {
			conn.rollback();
			log.error("批处理数据错误，错误代码：" + be.getErrorCode());
			if (be.getErrorCode() == 1205) {
				throw new SQLException("系统繁忙，请等待");
			} else {
				throw new SQLException("Error Occur in executeBatch. "
						+ be.getMessage());
			}
		} catch (SQLException sqle) {
			conn.rollback();
			throw new SQLException("Error Occur in executeBatch. "
					+ sqle.getMessage());
		} catch (Exception e) {
			conn.rollback();
			throw new Exception("Error Occur in executeBatch. "
					+ e.getMessage());
		} finally {

			try {
				if (pstatement != null) {
					pstatement.close();
				}
				if (isconnect == true) {
					closeConnection();
				} else {
					conn.setAutoCommit(true);
				}
			} catch (Exception e) {
			}
		}
		return re;
	}

	/**
	 * execute a list of SQL use one statement
	 * 
	 * @param sVec
	 *            a list of SQLs
	 * @exception SQLException
	 */
	public final int[] executeBatch(List sVec) throws SQLException, Exception {
		int[] re = new int[sVec.size()];
		Statement pstatement = null;
		log.info("sql 执行批语句:" + sVec.size() + " 条");

		for (int i = 0; i < re.length; i++) {
			re[i] = 0;
		}
		String strsql;
		boolean isconnect = false;
		if (conn == null || conn.isClosed()) {
			newConnection();
			isconnect = true;
		}
		try {
			conn.setAutoCommit(false);
			pstatement = conn.createStatement();
			for (int i = 0; i < sVec.size(); i++) {
				strsql = (String) sVec.get(i);
				if (strsql != null && !strsql.equals("")) {
					if (_Convert == true) {
						strsql = convert(strsql);
					}
					log.info("执行批语句:" + strsql);
					pstatement.addBatch(strsql);
				}

			}
			re = pstatement.executeBatch();
			conn.commit();
			conn.setAutoCommit(true);
		} catch (BatchUpdateException be) {
			conn.rollback();
			log.error("批处理数据错误，错误代码：" + be.getErrorCode() + " "
					+ be.getMessage());
			if (be.getErrorCode() == 1205) {
				throw new SQLException("系统繁忙，请等待");
			} else {
				throw new SQLException("Error Occur in executeBatch. "
						+ be.getMessage());
			}
		} catch (SQLException sqle) {
			conn.rollback();
			if (sqle.getErrorCode() == 1205) {
				throw new SQLException("系统繁忙,请等待");
			} else {
				throw new SQLException("Error Occur in executeBatch. "
						+ sqle.getMessage());
			}
		} catch (Exception e) {
			conn.rollback();
			throw new Exception("Error Occur in executeBatch. "
					+ e.getMessage());
		} finally {

			try {
				if (pstatement != null) {
					pstatement.close();
				}
				if (isconnect == true) {
					closeConnection();
				} else {
					conn.setAutoCommit(true);
				}
			} catch (Exception e) {
			}
		}
		return re;
	}

	/**
	 * Execute a very storied procedure having only one return value
	 * 
	 * @param strProc
	 *            the storied procedure name.
	 * @param strArg
	 *            the parameter list of the storied procedure,exception the
	 *            return value parameter.
	 * @exception SQLException
	 */
	public final String executeProcString(String strProc, String strArg)
			throws SQLException, Exception {
		String sRev = null; // 用来储存计算出来的字符串结果
		String sExecuteProc = "{call " + strProc + "(" + strArg + ",?)}";
		log.info("sql 程调用:" + sExecuteProc);
		CallableStatement cs = null;
		try {
			if (_Convert == true) {
				sExecuteProc = convert(sExecuteProc);
			}
			cs = conn.prepareCall(sExecuteProc);
			cs.registerOutParameter(1, java.sql.Types.VARCHAR);
			cs.execute();
			if (_Convert == true) {
				sRev = convert(cs.getString(1)).trim(); // 返回的参数的第一个值转化成 String
				// 并赋予 sRev
			} else {
				sRev = cs.getString(1).trim(); // 返回的参数的第一个值转化成 String 并赋予 sRev
			}
			if (cs != null) {
				cs.close();
			}
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeProcString. "
					+ sqle.getMessage());
		} catch (Exception e) {
			throw new Exception("Error Occur in executeProcString. "
					+ e.getMessage());
		} finally {
			if (cs != null) {
				cs.close();
			}
		}

		return sRev;
	}

	/**
	 * Execute a very storied procedure having only one return value
	 * 
	 * @param strProc
	 *            the storied procedure name.
	 * @param strArg
	 *            the parameter list of the storied procedure,exception the
	 *            return value parameter.
	 * @exception SQLException
	 */
	public final int executeProcInt(String strProc, String strArg)
			throws SQLException, Exception {
		int nRev = 0; // 用来储存计算出来的结果
		String sExecuteProc = "{call " + strProc + "(" + strArg + ",?)}";
		log.info("sql 过程调用:" + sExecuteProc);
		CallableStatement cs = null;
		try {
			if (_Convert == true) {
				sExecuteProc = convert(sExecuteProc);
			}
			cs = conn.prepareCall(sExecuteProc);
			cs.registerOutParameter(1, java.sql.Types.INTEGER);
			cs.execute();
			nRev = cs.getInt(1);
			if (cs != null) {
				cs.close();
			}
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeProcInt. "
					+ sqle.getMessage());
		} catch (Exception e) {
			throw new Exception("Error Occur in executeProcInt. "
					+ e.getMessage());
		} finally {
			if (cs != null) {
				cs.close();
			}
		}

		return nRev;
	}

	/**
	 * get the result returned by function
	 * 
	 * @param strFun
	 *            the function call expression.
	 * @exception SQLException
	 */
	public final String executeFuncString(String strFun) throws SQLException,
			Exception {
		String str = null;
		String sExecuteFun = "select " + strFun + " from dual";
		log.info("sql功能调用:" + sExecuteFun);
		try {
			str = executeQueryString(sExecuteFun);
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeFuncString. "
					+ sqle.getMessage());
		} catch (Exception e) {
			throw new Exception("Error Occur in executeFuncString. "
					+ e.getMessage());
		}

		return str;
	}

	/**
	 * get the result returned by function
	 * 
	 * @param strFun
	 *            the function call expression.
	 * @exception SQLException
	 */
	public final int executeFuncInt(String strFun) throws SQLException,
			Exception {
		int n = 0;
		String sExecuteFun = "select " + strFun + " from dual";
		log.info("sql 功能调用:");
		try {
			n = executeQueryInt(sExecuteFun);
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeFuncInt. "
					+ sqle.getMessage());
		} catch (Exception e) {
			throw new Exception("Error Occur in executeFuncInt. "
					+ e.getMessage());
		}

		return n;
	}

	/**
	 * Update a String of SQL using the statement
	 * 
	 * @param sql
	 *            a String of SQL
	 * @exception SQLException
	 */
	public int update(String sql) throws SQLException {
		int nRev = 0;
		try {
			nRev = insert(sql);
		} catch (SQLException sqle) {
			throw new SQLException(sqle.toString());
		}
		return nRev; // 返回更改的数目
	}

	/**
	 * Add a delete String of SQL to the batch of the statement
	 * 
	 * @param sql
	 *            a String of SQL
	 * @exception SQLException
	 */
	public void deleteBatch(String sql) throws SQLException {
		int nRev = 0;
		try {
			insertBatch(sql);
		} catch (SQLException sqle) {
			throw new SQLException(sqle.toString());
		}
	}

	/**
	 * Delete a String of SQL using the statement
	 * 
	 * @param sql
	 *            a String of SQL
	 * @exception SQLException
	 */
	public int delete(String sql) throws SQLException {
		int nRev = 0;
		try {
			nRev = insert(sql);
		} catch (SQLException sqle) {
			throw new SQLException(sqle.toString());
		}
		return nRev; // 返回更改的数目
	}

	public String convert(String thestr) {
		String str1 = "";
		try {
			if (thestr == null || thestr == "") {
				str1 = null;
			} else {
				byte[] strily = thestr.getBytes();
				str1 = new String(strily, ENCODE_DB);
			}
			return str1;
		} catch (Exception e) {
			log.error("sql进行编码转换时出现错误" + e.getMessage());
			return thestr;
		}

	}

	public void init() {

		String _ConvertStr = null;
		String _EnCodeStr = null;
		try {
			_ConvertStr = "false";
			_EnCodeStr = "gb2312";
			user = Environment.getInstance().getParameter("QCDBUser").getValue();
			passwd = Environment.getInstance().getParameter("QCDBPwd").getValue();
			driver = Environment.getInstance().getParameter("QCDBDriver").getValue();
			url = Environment.getInstance().getParameter("QCDBUrl").getValue();
			user = dbname;
		} catch (Exception e) {
			System.err.println("DBProxy构建器异常,Environment异常");
		}
		if (_ConvertStr != null && _ConvertStr.trim().equals("false")) {
			_Convert = false;
		}
		if (_EnCodeStr != null) {
			ENCODE_DB = _EnCodeStr;
		}

	}

	public void setConnection(Connection con) {
		try {
			if (this.conn != null) {
				if (!this.conn.isClosed()) {
					this.conn.close();
				}
			}
		} catch (SQLException sqle) {
			log.error("错误消息" + sqle.getMessage());
		}
		this.conn = con;

	}

	public void endSQL() throws SQLException, Exception {
		try {

			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		} catch (SQLException e) {
			throw new SQLException("Error Occur in finialize. "
					+ e.getMessage());
		} catch (Exception e) {
			throw new Exception("Error Occur in finialize. " + e.getMessage());
		} catch (Throwable e1) {
			throw new Exception("Error Occur in finialize. Throwable");
		}
	}

	/**
	 * judge the DBManager object is released or not ,if is not released,then
	 * release it
	 * 
	 * @exception SQLException
	 *                if the sql operator has exceptions when running
	 * @exception Exception
	 */
	@Override
	public final void finalize() throws SQLException, Exception {
		try {
			super.finalize();
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		} catch (SQLException e) {
			throw new SQLException("Error Occur in finialize. "
					+ e.getMessage());
		} catch (Exception e) {
			throw new Exception("Error Occur in finialize. " + e.getMessage());
		} catch (Throwable e1) {
			throw new Exception("Error Occur in finialize. Throwable");
		}
	}

	// 对java DB访问的测试函数
	public String test_fun() {
		String def = "ABC";
		ResultSet rscopy = null;// 复制结果集
		String sql_copy = "";
		try {
			this.newConnection();
			String sql = "select * from userinfo";
			Vector _v = this.executeQueryVector3(sql);
			Enumeration enu = _v.elements();
			while (enu.hasMoreElements()) {
				Hashtable has = (Hashtable) enu.nextElement();
				Enumeration enu2 = has.keys();
				while (enu2.hasMoreElements()) {
					String tt = (String) enu2.nextElement();
				}
			}
		} catch (SQLException e2) {
			e2.printStackTrace();
		} catch (Exception e6) {
			e6.printStackTrace();
		} finally {
			this.closeConnection();
		}
		return def;
	}

	// 对单行查询结果的测试函数
	public void test_fun4() {
		try {
			this.newConnection();
			String sql = "SELECT * FROM department";
			String s = this.executeQueryRow(sql);
			StringTokenizer st = new StringTokenizer(s, "\t");
			while (st.hasMoreTokens()) {
				st.nextToken();
			}
		} catch (Exception e) {
		} finally {
			this.closeConnection();
		}
	}

	public static void main(String[] arge) {
		CMMIIFQCDBManager db = new CMMIIFQCDBManager("QC");
		db.test_fun();
		db.test_fun4();
	}
}
