/*
 * Wraps one JDBC connection per instance and runs SQL through it: queries returned as a string, a
 * number, tab-joined rows or column-to-value Hashtables, single updates, statement batches,
 * prepared-statement batches, and stored-procedure or function calls. The constructor stores the
 * database type, and init reads user, password, driver and URL from Environment under keys
 * prefixed by that type; newConnection then opens the connection that the other methods use. Query
 * helpers go through read, which replaces the shared stmt and records the column metadata they
 * loop over, and then call endSQL to close the result set and statement. Batch methods turn
 * auto-commit off, commit or roll back, and turn auto-commit back on; insert and the list and
 * array forms of executeBatch open a connection when none is open and close it afterwards.
 */
package com.galnevia.process.cmmi.inf;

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

public class CMMIIFDBManager {
	/**
	 * prepstmt is the active prepared statement that the setX, addBatch, executeUpdate and
	 * perexecuteBatch methods act on; prepstmt1 and prepstmt2 are two slots it can be pointed at
	 * through setPrepareStatement.
	 */
	public PreparedStatement prepstmt, prepstmt1, prepstmt2;
	public Connection conn;
	private DataSource source;
	/**
	 * Static, so it is shared by every instance; it is updated only by setAutoCommit and by the
	 * datasource branch of newConnection.
	 */
	public static boolean isAutoCommit;
	public static String ENCODE_DB = "ISO8859_1";
	public Statement stmt;
	/**
	 * Field holding the result set most recently returned by read to a query helper, kept here so
	 * that endSQL and finalize can close it.
	 */
	public ResultSet rs;
	/**
	 * Set by read from the result-set metadata; the row-building helpers loop from 1 to this
	 * count, so they rely on read having run first for the same query.
	 */
	private int columnCount;
	String user = "";
	String passwd = "";
	String driver = "";
	String url = "";

	/**
	 * Metadata of the last query run by read; its column names, upper-cased, become the Hashtable
	 * keys.
	 */
	ResultSetMetaData meta;

	/**
	 * Static switch for convert on SQL text and results; init sets it to false, so conversion
	 * stays off until some other code sets it to true.
	 */
	public static boolean _Convert = true;
	/**
	 * Static, so constructing a second instance with another type overwrites it for all instances;
	 * each constructor reads its settings in init right after setting it.
	 */
	public static String dbtype = "";
	private static ILogger log = LoggerManager.getInstance().create(
			CMMIIFDBManager.class.getName());

	/**
	 * Only sets the type and reads configuration; no connection exists until newConnection or
	 * setConnection is called.
	 */
	public CMMIIFDBManager(String dbType) {
		CMMIIFDBManager.dbtype = dbType;
		init();
	}

	public void creatPrepareStatement(String sql) throws SQLException {
		prepstmt = conn.prepareStatement(sql);
	}

	public void creatPrepareStatement1(String sql) throws SQLException {
		prepstmt1 = conn.prepareStatement(sql);
	}

	public void creatPrepareStatement2(String sql) throws SQLException {
		prepstmt2 = conn.prepareStatement(sql);
	}

	/**
	 * Any n other than 1 selects prepstmt2, so for example 0 or 3 also pick the second slot; call
	 * this before the setX and addBatch calls meant for that slot.
	 */
	public void setPrepareStatement(int n) {
		if (n == 1)
			prepstmt = prepstmt1;
		else
			prepstmt = prepstmt2;
	}

	public void executeUpdate() throws SQLException {
		if (prepstmt != null)
			prepstmt.executeUpdate();
	}

	/**
	 * Runs the batch queued on the active prepared statement; on failure the connection is rolled
	 * back and a new SQLException carrying the original text is thrown.
	 */
	public void perexecuteBatch() throws SQLException {
		if (prepstmt != null) {
			try {
				prepstmt.executeBatch();
			} catch (SQLException sqlEx) {
				conn.rollback();
				log.error("updatebatch database error");
				log.error(sqlEx.toString());
				throw new SQLException(sqlEx.toString());
			}
		} else
			throw new SQLException("prepareStatement is null");
	}

	/**
	 * Runs the prepstmt1 batch, then the prepstmt2 batch, then the given plain SQL strings as one
	 * transaction, so a failure in any of the three rolls back all of them; both prepared
	 * statements must already have been created with creatPrepareStatement1 and
	 * creatPrepareStatement2.
	 */
	public void preExecuteBatch(List slist) throws SQLException {
		conn.setAutoCommit(false);
		int[] rows = new int[slist.size()];
		Statement sst = null;
		try {
			prepstmt1.executeBatch();
			prepstmt2.executeBatch();
			sst = conn.createStatement();

			for (int i = 0; i < slist.size(); i++) {
				String sql = (String) slist.get(i);
				// Null and empty strings are left out of the batch; whitespace-only strings are
				// still added.
				if (sql != null && !sql.equals("")) {
					if (_Convert)
						sql = convert(sql);
					sst.addBatch(sql);
				}
			}
			sst.executeBatch();
			conn.commit();
		} catch (BatchUpdateException sqlEx) {
			conn.rollback();
			log.error("updatebatch database error");
			log.error(sqlEx.toString());
			throw new SQLException("Error Occur in executeBatch. "
					+ sqlEx.getMessage());
		} catch (SQLException sqlEx) {
			conn.rollback();
			log.error("updatebatch database error");
			log.error(sqlEx.toString());
			throw new SQLException("Error Occur in executeBatch. "
					+ sqlEx.getMessage());
		} finally {
			conn.setAutoCommit(true);
			if (prepstmt1 != null)
				prepstmt1.close();
			if (prepstmt2 != null)
				prepstmt2.close();
			if (sst != null)
				sst.close();
		}
	}

	/**
	 * Each setter below and this method act on whatever prepstmt points at, so the parameters for
	 * one row must be set before addBatch queues that row.
	 */
	public void addBatch() throws SQLException {
		prepstmt.addBatch();
	}

	public void setString(int n, String value) throws SQLException {
		prepstmt.setString(n, value);
	}

	public void setDouble(int n, double value) throws SQLException {
		prepstmt.setDouble(n, value);
	}

	public void setInt(int n, int value) throws SQLException {
		prepstmt.setInt(n, value);
	}
	
	public void setBoolean(int n, boolean value) throws SQLException {
		prepstmt.setBoolean(n, value);
	}
	
	public void setLong(int n, long value) throws SQLException {
		prepstmt.setLong(n, value);
	}

	public void setFloat(int n, float value) throws SQLException {
		prepstmt.setFloat(n, value);
	}
	
	public void setBytes(int n, byte[] value) throws SQLException {
		prepstmt.setBytes(n, value);
	}
	
	public void setDate(int n, Date value) throws SQLException{
		prepstmt.setDate(n, value);
	}

	/**
	 * 重新获取一个数据库连接
	 * 
	 * 
	 * @return Connection
	 * @exception SQLException
	 */
	public Connection newConnection() throws SQLException {
		String connectionType = null;
		if (conn != null && !conn.isClosed()) {
			log.info("将没有关闭的连接关闭");
			conn.close();
		}

		try {

			// connectionType is assigned "local" here, which selects the DriverManager branch
			// below.
			connectionType = "local";

		} catch (Exception e) {
			log.error("获取connectiontype错误");
		}

		if (connectionType.equals("datasource")) {
			source = null;
			try {
				// The JNDI name is fixed; the DataSource found there supplies the connection,
				// whose auto-commit state is copied into the static flag.
				source = (DataSource) EJBUtil.lookup("java:comp/env/jdbc/MyDataSource");
			} catch (Exception e) {
				log.error("获取数据源异常", e);
				throw new SQLException(e.toString());
			}
			try {

				if (conn == null || conn.isClosed())
					conn = source.getConnection();
				isAutoCommit = conn.getAutoCommit();
			}

			catch (SQLException e) {
				log.error("无法获取数据库连接");
				throw new SQLException(e.toString());
			}
		} else if (connectionType.equals("local")) {
			try {

				// Loads the configured driver class so DriverManager can find it; user and
				// password go in as connection properties.
				Class.forName(driver);

				Properties prop = new Properties();
				prop.setProperty("user", user);
				prop.setProperty("password", passwd);
				conn = DriverManager.getConnection(url, prop);

			} catch (Exception e) {
				log.error("建立数据库连接时出错", e);
			}
		}

		return conn;
	}

	/**
	 * 执行查询
	 * 
	 * @param sql
	 *            Sql语句
	 * 
	 * 
	 * @return ResultSet
	 * @exception SQLException
	 */

	public ResultSet read(String sql) throws SQLException {
		ResultSet rs = null;

		if (conn == null || conn.isClosed()) {
			throw new SQLException("连接已经被关闭，请重新建连接");
		}

		String _sql;
		log.debug("sql 语句:" + sql);
		if (_Convert)
			_sql = convert(sql);
		else
			_sql = sql;

		// Only one Statement per instance is kept: the previous one is closed first, which also
		// closes its result set and discards any batch queued by insertBatch but not yet run.
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (Exception e) {
		}

		try {

			stmt = conn.createStatement();

			rs = stmt.executeQuery(_sql);

			meta = rs.getMetaData();

			this.columnCount = meta.getColumnCount();

			return rs;

		}

		catch (SQLException sqlEx) {
			log.error(sql);
			log.error("查询数据库错误，错误代码:" + sqlEx.getErrorCode());
			log.error(sqlEx.toString());
			// Error code 1205 is reported with a short busy message; every other code keeps the
			// driver's text.
			if (sqlEx.getErrorCode() == 1205)
				throw new SQLException("系统繁忙，请稍后再试！");
			else
				throw new SQLException(sqlEx.toString());
		}
	}

	/**
	 * 执行查询
	 * 
	 * @param sql
	 *            Sql语句
	 * 
	 * 
	 * @return String
	 * @exception SQLException
	 */
	public final String executeQueryString(String sql) throws SQLException,
			Exception {
		String retStr = null;
		log.debug("sql 语句:" + sql);

		try {

			rs = read(sql);

			if (rs.next())

				retStr = rs.getString(1);

			if (_Convert) {
				retStr = convert(retStr);
			}

		} catch (SQLException localSQLException) {

			throw new SQLException("Error Occur in executeQueryString. "
					+ localSQLException.getMessage());
		}

		catch (Exception e) {

			throw new Exception("Error Occur in executeQueryString. "
					+ e.getMessage());
		}

		finally {
			endSQL();
		}

		return retStr;
	}

	/**
	 * 执行查询
	 * 
	 * @param sql
	 *            Sql语句
	 * 
	 * 
	 * @return int
	 * @exception SQLException
	 */
	public final int executeQueryInt(String sql) throws SQLException,
			Exception {
		int retInt = 0;

		try {

			rs = read(sql);

			if (rs.next())

		{
				retInt = rs.getInt(1);

			}

		} catch (SQLException localSQLException) {

			throw new SQLException("Error Occur in executeQueryInt. "
					+ localSQLException.getMessage());
		}

		catch (Exception e) {

			throw new Exception("Error Occur in executeQueryInt. "
					+ e.getMessage());
		}

		finally {
			endSQL();
		}

		return retInt;
	}

	/**
	 * Same steps as executeQueryInt, reading column 1 of the first row as a long, 0 when there are
	 * no rows.
	 */
	public final long executeQueryLong(String sql) throws SQLException,
			Exception {
		long retLong = 0;

		try {

			rs = read(sql);

			if (rs.next())

		{
				retLong = rs.getLong(1);
			}

		} catch (SQLException localSQLException) {

			throw new SQLException("Error Occur in executeQueryLong. "
					+ localSQLException.getMessage());
		}

		catch (Exception e) {

			throw new Exception("Error Occur in executeQueryLong. "
					+ e.getMessage());
		}

		finally {
			endSQL();
		}

		return retLong;
	}

	/**
	 * 执行查询
	 * 
	 * @param sql
	 *            Sql语句
	 * 
	 * 
	 * @return float
	 * @exception SQLException
	 */

	public final float executeQueryFloat(String sql) throws SQLException,
			Exception {
		float retFloat = 0;

		try {

			rs = read(sql);

			if (rs.next())

		{
				retFloat = rs.getFloat(1);
			}

		} catch (SQLException localSQLException) {

			throw new SQLException("Error Occur in executeQueryFloat. "
					+ localSQLException.getMessage());

		}

		catch (Exception e) {

			throw new Exception("Error Occur in executeQueryFloat. "
					+ e.getMessage());
		}

		finally {
			endSQL();
		}

		return retFloat;
	}

	/**
	 * 执行查询
	 * 
	 * @param sql
	 *            Sql语句
	 * 
	 * 
	 * @return double
	 * @exception SQLException
	 */
	public final double executeQueryDouble(String sql) throws SQLException,
			Exception {
		double retDouble = 0;

		try {

			rs = read(sql);

			if (rs.next())

		{
				retDouble = rs.getDouble(1);
			}

		} catch (SQLException localSQLException) {

			throw new SQLException("Error Occur in executeQueryFloat. "
					+ localSQLException.getMessage());
		}

		catch (Exception e) {

			throw new Exception("Eor Occur in executeQueryFloat. "
					+ e.getMessage());
		}

		finally {
			endSQL();
		}

		return retDouble;
	}

	/**
	 * 执行查询
	 * 
	 * @param sql
	 *            Sql语句
	 * 
	 * 
	 * @return String
	 * @exception SQLException
	 */
	public final String executeQueryRow(String sql) throws SQLException,
			Exception {
		StringBuffer sf = new StringBuffer();

		String Tmp = null;

		try {

			rs = read(sql);

			if (rs.next())

		{
				for (int i = 1; i <= this.columnCount; i++) {

					Tmp = rs.getString(i);
					if (Tmp == null) {
						Tmp = "";
					}

					// Both branches append the raw value, so this method returns unconverted text
					// whatever _Convert is.
					if (CMMIIFDBManager._Convert)
						sf.append(Tmp).append("\t");
					else {
						sf.append(Tmp).append("\t");
					}

				}

				sf.append("\n\r");

			}

		}

		catch (SQLException localSQLException) {

			throw new SQLException("Error Occur in executeQueryRow. "
					+ localSQLException.getMessage());
		}

		catch (Exception e) {

			throw new Exception("Error Occur in executeQueryRow. "
					+ e.getMessage());
		}

		finally {
			endSQL();
		}

		return new String(sf);
	}

	/**
	 * 获取查询数据,将列名为key，结果为Value保存到Hashtable。如果查找成功则Hashtable存在 如果查找不成功，则返回空的Hashtable
	 * 
	 * @param sql
	 *            Sql语句
	 * 
	 * 
	 * @return Hashtable
	 * @exception SQLException
	 */

	public final Hashtable executeQueryHashtable(String sql)
			throws SQLException, Exception {
		Hashtable column2Value = new Hashtable();
		String tmpStr;
		try {

			rs = read(sql);

			if (rs.next())

		{
				for (int i = 1; i <= this.columnCount; i++) {
					tmpStr = rs.getString(i);
					// Null column values become "" because a Hashtable refuses null values.
					if (tmpStr == null)
						tmpStr = "";
					if (_Convert)
						column2Value.put(meta.getColumnName(i).toUpperCase(),
								convert(tmpStr));
					else
						column2Value.put(meta.getColumnName(i).toUpperCase(),
								tmpStr);
				}

			}

		}

		catch (SQLException localSQLException) {

			throw new SQLException("Error Occur in executeQueryHashtable. "
					+ localSQLException.getMessage());
		}

		catch (Exception e) {

			throw new Exception("Error Occur in executeQueryHashtable. "
					+ e.getMessage());
		}

		finally {
			endSQL();
		}

		return column2Value;
	}

	/**
	 * 执行查询，每行各列以制表符连接
	 * 
	 * 
	 * @return Vector
	 * @exception SQLException
	 */

	public final Vector executeQueryVector(String sql) throws SQLException,
			Exception {

		Vector result = new Vector();

		try {

			rs = read(sql);

			while (rs.next()) {
				StringBuffer sf = new StringBuffer();
				String Tmp = null;
				for (int i = 1; i <= this.columnCount; i++) {
					Tmp = rs.getString(i);
					if (Tmp == null) {
						Tmp = "";
					}

					if (_Convert)
						sf.append(convert(Tmp)).append("\t");
					else
						sf.append(Tmp).append("\t");
				}

				result.addElement(new String(sf));

			}

		}

		catch (SQLException localSQLException) {

			throw new SQLException("Error Occur in executeQueryVector. "
					+ localSQLException.getMessage());
		}

		catch (Exception e) {

			throw new Exception("Error Occur in executeQueryVector. "
					+ e.getMessage());
		}

		finally {
			endSQL();
		}
		return result;
	}

	/**
	 * 分页查询，每行各列以制表符连接
	 * 
	 * 
	 * @return Vector
	 * @exception SQLException
	 */

	public final Vector executeQueryVector2(String sql, int begin, int len)
			throws SQLException, Exception {

		Vector result = new Vector();

		try {

			rs = read(sql);

			// Rows are skipped by stepping the cursor, so a large begin still moves through every
			// earlier row on the client side.
			for (int i = 0; i < len * (begin - 1); i++)

			{
				rs.next();
			}

			while (rs.next()) {
				StringBuffer sf = new StringBuffer();
				String Tmp = null;

				for (int i = 1; i <= this.columnCount; i++) {

					Tmp = rs.getString(i);

					if (Tmp == null) {
						Tmp = "";
					}

					if (_Convert) {
						sf.append(convert(Tmp)).append("\t");
					}

					else {
						sf.append(Tmp).append("\t");
					}
				}

				result.addElement(new String(sf));
				len--;

				// Stops once len rows are taken; with len 0 or less the count never reaches 0, so
				// all rows after the skipped ones are returned.
				if (len == 0)
					break;
			}

		}

		catch (SQLException localSQLException) {

			throw new SQLException("Error Occur in executeQueryVector2. "
					+ localSQLException.getMessage());
		}

		catch (Exception e) {

			throw new Exception("Error Occur in executeQueryVector2. "
					+ e.getMessage());
		}

		finally {
			endSQL();
		}

		return result;
	}

	/**
	 * 执行查询，每行保存为列名到值的Hashtable
	 * 
	 * 
	 * @return Vector
	 * @exception SQLException
	 */

	public final Vector executeQueryVector3(String sql) throws SQLException,
			Exception {

		Vector result = new Vector();

		try {

			rs = read(sql);

			while (rs.next()) {
				Hashtable column2Value = new Hashtable();
				String Tmp = null;
				for (int i = 1; i <= this.columnCount; i++) {
					Tmp = rs.getString(i);
					if (Tmp == null) {
						Tmp = "";
					}

					if (_Convert)
						column2Value.put(meta.getColumnName(i).toUpperCase(),
								convert(Tmp));
					else
						column2Value.put(meta.getColumnName(i).toUpperCase(),
								Tmp);
				}

				result.addElement(column2Value);

			}

		}

		catch (SQLException localSQLException) {

			throw new SQLException("Error Occur in executeQueryVector. "
					+ localSQLException.getMessage());
		}

		catch (Exception e) {

			throw new Exception("Error Occur in executeQueryVector. "
					+ e.getMessage());
		}

		finally {
			endSQL();
		}
		return result;
	}

	/**
	 * 分页查询，每行保存为列名到值的Hashtable
	 * 
	 * 
	 * @return Vector
	 * @exception SQLException
	 */

	public final Vector executeQueryVector4(String sql, int begin, int len)
			throws SQLException, Exception {

		Vector result = new Vector();

		try {

			rs = read(sql);

			for (int i = 0; i < len * (begin - 1); i++)

			{
				rs.next();
			}

			while (rs.next()) {
				Hashtable column2Value = new Hashtable();
				String Tmp = null;
				for (int i = 1; i <= this.columnCount; i++) {

					Tmp = rs.getString(i);

					if (Tmp == null) {
						Tmp = "";
					}

					if (_Convert) {
						column2Value.put(meta.getColumnName(i).toUpperCase(),
								convert(Tmp));
					}

					else {
						column2Value.put(meta.getColumnName(i).toUpperCase(),
								Tmp);
					}
				}

				result.addElement(column2Value);
				len--;
				if (len == 0)
					break;
			}

		}

		catch (SQLException localSQLException) {

			throw new SQLException("Error Occur in executeQueryVector2. "
					+ localSQLException.getMessage());
		}

		catch (Exception e) {

			throw new Exception("Error Occur in executeQueryVector2. "
					+ e.getMessage());
		}

		finally {
			endSQL();
		}

		return result;
	}

	/*
	 * 获取Statement
	 * 
	 * 
	 * @return Statement
	 */

	public Statement getStatement() {
		return stmt;
	}

	/**
	 * 关闭数据库连接
	 */

	public void closeConnection() {
		try {
			if (stmt != null) {
				stmt.close();
			}

			if (prepstmt != null) {
				prepstmt.close();
			}

			if (conn != null && !conn.isClosed()) {
				conn.close();
			}
		}

		catch (SQLException sqlEx) {
			sqlEx.printStackTrace();
		}

	}
	
	/**
	 * 关闭数据库连接
	 */

	public void closeConnection(Connection conn) {
		try {
			if (stmt != null) {
				stmt.close();
			}

			if (conn != null && !conn.isClosed()) {
				conn.close();
			}
		}

		catch (SQLException sqlEx) {
			sqlEx.printStackTrace();
		}
	}	

	/**
	 * 设置数据库是否为自动提价
	 * 
	 * 
	 * @param AutoCommit
	 * @throws SQLException
	 */

	public void setAutoCommit(boolean AutoCommit) throws SQLException {
		// The static flag is updated only after the driver accepts the change, so a failure leaves
		// it as before.
		try {
			conn.setAutoCommit(AutoCommit);
			isAutoCommit = AutoCommit;
		} catch (SQLException e) {
			log.error("设置数据库commit出错，异常为： " + e.toString());

			throw new SQLException("设置数据库commit出现SQL错误");

		} catch (Exception e) {
			log.error("设置数据库commit出错，异常为： " + e.toString());
			throw new SQLException("设置数据库commit出错");
		}
	}

	/**
	 * 数据库的事务提交
	 */

	public void commit() {
		// Commit failures are logged only, so the caller gets no sign that the commit did not
		// happen.
		try {
			conn.commit();
		} catch (SQLException e) {
			log.error("事务提交时错误");
		}
	}

	/**
	 * 数据库的事务回滚
	 * 
	 * 
	 * @throws SQLException
	 */

	public void rollback() throws SQLException {
		try {
			conn.rollback();
		} catch (SQLException e) {
			log.error("事务回滚时错误" + e.getMessage());
			throw new SQLException("事务回滚时错误" + e.getMessage());
		}
	}

	/**
	 * 更新，插入或者对数据库的删除；若连接为本方法新建，执行后关闭连接
	 * 
	 * @param sql
	 *            Sql语句
	 * 
	 * 
	 * @return int
	 * @exception SQLException
	 */

	public int insert(String sql) throws SQLException {
		Statement stmt = null;
		log.info("sql 语句:" + sql);
		boolean bConn = false;
		if (conn == null || conn.isClosed()) {
			this.newConnection();
			bConn = true;
		}

		stmt = conn.createStatement();
		String _sql = sql;
		if (_Convert) {
			_sql = convert(sql);
		}

		try {
			// Returns the driver's update count, such as the number of rows inserted, updated or
			// deleted.
			return stmt.executeUpdate(_sql);
		}

		catch (SQLException sqlEx) {
			log.error(sql);
			log.error("update database error");
			log.error(sqlEx.toString());

			if (sqlEx.getErrorCode() == 1205)
				throw new SQLException("系统繁忙，请稍后再试！");
			else
				throw new SQLException(sqlEx.toString());

		} finally {
			try {
				if (stmt != null)
					stmt.close();
				if (bConn) {
					this.closeConnection();
				}
			} catch (SQLException e) {
			}

		}

	}

	/**
	 * Queues the statement on the shared stmt, creating one if it is missing or closed; nothing
	 * runs until executeBatch() is called, and a read in between closes that statement and loses
	 * the queue.
	 */
	public void insertBatch(String Sql) throws SQLException {
		log.debug("sql 语句:" + Sql);

		if (stmt == null || stmt.isClosed())
			stmt = conn.createStatement();
		String _sql = Sql;
		if (_Convert) {
			_sql = convert(Sql);
		}

		try {
			stmt.addBatch(_sql);
		} catch (SQLException sqlEx) {
			log.error(Sql);
			log.error("update database error");
			log.error(sqlEx.toString());
			throw new SQLException(sqlEx.toString());
		}
	}

	/**
	 * 此方法配合#insertBatch(String sql)和#updateBatch(String sql)使用 注意：执行完成后会关闭Statement
	 * 
	 * returns: the sum of the update counts of all commands in the batch.
	 * 
	 * @throws: SQLException - if a database access error occurs, or the driver
	 * does not support batch statements.
	 * **/

	public int executeBatch() throws SQLException {
		int rows[] = new int[8000];

		try {
			rows = stmt.executeBatch();
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}

		int nTotals = 0;
		// Adds up the per-statement counts: counts 1, 3 and 0 give 4; a driver reporting
		// Statement.SUCCESS_NO_INFO, which is -2, for an entry lowers the sum by 2.
		for (int i = 0; i < rows.length; i++) {
			nTotals += rows[i];
		}

		return nTotals;
	}

	/**
	 * 将一条更新语句加入批处理
	 * 
	 * @param Sql
	 *            更新语句
	 * @throw SQLException
	 */

	public void updateBatch(String Sql) throws SQLException {
		int ret = 0;
		try {
			insertBatch(Sql);
		} catch (SQLException e) {
			throw new SQLException(e.toString());
		}

	}

	/**
	 * Runs the strings as one transaction and returns the driver's count array, whose length is
	 * the number of non-blank strings queued, not always sql.length.
	 */
	public final int[] executeBatch(String[] sql) throws SQLException,
			Exception {
		int rows[] = new int[sql.length];
		Statement sst = null;
		log.info("sql 执行批语句:" + sql.length + "条");
		for (int i = 0; i < rows.length; i++) {
			rows[i] = 0;
		}
		boolean bConn = false;
		if (conn == null || conn.isClosed()) {
			this.newConnection();
			bConn = true;
		}

		try {
			conn.setAutoCommit(false);
			sst = conn.createStatement();

			for (int i = 0; i < sql.length; i++) {
				// Blank or null entries are skipped; when conversion is on, the caller's array is
				// overwritten with the converted strings.
				if (sql[i] != null && sql[i].trim().length() != 0) {
					if (_Convert) {
						sql[i] = convert(sql[i]);
					}
					log.debug("执行批语句:" + sql[i]);
					sst.addBatch(sql[i]);
				}
			}
			rows = sst.executeBatch();
			conn.commit();
			conn.setAutoCommit(true);

		} catch (BatchUpdateException e) {
			// Any failure rolls back every statement in the batch; error code 1205 becomes a short
			// busy message.
			conn.rollback();
			log.error("批处理数据错误，错误代码：" + e.getErrorCode());
			if (e.getErrorCode() == 1205)
				throw new SQLException("系统繁忙，请等待");
			else
				throw new SQLException("Error Occur in executeBatch. "
						+ e.getMessage());
		} catch (SQLException e) {
			conn.rollback();
			throw new SQLException("Error Occur in executeBatch. "
					+ e.getMessage());

		} catch (Exception e) {
			conn.rollback();
			throw new Exception("Error Occur in executeBatch. " + e.getMessage());
		} finally {
			// Auto-commit is turned back on on every path, and a connection opened by this call is
			// closed again.
			try {
				if (sst != null) {
					sst.close();
				}
				conn.setAutoCommit(true);

				if (bConn) {
					this.closeConnection();
				}
			} catch (Exception e) {
			}
		}
		return rows;
	}

	/**
	 * List form of executeBatch: the same transaction, rollback and cleanup rules, with empty
	 * strings skipped and each queued statement logged.
	 */
	public final int[] executeBatch(List slist) throws SQLException, Exception {
		int rows[] = new int[slist.size()];
		Statement sst = null;
		log.info("sql 执行批语句:" + slist.size() + " 条");
		for (int i = 0; i < rows.length; i++) {
			rows[i] = 0;

		}

		boolean bConn = false;
		if (conn == null || conn.isClosed()) {
			this.newConnection();
			bConn = true;
		}

		try {
			conn.setAutoCommit(false);
			sst = conn.createStatement();

			for (int i = 0; i < slist.size(); i++) {
				String sql = (String) slist.get(i);
				if (sql != null && !sql.equals("")) {
					if (_Convert)
						sql = convert(sql);
					log.info("执行批语句:" + sql);
					sst.addBatch(sql);
				}
			}
			rows = sst.executeBatch();
			conn.commit();
			conn.setAutoCommit(true);
		} catch (BatchUpdateException e) {
			conn.rollback();
			log.error("批处理数据错误，错误代码：" + e.getErrorCode() + " " + e.getMessage());
			if (e.getErrorCode() == 1205)
				throw new SQLException("系统繁忙，请等待");
			else
				throw new SQLException("Error Occur in executeBatch. "
						+ e.getMessage());
		} catch (SQLException e) {
			conn.rollback();
			if (e.getErrorCode() == 1205)
				throw new SQLException("系统繁忙,请等待");
			else
				throw new SQLException("Error Occur in executeBatch. "
						+ e.getMessage());
		} catch (Exception e) {
			conn.rollback();
			throw new Exception("Error Occur in executeBatch. " + e.getMessage());
		} finally {
			try {

				if (sst != null)
					sst.close();
				conn.setAutoCommit(true);

				if (bConn)
					this.closeConnection();
			} catch (Exception e) {
			}
		}

		return rows;
	}

	/**
	 * 执行一个存储过程或功能,并且返回一个String值
	 * 
	 * @param procName
	 *            存储过程名,
	 * 
	 * @param inputVar
	 *            输入参数变量
	 * @return 执行结果
	 * @exception SQLException
	 */

	public final String executeProcString(String procName, String inputVar)
			throws SQLException, Exception {
		String v_return = null;
		String v_procFuncInvoked = "{call " + procName + "(" + inputVar + ",?)}";

		log.info("sql 程调用:" + v_procFuncInvoked);
		try {

			if (_Convert) {
				v_procFuncInvoked = convert(v_procFuncInvoked);
			}

			// Uses the connection as it is, without opening one; the callable statement is closed
			// only when execute and the read succeed.
			CallableStatement call = conn.prepareCall(v_procFuncInvoked);

			call.registerOutParameter(1, java.sql.Types.VARCHAR);

			call.execute();

			// The returned string is trimmed; if the procedure leaves the out value null, trim
			// throws and the caller gets the generic Exception.
			if (_Convert)
				v_return = convert(call.getString(1)).trim();
			else
				v_return = call.getString(1).trim();

			if (call != null)
				call.close();

		} catch (SQLException ex) {
			throw new SQLException("Error Occur in executeProcString. "
					+ ex.getMessage());
		} catch (Exception e) {

			throw new Exception("Error Occur in executeProcString. "
					+ e.getMessage());

		}

		return v_return;
	}

	/**
	 * 执行一个存储过程或功能,并且返回一个整形值
	 * 
	 * @param procName
	 *            存储过程或功能名,
	 * 
	 * @param inputVar
	 *            输入参数变量
	 * @return 执行结果
	 * @exception SQLException
	 */

	public final int executeProcInt(String procName, String inputVar)
			throws SQLException, Exception {

		int v_return = 0;

		String v_procFuncInvoked = "{call " + procName + "(" + inputVar + ",?)}";

		log.info("sql 过程调用:" + v_procFuncInvoked);
		try {
			if (_Convert) {
				v_procFuncInvoked = convert(v_procFuncInvoked);
			}

			CallableStatement call = conn.prepareCall(v_procFuncInvoked);

			call.registerOutParameter(1, java.sql.Types.INTEGER);

			call.execute();

			v_return = call.getInt(1);

			if (call != null)
				call.close();
		} catch (SQLException ex) {
			throw new SQLException("Error Occur in executeProcInt. "
					+ ex.getMessage());
		} catch (Exception e) {

			throw new Exception("Error Occur in executeProcInt. "
					+ e.getMessage());

		}

		return v_return;

	}

	/**
	 * 执行一个函数,并且返回一个String值
	 * 
	 * @param procName
	 *            函数名及参数
	 * @return 执行结果
	 * @exception SQLException
	 */

	public final String executeFuncString(String procName) throws SQLException,
			Exception {

		// Wraps the text in "select ... from dual", so procName must hold the call with its
		// arguments, for example f(1) gives "select f(1) from dual"; the value comes from column 1
		// of the first row.
		String v_procFuncInvoked = "select " + procName + " from dual";
		log.info("sql功能调用:" + v_procFuncInvoked);

		try {

			return executeQueryString(v_procFuncInvoked);

		} catch (SQLException ex) {
			throw new SQLException("Error Occur in executeFuncString. "
					+ ex.getMessage());
		} catch (Exception e) {

			throw new Exception("Error Occur in executeFuncString. "
					+ e.getMessage());

		}

	}

	/**
	 * 执行一个函数,并且返回一个整形值
	 * 
	 * @param procName
	 *            函数名及参数
	 * @return 执行结果
	 * @exception SQLException
	 */

	public final int executeFuncInt(String procName) throws SQLException,
			Exception {

		// Same wrapping as executeFuncString, read through executeQueryInt, so no rows give 0.
		String v_procFuncInvoked = "select " + procName + " from dual";

		log.info("sql 功能调用:");
		try {

			return executeQueryInt(v_procFuncInvoked);

		} catch (SQLException ex) {

			throw new SQLException("Error Occur in executeFuncInt. "
					+ ex.getMessage());
		} catch (Exception e) {

			throw new Exception("Error Occur in executeFuncInt. "
					+ e.getMessage());

		}

	}

	/**
	 * 更新，插入或者对数据库的删除
	 * 
	 * @param sql
	 *            Sql语句
	 * 
	 * 
	 * @return int
	 * @exception SQLException
	 */

	public int update(String Sql) throws SQLException {
		int ret = 0;
		try {
			return insert(Sql);
		} catch (SQLException e) {
			throw new SQLException(e.toString());
		}

	}

	/**
	 * Queues the statement through insertBatch; it runs only when executeBatch() is called.
	 */
	public void deleteBatch(String Sql) throws SQLException {
		int ret = 0;
		try {
			insertBatch(Sql);
		} catch (SQLException e) {
			throw new SQLException(e.toString());
		}

	}

	/**
	 * 更新，插入或者对数据库的删除
	 * 
	 * @param sql
	 *            Sql语句
	 * 
	 * 
	 * @return int
	 * @exception SQLException
	 */

	public int delete(String Sql) throws SQLException {
		int ret = 0;
		try {
			return insert(Sql);
		} catch (SQLException e) {
			throw new SQLException(e.toString());
		}
	}

	/**
	 * 转换编码
	 * 
	 * @param originalStr
	 *            要转换的字符串
	 * 
	 * @return 转换后的字符串
	 */

	public String convert(String originalStr) {
		try {

			if (originalStr == null || originalStr == "")
				return null;

			return new String(originalStr.getBytes(), ENCODE_DB);
		} catch (Exception e) {
			log.error("sql进行编码转换时出现错误" + e.getMessage());
			return originalStr;
		}
	}

	/**
	 * DBManager类的初始化,使用Environment的内容
	 */

	public void init() {
		String strConverted = null;
		String strEncoding = null;
		try {
			strConverted = "false";
			strEncoding = "gb2312";
			user = (Environment.getInstance()).getParameter(dbtype + "DBUser")
					.getValue();
			passwd = (Environment.getInstance()).getParameter(
					dbtype + "DBPwd").getValue();
			driver = (Environment.getInstance()).getParameter(
					dbtype + "DBDriver").getValue();
			url = (Environment.getInstance()).getParameter(dbtype + "DBUrl")
					.getValue();

		}

		catch (Exception e) {
			System.err.println("DBProxy构建器异常,Environment异常");
		}

		// Both values are fixed above, so init always turns conversion off and sets ENCODE_DB to
		// gb2312 for all instances.
		if (strConverted != null && strConverted.trim().equals("false"))
			_Convert = false;

		if (strEncoding != null)
			ENCODE_DB = strEncoding;
	}

	/**
	 * 设置要使用的Connection
	 * 
	 * @param connection
	 *            数据库连接信息
	 */

	public void setConnection(Connection connection) {

		try {
			if (conn != null && !conn.isClosed())
				conn.close();
		} catch (SQLException e) {
			log.error("错误消息" + e.getMessage());
		}

		this.conn = connection;

	}

	/**
	 * 关闭ResultSet和Statement
	 * 
	 * 
	 * 
	 * @exception 当关闭出错时抛出SQLException
	 */

	public void endSQL() throws SQLException, Exception {
		try {

			if (rs != null) {
				rs.close();
			}

			if (stmt != null) {
				stmt.close();
			}

		}

		catch (SQLException localSQLException) {
			throw new SQLException("Error Occur in finialize. "
					+ localSQLException.getMessage());
		}

		catch (Exception e) {
			throw new Exception("Error Occur in finialize. " + e.getMessage());
		}

		catch (Throwable t) {

			throw new Exception("Error Occur in finialize. Throwable");

		}

	}

	/**
	 * 关闭ResultSet和Statement
	 * 
	 * 
	 * 
	 * @exception 当关闭出错时抛出SQLException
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

		}

		catch (SQLException localSQLException) {
			throw new SQLException("Error Occur in finialize. "
					+ localSQLException.getMessage());
		}

		catch (Exception e) {
			throw new Exception("Error Occur in finialize. " + e.getMessage());
		}

		catch (Throwable t) {

			throw new Exception("Error Occur in finialize. Throwable");

		}

	}

	/**
	 * for test
	 */

	public String test_fun() {

		String ret = "ABC";
		String rs = "";
		String sVProtein = "";

		try {

			this.newConnection();
			Vector vc = this.executeQueryVector3("select * from userinfo");

			Enumeration enu = vc.elements();

			while (enu.hasMoreElements()) {
				Hashtable ht = (Hashtable) enu.nextElement();
				Enumeration enu1 = ht.keys();
				while (enu1.hasMoreElements()) {
					String str = (String) enu1.nextElement();

				}

			}

		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeConnection();
		}

		return ret;

	}

	/**
	 * for test
	 * 
	 */

	public void test_fun4() {

		try {
			newConnection();
			String test = this.executeQueryRow("SELECT * FROM department");

			StringTokenizer st = new StringTokenizer(test, "\t");
			while (st.hasMoreTokens()) {
				st.nextToken();
			}

		} catch (Exception ex) {

		} finally {
			closeConnection();
		}

	}

	/**
	 * Uses the type QC, so init reads the settings prefixed with QC before the two test methods
	 * run.
	 */
	public static void main(String[] args) {
		CMMIIFDBManager test = new CMMIIFDBManager("QC");
		test.test_fun();
		test.test_fun4();
	}

}
