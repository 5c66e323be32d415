/*
 * JUnit tests that call ObjectCharac against a real database connection opened through DBManager,
 * which is closed in finally. Exceptions are printed rather than failing the test.
 */
package com.galnevia.process.share;

import com.galnevia.business.utils.DBManager;

import java.sql.SQLException;
import java.util.ArrayList;

import junit.framework.TestCase;

public class ObjectCharacTest extends TestCase {

	/*
	 * 测试方法 getObjCharac
	 */
	public void testGetObjCharac() {
		DBManager dbm = new DBManager();
		try {
			dbm.newConnection();
			ObjectCharac.getObjCharac("QUETION", 559, dbm);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			dbm.closeConnection();
		}
	}
	
	/*
	 * 测试方法 addObjCharac
	 */
	public void testAddObjCharac() {
		DBManager dbm = new DBManager();
		try {
			dbm.newConnection();
			// With an empty list, addCharac deletes all QUETION rows for object 559, commits, and
			// inserts nothing.
			ObjectCharac.addCharac("QUETION", 559, new ArrayList(), dbm);
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			dbm.closeConnection();
		}
	}
	
	
	
}
