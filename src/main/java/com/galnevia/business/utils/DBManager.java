/*
 * Keeps one JDBC connection, along with the statement, result set and metadata from its latest
 * query, and offers helpers that read SQL results as strings, numbers, tab-joined rows or
 * column-keyed Hashtables, plus update, batch, stored-call and CLOB/text update helpers.
 * newConnection gets a connection from a JNDI data source or DriverManager, depending on
 * configuration, and setConnection adopts one from the caller. Queries need an open connection.
 * insert, the list/array batch methods and the text/CLOB updates open one themselves when needed
 * and close it afterwards only in that case. Most SQL passes through dbhlp.toSQL and, while the
 * static _Convert flag is set, through convert. The varargs overloads store their arguments in
 * params for the next read or insert to consume. Nothing is synchronized, and conn, stmt, rs,
 * meta, columnCount and params are overwritten call by call.
 */
package com.galnevia.business.utils;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.web.utils.EJBUtil;

import java.sql.BatchUpdateException;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.sql.DataSource;

/**
 * isAutoCommit, ENCODE_DB and _Convert are static, so a value written by init or setAutoCommit on
 * any instance is seen by every other instance.
 */
public class DBManager {
	/**
	 * Written by newConnection's data-source branch and by setAutoCommit. Because it is static, it
	 * reflects whichever instance wrote it last, not necessarily this instance's conn.
	 */
	public static boolean isAutoCommit; //数据库默认的连接设置
	/**
	 * prepstmt is the statement that the setX methods, addBatch, executeUpdate and perexecuteBatch
	 * act on. prepstmt1 and prepstmt2 are filled by creatPrepareStatement1/2, can be swapped into
	 * prepstmt by setPrepareStatement, and are run and closed by preExecuteBatch.
	 */
	public PreparedStatement prepstmt, prepstmt1, prepstmt2;  //数据预处理语句对象
	public Connection conn;
	/**
	 * Assigned only on the "datasource" branch of newConnection.
	 */
	private DataSource source;
	/**
	 * Charset name that convert decodes with. init replaces it with DB.Proxy.Encoding whenever
	 * that parameter is present.
	 */
	public static String ENCODE_DB = "ISO8859_1";
	/**
	 * Holds the statement opened by the last read (plain or prepared) or by insertBatch. read
	 * closes it before opening the next one, and endSQL and closeConnection close it.
	 */
	public Statement stmt; //数据库的操作语句对象
	/**
	 * Set by every executeQueryX method from read and closed by endSQL in their finally blocks.
	 */
	public ResultSet rs; //数据库的操作结果游标
	/**
	 * Refreshed by read only when the query succeeds. The row loops in the executeQueryX methods
	 * run from 1 to this value inclusive.
	 */
	private int columnCount; //查询记录总列数
	private String dbname; //getDB_TYPE param
	private DBHelper dbhlp;

	/**
	 * Metadata of the last successful read. Column type names decide the numeric string tidy-up,
	 * and column names become Hashtable keys.
	 */
	ResultSetMetaData meta;
	/**
	 * null means the next read or insert uses a plain Statement. Otherwise each element is bound
	 * with setObject at position index+1.
	 */
	private Object[] params; //下一条语句中?占位的参数值

	/**
	 * init only ever sets this to false, and nothing in this class sets it back to true, so after
	 * any instance reads DB.Proxy.Convert as "false", conversion stays off for every instance.
	 */
	public static boolean _Convert = true;
	private static ILogger log = LoggerManager.getInstance().create(DBManager.class.getName());//日志实例

	//构造器；
	public DBManager() {
		// Each construction re-reads the configuration. If the lookup throws, dbhlp is left null,
		// and the methods that call dbhlp cannot run on this instance.
		init();
	}

	/**
	 * Looks up tables through DatabaseMetaData.getTables, using the connection's catalog. The
	 * schema pattern is null (any schema) when dbhlp reports MSSQL and the connection's user name
	 * otherwise. The name is upper-cased first, so isTableExist("orders") searches for "ORDERS".
	 * It needs an open conn.
	 */
	public boolean isTableExist(String tablename) throws Exception {
		ResultSet rs = conn.getMetaData().getTables(conn.getCatalog(), this.dbhlp.isMSSQL() ? null : conn.getMetaData().getUserName(), tablename.toUpperCase(), new String[] { "TABLE" });
		try {
			// True as soon as one matching row exists. The finally block closes the metadata
			// result set even if next() throws.
			return rs.next() ? true : false;
		} finally {
			rs.close();
		}
	}
	
	//判断某个字段是否存在
	public boolean isColumnExist(String tablename, String colname) throws Exception {
		// Same schema rule as isTableExist, but the catalog is not filtered, and both the table
		// and the column name are upper-cased before the lookup.
		ResultSet rs = conn.getMetaData().getColumns(null, this.dbhlp.isMSSQL() ? null : conn.getMetaData().getUserName(), tablename.toUpperCase(), colname.toUpperCase());
		try {
			return rs.next() ? true : false;
		} finally {
			rs.close();
		}
	}

	//get PreparedStatement.
	public void creatPrepareStatement(String sql) throws SQLException {
		// The statement gets dbhlp.toSQL but not convert, unlike read. Values are then bound with
		// the setX methods and run with executeUpdate or with addBatch and perexecuteBatch.
		this.prepstmt = this.conn.prepareStatement(this.dbhlp.toSQL(sql));
	}

	//get PreparedStatement1
	public void creatPrepareStatement1(String sql) throws SQLException {
		// Fills the first alternate slot that setPrepareStatement(1) and preExecuteBatch use.
		this.prepstmt1 = this.conn.prepareStatement(this.dbhlp.toSQL(sql));
	}

	//get PreparedStatement2
	public void creatPrepareStatement2(String sql) throws SQLException {
		// Fills the second alternate slot, which setPrepareStatement uses for any index other than
		// 1 and which preExecuteBatch runs second.
		this.prepstmt2 = this.conn.prepareStatement(this.dbhlp.toSQL(sql));
	}

	//set PreparedStatement
	public void setPrepareStatement(int index) {
		// Only 1 selects prepstmt1, so 0, 2 or 3 all select prepstmt2. After the swap, prepstmt
		// and the chosen slot refer to the same object, so setX calls bind that slot's values.
		if (index == 1) {
			this.prepstmt = this.prepstmt1;
		} else {
			this.prepstmt = this.prepstmt2;
		}
	}

	//execute update
	public void executeUpdate() throws SQLException {

		// Does nothing when no statement has been prepared. The update count is discarded.
		if (this.prepstmt != null) {
			this.prepstmt.executeUpdate();
		}
	}

	//perexecute batch
	public void perexecuteBatch() throws SQLException {

		// Unlike executeUpdate, a missing statement is an error here. A failed batch is rolled
		// back, logged, and rethrown as a new SQLException carrying only the text of the original.
		if (this.prepstmt != null) {
			try {
				this.prepstmt.executeBatch();
			} catch (SQLException e) {
				this.conn.rollback();
				log.error("updatebatch database error");
				log.error(e.toString());
				throw new SQLException(e.toString());
			}
		} else {
			throw new SQLException("prepareStatement is null");
		}
	}

	//执行批处理
	public void preExecuteBatch(List sqls) throws SQLException {
		// Runs prepstmt1's batch, then prepstmt2's, then the given plain SQL strings, all in one
		// transaction, and commits only after all three succeed. Any SQLException rolls back all
		// of it. Both prepstmt1 and prepstmt2 must have been created with creatPrepareStatement1/2
		// before the call.
		this.conn.setAutoCommit(false);
		int[] rtn = new int[sqls.size()];
		Statement stmt = null;
		try {
			this.prepstmt1.executeBatch();
			this.prepstmt2.executeBatch();
			stmt = this.conn.createStatement();
			for (int i = 0; i < sqls.size(); ++i) {
				String sql = (String) sqls.get(i);
				// null and empty entries are skipped. The list entries get convert when it is on,
				// but not dbhlp.toSQL.
				if ((sql == null) || (sql.equals("")))
					continue;
				if (_Convert) {
					sql = convert(sql);
				}
				stmt.addBatch(sql);
			}

			rtn = stmt.executeBatch();
			this.conn.commit();
		} catch (BatchUpdateException bue) {
			this.conn.rollback();
			log.error("updatebatch database error");
			log.error(bue.toString());
			throw new SQLException("Error Occur in executeBatch. " + bue.getMessage());
		} catch (SQLException sqle) {
			this.conn.rollback();
			log.error("updatebatch database error");
			log.error(sqle.toString());
			throw new SQLException("Error Occur in executeBatch. " + sqle.getMessage());
		} finally {
			// Auto-commit is set to true here rather than to its earlier value. prepstmt1 and
			// prepstmt2 are closed, so they must be created again before another call.
			this.conn.setAutoCommit(true);

			if (this.prepstmt1 != null)
				this.prepstmt1.close();
			if (this.prepstmt2 != null)
				this.prepstmt2.close();
			if (stmt != null)
				stmt.close();
		}
	}

	/**
	 * Queues prepstmt's currently bound parameter values as one batch entry. Bind all placeholders
	 * first, then call this once per row.
	 */
	public void addBatch() throws SQLException {
		this.prepstmt.addBatch();
	}

	//setString method
	public void setString(int index, String value) throws SQLException {
		// Like the setters after it, this binds on whatever prepstmt currently is, using JDBC's
		// 1-based placeholder positions.
		this.prepstmt.setString(index, value);
	}

	//setDouble method
	public void setDouble(int index, double value) throws SQLException {
		this.prepstmt.setDouble(index, value);
	}

	//setInt method
	public void setInt(int index, int value) throws SQLException {
		this.prepstmt.setInt(index, value);
	}

	//setBoolean method
	public void setBoolean(int index, boolean value) throws SQLException {
		this.prepstmt.setBoolean(index, value);
	}

	//setLong method
	public void setLong(int index, long value) throws SQLException {
		this.prepstmt.setLong(index, value);
	}

	//setFloat method
	public void setFloat(int index, float value) throws SQLException {
		this.prepstmt.setFloat(index, value);
	}

	//setBytes method
	public void setBytes(int index, byte[] value) throws SQLException {
		this.prepstmt.setBytes(index, value);
	}

	//setDate method
	public void setDate(int index, Date value) throws SQLException {
		this.prepstmt.setDate(index, value);
	}

	//建立新的数据库连接
	public Connection newConnection() throws SQLException {
		// Any still-open connection held by this instance is closed first, so its uncommitted work
		// goes with it. The jdbc.connectiontype value then picks the source: "datasource" or
		// "local". Any other value leaves conn null or closed and returns it as is.
		String connectiontype = null;
		if (conn != null && !conn.isClosed()) {
			log.info("将没有关闭的连接关闭");
			conn.close();
		}

		try {
			// 取得连接类型
			connectiontype = Environment.getInstance().getParameter("jdbc.connectiontype").getValue();
		} catch (Exception ex) {
			log.error("获取connectiontype错误", ex);
			throw new SQLException(ex.toString());
		}
		if (connectiontype.equals("datasource")) {
			source = null;

			try {
				String name = Environment.getInstance().getParameter("jdbc.DataSource").getValue();

				// The JNDI name comes from jdbc.DataSource and is resolved through EJBUtil.lookup.
				source = (DataSource) EJBUtil.lookup(name);
			} catch (Exception de) {
				log.error("获取数据源异常", de);
				throw new SQLException(de.toString());
			}
			try {
				// By this point conn is either null or was closed above, so this branch always
				// asks the data source for a new connection.
				if (conn == null || conn.isClosed())
					conn = source.getConnection();
				// Records the new connection's default mode in the static flag.
				isAutoCommit = conn.getAutoCommit();
			} catch (SQLException sqle) {
				log.error("无法获取数据库连接:" + sqle.getMessage(), sqle);
				throw new SQLException(sqle.toString());
			}
		} else {
			if (connectiontype.equals("local")) {
				try {
					// 取得用户名口令和driver及url
					String user = null;
					String passwd = null;
					String driver = null;
					String url = null;

					user = Environment.getInstance().getParameter("jdbc.username").getValue();
					passwd = Environment.getInstance().getParameter("jdbc.password").getValue();
					driver = Environment.getInstance().getParameter("jdbc.driver").getValue();
					url = Environment.getInstance().getParameter("jdbc.url").getValue();

					// Loading the driver class by name registers it with DriverManager before
					// getConnection.
					Class.forName(driver);
					// Credentials go in as the standard "user" and "password" properties rather
					// than through the three-argument getConnection.
					java.util.Properties pp = new java.util.Properties();
					pp.setProperty("user", user);
					pp.setProperty("password", passwd);
					conn = DriverManager.getConnection(url, pp);
				} catch (Exception ex) {
					log.error("建立数据库连接时出错", ex);
					throw new SQLException(ex.toString());
				}
			}
		}

		// The connection is also kept in the conn field, which the following calls on this
		// instance use.
		return conn;
	}

	//query sql.
	public ResultSet read(String sql) throws SQLException {
		// Shared query path for every executeQueryX method. It checks that conn is open (it does
		// not open one), runs toSQL and then convert, replaces stmt, executes with or without the
		// pending params, and records meta and columnCount. The caller must close the result set,
		// which the helpers do through endSQL.
		String sqla = null;

		if ((this.conn == null) || (this.conn.isClosed())) {
			throw new SQLException("连接已经被关闭，请重新建立连接");
		}
		ResultSet rs = null;
		log.debug("sql 语句:" + sql);
		//按数据库方言转换SQL
		sql = this.dbhlp.toSQL(sql);
		if (_Convert) {
			sqla = convert(sql);
		} else {
			sqla = sql;
		}
		// Closing the previous statement also closes any ResultSet it produced, so a ResultSet
		// returned by an earlier read is unusable after the next read. Errors on this close are
		// ignored.
		try {
			if (this.stmt != null)
				this.stmt.close();
		} catch (Exception e) {
		}
		// params is taken and cleared before execution, so arguments meant for this statement
		// never reach a later one, even if this query fails.
		Object[] args = this.params;
		this.params = null;
		try {
			if (args == null) {
				this.stmt = this.conn.createStatement();
				rs = this.stmt.executeQuery(sqla);
			} else {
				PreparedStatement ps = this.conn.prepareStatement(sqla);
				this.stmt = ps;
				// Arguments bind in order: args[0] goes to the first ?, args[1] to the second, and
				// so on.
				for (int i = 0; i < args.length; i++)
					ps.setObject(i + 1, args[i]);
				rs = ps.executeQuery();
			}
			// meta and columnCount change only when the query succeeds, so after a failure they
			// still describe the previous result.
			this.meta = rs.getMetaData();
			this.columnCount = this.meta.getColumnCount();
		} catch (SQLException e) {
			log.error(sql);
			log.error("查询数据库错误，错误代码:" + e.getErrorCode());
			log.error(e.toString(), e);
			// Vendor error code 1205 is turned into a "system busy, try later" message. Any other
			// error is rethrown with its toString text.
			if (e.getErrorCode() == 1205)
				throw new SQLException("系统繁忙，请稍后再试！");

			throw new SQLException(e.toString());
		}

		return rs;
	}

	//execute query String
	public final String executeQueryString(String sql) throws SQLException, Exception {
		// Returns the first column of the first row, or null when there are no rows.
		String rtn = null;
		log.debug("sql 语句:" + sql);
		try {
			this.rs = read(sql);
			if (this.rs.next()) {
				rtn = this.rs.getString(1);

				// The tidy-up runs only when the column's type name is NUMBER. ".5" becomes "0.5",
				// "12.0" becomes "12", and ".0" becomes "0.0" and then "0".
				if (this.meta.getColumnTypeName(1).equalsIgnoreCase("NUMBER")) {
					if ((rtn != null) && (rtn.indexOf(".") == 0)) {
						rtn = "0" + rtn;
					}
					if ((rtn != null) && (rtn.lastIndexOf(".0") > 0) && (rtn.lastIndexOf(".0") == rtn.length() - 2))
						rtn = rtn.substring(0, rtn.length() - 2);
				}
			}
			// convert is also applied to the result, and convert returns null for an empty string,
			// so with conversion on an empty database value comes back as null.
			if (_Convert)
				rtn = convert(rtn);
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryString. " + sqle.getMessage());
		} catch (Exception ex) {
			throw new Exception("Error Occur in executeQueryString. " + ex.getMessage());
		} finally {
			// The finally block closes rs and stmt whether the read succeeded or not.
			endSQL();
		}
		return rtn;
	}

	//execute query Int
	public final int executeQueryInt(String sql) throws SQLException, Exception {
		// Returns 0 both when there are no rows and when the value is SQL NULL, because JDBC
		// getInt maps NULL to 0.
		int rtn = 0;
		try {
			this.rs = read(sql);
			if (this.rs.next())
				rtn = this.rs.getInt(1);
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryInt. " + sqle.getMessage());
		} catch (Exception ex) {
			throw new Exception("Error Occur in executeQueryInt. " + ex.getMessage());
		} finally {
			endSQL();
		}
		return rtn;
	}

	//execute query Long
	public final long executeQueryLong(String sql) throws SQLException, Exception {
		// Returns 0 both for no rows and for a NULL first column, following JDBC getLong.
		long rtn = 0L;
		try {
			this.rs = read(sql);
			if (this.rs.next())
				rtn = this.rs.getLong(1);
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryLong. " + sqle.getMessage());
		} catch (Exception ex) {
			throw new Exception("Error Occur in executeQueryLong. " + ex.getMessage());
		} finally {
			endSQL();
		}
		return rtn;
	}

	//execute query Float
	public final float executeQueryFloat(String sql) throws SQLException, Exception {
		// Returns 0.0 both for no rows and for a NULL first column, following JDBC getFloat.
		float rtn = 0.0F;
		try {
			this.rs = read(sql);
			if (this.rs.next())
				rtn = this.rs.getFloat(1);
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryFloat. " + sqle.getMessage());
		} catch (Exception ex) {
			throw new Exception("Error Occur in executeQueryFloat. " + ex.getMessage());
		} finally {
			endSQL();
		}
		return rtn;
	}

	//execute query Double
	public final double executeQueryDouble(String sql) throws SQLException, Exception {
		// Returns 0.0 both for no rows and for a NULL first column, following JDBC getDouble.
		double rtn = 0.0D;
		try {
			this.rs = read(sql);
			if (this.rs.next())
				rtn = this.rs.getDouble(1);
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryFloat. " + sqle.getMessage());
		} catch (Exception ex) {
			throw new Exception("Eor Occur in executeQueryFloat. " + ex.getMessage());
		} finally {
			endSQL();
		}
		return rtn;
	}

	//execute query Row
	public final String executeQueryRow(String sql) throws SQLException, Exception {
		// Reads only the first row and puts a tab after every column, then "\n\r". With A=1 and
		// B=NULL the result is "1\t\t\n\r". Both branches append the raw value, so this text is
		// never passed through convert.
		StringBuffer row = new StringBuffer();
		try {
			this.rs = read(sql);
			if (this.rs.next()) {
				for (int i = 1; i <= this.columnCount; ++i) {
					String temp = this.rs.getString(i);
					if (temp == null)
						temp = "";

					if (_Convert)
						row.append(temp).append("\t");
					else {
						row.append(temp).append("\t");
					}
				}
				row.append("\n\r");
			}
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryRow. " + sqle.getMessage());
		} catch (Exception ex) {
			throw new Exception("Error Occur in executeQueryRow. " + ex.getMessage());
		} finally {
			endSQL();
		}
		return new String(row);
	}

	//execute query Hashtable
	public final Hashtable executeQueryHashtable(String sql) throws SQLException, Exception {
		// Maps the first row's columns to values, with keys upper-cased. If two columns share a
		// name, the later one overwrites the earlier. An empty table is returned when there are no
		// rows.
		Hashtable hLine = new Hashtable();
		try {
			this.rs = read(sql);
			if (this.rs.next()) {
				for (int i = 1; i <= this.columnCount; ++i) {
					String temp = this.rs.getString(i);
					// NULL becomes "" because a Hashtable cannot hold null values.
					if (temp == null)
						temp = "";
					// Same NUMBER-only tidy-up as executeQueryString, so ".5" becomes "0.5" and
					// "3.0" becomes "3".
					if (this.meta.getColumnTypeName(i).equalsIgnoreCase("NUMBER")) {
						if ((temp != null) && (temp.indexOf(".") == 0)) {
							temp = "0" + temp;
						}
						if ((temp != null) && (temp.lastIndexOf(".0") > 0) && (temp.lastIndexOf(".0") == temp.length() - 2))
							temp = temp.substring(0, temp.length() - 2);
					}
					// Only non-empty values go through convert, because convert returns null for
					// "" and a null value would make Hashtable.put throw.
					if (_Convert && temp.length() > 0)
						hLine.put(this.meta.getColumnName(i).toUpperCase(), convert(temp));
					else {
						hLine.put(this.meta.getColumnName(i).toUpperCase(), temp);
					}
				}
				// Returning from inside the try block still runs endSQL in the finally block.
				return hLine;
			}
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryHashtable. " + sqle.getMessage());
		} catch (Exception ex) {
			throw new Exception("Error Occur in executeQueryHashtable. " + ex.getMessage());
		} finally {
			endSQL();
		}
		return hLine;
	}

	//execute query Hashtable
	public final Hashtable executeQueryHashtableLowerCase(String sql) throws SQLException, Exception {
		// Same as executeQueryHashtable, with lower-cased keys and no numeric tidy-up.
		Hashtable hLine = new Hashtable();
		try {
			this.rs = read(sql);
			if (this.rs.next()) {
				for (int i = 1; i <= this.columnCount; ++i) {
					String temp = this.rs.getString(i);
					if (temp == null)
						temp = "";
					if (_Convert && temp.length() > 0)
						hLine.put(this.meta.getColumnName(i).toLowerCase(), convert(temp));
					else {
						hLine.put(this.meta.getColumnName(i).toLowerCase(), temp);
					}
				}
				return hLine;
			}
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryHashtable. " + sqle.getMessage());
		} catch (Exception ex) {
			throw new Exception("Error Occur in executeQueryHashtable. " + ex.getMessage());
		} finally {
			endSQL();
		}
		return hLine;
	}

	//execute query Vector
	public final Vector executeQueryVector(String sql) throws SQLException, Exception {

		// Every row becomes one string with a tab after each column.
		Vector vRet = new Vector();
		try {
			this.rs = read(sql);
			while (this.rs.next()) {
				StringBuffer row = new StringBuffer();
				for (int i = 1; i <= this.columnCount; ++i) {
					String temp = this.rs.getString(i);
					if (temp == null)
						temp = "";
					// The tidy-up applies to every column whose type name is not VARCHAR or
					// VARCHAR2, not just NUMBER. A CHAR value "1.0" also becomes "1".
					if ((!this.meta.getColumnTypeName(i).equalsIgnoreCase("VARCHAR")) && (!this.meta.getColumnTypeName(i).equalsIgnoreCase("VARCHAR2"))) {
						if (temp.indexOf(".") == 0)
							temp = "0" + temp;
						if ((temp.lastIndexOf(".0") > 0) && (temp.lastIndexOf(".0") == temp.length() - 2))
							temp = temp.substring(0, temp.length() - 2);
					}
					// Empty values skip convert, which would otherwise return null and append the
					// text "null".
					if (_Convert && temp.length() > 0)
						row.append(convert(temp)).append("\t");
					else {
						row.append(temp).append("\t");
					}
				}
				vRet.addElement(new String(row));
			}
			return vRet;
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryVector. " + sqle.getMessage());
		} catch (Exception ex) {
			throw new Exception("Error Occur in executeQueryVector. " + ex.getMessage());
		} finally {
			endSQL();
		}
	}

	//execute query Vector1
	public final Vector executeQueryVector1(String sql) throws SQLException, Exception {

		// Only the first column of each row is kept, tidied the same way as executeQueryVector and
		// never passed through convert.
		Vector vRet = new Vector();
		try {
			this.rs = read(sql);
			while (this.rs.next()) {
				String temp = this.rs.getString(1);
				if (temp == null)
					temp = "";
				if ((!this.meta.getColumnTypeName(1).equalsIgnoreCase("VARCHAR")) && (!this.meta.getColumnTypeName(1).equalsIgnoreCase("VARCHAR2"))) {
					if ((temp != null) && (temp.indexOf(".") == 0))
						temp = "0" + temp;
					if ((temp.lastIndexOf(".0") > 0) && (temp.lastIndexOf(".0") == temp.length() - 2))
						temp = temp.substring(0, temp.length() - 2);
				}
				vRet.addElement(temp);
			}
			return vRet;
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryVector. " + sqle.getMessage());
		} catch (Exception ex) {
			throw new Exception("Error Occur in executeQueryVector. " + ex.getMessage());
		} finally {
			endSQL();
		}
	}

	//execute query vector2
	public final Vector executeQueryVector2(String sql, int pageno, int pagesize) throws SQLException, Exception {
		// When jdbc.dbtype is oracle (case-insensitive), paging is done in SQL by query4Oracle.
		// Otherwise the whole result is read and the earlier rows are stepped over on the client.
		if (isOracle()) {
			return query4Oracle(sql, pageno, pagesize, 1);
		}
		Vector vRet = new Vector();
		try {
			this.rs = read(sql);
			// Skips pagesize*(pageno-1) rows: page 3 of size 10 skips 20. For pageno 0 or 1 the
			// bound is 0 or negative, so nothing is skipped. The return values of next() are
			// ignored, so a page past the end yields an empty Vector.
			for (int i = 0; i < pagesize * (pageno - 1); ++i) {
				this.rs.next();
			}
			while (this.rs.next()) {
				StringBuffer row = new StringBuffer();
				for (int i = 1; i <= this.columnCount; ++i) {
					String temp = this.rs.getString(i);
					if (temp == null)
						temp = "";
					if ((!this.meta.getColumnTypeName(i).equalsIgnoreCase("VARCHAR")) && (!this.meta.getColumnTypeName(i).equalsIgnoreCase("VARCHAR2"))) {
						if (temp.indexOf(".") == 0)
							temp = "0" + temp;
						if ((temp.lastIndexOf(".0") > 0) && (temp.lastIndexOf(".0") == temp.length() - 2))
							temp = temp.substring(0, temp.length() - 2);
					}
					if (_Convert && temp.length() > 0)
						row.append(convert(temp)).append("\t");
					else {
						row.append(temp).append("\t");
					}
				}
				vRet.addElement(new String(row));
				// Stops once pagesize rows are added. With pagesize 0 or less the counter never
				// equals 1 on the check, so every remaining row is returned.
				if (pagesize-- == 1) {
					break;
				}
			}

			return vRet;
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryVector2. " + sqle.getMessage());
		} catch (Exception ex) {
			throw new Exception("Error Occur in executeQueryVector2. " + ex.getMessage());
		} finally {
			endSQL();
		}
	}

	//execute query vector3
	public final Vector executeQueryVector3(String sql) throws SQLException, Exception {
		// Returns every row as its own Hashtable with upper-cased keys, using the same non-VARCHAR
		// tidy-up and the same empty-value convert rule as executeQueryVector.
		Vector vRet = new Vector();
		try {
			this.rs = read(sql);
			while (this.rs.next()) {
				Hashtable hLine = new Hashtable();
				for (int i = 1; i <= this.columnCount; ++i) {
					String temp = this.rs.getString(i);
					if (temp == null)
						temp = "";
					if ((!this.meta.getColumnTypeName(i).equalsIgnoreCase("VARCHAR")) && (!this.meta.getColumnTypeName(i).equalsIgnoreCase("VARCHAR2"))) {
						if (temp.indexOf(".") == 0)
							temp = "0" + temp;
						if ((temp.lastIndexOf(".0") > 0) && (temp.lastIndexOf(".0") == temp.length() - 2))
							temp = temp.substring(0, temp.length() - 2);
					}
					if (_Convert && temp.length() > 0)
						hLine.put(this.meta.getColumnName(i).toUpperCase(), convert(temp));
					else {
						hLine.put(this.meta.getColumnName(i).toUpperCase(), temp);
					}
				}
				vRet.addElement(hLine);
			}
			return vRet;
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryVector. " + sqle.getMessage());
		} catch (Exception ex) {
			throw new Exception("Error Occur in executeQueryVector. " + ex.getMessage());
		} finally {
			endSQL();
		}
	}

	//execute query vector3
	public final Vector executeQueryVector3LowerCase(String sql) throws SQLException, Exception {
		// Same as executeQueryVector3, with lower-cased column keys.
		Vector vRet = new Vector();
		try {
			this.rs = read(sql);
			while (this.rs.next()) {
				Hashtable hLine = new Hashtable();
				for (int i = 1; i <= this.columnCount; ++i) {
					String temp = this.rs.getString(i);
					if (temp == null)
						temp = "";
					if ((!this.meta.getColumnTypeName(i).equalsIgnoreCase("VARCHAR")) && (!this.meta.getColumnTypeName(i).equalsIgnoreCase("VARCHAR2"))) {
						if (temp.indexOf(".") == 0)
							temp = "0" + temp;
						if ((temp.lastIndexOf(".0") > 0) && (temp.lastIndexOf(".0") == temp.length() - 2))
							temp = temp.substring(0, temp.length() - 2);
					}
					if (_Convert && temp.length() > 0)
						hLine.put(this.meta.getColumnName(i).toLowerCase(), convert(temp));
					else {
						hLine.put(this.meta.getColumnName(i).toLowerCase(), temp);
					}
				}
				vRet.addElement(hLine);
			}
			return vRet;
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryVectorLowerCase. " + sqle.getMessage());
		} catch (Exception ex) {
			throw new Exception("Error Occur in executeQueryVectorLowerCase. " + ex.getMessage());
		} finally {
			endSQL();
		}
	}

	//paging 使用的
	public final Vector executeQueryVector4(String sql, int pageno, int pagesize) throws SQLException, Exception {
		// Paged version of executeQueryVector3. query4Oracle type 1 also produces upper-cased
		// keys.
		if (isOracle()) {
			return query4Oracle(sql, pageno, pagesize, 1);
		}

		Vector vRet = new Vector();
		try {
			this.rs = read(sql);
			// Skips pagesize*(pageno-1) rows; for example, pageno 2 and pagesize 15 skip 15.
			for (int i = 0; i < pagesize * (pageno - 1); ++i) {
				this.rs.next();
			}
			while (this.rs.next()) {
				Hashtable hLine = new Hashtable();
				for (int i = 1; i <= this.columnCount; ++i) {
					String temp = this.rs.getString(i);
					if (temp == null)
						temp = "";

					if ((!this.meta.getColumnTypeName(i).equalsIgnoreCase("VARCHAR")) && (!this.meta.getColumnTypeName(i).equalsIgnoreCase("VARCHAR2"))) {
						if (temp.indexOf(".") == 0)
							temp = "0" + temp;
						if ((temp.lastIndexOf(".0") > 0) && (temp.lastIndexOf(".0") == temp.length() - 2))
							temp = temp.substring(0, temp.length() - 2);
					}
					if (_Convert && temp.length() > 0)
						hLine.put(this.meta.getColumnName(i).toUpperCase(), convert(temp));
					else {
						hLine.put(this.meta.getColumnName(i).toUpperCase(), temp);
					}
				}
				vRet.addElement(hLine);
				// Same counting rule as executeQueryVector2: a non-positive pagesize returns every
				// remaining row.
				if (pagesize-- == 1) {
					break;
				}
			}

			return vRet;
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryVector2. " + sqle.getMessage());
		} catch (Exception ex) {
			throw new Exception("Error Occur in executeQueryVector2. " + ex.getMessage());
		} finally {
			endSQL();
		}
	}

	//paging 使用的
	public final Vector executeQueryVector4LowerCase(String sql, int pageno, int pagesize) throws SQLException, Exception {
		if (isOracle()) {
			// Type 2 makes query4Oracle build lower-cased keys, matching the keys from the
			// non-paged path below.
			return query4Oracle(sql, pageno, pagesize, 2);
		}

		Vector vRet = new Vector();
		try {
			this.rs = read(sql);
			for (int i = 0; i < pagesize * (pageno - 1); ++i) {
				this.rs.next();
			}
			while (this.rs.next()) {
				Hashtable hLine = new Hashtable();
				for (int i = 1; i <= this.columnCount; ++i) {
					String temp = this.rs.getString(i);
					if (temp == null)
						temp = "";

					if ((!this.meta.getColumnTypeName(i).equalsIgnoreCase("VARCHAR")) && (!this.meta.getColumnTypeName(i).equalsIgnoreCase("VARCHAR2"))) {
						if (temp.indexOf(".") == 0)
							temp = "0" + temp;
						if ((temp.lastIndexOf(".0") > 0) && (temp.lastIndexOf(".0") == temp.length() - 2))
							temp = temp.substring(0, temp.length() - 2);
					}
					if (_Convert && temp.length() > 0)
						hLine.put(this.meta.getColumnName(i).toLowerCase(), convert(temp));
					else {
						hLine.put(this.meta.getColumnName(i).toLowerCase(), temp);
					}
				}
				vRet.addElement(hLine);
				if (pagesize-- == 1) {
					break;
				}
			}

			return vRet;
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryVector4LowerCase. " + sqle.getMessage());
		} catch (Exception ex) {
			throw new Exception("Error Occur in executeQueryVector4LowerCase. " + ex.getMessage());
		} finally {
			endSQL();
		}
	}

	//get Statement
	public Statement getStatement() {
		// May return a statement that endSQL or read has already closed.
		return this.stmt;
	}

	//close the connection.
	public void closeConnection() {
		// Closes stmt, then prepstmt, then conn. If an earlier close throws, the later ones are
		// skipped, and the error is only printed. The fields keep their references, so the
		// isClosed checks elsewhere see the closed connection.
		try {
			if (this.stmt != null) {
				this.stmt.close();
			}
			if (this.prepstmt != null) {
				this.prepstmt.close();
			}
			if ((this.conn != null) && (!this.conn.isClosed())) {
				this.conn.close();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	//close the connection.
	public void closeConnection(Connection conn) {
		// Closes stmt and the given connection only. this.conn and prepstmt are left alone.
		try {
			if (this.stmt != null) {
				this.stmt.close();
			}
			if ((conn != null) && (!conn.isClosed())) {
				conn.close();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	//set auto commit method.
	public void setAutoCommit(boolean flag) throws SQLException {
		// The static flag is updated only after the driver accepts the new mode.
		try {
			this.conn.setAutoCommit(flag);
			isAutoCommit = flag;
		} catch (SQLException e) {
			log.error("设置数据库commit出错，异常为： " + e.toString());
			throw new SQLException("设置数据库commit出现SQL错误");
		} catch (Exception e) {
			log.error("设置数据库commit出错，异常为： " + e.toString());
			throw new SQLException("设置数据库commit出错");
		}
	}

	/**
	 * A failed commit comes back as an unchecked RuntimeException, while rollback throws
	 * SQLException.
	 */
	public void commit() {
		try {
			this.conn.commit();
		} catch (SQLException ex) {
			log.error("事务提交时错误");
			throw new RuntimeException("事务提交时错误" + ex.getMessage(), ex);
		}
	}

	public void rollback() throws SQLException {
		try {
			this.conn.rollback();
		} catch (SQLException ex) {
			log.error("事务回滚时错误" + ex.getMessage());
			throw new SQLException("事务回滚时错误" + ex.getMessage());
		}
	}

	/**添加CLOB字段*/
	public void updateClob4Oracle(HashMap<String, HashMap<String, String>> updateMsg) throws Exception {
		// Each outer key is a select statement, and its inner map pairs an update SQL with one ?
		// to the text to store. Dispatch checks jdbc.dbtype for exactly "oracle", case-sensitive,
		// while isOracle ignores case.
		if ((updateMsg == null) || (updateMsg.size() == 0)) {
			return;
		}

		String dbname = Environment.getInstance().getParameter("jdbc.dbtype").getValue();
		if ("oracle".equals(dbname)) {
			updateClob4Oracle(updateMsg, true);
		} else {
			updateText(updateMsg);
		}
	}

	/**更新text字段*/
	public void updateText(HashMap<String, HashMap<String, String>> updateMsg) throws Exception {
		// Opens a connection if none is open and closes it at the end only in that case.
		// Auto-commit is left as it is, so each update commits according to the connection's
		// current mode.
		boolean flag = false;
		if ((this.conn == null) || (this.conn.isClosed())) {
			newConnection();
			flag = true;
		}

		try {
			Iterator iterator = updateMsg.entrySet().iterator();
			while (iterator.hasNext()) {
				String updateSQL = "";
				String content = "";
				PreparedStatement updatePs = null;
				Map.Entry<String, HashMap<String, String>> entry = (Map.Entry) iterator.next();
				HashMap<String, String> updateVal = entry.getValue();

				try {
					// The loop keeps only the entry visited last, so each inner map should hold a
					// single update SQL with exactly one ? placeholder. The outer key is not used
					// in this method.
					Iterator iterator1 = updateVal.entrySet().iterator();
					while (iterator1.hasNext()) {
						Map.Entry<String, String> updateMap = (Map.Entry) iterator1.next();
						updateSQL = updateMap.getKey();
						content = updateMap.getValue();
					}
					updatePs = this.conn.prepareStatement(updateSQL);
					updatePs.setString(1, content);
					updatePs.executeUpdate();
				} catch (SQLException e) {
					throw new SQLException(e.toString());
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				} finally {
					try {
						if (updatePs != null)
							updatePs.close();
					} catch (SQLException e1) {
					}
				}
			}
		} catch (SQLException e) {
			log.error("update database error");
			log.error(e.toString());
			if (e.getErrorCode() == 1205)
				throw new SQLException("系统繁忙，请稍后再试！");

			throw new SQLException(e.toString());
		} finally {
			// A connection supplied by the caller stays open.
			if (flag) {
				closeConnection();
			}
		}
	}

	/**更新CLOB字段*/
	public void updateClob4Oracle(HashMap<String, HashMap<String, String>> updateMsg, boolean isOracle) throws Exception {
		// Opens a connection if needed, turns auto-commit off, and restores the saved mode in the
		// finally block.
		boolean flag = false;

		if ((this.conn == null) || (this.conn.isClosed())) {
			newConnection();
			flag = true;
		}

		boolean defaultAutoCommit = this.conn.getAutoCommit();
		this.conn.setAutoCommit(false);
		try {
			Iterator iterator = updateMsg.entrySet().iterator();
			while (iterator.hasNext()) {
				String updateSQL = "";
				String content = "";

				PreparedStatement selPs = null;
				PreparedStatement updatePs = null;
				ResultSet rs2 = null;
				Clob clob = null;

				Map.Entry<String, HashMap<String, String>> entry = (Map.Entry) iterator.next();
				String selectSql = entry.getKey();
				HashMap<String, String> updateVal = entry.getValue();

				try {
					// " for update" is appended, so the key must be a plain select whose first
					// column is the CLOB and which accepts a trailing FOR UPDATE. The result of
					// next() is not checked, so the select must return a row.
					selPs = this.conn.prepareStatement(selectSql + " for update");
					rs2 = selPs.executeQuery();
					rs2.next();
					clob = rs2.getClob(1);

					Iterator iterator1 = updateVal.entrySet().iterator();
					while (iterator1.hasNext()) {
						Map.Entry<String, String> updateMap = (Map.Entry) iterator1.next();
						updateSQL = updateMap.getKey();
						content = updateMap.getValue();
					}

					// Clob positions are 1-based, so the content is written starting from the
					// first character. The same Clob object is then bound as the update's only
					// parameter.
					clob.setString(1L, content);
					updatePs = this.conn.prepareStatement(updateSQL);
					updatePs.setClob(1, clob);
					updatePs.executeUpdate();

					// Commits after each outer entry, so entries handled before a later failure
					// stay committed.
					this.conn.commit();
				} catch (SQLException e) {
					throw new SQLException(e.toString());
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				} finally {
					try {
						if (rs2 != null)
							rs2.close();
						if (selPs != null)
							selPs.close();
						if (updatePs != null)
							updatePs.close();
					} catch (SQLException e1) {
					}
				}
			}
		} catch (SQLException e) {
			log.error("update database error");
			log.error(e.toString());
			if (e.getErrorCode() == 1205)
				throw new SQLException("系统繁忙，请稍后再试！");

			throw new SQLException(e.toString());
		} finally {
			// Restores the auto-commit mode the connection had on entry, then closes the
			// connection only if this method opened it.
			this.conn.setAutoCommit(defaultAutoCommit);
			if (flag)
				closeConnection();
		}
	}

	//insert data方法
	public int insert(String sql) throws SQLException {
		// Shared write path for update and delete. It runs toSQL and then convert, opens a
		// connection if none is open, uses a PreparedStatement when params are pending, and
		// returns the affected-row count. Whether the change commits depends on the connection's
		// auto-commit mode.
		String sqla = null;
		log.info("sql 语句:" + sql);
		//按数据库方言转换SQL
		sql = this.dbhlp.toSQL(sql);

		boolean flag = false;
		if ((this.conn == null) || (this.conn.isClosed())) {
			newConnection();
			flag = true;
		}
		if (_Convert) {
			sqla = convert(sql);
		} else {
			sqla = sql;
		}
		Object[] args = this.params;
		this.params = null;
		// The statement is created before the try block, so a failure here skips the 1205 mapping,
		// and params has already been cleared.
		Statement stmt = args == null ? this.conn.createStatement() : this.conn.prepareStatement(sqla);
		try {
			if (args != null) {
				for (int i = 0; i < args.length; i++)
					((PreparedStatement) stmt).setObject(i + 1, args[i]);
				return ((PreparedStatement) stmt).executeUpdate();
			}
			// A plain Statement gets the SQL text here, at execution time, because nothing was
			// prepared.
			return stmt.executeUpdate(sqla);
		} catch (SQLException e) {
			log.error(sql);
			log.error("update database error");
			log.error(e.toString());
			if (e.getErrorCode() == 1205) {
				throw new SQLException("系统繁忙，请稍后再试！");
			}
			throw new SQLException(e.toString());
		} finally {
			// Close errors are ignored. The connection is closed only if this call opened it.
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (flag)
					closeConnection();
			} catch (SQLException e) {
			}
		}
	}

	//批量插入
	public void insertBatch(String sql) throws Exception {
		// Queues the SQL on this.stmt and creates a new Statement when there is none or it is
		// closed. It needs an open conn. A read between insertBatch and executeBatch closes and
		// replaces stmt, which drops the queued statements.
		String sqla = null;
		log.debug("sql 语句:" + sql);
		//按数据库方言转换SQL
		sql = this.dbhlp.toSQL(sql);
		if (this.stmt == null || this.stmt.isClosed()) {
			this.stmt = this.conn.createStatement();
		}
		if (_Convert)
			sqla = convert(sql);
		else
			sqla = sql;
		try {
			this.stmt.addBatch(sqla);
		} catch (SQLException e) {
			log.error(sql);
			log.error("update database error");
			log.error(e.toString());
			throw new SQLException(e.toString());
		}
	}

	/**
	 * Runs the batch queued by insertBatch/updateBatch/deleteBatch, closes stmt in every case, and
	 * returns the sum of the update counts. JDBC allows -2 (SUCCESS_NO_INFO) as a count, so counts
	 * {1, -2, 3} sum to 2.
	 */
	public int executeBatch() throws SQLException {
		int[] count = new int[8000];
		try {
			count = this.stmt.executeBatch();
		} catch (Exception ex) {
			throw new SQLException(ex.getMessage());
		} finally {
			try {
				this.stmt.close();
			} catch (Exception e) {
			}
		}
		int allCount = 0;
		for (int i = 0; i < count.length; ++i) {
			allCount += count[i];
		}

		return allCount;
	}

	//更新数据方法
	public void updateBatch(String sql) throws Exception {
		// Only queues the statement. executeBatch() runs it.
		int retValue = 0;
		try {
			insertBatch(sql);
		} catch (SQLException ex) {
			throw new SQLException(ex.toString());
		}
	}

	public final int[] executeBatch(String[] sqls) throws SQLException, Exception {
		// Runs all non-blank statements as one transaction. It opens a connection if needed and
		// sets auto-commit back to true afterwards, not to its earlier value.
		int[] rtn = new int[sqls.length];
		Statement stmt = null;
		log.info("sql 执行批语句:" + sqls.length + "条");
		for (int i = 0; i < rtn.length; ++i) {
			rtn[i] = 0;
		}
		boolean flag = false;
		try {
			if ((this.conn == null) || (this.conn.isClosed())) {
				this.conn = newConnection();
				flag = true;
			}
			this.conn.setAutoCommit(false);
			stmt = this.conn.createStatement();
			// Blank entries are skipped, so input ["a", "", "b"] yields two counts, and count
			// indexes stop matching input positions once an entry has been skipped.
			for (int i = 0; i < sqls.length; ++i) {
				if ((sqls[i] == null) || (sqls[i].trim().length() == 0))
					continue;
				// Each rewritten statement is stored back into the caller's array, so the array
				// holds the converted SQL after the call.
				sqls[i] = this.dbhlp.toSQL(sqls[i]);
				if (_Convert) {
					sqls[i] = convert(sqls[i]);
				}
				log.debug("执行批语句:" + sqls[i]);
				stmt.addBatch(sqls[i]);
			}
			rtn = stmt.executeBatch();
			this.conn.commit();
			this.conn.setAutoCommit(true);
			return rtn;
		} catch (BatchUpdateException bue) {
			// Any failure rolls back the whole batch before the exception is rethrown.
			this.conn.rollback();
			log.error("批处理数据错误，错误代码：" + bue.getErrorCode());
			if (bue.getErrorCode() == 1205)
				throw new SQLException("系统繁忙，请等待");
			throw new SQLException("Error Occur in executeBatch. " + bue.getMessage());
		} catch (SQLException sqle) {
			this.conn.rollback();
			throw new SQLException("Error Occur in executeBatch. " + sqle.getMessage());
		} catch (Exception ex) {
			this.conn.rollback();
			throw new Exception("Error Occur in executeBatch. " + ex.getMessage());
		} finally {
			try {
				this.conn.setAutoCommit(true);
				if (stmt != null) {
					stmt.close();
				}
				if (flag)
					closeConnection();
			} catch (Exception localException1) {
			}
		}
	}

	public final int[] executeBatch(List sqls) throws SQLException, Exception {
		// Same as the array version, except only exactly "" is skipped, so whitespace-only strings
		// are still added, and the caller's list is left unchanged.
		int[] rtn = new int[sqls.size()];
		Statement stmt = null;
		log.info("sql 执行批语句:" + sqls.size() + " 条");
		for (int i = 0; i < rtn.length; ++i) {
			rtn[i] = 0;
		}
		boolean flag = false;
		if ((this.conn == null) || (this.conn.isClosed())) {
			newConnection();
			flag = true;
		}
		try {
			this.conn.setAutoCommit(false);
			stmt = this.conn.createStatement();

			for (int i = 0; i < sqls.size(); ++i) {
				String sql = (String) sqls.get(i);
				if ((sql == null) || (sql.equals("")))
					continue;
				sql = this.dbhlp.toSQL(sql);
				if (_Convert)
					sql = convert(sql);
				log.debug("执行批语句:" + sql);
				stmt.addBatch(sql);
			}
			//批量执行修改插入删除SQL
			rtn = stmt.executeBatch();

			//提交数据库，变成操作生效
			this.conn.commit();
			return rtn;
		} catch (BatchUpdateException bue) {
			// The first update count equal to -3 (Statement.EXECUTE_FAILED) is logged as the
			// likely failing SQL. It is looked up by the same index in the list, which lines up
			// only when no entries were skipped.
			int[] uptsqls = bue.getUpdateCounts();

			log.error("已更新SQL条数" + uptsqls.length);
			for (int k = 0; k < uptsqls.length; ++k) {
				if ((uptsqls[k] != -3) || (k >= sqls.size()))
					continue;
				log.error("可能的错误SQL是:" + sqls.get(k));
				break;
			}

			// The rollback comes after the logging, so the whole batch is undone before the error
			// is rethrown.
			this.conn.rollback();
			log.error("批处理数据错误，错误代码：" + bue.getErrorCode() + " " + bue.getMessage());
			if (bue.getErrorCode() == 1205)
				throw new SQLException("系统繁忙，请等待");
			throw new SQLException("Error Occur in executeBatch. " + bue.getMessage());
		} catch (SQLException sqle) {
			this.conn.rollback();
			if (sqle.getErrorCode() == 1205)
				throw new SQLException("系统繁忙,请等待");
			throw new SQLException("Error Occur in executeBatch. " + sqle.getMessage());
		} catch (Exception ex) {
			this.conn.rollback();
			throw new Exception("Error Occur in executeBatch. " + ex.getMessage());
		} finally {
			try {
				this.conn.setAutoCommit(true);
				if (stmt != null) {
					stmt.close();
				}
				if (flag)
					closeConnection();
			} catch (Exception localException1) {
			}
		}
	}

	/**
	 * 执行批处理，出错时只记录日志，不抛出异常
	 * 
	 * @param sqls 待执行的SQL语句
	 * @return 执行结果
	 */
	public final int[] executeBatch3(List sqls) throws SQLException, Exception {
		// Errors are logged and not thrown, and the method returns the counts. If executeBatch
		// fails, the result is the array of zeros sized to the list.
		int[] rtn = new int[sqls.size()];
		Statement stmt = null;
		log.info("sql 执行批语句:" + sqls.size() + " 条");
		for (int i = 0; i < rtn.length; ++i) {
			rtn[i] = 0;
		}
		boolean flag = false;
		if ((this.conn == null) || (this.conn.isClosed())) {
			newConnection();
			flag = true;
		}

		try {
			this.conn.setAutoCommit(false);
			stmt = this.conn.createStatement();

			for (int i = 0; i < sqls.size(); ++i) {
				String sql = (String) sqls.get(i);
				if ((sql == null) || (sql.equals("")))
					continue;
				sql = this.dbhlp.toSQL(sql);
				if (_Convert)
					sql = convert(sql);
				log.debug("执行批语句:" + sql);
				stmt.addBatch(sql);
			}
			//批量执行修改插入删除SQL
			rtn = stmt.executeBatch();

			//提交数据库，变成操作生效
			this.conn.commit();
		} catch (BatchUpdateException bue) {
			// Logs the list entry at index equal to the number of counts the driver reported. For
			// a driver that stops at the first failure, that is the statement that failed.
			log.error("已更新SQL条数" + bue.getUpdateCounts().length);
			if (bue.getUpdateCounts().length < sqls.size()) {
				log.error(sqls.get(bue.getUpdateCounts().length));
			}

			log.error("批处理数据错误，错误代码：" + bue.getErrorCode() + " " + bue.getMessage());
		} catch (SQLException sqle) {
			log.error(sqle.getMessage());
		} catch (Exception ex) {
			log.error(ex.getMessage());
		} finally {
			try {
				// There is no rollback in this method, and under JDBC, switching auto-commit on
				// during a transaction commits it, so whatever the driver applied before a failure
				// is committed here.
				this.conn.setAutoCommit(true);
				if (stmt != null) {
					stmt.close();
				}
				if (flag)
					closeConnection();
			} catch (Exception localException1) {
			}
		}
		return rtn;
	}

	//执行过程
	public final String executeProcString(String procName, String argv) throws SQLException, Exception {
		// Builds "{call proc(argv,?)}", so proc "p" with argv "'A',3" gives "{call p('A',3,?)}".
		// argv is inserted as literal text. It must not contain ? placeholders, because the output
		// is registered at position 1.
		String rtn = null;
		String sql = "{call " + procName + "(" + argv + ",?)}";
		log.info("sql 程调用:" + sql);
		CallableStatement cstmt = null;
		try {
			sql = this.dbhlp.toSQL(sql);
			if (_Convert) {
				sql = convert(sql);
			}
			cstmt = this.conn.prepareCall(sql);
			// 12 is java.sql.Types.VARCHAR. A null output value fails at trim() and surfaces as an
			// exception rather than a null return.
			cstmt.registerOutParameter(1, 12);
			cstmt.execute();
			if (_Convert)
				rtn = convert(cstmt.getString(1)).trim();
			else {
				rtn = cstmt.getString(1).trim();
			}
			cstmt.close();
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeProcString. " + sqle.getMessage());
		} catch (Exception ex) {
			throw new Exception("Error Occur in executeProcString. " + ex.getMessage());
		} finally {
			if (cstmt != null)
				cstmt.close();
		}
		return rtn;
	}

	//执行过程，返回int
	public final int executeProcInt(String procName, String argv) throws SQLException, Exception {
		// Same call shape as executeProcString, with the output registered as
		// java.sql.Types.INTEGER (4). A NULL output gives 0.
		int rtn = 0;
		String sql = "{call " + procName + "(" + argv + ",?)}";
		log.info("sql 过程调用:" + sql);
		try {
			sql = this.dbhlp.toSQL(sql);
			if (_Convert) {
				sql = convert(sql);
			}
			CallableStatement cstmt = this.conn.prepareCall(sql);
			cstmt.registerOutParameter(1, 4);
			cstmt.execute();
			rtn = cstmt.getInt(1);
			cstmt.close();
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeProcInt. " + sqle.getMessage());
		} catch (Exception ex) {
			throw new Exception("Error Occur in executeProcInt. " + ex.getMessage());
		}
		return rtn;
	}

	//执行函数，返回String
	public final String executeFuncString(String funcString) throws SQLException, Exception {
		// Wraps the expression in "select … from dual": "sysdate" becomes "select sysdate from
		// dual". The single value then goes through executeQueryString, including its NUMBER
		// tidy-up and convert.
		String sql = "select " + funcString + " from dual";
		log.info("sql功能调用:" + sql);
		try {
			sql = this.dbhlp.toSQL(sql);
			return executeQueryString(sql);
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeFuncString. " + sqle.getMessage());
		} catch (Exception ex) {
			throw new Exception("Error Occur in executeFuncString. " + ex.getMessage());
		}
	}

	//执行函数返回Int
	public final int executeFuncInt(String funcString) throws SQLException, Exception {
		// Same wrapping as executeFuncString, with the value read through executeQueryInt, so no
		// rows or NULL gives 0.
		String sql = "select " + funcString + " from dual";
		log.info("sql 功能调用:");
		try {
			sql = this.dbhlp.toSQL(sql);
			return executeQueryInt(sql);
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeFuncInt. " + sqle.getMessage());
		} catch (Exception ex) {
			throw new Exception("Error Occur in executeFuncInt. " + ex.getMessage());
		}
	}

	//更新数据方法
	public int update(String sql) throws SQLException {
		// Delegates to insert and rethrows with the message text only.
		int retValue = 0;
		try {
			retValue = insert(sql);
		} catch (SQLException ex) {
			throw new SQLException(ex.toString());
		}
		return retValue;
	}

	//简化编程方法
	public void deleteBatch(String sql) throws Exception {
		// Only queues the statement on stmt through insertBatch. executeBatch() runs it.
		int retValue = 0;
		try {
			insertBatch(sql);
		} catch (SQLException ex) {
			throw new SQLException(ex.toString());
		}
	}

	//简化编程方法
	public int delete(String sql) throws SQLException {
		// Delegates to insert, so it opens and closes a connection on its own when none is open.
		int retValue = 0;
		try {
			retValue = insert(sql);
		} catch (SQLException ex) {
			throw new SQLException(ex.toString());
		}
		return retValue;
	}

	//带参数的语句：值以?占位，按顺序传入
	public final String executeQueryString(String sql, Object... args) throws SQLException, Exception {
		// A call with no extra arguments resolves to the fixed-arity overload, so this one runs
		// only with arguments or an explicit array. Passing (Object[]) null leaves params null and
		// takes the plain Statement path.
		this.params = args;
		return executeQueryString(sql);
	}

	/**
	 * Stores args for read to bind, then returns the first column as an int.
	 */
	public final int executeQueryInt(String sql, Object... args) throws SQLException, Exception {
		this.params = args;
		return executeQueryInt(sql);
	}

	/**
	 * Stores args for read to bind, then returns the first row as an upper-case-keyed Hashtable.
	 */
	public final Hashtable executeQueryHashtable(String sql, Object... args) throws SQLException, Exception {
		this.params = args;
		return executeQueryHashtable(sql);
	}

	/**
	 * Stores args for read to bind, then returns the first row as a lower-case-keyed Hashtable.
	 */
	public final Hashtable executeQueryHashtableLowerCase(String sql, Object... args) throws SQLException, Exception {
		this.params = args;
		return executeQueryHashtableLowerCase(sql);
	}

	/**
	 * Stores args for read to bind, then returns every row as an upper-case-keyed Hashtable.
	 */
	public final Vector executeQueryVector3(String sql, Object... args) throws SQLException, Exception {
		this.params = args;
		return executeQueryVector3(sql);
	}

	/**
	 * Stores args for read to bind, then returns every row as a lower-case-keyed Hashtable.
	 */
	public final Vector executeQueryVector3LowerCase(String sql, Object... args) throws SQLException, Exception {
		this.params = args;
		return executeQueryVector3LowerCase(sql);
	}

	/**
	 * On the oracle path, query4Oracle wraps the SQL without adding placeholders, and its inner
	 * read still finds these params, so they bind to the caller's ? markers in the same order.
	 */
	public final Vector executeQueryVector4(String sql, int pageno, int pagesize, Object... args) throws SQLException, Exception {
		this.params = args;
		return executeQueryVector4(sql, pageno, pagesize);
	}

	/**
	 * Stores args, then pages with lower-cased keys, binding them in the same order on either
	 * path.
	 */
	public final Vector executeQueryVector4LowerCase(String sql, int pageno, int pagesize, Object... args) throws SQLException, Exception {
		this.params = args;
		return executeQueryVector4LowerCase(sql, pageno, pagesize);
	}

	/**
	 * Stores args so that insert prepares and binds them, then returns the affected-row count.
	 */
	public int update(String sql, Object... args) throws SQLException {
		this.params = args;
		return insert(sql);
	}

	//转换SQL语句编码
	public String convert(String sql) {
		// Encodes the text with the platform default charset and decodes those bytes as ENCODE_DB,
		// giving one character per byte when ENCODE_DB is a single-byte charset. Pure ASCII such
		// as "ab" is unchanged. null or "" returns null, and an unknown charset name logs the
		// error and returns the input unchanged.
		try {
			if ((sql == null) || (sql.equals("")))
				return null;
			return new String(sql.getBytes(), ENCODE_DB);
		} catch (Exception e) {
			log.error("sql进行编码转换时出现错误" + e.getMessage());
		}
		return sql;
	}

	//set Native
	public void setNative() {
		// Delegates to dbhlp, so it needs the DBHelper that init created.
		this.dbhlp.setNative();
	}

	//unset Native
	public void unsetNative() {
		// Delegates to dbhlp, so it needs the DBHelper that init created.
		this.dbhlp.unsetNative();
	}

	//init method
	public void init() {
		// The parameters are read in order. If one lookup throws, the rest are skipped: a missing
		// DB.Proxy.Encoding also leaves dbname and dbhlp unset.
		String s1 = null;
		String s2 = null;
		try {
			s1 = Environment.getInstance().getParameter("DB.Proxy.Convert").getValue();
			s2 = Environment.getInstance().getParameter("DB.Proxy.Encoding").getValue();
			this.dbname = Environment.getInstance().getParameter("jdbc.dbtype").getValue();
			this.dbhlp = new DBHelper(this.dbname);
		} catch (Exception e) {
			System.err.println("DBProxy构建器异常,Environment异常");
		}

		// Only the trimmed, case-sensitive value "false" turns conversion off. " false " does,
		// "FALSE" does not.
		if ((s1 != null) && (s1.trim().equals("false")))
			_Convert = false;
		if (s2 != null)
			ENCODE_DB = s2;
	}

	//get DB Type
	public static String getDBName() {
		try {
			// Static lookup that does not need an instance. It falls back to "Oracle" when the
			// configuration throws SystemConfigException.
			return Environment.getInstance().getParameter("jdbc.dbtype").getValue();
		} catch (SystemConfigException e) {
			e.printStackTrace();
		}
		return "Oracle";
	}

	//setConnection
	public void setConnection(Connection connNew) {
		// The current connection is closed before the new one is adopted, and this instance then
		// owns the new one through closeConnection. Passing the connection already held closes it
		// and then keeps the closed one.
		try {
			if ((this.conn != null) && (!this.conn.isClosed())) {
				this.conn.close();
			}
		} catch (SQLException ex) {
			log.error("错误消息" + ex.getMessage());
		}
		this.conn = connNew;
	}

	//关闭结果集和语句
	public void endSQL() throws SQLException, Exception {
		// Closes rs and then stmt, the cleanup each executeQueryX runs in its finally block. The
		// fields are not cleared, so calling it again closes already-closed objects.
		try {
			if (this.rs != null) {
				this.rs.close();
			}
			if (this.stmt != null)
				this.stmt.close();
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in finialize. " + sqle.getMessage());
		} catch (Exception ex) {
			throw new Exception("Error Occur in finialize. " + ex.getMessage());
		} catch (Throwable te) {
			throw new Exception("Error Occur in finialize. Throwable");
		}
	}

	//关闭结果集和语句
	@Override
	public final void finalize() throws SQLException, Exception {
		// Closes only rs and stmt, not conn. The JVM ignores exceptions thrown from finalize.
		try {
			super.finalize();
			if (this.rs != null) {
				this.rs.close();
			}
			if (this.stmt != null)
				this.stmt.close();
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in finialize. " + sqle.getMessage());
		} catch (Exception ex) {
			throw new Exception("Error Occur in finialize. " + ex.getMessage());
		} catch (Throwable te) {
			throw new Exception("Error Occur in finialize. Throwable");
		}
	}

	//test function
	public String test_fun() {
		// Opens a connection, reads every userinfo row through executeQueryVector3 and walks each
		// row's keys. It returns "ABC" whatever the outcome and closes the connection in finally.
		String rs_name = "ABC";
		String sql = "";
		String sqlcount = "";
		try {
			this.newConnection();
			sql = "select * from userinfo";
			Vector v = executeQueryVector3(sql);
			Enumeration en2 = v.elements();
			while (en2.hasMoreElements()) {
				Hashtable ht = (Hashtable) en2.nextElement();
				Enumeration en = ht.keys();
				while (en.hasMoreElements()) {
					String s = (String) en.nextElement();
				}
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeConnection();
		}
		return rs_name;
	}

	public void test_fun4() {
		// Reads the first department row through executeQueryRow and steps through its
		// tab-separated values. Exceptions are swallowed, and the connection is closed in finally.
		try {
			this.newConnection();
			String sql = "SELECT * FROM department";
			String tmp2 = executeQueryRow(sql);
			StringTokenizer st = new StringTokenizer(tmp2, "\t");
			while (st.hasMoreTokens()) {
				st.nextToken();
			}
		} catch (Exception e) {

		} finally {
			this.closeConnection();
		}
	}

	//分页优化方法
	private Vector query4Oracle(String sql, int pageno, int pagesize, int type) throws SQLException, Exception {
		// Paging in SQL: pageno 0 is treated as 1, and page 3 of size 10 keeps rownum 21 through
		// 30.
		Vector vRet = new Vector();
		try {
			if (pageno == 0)
				pageno = 1;
			int begin = (pageno - 1) * pagesize;
			int end = pageno * pagesize;

			StringBuffer sqlbuff = new StringBuffer();
			// Each returned row also carries the added rownum column under the key VPXNUM (type 1)
			// or vpxnum (type 2).
			sqlbuff.append(" select * from (").append("select rownum as vpxnum,vpxb.* from (").append(sql).append(" ) vpxb").append(" ) vpxsb").append(" where vpxsb.vpxnum > ")
					.append(begin).append(" and vpxsb.vpxnum <=").append(end);

			// Type 2 gives lower-cased keys. Every other value, 1 included, gives upper-cased
			// keys.
			if (type == 1) {
				vRet = executeQueryVector3(sqlbuff.toString());
			} else if (type == 2) {
				vRet = executeQueryVector3LowerCase(sqlbuff.toString());
			} else {
				vRet = executeQueryVector3(sqlbuff.toString());
			}
		} catch (SQLException sqle) {
			throw new SQLException("Error Occur in executeQueryVector2. " + sqle.getMessage());
		} catch (Exception ex) {
			throw new Exception("Error Occur in executeQueryVector2. " + ex.getMessage());
		} finally {
			endSQL();
		}
		return vRet;
	}

	//判断是否为oracle数据库
	private boolean isOracle() throws SystemConfigException {
		// Reads jdbc.dbtype on every call and compares it with "oracle" ignoring case, so "Oracle"
		// and "ORACLE" also count.
		return "oracle".equalsIgnoreCase(Environment.getInstance().getParameter("jdbc.dbtype").getValue());
	}

	/**
	 * Runs both test routines on one instance, which needs a readable configuration and a
	 * reachable database.
	 */
	public static void main(String[] args) {
		DBManager dbm = new DBManager();
		dbm.test_fun();
		dbm.test_fun4();
	}
}
