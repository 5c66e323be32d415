/*
 * Wraps one JDBC Connection with helpers that build vendor-specific SQL fragments, run queries and
 * updates, and turn results into strings, numbers, Hashtables and Vectors. The constructor calls
 * init, which loads user, password, driver class and URL from Environment and adjusts them per
 * driver; newConnection then opens conn through DriverManager. Every query helper goes through
 * read, which rewrites SQL for drivers named "Oracle", optionally re-encodes it, replaces the
 * shared stmt and records meta and columnCount; each helper then calls endSQL to close rs and
 * stmt. Single updates go through insert, which opens and closes its own connection when none is
 * open, while the list and array batch methods turn auto-commit off, commit or roll back, and turn
 * it back on. Fields such as conn, stmt, rs and prepstmt are shared by all calls on an instance,
 * so those calls must not overlap.
 */
package com.galnevia.process.cmmi.inf.td.dao;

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

public class CMMIIFTDDBManager {
	/**
	 * Written by setAutoCommit and by the datasource branch of newConnection; being static, the
	 * last write from any instance wins.
	 */
	public static boolean isAutoCommit;
	/**
	 * Charset name that convert decodes into; init overwrites it with the charType it sets, for
	 * every instance.
	 */
	public static String ENCODE_DB = "ISO8859_1";
	/**
	 * Result set of the most recent query helper; endSQL and finalize close it.
	 */
	public ResultSet rs;
	String user = "";
	String passwd = "";
	String driver = "";
	String url = "";
	String dbname = "";
	/**
	 * When true, SQL text and returned strings pass through convert. init sets it to false because
	 * its connectType is "false", and being static this applies to every instance.
	 */
	public static boolean _Convert = true;
	public static String dbtype = "";
	private static ILogger log = LoggerManager.getInstance().create(
			CMMIIFTDDBManager.class.getName());
	private DataSource source;
	/**
	 * The one connection every helper uses; newConnection and setConnection replace it, closing
	 * the previous one if it is open.
	 */
	public Connection conn;
	/**
	 * Statement that setString, setInt, addBatch, executeUpdate and perexecuteBatch act on; set by
	 * creatPrepareStatement or setPrepareStatement.
	 */
	public PreparedStatement prepstmt;

	static {
		try {
			CMMIIFTDDBManager.dbtype = "TD";
		} catch (Exception e) {
			CMMIIFTDDBManager.log.info("无法获取数据库类型");
		}
	}

	/**
	 * dbname is stored before init runs because init uses it to rewrite the URL for "sqlserver"
	 * drivers and as the user name for "Oracle" drivers.
	 */
	public CMMIIFTDDBManager(String dbname) {
		this.dbname = dbname;
		init();
	}
	
	//将日期varchar转成date
	public String convertDate(String str)
	{
		// For str "d", an "Oracle" driver gives to_date('d','yyyy-MM-dd HH24:mi:ss') and a
		// "sqlserver" driver gives 'd'; any other driver returns str unquoted.
		String result = str;		
		if(driver.indexOf("Oracle") > 0)
		{			
			result = "to_date('"+result+"','yyyy-MM-dd HH24:mi:ss')";
		}else if (driver.indexOf("sqlserver") > 0)
		{
			result = "'"+result+"'";
		}		
		return result;
	}
	
	//日期相减，返回天数
	public String convertDateDiff(String str1,String str2)
	{
		// Both forms compute str1 minus str2: for "a" and "b", "Oracle" gives a-b and "sqlserver"
		// gives datediff(day,b,a), with the arguments swapped to match. Other drivers get an empty
		// string.
		String result = "";
		if (driver.indexOf("Oracle") > 0){
			result = str1 + "-" + str2;
		}else if(driver.indexOf("sqlserver") > 0){
			result = "datediff(day," + str2 + "," + str1  + ")";
		}
		return result;
	}
	
	//isNull转换
	public String convertIsNull(String str1,String str2)
	{
		// Pads the result with spaces so it can be concatenated straight into SQL; drivers
		// matching neither name get an empty string.
		String result = "";
		if (driver.indexOf("Oracle") > 0){
			result = " nvl(" + str1 + "," + str2 + ") ";
		}else if(driver.indexOf("sqlserver") > 0){
			result = " isnull(" + str1 + "," + str2 + ") ";
		}
		return result;
	}
	
	//getDate转换
	public String convertGetDate()
	{
		// Other drivers get an empty string, so the caller's SQL would lose the term.
		String result = "";
		if (driver.indexOf("Oracle") > 0){
			result = "current_date";
		}else if(driver.indexOf("sqlserver") > 0){
			result = "getdate()";
		}
		return result;
	}
	
	public void creatPrepareStatement(String sql) throws SQLException {
		// Replaces prepstmt; closing whichever statement this replaces is left to the caller,
		// since closeConnection closes only the current prepstmt.
		prepstmt = conn.prepareStatement(sql);
	}

	public void creatPrepareStatement1(String sql) throws SQLException {
		// prepstmt1 and prepstmt2 form the pair that preExecuteBatch runs before its plain SQL
		// list.
		this.prepstmt1 = conn.prepareStatement(sql);
	}

	public void creatPrepareStatement2(String sql) throws SQLException {
		this.prepstmt2 = conn.prepareStatement(sql);
	}

	public void setPrepareStatement(int n) {
		// Any n other than 1 selects prepstmt2; after the switch, the setter methods fill
		// parameters on the chosen statement.
		if (n == 1) {
			prepstmt = this.prepstmt1;
		} else {
			prepstmt = this.prepstmt2;
		}
	}

	public void executeUpdate() throws SQLException {
		// Does nothing when no statement is prepared, and discards the update count.
		if (prepstmt != null) {
			prepstmt.executeUpdate();
		}
	}

	public void perexecuteBatch() throws SQLException {
		if (prepstmt != null) {
			try {
				// The rollback below only undoes work when auto-commit has been turned off
				// beforehand; the original error text is kept in the new exception.
				prepstmt.executeBatch();
			} catch (SQLException e) {
				conn.rollback();
				log.error("updatebatch database error");
				log.error(e.toString());
				throw new SQLException(e.toString());
			}
		} else {
			throw new SQLException("prepareStatement is null");
		}
	}

	public void preExecuteBatch(List sqlList) throws SQLException {
		// Runs the prepstmt1 batch, the prepstmt2 batch and then the plain SQL list in one
		// transaction, so both prepared statements must exist and hold their batches before this
		// call.
		conn.setAutoCommit(false);
		String sql = "";
		int[] count = new int[sqlList.size()];
		Statement tmpStmt = null;
		try {
			prepstmt1.executeBatch();
			prepstmt2.executeBatch();
			tmpStmt = conn.createStatement();
			for (int i = 0; i < sqlList.size(); i++) {
				sql = (String) sqlList.get(i);
				// Null and empty entries are skipped, so the list may carry placeholders.
				if ((sql != null) && (!sql.equals(""))) {
					if (_Convert) {
						sql = convert(sql);
					}
					tmpStmt.addBatch(sql);
				}
			}
			tmpStmt.executeBatch();
			// Commits only after all three batches succeed; a failure in any of them rolls back
			// all three.
			conn.commit();
		} catch (BatchUpdateException e) {
			conn.rollback();
			log.error("updatebatch database error");
			log.error(e.toString());
			throw new SQLException("Error Occur in executeBatch. "
					+ e.getMessage());
		} catch (SQLException e) {
			conn.rollback();
			log.error("updatebatch database error");
			log.error(e.toString());
			throw new SQLException("Error Occur in executeBatch. "
					+ e.getMessage());
		} finally {
			// Whatever the outcome, auto-commit is turned back on and both prepared statements are
			// closed, so they must be prepared again before reuse.
			conn.setAutoCommit(true);
			if (prepstmt1 != null) {
				prepstmt1.close();
			}
			if (prepstmt2 != null) {
				prepstmt2.close();
			}
			if (tmpStmt != null) {
				tmpStmt.close();
			}
		}
	}

	public void addBatch() throws SQLException {
		// Queues the parameters currently set on prepstmt as one batch entry.
		prepstmt.addBatch();
	}

	/**
	 * Parameter indexes start at 1, as in JDBC; like the other setters, this acts on whichever
	 * statement prepstmt holds now.
	 */
	public void setString(int i, String val) throws SQLException {
		prepstmt.setString(i, val);
	}

	public void setDouble(int i, double val) throws SQLException {
		prepstmt.setDouble(i, val);
	}

	public void setInt(int i, int val) throws SQLException {
		prepstmt.setInt(i, val);
	}

	public void setBoolean(int i, boolean val) throws SQLException {
		prepstmt.setBoolean(i, val);
	}

	public void setLong(int i, long val) throws SQLException {
		prepstmt.setLong(i, val);
	}

	public void setFloat(int i, float val) throws SQLException {
		prepstmt.setFloat(i, val);
	}

	public void setBytes(int i, byte[] val) throws SQLException {
		prepstmt.setBytes(i, val);
	}

	public void setDate(int i, Date val) throws SQLException {
		prepstmt.setDate(i, val);
	}

	public PreparedStatement prepstmt1;

	public PreparedStatement prepstmt2;

	/**
	 * Closes any open conn first, so after a successful call the field holds only the new
	 * connection.
	 */
	public Connection newConnection() throws SQLException {
		String connectionType = null;

		if ((conn != null) && (!conn.isClosed())) {
			log.info("将没有关闭的连接关闭");
			conn.close();
		}

		try {
			// connectionType is set to "local" here, which selects the DriverManager branch below.
			connectionType = "local";
		} catch (Exception e) {
			log.error("获取connectiontype错误");
		}

		if (connectionType.equals("datasource")) {
			source = null;

			try {
				source = (DataSource) EJBUtil
						.lookup("java:comp/env/jdbc/MyDataSource");
			} catch (Exception e) {
				log.error("获取数据源异常", e);
				throw new SQLException(e.toString());
			}

			try {
				if ((conn == null) || conn.isClosed()) {
					conn = source.getConnection();
				}

				this.isAutoCommit = conn.getAutoCommit();
			} catch (SQLException e) {
				log.error("无法获取数据库连接");
				throw new SQLException(e.toString());
			}
		} else if (connectionType.equals("local")) {
			try {

				// Loading the driver class by name registers it with DriverManager; user and
				// password are passed as Properties.
				Class.forName(driver);
				Properties userInfo = new Properties();
				userInfo.setProperty("user", user);
				userInfo.setProperty("password", passwd);

				conn = DriverManager.getConnection(url, userInfo);
			} catch (Exception e) {
				// Any failure, including an unknown driver class, is logged and rethrown as
				// SQLException carrying the original text.
				log.error("建立数据库连接时出错", e);
				throw new SQLException(e.toString());
			}
		}

		return conn;
	}

	public Statement stmt = null;

	public ResultSet read(String sql) throws SQLException {
		//判断是否是oracle,如果是oracle则进行sql语句转换
		if (driver.indexOf("Oracle") > 0) {
			// When the SQL holds " as char", " as long", " as int" or " as integer", every " as "
			// is kept; otherwise all are removed, so "select a as x from t" becomes "select a x
			// from t".
			if(!(sql.indexOf(" as char") >= 0 || sql.indexOf(" as long") >= 0 || sql.indexOf(" as int") >= 0|| sql.indexOf(" as integer") >= 0))
			{
				sql = sql.replaceAll(" as "," ");
			}
			// Rewrites SQL Server style calls into their Oracle forms, for example ",len(" into
			// ",length(", and removes "top 1".
			sql = sql.replaceAll(",len",",length").replaceAll(" len"," length");
			sql = sql.replaceAll("substring","substr");	
			sql = sql.replaceAll("isnull","NVL");
			sql = sql.replaceAll("ISNULL","NVL");	
			sql = sql.replaceAll("top 1"," ");	
		}
		  
		ResultSet r = null;

		// read never opens a connection itself, so newConnection or setConnection must come first.
		if ((conn == null) || conn.isClosed()) {
			throw new SQLException("连接已经关闭，请确认数据库连接");
		}

		log.debug("sql 语句:" + sql);

		String strRes = null;
		String tmp = sql;
		if (_Convert) {
			tmp = convert(sql);
		}

		try {
			// Closing the previous shared stmt also closes its result set under JDBC, so a
			// ResultSet from an earlier read stops working after this point.
			if (stmt != null) {
				stmt.close();
			}
		} catch (Exception ex) {
		}

		try {
			stmt = conn.createStatement();

			r = stmt.executeQuery(tmp);
			// meta and columnCount are kept in fields so the row helpers can walk the columns;
			// they describe only the latest read.
			meta = r.getMetaData();
			columnCount = meta.getColumnCount();
		} catch (SQLException E) {
			log.error(sql);
			log.error("查询数据库错误，错误代码:" + E.getErrorCode());
			log.error(E.toString());

			// Error code 1205 becomes a busy message, and any other code is rethrown with its
			// original text; the untranslated SQL is logged either way.
			if (E.getErrorCode() == 1205) {
				throw new SQLException("系统繁忙，请稍后再试！");
			} else {
				throw new SQLException(E.toString());
			}
		}

		// The result set stays open until endSQL or the next read.
		return r;
	}

	public final String executeQueryString(String sql) throws SQLException,
			Exception {
		String strRes = null;
		log.debug("sql 语句:" + sql);

		try {
			// Returns the first column of the first row, or null when no row comes back;
			// convert(null) also returns null.
			rs = read(sql);

			if (rs.next()) {
				strRes = rs.getString(1);
			}

			if (_Convert) {
				strRes = convert(strRes);
			}
		} catch (SQLException E) {
			throw new SQLException("Error Occur in executeQueryString. "
					+ E.getMessage());
		} catch (Exception E) {
			throw new Exception("Error Occur in executeQueryString. "
					+ E.getMessage());
		} finally {
			// endSQL closes rs and stmt on every path, including failure.
			endSQL();
		}

		return strRes;
	}

	/**
	 * Returns 0 both when no row comes back and when the value is SQL NULL, since getInt maps NULL
	 * to 0; the long, float and double variants below behave the same way.
	 */
	public final int executeQueryInt(String sql) throws SQLException, Exception {
		int iRes = 0;

		try {
			rs = read(sql);

			if (rs.next()) {
				iRes = rs.getInt(1);
			}
		} catch (SQLException E) {
			throw new SQLException("Error Occur in executeQueryInt. "
					+ E.getMessage());
		} catch (Exception E) {
			throw new Exception("Error Occur in executeQueryInt. "
					+ E.getMessage());
		} finally {
			endSQL();
		}

		return iRes;
	}

	public final long executeQueryLong(String sql) throws SQLException,
			Exception {
		long lRes = 0;

		try {
			rs = read(sql);

			if (rs.next()) {
				lRes = rs.getLong(1);
			}
		} catch (SQLException E) {
			throw new SQLException("Error Occur in executeQueryLong. "
					+ E.getMessage());
		} catch (Exception E) {
			throw new Exception("Error Occur in executeQueryLong. "
					+ E.getMessage());
		} finally {
			endSQL();
		}

		return lRes;
	}

	public final float executeQueryFloat(String sql) throws SQLException,
			Exception {
		float fRes = 0;

		try {
			rs = read(sql);

			if (rs.next()) {
				fRes = rs.getFloat(1);
			}
		} catch (SQLException E) {
			throw new SQLException("Error Occur in executeQueryFloat. "
					+ E.getMessage());
		} catch (Exception E) {
			throw new Exception("Error Occur in executeQueryFloat. "
					+ E.getMessage());
		} finally {
			endSQL();
		}

		return fRes;
	}

	public final double executeQueryDouble(String sql) throws SQLException,
			Exception {
		double dRes = 0.0D;

		try {
			rs = read(sql);

			if (rs.next()) {
				dRes = rs.getDouble(1);
			}
		} catch (SQLException E) {
			throw new SQLException("Error Occur in executeQueryFloat. "
					+ E.getMessage());
		} catch (Exception E) {
			throw new Exception("Eor Occur in executeQueryFloat. "
					+ E.getMessage());
		} finally {
			endSQL();
		}

		return dRes;
	}

	/**
	 * Reads only the first row: each column is followed by a tab, null becomes an empty string,
	 * and "\n\r" ends the row. A row (1, NULL, x) gives "1\t\tx\t\n\r", and an empty result gives
	 * "".
	 */
	public final String executeQueryRow(String sql) throws SQLException,
			Exception {
		StringBuffer buffer = new StringBuffer();

		try {
			rs = read(sql);

			if (rs.next()) {
				for (int i = 1; i <= columnCount; i++) {
					String s = rs.getString(i);

					if (s == null) {
						s = "";
					}

					if (_Convert) {
						buffer.append(s).append("\t");
					} else {
						buffer.append(s).append("\t");
					}
				}

				buffer.append("\n\r");
			}
		} catch (SQLException E) {
			throw new SQLException("Error Occur in executeQueryRow. "
					+ E.getMessage());
		} catch (Exception E) {
			throw new Exception("Error Occur in executeQueryRow. "
					+ E.getMessage());
		} finally {
			endSQL();
		}

		return new String(buffer);
	}

	/**
	 * Keys are column names in upper case, so two columns with the same name keep only the later
	 * value; with no rows the table comes back empty.
	 */
	public final Hashtable executeQueryHashtable(String sql)
			throws SQLException, Exception {
		Hashtable hasTable = new Hashtable();

		try {
			rs = read(sql);

			if (rs.next()) {
				for (int i = 1; i <= columnCount; i++) {
					String s = rs.getString(i);

					if (s == null) {
						s = "";
					}

					if (_Convert) {
						hasTable.put(meta.getColumnName(i).toUpperCase(),
								convert(s));
					} else {
						hasTable.put(meta.getColumnName(i).toUpperCase(), s);
					}
				}
			}
		} catch (SQLException E) {
			throw new SQLException("Error Occur in executeQueryHashtable. "
					+ E.getMessage());
		} catch (Exception E) {
			throw new Exception("Error Occur in executeQueryHashtable. "
					+ E.getMessage());
		} finally {
			endSQL();
		}

		return hasTable;
	}

	/**
	 * Each element is one row with every column followed by a tab and no line ending; nulls become
	 * empty strings.
	 */
	public final Vector executeQueryVector(String sql) throws SQLException,
			Exception {
		Vector vec = new Vector();

		try {
			rs = read(sql);

			while (rs.next()) {
				StringBuffer buffer = new StringBuffer();

				for (int i = 1; i <= columnCount; i++) {
					String s = rs.getString(i);

					if (s == null) {
						s = "";
					}

					if (_Convert) {
						buffer.append(convert(s)).append("\t");
					} else {
						buffer.append(s).append("\t");
					}
				}

				vec.addElement(new String(buffer));
			}
		} catch (SQLException E) {
			throw new SQLException("Error Occur in executeQueryVector. "
					+ E.getMessage());
		} catch (Exception E) {
			throw new Exception("Error Occur in executeQueryVector. "
					+ E.getMessage());
		} finally {
			endSQL();
		}

		return vec;
	}

	public final Vector executeQueryVector2(String sql, int curPage,
			int pageSize) throws SQLException, Exception {
		Vector vec = new Vector();

		try {
			rs = read(sql);

			// Skips pageSize*(curPage-1) rows. With curPage 3 and pageSize 10, 20 rows are skipped
			// and rows 21 to 30 are returned; curPage 1 or less skips nothing, and skipping past
			// the end yields an empty Vector.
			for (int i = 0; i < (pageSize * (curPage - 1)); i++) {
				rs.next();
			}

			while (rs.next()) {
				StringBuffer buffer = new StringBuffer();

				for (int i = 1; i <= columnCount; i++) {
					String s = rs.getString(i);

					if (s == null) {
						s = "";
					}

					if (_Convert) {
						buffer.append(convert(s)).append("\t");
					} else {
						buffer.append(s).append("\t");
					}
				}

				vec.addElement(new String(buffer));

				// pageSize counts down the rows still wanted. A pageSize of 0 or less never
				// reaches 0 here, so every remaining row is returned.
				pageSize--;

				if (pageSize == 0) {
					break;
				}
			}
		} catch (SQLException E) {
			throw new SQLException("Error Occur in executeQueryVector2. "
					+ E.getMessage());
		} catch (Exception E) {
			throw new Exception("Error Occur in executeQueryVector2. "
					+ E.getMessage());
		} finally {
			endSQL();
		}

		return vec;
	}

	/**
	 * Each element is one Hashtable per row, keyed by upper-case column name, with the same
	 * duplicate-name rule as executeQueryHashtable.
	 */
	public final Vector executeQueryVector3(String sql) throws SQLException,
			Exception {
		Vector vec = new Vector();

		try {
			rs = read(sql);

			while (rs.next()) {
				Hashtable hasTable = new Hashtable();

				for (int i = 1; i <= columnCount; i++) {
					String s = rs.getString(i);

					if (s == null) {
						s = "";
					}

					if (_Convert) {
						hasTable.put(meta.getColumnName(i).toUpperCase(),
								convert(s));
					} else {
						hasTable.put(meta.getColumnName(i).toUpperCase(), s);
					}
				}

				vec.addElement(hasTable);
			}
		} catch (SQLException E) {
			throw new SQLException("Error Occur in executeQueryVector. "
					+ E.getMessage());
		} catch (Exception E) {
			throw new Exception("Error Occur in executeQueryVector. "
					+ E.getMessage());
		} finally {
			endSQL();
		}

		return vec;
	}

	public final Vector executeQueryVector4(String sql, int curPage,
			int pageSize) throws SQLException, Exception {
		Vector vec = new Vector();

		try {
			rs = read(sql);

			// Paging works as in executeQueryVector2: skip pageSize*(curPage-1) rows, then collect
			// up to pageSize Hashtables.
			for (int i = 0; i < (pageSize * (curPage - 1)); i++) {
				rs.next();
			}

			while (rs.next()) {
				Hashtable hasTable = new Hashtable();

				for (int i = 1; i <= columnCount; i++) {
					String s = rs.getString(i);

					if (s == null) {
						s = "";
					}

					if (_Convert) {
						hasTable.put(meta.getColumnName(i).toUpperCase(),
								convert(s));
					} else {
						hasTable.put(meta.getColumnName(i).toUpperCase(), s);
					}
				}

				vec.addElement(hasTable);

				pageSize--;

				if (pageSize == 0) {
					break;
				}
			}
		} catch (SQLException E) {
			throw new SQLException("Error Occur in executeQueryVector2. "
					+ E.getMessage());
		} catch (Exception E) {
			throw new Exception("Error Occur in executeQueryVector2. "
					+ E.getMessage());
		} finally {
			endSQL();
		}

		return vec;
	}

	/**
	 * Returns the shared stmt, which endSQL or the next read may already have closed.
	 */
	public Statement getStatement() {
		return stmt;
	}

	/**
	 * Closes stmt, prepstmt and conn in that order; an exception from one close skips the rest and
	 * is printed, not thrown.
	 */
	public void closeConnection() {
		try {
			if (stmt != null) {
				stmt.close();
			}

			if (prepstmt != null) {
				prepstmt.close();
			}

			if ((conn != null) && (!conn.isClosed())) {
				conn.close();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Closes stmt and the connection passed in, but leaves the conn field and prepstmt untouched.
	 */
	public void closeConnection(Connection tmpC) {
		try {
			if (stmt != null) {
				stmt.close();
			}

			if ((tmpC != null) && (!tmpC.isClosed())) {
				tmpC.close();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The static isAutoCommit changes only after the driver accepts the new mode.
	 */
	public void setAutoCommit(boolean b) throws SQLException {
		try {
			conn.setAutoCommit(b);
			isAutoCommit = b;
		} catch (SQLException e) {
			log.error("设置数据库commit出错，异常为： " + e.toString());
			throw new SQLException("设置数据库commit出现SQL错误");
		} catch (Exception e) {
			log.error("设置数据库commit出错，异常为： " + e.toString());
			throw new SQLException("设置数据库commit出错");
		}
	}

	/**
	 * Wraps a failure in the unchecked IllegalStateException, so callers do not have to declare
	 * SQLException.
	 */
	public void commit() {
		try {
			conn.commit();
		} catch (SQLException E) {
			log.error("事务提交时错误");
			throw new IllegalStateException("事务提交时错误" + E.getMessage(), E);
		}
	}

	public void rollback() throws SQLException {
		try {
			conn.rollback();
		} catch (SQLException E) {
			log.error("事务回滚时错误" + E.getMessage());
			throw new SQLException("事务回滚时错误" + E.getMessage());
		}
	}

	/**
	 * Runs any single non-query statement and returns the driver's affected-row count. The Oracle
	 * rewrite here is the same as in read, except that "top 1" is kept.
	 */
	public int insert(String sql) throws SQLException {
		// 如果是oracle则转换sql语句
		if (driver.indexOf("Oracle") > 0) {
			if(!(sql.indexOf(" as char") >= 0 || sql.indexOf(" as long") >= 0 || sql.indexOf(" as int") >= 0|| sql.indexOf(" as integer") >= 0))
			{
				sql = sql.replaceAll(" as "," ");
			}
			sql = sql.replaceAll(",len",",length").replaceAll(" len"," length");
			sql = sql.replaceAll("substring","substr");	
			sql = sql.replaceAll("isnull","NVL");
			sql = sql.replaceAll("ISNULL","NVL");	
		}

		int iRes = 0;
		String strRes = null;

		log.info("sql 语句:" + sql);

		boolean openedNewConection = false;

		// If conn is absent or closed, a connection is opened just for this call and closed
		// afterward through closeConnection, which also closes stmt and prepstmt.
		if ((conn == null) || conn.isClosed()) {
			newConnection();
			openedNewConection = true;
		}

		Statement tmpStmt = conn.createStatement();

		String tmp = sql;
		if (_Convert) {
			tmp = convert(sql);
		}

		try {
			iRes = tmpStmt.executeUpdate(tmp);
		} catch (SQLException sqle) {
			log.error(sql);
			log.error("update database error");
			log.error(sqle.toString());
			// As in read, error code 1205 becomes a busy message.
			if (sqle.getErrorCode() == 1205) {
				throw new SQLException("系统繁忙，请稍后再试！");
			}
			throw new SQLException(sqle.toString());
		} finally {
			try {
				if (tmpStmt != null) {
					tmpStmt.close();
				}
				if (openedNewConection) {
					closeConnection();
				}
			} catch (SQLException ee) {
			}
		}

		return iRes;
	}

	/**
	 * Queues SQL on the shared stmt, creating one if it is missing or closed; conn must already be
	 * open. Any read in between closes stmt and loses what has been queued.
	 */
	public void insertBatch(String sql) throws SQLException {
		String strRes = null;
		log.debug("sql 语句:" + sql);

		if (stmt == null || stmt.isClosed()) {
			stmt = conn.createStatement();
		}

		String tmp = sql;
		if (_Convert) {
			tmp = convert(sql);
		}

		try {
			stmt.addBatch(tmp);
		} catch (SQLException sqle) {
			log.error(sql);
			log.error("update database error");
			log.error(sqle.toString());
			throw new SQLException(sqle.toString());
		}
	}

	/**
	 * Runs the statements queued by insertBatch, closes stmt, and returns the sum of the driver's
	 * counts, so counts {1,3,0} give 4. Nothing is committed here; the current auto-commit mode
	 * decides.
	 */
	public int executeBatch() throws SQLException {
		int iRes = 0;
		String strRes = null;
		int[] iarr = new int[8000];

		try {
			iarr = stmt.executeBatch();
		} catch (Exception E) {
			throw new SQLException(E.getMessage());
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}

		for (int i = 0; i < iarr.length; i++) {
			iRes += iarr[i];
		}

		return iRes;
	}

	/**
	 * Same as insertBatch; the two names are only for the caller's readability.
	 */
	public void updateBatch(String sql) throws SQLException {
		int iRes = 0;
		try {
			insertBatch(sql);
		} catch (SQLException E) {
			throw new SQLException(E.toString());
		}
	}

	/**
	 * Runs the array as one transaction. Null or blank entries are skipped, so {"a", null, "b"}
	 * queues two statements and the returned array has two counts. Converted and rewritten strings
	 * are written back into the caller's array.
	 */
	public final int[] executeBatch(String[] sql) throws SQLException,
			Exception {
		int[] iarr = new int[sql.length];

		Statement tmpStmt = null;

		log.info("sql 执行批语句:" + sql.length + "条");

		for (int i = 0; i < iarr.length; i++) {
			iarr[i] = 0;
		}

		boolean openedNewConection = false;
		try {
			// If conn was closed it is opened here and closed in the finally block.
			if ((conn == null) || conn.isClosed()) {
				conn = newConnection();
				openedNewConection = true;
			}

			conn.setAutoCommit(false);

			tmpStmt = conn.createStatement();

			for (int i = 0; i < sql.length; i++) {
				if ((sql[i] == null) || (sql[i].trim().length() == 0)) {
					continue;
				}

				if (_Convert) {
					sql[i] = convert(sql[i]);
				}
				//如果是oracle则转换sql语句
				if (driver.indexOf("Oracle") > 0) {
					if(!(sql[i].indexOf(" as char") >= 0 || sql[i].indexOf(" as long") >= 0 || sql[i].indexOf(" as int") >= 0|| sql[i].indexOf(" as integer") >= 0))
					{
						sql[i] = sql[i].replaceAll(" as "," ");
					}
					sql[i] = sql[i].replaceAll(",len",",length");	
					sql[i] = sql[i].replaceAll(" len"," length");	
					sql[i] = sql[i].replaceAll("substring","substr");	
					sql[i] = sql[i].replaceAll("isnull","NVL");
					sql[i] = sql[i].replaceAll("ISNULL","NVL");
				}
				log.debug("执行批语句:" + sql[i]);
				tmpStmt.addBatch(sql[i]);
			}

			iarr = tmpStmt.executeBatch();
			// Commit comes before auto-commit is turned back on; the finally block turns it on
			// again on failure paths too.
			conn.commit();
			conn.setAutoCommit(true);
		} catch (BatchUpdateException e) {
			// Any failure rolls back the whole batch; error code 1205 becomes a busy message.
			conn.rollback();
			log.error("批处理数据错误，错误代码：" + e.getErrorCode());

			if (e.getErrorCode() == 1205) {
				throw new SQLException("系统繁忙，请等待");
			}
			throw new SQLException("Error Occur in executeBatch. "
					+ e.getMessage());
		} catch (SQLException E) {
			conn.rollback();
			throw new SQLException("Error Occur in executeBatch. "
					+ E.getMessage());
		} catch (Exception E) {
			conn.rollback();
			throw new Exception("Error Occur in executeBatch. " + E.getMessage());
		} finally {
			try {
				conn.setAutoCommit(true);
			} catch (Exception ee) {
			}
			try {
				if (tmpStmt != null) {
					tmpStmt.close();
				}

				if (openedNewConection) {
					closeConnection();
				}
			} catch (Exception ee) {
			}
		}

		return iarr;
	}

	/**
	 * Same transaction pattern as the array version, but the Oracle rewrite runs before convert
	 * and the list itself is not modified.
	 */
	public final int[] executeBatch(List sqlList) throws SQLException,
			Exception {
		String sql = "";
		int[] iarr = new int[sqlList.size()];
		Statement tmpStmt = null;

		log.info("sql 执行批语句:" + sqlList.size() + " 条");

		for (int i = 0; i < iarr.length; i++) {
			iarr[i] = 0;
		}

		boolean openedNewConection = false;

		// Unlike the array version, a failure to open the connection here happens outside the try,
		// so it is thrown without a rollback.
		if ((conn == null) || conn.isClosed()) {
			newConnection();
			openedNewConection = true;
		}

		try {
			conn.setAutoCommit(false);

			tmpStmt = conn.createStatement();

			for (int i = 0; i < sqlList.size(); i++) {
				sql = (String) sqlList.get(i);

				if ((sql != null) && (!sql.equals(""))) {
					//如果是oracle则转换sql语句
					if (driver.indexOf("Oracle") > 0) {
						if(!(sql.indexOf(" as char") >= 0 || sql.indexOf(" as long") >= 0 || sql.indexOf(" as int") >= 0|| sql.indexOf(" as integer") >= 0))
						{
							sql = sql.replaceAll(" as "," ");
						}
						sql = sql.replaceAll(",len",",length").replaceAll(" len"," length");
						sql = sql.replaceAll("substring","substr");	
						sql = sql.replaceAll("isnull","NVL");
						sql = sql.replaceAll("ISNULL","NVL");	
					}

					if (_Convert) {
						sql = convert(sql);
					}
					log.info("执行批语句:" + sql);
					tmpStmt.addBatch(sql);
				}
			}

			iarr = tmpStmt.executeBatch();
			conn.commit();
			conn.setAutoCommit(true);
		} catch (BatchUpdateException e) {
			conn.rollback();
			log.error("批处理数据错误，错误代码：" + e.getErrorCode() + " "
					+ e.getMessage());

			if (e.getErrorCode() == 1205) {
				throw new SQLException("系统繁忙，请等待");
			}
			throw new SQLException("Error Occur in executeBatch. "
					+ e.getMessage());
		} catch (SQLException E) {
			conn.rollback();

			// Here a plain SQLException with code 1205 also becomes the busy message.
			if (E.getErrorCode() == 1205) {
				throw new SQLException("系统繁忙,请等待");
			}

			throw new SQLException("Error Occur in executeBatch. "
					+ E.getMessage());
		} catch (Exception E) {
			conn.rollback();
			throw new Exception("Error Occur in executeBatch. " + E.getMessage());
		} finally {
			try {
				conn.setAutoCommit(true);
			} catch (Exception ee) {
			}
			try {
				if (tmpStmt != null) {
					tmpStmt.close();
				}

				if (openedNewConection) {
					closeConnection();
				}
			} catch (Exception ee) {
			}
		}

		return iarr;
	}

	/**
	 * Builds "{call sql1(sql2,?)}", so sql1 "p" with sql2 "1,'x'" gives "{call p(1,'x',?)}".
	 * Out-parameter index 1 refers to that single trailing "?", because JDBC numbers only the
	 * placeholders. conn must already be open.
	 */
	public final String executeProcString(String sql1, String sql2)
			throws SQLException, Exception {
		String strRes = null;
		CallableStatement cstmt = null;
		log.info("sql 程调用:" + ("{call " + sql1 + "(" + sql2 + ",?)}"));

		String sql = "{call " + sql1 + "(" + sql2 + ",?)}";

		try {
			String tmp = sql;
			if (_Convert) {
				tmp = convert(sql);
			}

			cstmt = conn.prepareCall(tmp);
			cstmt.registerOutParameter(1, java.sql.Types.VARCHAR);
			cstmt.execute();
			if (_Convert) {
				// The result is trimmed, so a NULL out value makes trim throw, and that is
				// reported as an Exception.
				strRes = convert(cstmt.getString(1)).trim();
			} else {
				strRes = cstmt.getString(1).trim();
			}

			if (cstmt != null) {
				cstmt.close();
			}
		} catch (SQLException E) {
			throw new SQLException("Error Occur in executeProcString. "
					+ E.getMessage());
		} catch (Exception E) {
			throw new Exception("Error Occur in executeProcString. "
					+ E.getMessage());
		} finally {
			if (cstmt != null) {
				try {
					cstmt.close();
				} catch (SQLException ee) {
				}
			}
		}

		return strRes;
	}

	/**
	 * Same call shape as executeProcString with an INTEGER out parameter; SQL NULL comes back as
	 * 0.
	 */
	public final int executeProcInt(String sql1, String sql2)
			throws SQLException, Exception {
		int iRes = 0;
		CallableStatement cstmt = null;
		log.info("sql 过程调用:" + ("{call " + sql1 + "(" + sql2 + ",?)}"));

		String sql = "{call " + sql1 + "(" + sql2 + ",?)}";

		try {
			String tmp = sql;
			if (_Convert) {
				tmp = convert(sql);
			}
			cstmt = conn.prepareCall(tmp);
			cstmt.registerOutParameter(1, java.sql.Types.INTEGER);
			cstmt.execute();
			iRes = cstmt.getInt(1);

			if (cstmt != null) {
				cstmt.close();
			}
		} catch (SQLException E) {
			throw new SQLException("Error Occur in executeProcInt. "
					+ E.getMessage());
		} catch (Exception E) {
			throw new Exception("Error Occur in executeProcInt. "
					+ E.getMessage());
		} finally {
			if (cstmt != null) {
				try {
					cstmt.close();
				} catch (SQLException ee) {
				}
			}
		}

		return iRes;
	}

	public final String executeFuncString(String sql) throws SQLException,
			Exception {
		String strRes = null;

		// Turns an expression into a one-row query, so "f(1)" becomes "select f(1) from dual"; the
		// read rewrites and the first-column rule of executeQueryString then apply.
		String sql1 = "select " + sql + " from dual";
		log.info("sql功能调用:" + sql1);

		try {
			strRes = executeQueryString(sql1);
		} catch (SQLException E) {
			throw new SQLException("Error Occur in executeFuncString. "
					+ E.getMessage());
		} catch (Exception E) {
			throw new Exception("Error Occur in executeFuncString. "
					+ E.getMessage());
		}

		return strRes;
	}

	public final int executeFuncInt(String sql) throws SQLException, Exception {
		int iRes = 0;

		// Same wrapping as executeFuncString, read through executeQueryInt, so no row or a NULL
		// value gives 0.
		String sql1 = "select " + sql + " from dual";
		log.info("sql 功能调用:");

		try {
			iRes = executeQueryInt(sql1);
		} catch (SQLException E) {
			throw new SQLException("Error Occur in executeFuncInt. "
					+ E.getMessage());
		} catch (Exception E) {
			throw new Exception("Error Occur in executeFuncInt. "
					+ E.getMessage());
		}

		return iRes;
	}

	/**
	 * Set by each read, together with columnCount, and used by the row helpers for the latest
	 * query.
	 */
	ResultSetMetaData meta;

	private int columnCount;

	public int update(String sql) throws SQLException {
		int iRes = 0;

		try {
			// Delegates unchanged to insert, including its connection handling.
			iRes = insert(sql);
		} catch (SQLException E) {
			throw new SQLException(E.toString());
		}

		return iRes;
	}

	/**
	 * Same as insertBatch, including the need to call executeBatch afterward.
	 */
	public void deleteBatch(String sql) throws SQLException {
		int iRes = 0;

		try {
			insertBatch(sql);
		} catch (SQLException E) {
			throw new SQLException(E.toString());
		}
	}

	/**
	 * After this rewrite the SQL is passed to insert, which applies its own rewrite and connection
	 * handling.
	 */
	public int delete(String sql) throws SQLException {
		//如果是oracle则转换sql语句
		if (driver.indexOf("Oracle") > 0) {
			if(!(sql.indexOf(" as char") >= 0 || sql.indexOf(" as long") >= 0 || sql.indexOf(" as int") >= 0|| sql.indexOf(" as integer") >= 0))
			{
				sql = sql.replaceAll(" as "," ");
			}
			sql = sql.replaceAll(",len",",length").replaceAll(" len"," length");
			sql = sql.replaceAll("substring","substr");	
			sql = sql.replaceAll("isnull","NVL");
			sql = sql.replaceAll("ISNULL","NVL");	
		}
		
		int iRes = 0;

		try {
			iRes = insert(sql);
		} catch (SQLException E) {
			throw new SQLException(E.toString());
		}

		return iRes;
	}

	public String convert(String s) {
		String strResult;

		try {
			// Null and the empty literal give null. Otherwise the bytes of s in the platform
			// default charset are decoded as ENCODE_DB; if that charset is unknown, the error is
			// logged and s is returned unchanged.
			if ((s == null) || (s == ""))
				return null;
			else
				strResult = new String(s.getBytes(), ENCODE_DB);
		} catch (Exception e) {
			log.error("sql进行编码转换时出现错误" + e.getMessage());

			strResult = s;
		}

		return strResult;
	}

	public void init() {
		String connectType = null;
		String charType = null;

		try {
			//从Environment里面加载用户名，密码，driver类，和URL
			connectType = "false";
			charType = "gb2312";
			// All four values come from Environment parameters named with the TD prefix; an
			// exception here leaves later fields at their previous values.
			user = Environment.getInstance().getParameter("TDDBUser").getValue();
			passwd = Environment.getInstance().getParameter("TDDBPwd").getValue();
			driver = Environment.getInstance().getParameter("TDDBDriver").getValue();
			url = Environment.getInstance().getParameter("TDDBUrl").getValue();

			//如果是sqlserver则进行URL转换
			if (driver.indexOf("sqlserver") > 0) {
				// Keeps the URL text before its first "=" and puts dbname after it, so "k=a" with
				// dbname "QC" becomes "k=QC"; anything after a second "=" is dropped.
				String[] tmp = url.split("=");
				url = tmp[0] + "=" + dbname;
			}
			
			//如果是Oracle则username = dbname
			if (driver.indexOf("Oracle") > 0) {
				// For "Oracle" drivers, dbname is used as the login user while the configured
				// password is kept.
				user = dbname;
			}
		} catch (Exception e) {
			// Errors are only printed; connectType and charType are already set, so the static
			// settings below are still applied.
			System.err.println("DBProxy构建器异常,Environment异常");
		}

		// These write static fields, so every init affects all existing instances.
		if (connectType != null) {
			if (connectType.trim().equals("false")) {
				this._Convert = false;
			}
		}

		if (charType != null)
			this.ENCODE_DB = charType;
	}

	/**
	 * Closes the current open connection, then takes the one passed in; closeConnection will later
	 * close that one too.
	 */
	public void setConnection(Connection conn) {
		try {
			if ((this.conn != null) && !this.conn.isClosed()) {
				this.conn.close();
			}
		} catch (SQLException ex) {
			log.error("错误消息" + ex.getMessage());
		}

		this.conn = conn;
	}

	/**
	 * Closes rs and stmt but leaves both fields set; closing an already closed JDBC object again
	 * does nothing, so repeated calls are harmless.
	 */
	public void endSQL() throws SQLException, Exception {
		try {
			if (rs != null) {
				rs.close();
			}

			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException E) {
			throw new SQLException("Error Occur in finialize. " + E.getMessage());
		} catch (Exception E) {
			throw new Exception("Error Occur in finialize. " + E.getMessage());
		} catch (Throwable T) {
			throw new Exception("Error Occur in finialize. Throwable");
		}
	}

	/**
	 * When the object is garbage collected, this closes rs and stmt but not conn.
	 */
	@Override
	public final void finalize() throws SQLException, Exception {
		try {
			super.finalize();

			if (rs != null) {
				rs.close();
			}

			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException E) {
			throw new SQLException("Error Occur in finialize. " + E.getMessage());
		} catch (Exception E) {
			throw new Exception("Error Occur in finialize. " + E.getMessage());
		} catch (Throwable T) {
			throw new Exception("Error Occur in finialize. Throwable");
		}
	}

	/**
	 * Opens a connection, loads every userinfo row as Hashtables and walks their keys, then closes
	 * the connection; it returns "ABC" whatever happens, and failures are only printed.
	 */
	public String test_fun() {
		String getCode = "ABC";
		String sql = "";
		String sctNm = "";

		try {
			newConnection();
			Vector result = executeQueryVector3("select * from userinfo");
			for (Enumeration en = result.elements(); en.hasMoreElements();) {
				Hashtable aRow = (Hashtable) en.nextElement();
				for (Enumeration en2 = aRow.keys(); en2.hasMoreElements();) {
					String curColNm = (String) en2.nextElement();
				}
			}
		} catch (SQLException se) {
			se.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeConnection();
		}

		return getCode;
	}
	
	/**
	 * Reads the first department row as a tab-separated string and steps through its fields;
	 * exceptions are ignored and the connection is always closed.
	 */
	public void test_fun4() {
		try {
			newConnection();
			String result = executeQueryRow("SELECT * FROM department");
			
			StringTokenizer st = new StringTokenizer(result, "\t");
			while (st.hasMoreTokens()) {
				st.nextToken();
				
			}

		} catch (Exception e) {
			
		} finally {
			closeConnection();
		}
	}

	/**
	 * Builds a manager for dbname "QC" and runs both test routines, each of which opens and closes
	 * its own connection.
	 */
	public static void main(String args[]) {
		CMMIIFTDDBManager tmpDBManager = new CMMIIFTDDBManager("QC");
		String aa = tmpDBManager.test_fun();
		tmpDBManager.test_fun4();
	}
}
