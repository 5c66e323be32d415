/*
 * Reads access-control data from the database: which functional components a user may use and at
 * what access level, gathered through the roles the user holds in various per-object access
 * tables, plus lookups of owning departments, guest departments and role-linked projects. Each
 * query method builds SQL text, runs it through the shared DBManager's read, walks the ResultSet
 * into a map, set, list or scalar, then closes the result set. Most methods also close dbm's
 * current statement. Most methods named get...FuncList return a HashMap keyed by the component id
 * as a String, whose values are FunctionListItem objects carrying the highest accesslevel found
 * across the user's matching roles. The only state kept between calls is the DBManager and a
 * lazily loaded cache of entity access tables used by getUserAcFuncList.
 */
package com.galnevia.business.accessctl;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.SQLUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Has no connection of its own; the statement closed after each read is whatever dbm.getStatement
 * returns at that moment, so each method finishes reading and closing before the next query is
 * issued on the same DBManager.
 */
public class AccessCheckerDAO {

	/**
	 * Every query text built below is written to this logger at debug level before it runs, so the
	 * logged SQL shows the exact ids and table names used.
	 */
	private ILogger log = LoggerManager.getInstance().create(
			AccessCheckerDAO.class.getName());

	private DBManager dbm = null;
	
	/**
	 * Cache from entity id to the row read from entity_table, whose Hashtable holds the ENTITYID
	 * and ACCESSTABLE values; it stays null until getUserAcFuncList first needs it and is set back
	 * to null if loading fails.
	 */
	private HashMap<Integer, Hashtable> entityinfo = null;
	

	/**
	 * Only stores the DBManager; no query runs until a method is called.
	 */
	public AccessCheckerDAO(DBManager dbm) {
		this.dbm = dbm;
	}

	/**
	 * Returns every component id that has at least one row with delflag=0 in
	 * org_functioncomponent; the group by keeps one row per id. Only the component id is set on
	 * each FunctionListItem, so its access level is whatever FunctionListItem starts with.
	 */
	public HashMap getOrgFuncList() throws SQLException {
		HashMap orgFunctionID = new HashMap();

		StringBuffer Query = new StringBuffer();
		Query.append("select componentid from org_functioncomponent where delflag=0 ");
		Query.append(" group by componentid");

		log.debug(Query);

		ResultSet results = null;

		try {
			results = dbm.read(Query.toString());

			while (results.next()) {
				FunctionListItem functionListItem = new FunctionListItem();

				functionListItem.setComponentID(results.getInt(1));

				// Keys are String forms of the id, so callers must look up "123", not the Integer
				// 123; a duplicate id would overwrite the earlier entry, which the group by
				// already prevents.
				orgFunctionID.put(String.valueOf(functionListItem
						.getComponentID()), functionListItem);
			}
		} catch (SQLException se) {
			// A failed query is printed, logged as fatal and rethrown unchanged, so the caller
			// sees the original SQLException.
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		}

		// The result set is closed before the statement that produced it.
		results.close();
		dbm.getStatement().close();

		return orgFunctionID;
	}


	/**
	 * Collects the user's global roles from org_userroleinfo and keeps, per component, the highest
	 * accesslevel any of those roles grants, limited to components not marked deleted. Example:
	 * roles 3 and 7 grant component 500 at levels 1 and 4, so the map holds "500" with level 4.
	 */
	public HashMap getUserFuncList(int userID) throws SQLException {
		HashMap userFunctionID = new HashMap();

		StringBuffer Query = new StringBuffer();
		Query.append("select componentid, max(accesslevel) as accesslevel from org_roleaccess where roleid in");
		Query
				.append(" (select roleid from org_userroleinfo where userid = "
						+ userID + ")");
		Query
				.append(" and componentid in (select c.componentid from org_functioncomponent c where c.delflag=0)");
		Query.append(" group by componentid");

		log.debug(Query);

		ResultSet results = null;

		try {
			results = dbm.read(Query.toString());

			while (results.next()) {
				FunctionListItem functionListItem = new FunctionListItem();

				functionListItem.setComponentID(results.getInt(1));
				functionListItem.setAccessLevel(results.getInt(2));

				userFunctionID.put(String.valueOf(functionListItem
						.getComponentID()), functionListItem);
			}
		} catch (SQLException se) {
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		}

		results.close();
		dbm.getStatement().close();

		return userFunctionID;
	}
	
	/**
	 * Same merge of role grants, but the roles come from the user's project memberships in
	 * pj_projectaccess instead of org_userroleinfo, and there is no delflag filter on components.
	 */
	public HashMap getUserProjectFuncList(int userID, long projectId) throws SQLException {
		HashMap userFunctionID = new HashMap();

		StringBuffer Query = new StringBuffer();
		Query.append("select componentid, max(accesslevel) as accesslevel from org_roleaccess where roleid in ");
		Query.append("(select roleid from pj_projectaccess");
		Query.append(" where ");
		// The project filter is added only for a positive id. Example: projectId 42 and user 9
		// give "where projectid = 42 and userid = 9"; projectId 0 gives "where userid = 9",
		// merging the user's roles from all projects.
		if (projectId > 0) {
		    Query.append("projectid = " + projectId);
            Query.append(" and ");
        }
		Query.append("userid = "+userID);
		Query.append(")");
		Query.append(" group by componentid");

		log.debug(Query);

		ResultSet results = null;

		try {
			results = dbm.read(Query.toString());

			while (results.next()) {
				FunctionListItem functionListItem = new FunctionListItem();

				functionListItem.setComponentID(results.getInt(1));
				functionListItem.setAccessLevel(results.getInt(2));

				userFunctionID.put(String.valueOf(functionListItem.getComponentID()), functionListItem);
			}
		} catch (SQLException se) {
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		}

		results.close();
		dbm.getStatement().close();

		return userFunctionID;
	}

	/**
	 * Takes roles from every fin_contractaccess row of the user with no contract filter;
	 * getUserContractFuncList gives the same result for a non-positive contract id.
	 */
	public HashMap getUserFinanceFuncList(int userID) throws SQLException {
		HashMap userFunctionID = new HashMap();

		StringBuffer Query = new StringBuffer();
		Query.append("select componentid, max(accesslevel) as accesslevel from org_roleaccess where roleid in ");
		Query.append("(select roleid from fin_contractaccess");
		Query.append(" where userid = " + userID);
		Query.append(")");
		Query.append(" group by componentid");

		log.debug(Query);

		ResultSet results = null;

		try {
			results = dbm.read(Query.toString());

			while (results.next()) {
				FunctionListItem functionListItem = new FunctionListItem();

				functionListItem.setComponentID(results.getInt(1));
				functionListItem.setAccessLevel(results.getInt(2));

				userFunctionID.put(String.valueOf(functionListItem
						.getComponentID()), functionListItem);
			}
		} catch (SQLException se) {
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		}

		results.close();
		dbm.getStatement().close();

		return userFunctionID;
	}

	/**
	 * Generic form of the scoped lookups: ac_tbl and object_id are written into the SQL verbatim
	 * as the access table and its id column, so they must be valid identifiers. Unlike the other
	 * scoped methods, the object filter is always applied, even for zero or negative ids.
	 */
	public HashMap getUserObjectFuncList(int userID, int objectID, String ac_tbl, String object_id) throws SQLException {
		HashMap userFunctionID = new HashMap();

		StringBuffer Query = new StringBuffer();
		Query.append("select componentid, max(accesslevel) as accesslevel from org_roleaccess where roleid in ");
		Query.append("(select roleid from ").append(ac_tbl);
		Query.append(" where ");
		Query.append(object_id).append(" = ").append(objectID);
		Query.append(" and ");
		Query.append("userid = " + userID);
		Query.append(")");
		Query.append(" group by componentid");
		
		log.debug(Query);

		ResultSet results = null;

		try {
			results = dbm.read(Query.toString());

			while (results.next()) {
				FunctionListItem functionListItem = new FunctionListItem();

				functionListItem.setComponentID(results.getInt(1));
				functionListItem.setAccessLevel(results.getInt(2));

				userFunctionID.put(String.valueOf(functionListItem.getComponentID()), functionListItem);
			}
		} catch (SQLException se) {
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		}

		results.close();
		dbm.getStatement().close();

		return userFunctionID;
	}



    /**
     * Roles come from dpt_departmentaccess; a non-positive deptId drops the department filter and
     * merges the user's roles from all departments.
     */
    public HashMap getUserDeptFuncList(int userID, int deptId) throws SQLException {
        HashMap userFunctionID = new HashMap();

        StringBuffer Query = new StringBuffer();
        Query.append("select componentid, max(accesslevel) as accesslevel from org_roleaccess where roleid in ");
        Query.append("(select roleid from dpt_departmentaccess");
        Query.append(" where ");
        if (deptId > 0) {
            Query.append("departmentid = " + deptId);
            Query.append(" and ");
        }
        Query.append("userid = "+userID);
        Query.append(")");
        Query.append(" group by componentid");

        log.debug(Query);

        ResultSet results = null;

        try {
            results = dbm.read(Query.toString());

            while (results.next()) {
                FunctionListItem functionListItem = new FunctionListItem();

                functionListItem.setComponentID(results.getInt(1));
                functionListItem.setAccessLevel(results.getInt(2));

                userFunctionID.put(String.valueOf(functionListItem.getComponentID()), functionListItem);
            }
        } catch (SQLException se) {
            se.printStackTrace();
            log.fatal(se.getMessage());
            throw se;
        }

        results.close();
        dbm.getStatement().close();

        return userFunctionID;
    }

	/**
	 * Roles come from res_teamaccess; a non-positive teamId drops the team filter.
	 */
	public HashMap getUserResteamFuncList(int userID, int teamId) throws SQLException {
		HashMap userFunctionID = new HashMap();

		StringBuffer Query = new StringBuffer();
		Query.append("select componentid, max(accesslevel) as accesslevel from org_roleaccess where roleid in ");
		Query.append("(select roleid from res_teamaccess");
		Query.append(" where ");
		if (teamId > 0) {
		    Query.append("teamid = " + teamId);
            Query.append(" and ");
        }
		Query.append("userid = " + userID);		
		Query.append(")");
		Query.append(" group by componentid");

		log.debug(Query);

		ResultSet results = null;

		try {
			results = dbm.read(Query.toString());

			while (results.next()) {
				FunctionListItem functionListItem = new FunctionListItem();

				functionListItem.setComponentID(results.getInt(1));
				functionListItem.setAccessLevel(results.getInt(2));

				userFunctionID.put(String.valueOf(functionListItem.getComponentID()), functionListItem);
			}
		} catch (SQLException se) {
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		}

		results.close();
		dbm.getStatement().close();

		return userFunctionID;
	}

	/**
	 * Roles come from eq_equipmentaccess filtered by equipment group; a non-positive eqggId drops
	 * that filter.
	 */
	public HashMap getUserDeviceFuncList(int userID, int eqggId) throws SQLException {
		HashMap userFunctionID = new HashMap();

		StringBuffer Query = new StringBuffer();
		Query.append("select componentid, max(accesslevel) as accesslevel from org_roleaccess where roleid in ");
		Query.append("(select roleid from eq_equipmentaccess");
		Query.append(" where ");
		if (eqggId > 0) {
		    Query.append("equipmentgroupid = " + eqggId);
            Query.append(" and ");
        }
		Query.append("userid = " + userID);
		Query.append(")");
		Query.append(" group by componentid");

		log.debug(Query);

		ResultSet results = null;

		try {
			results = dbm.read(Query.toString());

			while (results.next()) {
				FunctionListItem functionListItem = new FunctionListItem();

				functionListItem.setComponentID(results.getInt(1));
				functionListItem.setAccessLevel(results.getInt(2));

				userFunctionID.put(String.valueOf(functionListItem.getComponentID()), functionListItem);
			}
		} catch (SQLException se) {
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		}

		results.close();
		dbm.getStatement().close();

		return userFunctionID;
	}

    /**
     * Roles come from fin_contractaccess; a positive contractId narrows them to that one contract.
     */
    public HashMap getUserContractFuncList(int userID, int contractId) throws SQLException {
        HashMap userFunctionID = new HashMap();

        StringBuffer Query = new StringBuffer();
        Query.append("select componentid, max(accesslevel) as accesslevel from org_roleaccess where roleid in ");
        Query.append("(select roleid from fin_contractaccess");
        Query.append(" where ");
        if (contractId > 0) {
            Query.append("contractid = " + contractId);
            Query.append(" and ");
        }
        Query.append("userid = "+userID);
        Query.append(")");
        Query.append(" group by componentid");

        log.debug(Query);

        ResultSet results = null;

        try {
            results = dbm.read(Query.toString());

            while (results.next()) {
                FunctionListItem functionListItem = new FunctionListItem();

                functionListItem.setComponentID(results.getInt(1));
                functionListItem.setAccessLevel(results.getInt(2));

                userFunctionID.put(String.valueOf(functionListItem.getComponentID()), functionListItem);
            }
        } catch (SQLException se) {
            se.printStackTrace();
            log.fatal(se.getMessage());
            throw se;
        }

        results.close();
        dbm.getStatement().close();

        return userFunctionID;
    }
    
    /**
     * Merges two access tables: each branch takes the highest level per component from
     * budgetdetails_access or feedetails_access roles, union all stacks both, and the outer group
     * by takes the maximum again. Example: the budget branch grants component 700 at level 2 and
     * the fee branch at level 5, so one entry "700" with level 5 is returned.
     */
    public HashMap getUserFinFuncList(int userID, int bigId) throws SQLException {
        HashMap userFunctionID = new HashMap();

        StringBuffer Query = new StringBuffer();
        Query.append("select componentid, max(accesslevel) as accesslevel from (");
        Query.append("select componentid, max(accesslevel) as accesslevel from org_roleaccess where roleid in ");
        Query.append("(select roleid from budgetdetails_access");
        Query.append(" where ");
        // The same bigId filter on column id is applied to both branches, so a positive id narrows
        // both tables to rows with that id.
        if (bigId > 0) {
            Query.append("id = " + bigId);
            Query.append(" and ");
        }
        Query.append("userid = " + userID);
        Query.append(")");
        Query.append(" group by componentid");
        
        Query.append(" union all ");
        
        Query.append("select componentid, max(accesslevel) as accesslevel from org_roleaccess where roleid in ");
        Query.append("(select roleid from feedetails_access");
        Query.append(" where ");
        if (bigId > 0) {
            Query.append("id = " + bigId);
            Query.append(" and ");
        }
        Query.append("userid = " + userID);
        Query.append(")");
        Query.append(" group by componentid");
        // The derived table must carry an alias (here u) because common SQL dialects reject an
        // unnamed subquery in FROM.
        Query.append(") u group by componentid");

        log.debug(Query);

        ResultSet results = null;

        try {
            results = dbm.read(Query.toString());

            while (results.next()) {
                FunctionListItem functionListItem = new FunctionListItem();

                functionListItem.setComponentID(results.getInt(1));
                functionListItem.setAccessLevel(results.getInt(2));

                userFunctionID.put(String.valueOf(functionListItem.getComponentID()), functionListItem);
            }
        } catch (SQLException se) {
            se.printStackTrace();
            log.fatal(se.getMessage());
            throw se;
        }

        results.close();
        dbm.getStatement().close();

        return userFunctionID;
    }

	/**
	 * Reads grants from doc_roleaccess rather than org_roleaccess, so the component ids and levels
	 * come from a separate role-access table, with roles taken from doc_access.
	 */
	public HashMap getUserDocFuncList(int userID, int docId) throws SQLException {
		HashMap userFunctionID = new HashMap();

		StringBuffer Query = new StringBuffer();
		Query.append("select componentid, max(accesslevel) as accesslevel from doc_roleaccess where roleid in ");
		Query.append("(select roleid from doc_access");
		Query.append(" where ");
		if (docId > 0) {
		    Query.append("docid = " + docId);
            Query.append(" and ");
        }
		Query.append("userid = "+userID);
		Query.append(")");
		Query.append(" group by componentid");

		log.debug(Query);

		ResultSet results = null;

		try {
			results = dbm.read(Query.toString());

			while (results.next()) {
				FunctionListItem functionListItem = new FunctionListItem();

				functionListItem.setComponentID(results.getInt(1));
				functionListItem.setAccessLevel(results.getInt(2));

				userFunctionID.put(String.valueOf(functionListItem.getComponentID()), functionListItem);
			}
		} catch (SQLException se) {
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		}

		results.close();
		dbm.getStatement().close();

		return userFunctionID;
	}


	/**
	 * Fills entityinfo from entity_table through executeQueryVector3, which yields one Hashtable
	 * per row with upper-case column keys; each row is stored whole under its ENTITYID parsed to
	 * an int.
	 */
	private void loadEntityInfo() throws RuntimeException {
		entityinfo = new HashMap<Integer, Hashtable>();
		String query = "select et.entityid, et.accesstable from entity_table et";
		try {
			Vector<Hashtable> v = (Vector<Hashtable>) dbm.executeQueryVector3(query);
			for (Hashtable h : v) {
				// ENTITYID is parsed through its text form, so a non-numeric value raises
				// NumberFormatException, which the catch below also handles.
				entityinfo.put(Integer.parseInt(h.get("ENTITYID").toString()), h);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("Error occur on loadEntityInfo! Message: " + e.getMessage()
					+ " Stack trace: " + e.getStackTrace());
			// The cache is reset to null so a partly filled map is not kept and the next
			// getUserAcFuncList call tries the load again; the error then propagates as a
			// RuntimeException wrapping the cause.
			entityinfo = null;
			throw new RuntimeException(e.getMessage(),e); 
		}
	}
		
    /**
     * Looks up which access table holds the user's roles for the given entity, loading the entity
     * cache on first use, then merges the highest level per component from those roles. An unknown
     * entity or a missing access table returns an empty map without running a query.
     */
    public HashMap getUserAcFuncList(int userID, int entityId) throws SQLException {
        HashMap userFunctionID = new HashMap();
        
        if (entityinfo == null) loadEntityInfo();
        if (entityinfo == null) return userFunctionID;
        if (entityinfo.get(entityId) == null) return userFunctionID;
        String accessTable = entityinfo.get(entityId).get("ACCESSTABLE").toString();
        // A blank value or the text "null" in any letter case counts as no access table for the
        // entity.
        if (accessTable == null || accessTable.equals("") || accessTable.equalsIgnoreCase("null")) return userFunctionID;

        StringBuffer Query = new StringBuffer();
	    // Unlike the other func-list queries, this one joins org_role so roles with a nonzero
	    // delflag contribute no grants.
	    Query.append("select componentid, max(accesslevel) as accesslevel from org_roleaccess a, org_role r where r.delflag=0 and a.roleid=r.roleid and r.roleid in ");	        	    
	    Query.append("(select roleid from " + accessTable + "");
        Query.append(" where ");
        Query.append("userid = "+userID);	    
        Query.append(")");
        Query.append(" group by componentid");

        log.debug(Query);

        ResultSet results = null;

        try {
            results = dbm.read(Query.toString());

            while (results.next()) {
                FunctionListItem functionListItem = new FunctionListItem();

                functionListItem.setComponentID(results.getInt(1));
                functionListItem.setAccessLevel(results.getInt(2));

                userFunctionID.put(String.valueOf(functionListItem.getComponentID()), functionListItem);
            }
        } catch (SQLException se) {
            se.printStackTrace();
            log.fatal(se.getMessage());
            throw se;
        }

        results.close();
        dbm.getStatement().close();

        return userFunctionID;
    }

	/**
	 * Builds the same query as getUserDeviceFuncList, differing only in how the equipment group
	 * column name is capitalised.
	 */
	public HashMap getUserReqFuncList(int userID, int eqggId) throws SQLException {
		HashMap userFunctionID = new HashMap();

		StringBuffer Query = new StringBuffer();
		Query.append("select componentid, max(accesslevel) as accesslevel from org_roleaccess where roleid in ");
		Query.append("(select roleid from eq_equipmentaccess");
		Query.append(" where ");
		if (eqggId > 0) {
            Query.append("equipmentgroupID = " + eqggId);
            Query.append(" and ");
        }
		Query.append("userid = " + userID);
		Query.append(")");
		Query.append(" group by componentid");

		log.debug(Query);

		ResultSet results = null;

		try {
			results = dbm.read(Query.toString());

			while (results.next()) {
				FunctionListItem functionListItem = new FunctionListItem();

				functionListItem.setComponentID(results.getInt(1));
				functionListItem.setAccessLevel(results.getInt(2));

				userFunctionID.put(String.valueOf(functionListItem.getComponentID()), functionListItem);
			}
		} catch (SQLException se) {
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		}

		results.close();
		dbm.getStatement().close();

		return userFunctionID;
	}

	/**
	 * Returns the user's work departments from org_userworkdepartment as Integer ids; a user with
	 * none gets an empty set.
	 */
	public HashSet getWorkDept(int userID) throws SQLException {
		HashSet workDept = new HashSet();

		StringBuffer Query = new StringBuffer();
		Query.append("select departmentid from org_userworkdepartment");
		Query.append(" where userid = " + userID);
		log.debug(Query);

		ResultSet results = null;

		try {
			results = dbm.read(Query.toString());

			while (results.next()) {
				int deptId = results.getInt(1);

				workDept.add(new Integer(deptId));
			}
		} catch (SQLException se) {
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		}

		results.close();
		dbm.getStatement().close();

		return workDept;
	}
	
	/**
	 * Returns -1 when the project has no pj_baseinfo row; only the first row is read. A SQL NULL
	 * departmentid comes back from getInt as 0, so 0 and -1 mean different things here.
	 */
	public int getDeptOfProject(long projectId) throws SQLException {
		int deptId = -1;

		StringBuffer Query = new StringBuffer();
		Query.append("select departmentid from pj_baseinfo");
		Query.append(" where projectid = " + projectId);
		
		log.debug(Query);

		ResultSet results = null;

		try {
			results = dbm.read(Query.toString());

			if (results.next()) {
				deptId = results.getInt(1);
			}
		} catch (SQLException se) {
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		}

		results.close();
		dbm.getStatement().close();

		return deptId;
	}

	/**
	 * Same contract as getDeptOfProject, reading res_team by teamid: -1 for no row, 0 for a NULL
	 * department.
	 */
	public int getDeptOfResteam(int teamId) throws SQLException {
		int deptId = -1;

		StringBuffer Query = new StringBuffer();
		Query.append("select departmentid from res_team");
		Query.append(" where teamid = " + teamId);
		
		log.debug(Query);

		ResultSet results = null;

		try {
			results = dbm.read(Query.toString());

			if (results.next()) {
				deptId = results.getInt(1);
			}
		} catch (SQLException se) {
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		}

		results.close();
		dbm.getStatement().close();

		return deptId;
	}

	/**
	 * Generic owner-department lookup: tableName and columnName are written into the SQL verbatim,
	 * and the table must have a departmentid column.
	 */
	public int getDeptOfObject(int objectId, String tableName, String columnName) throws SQLException {
		int deptId = -1;

		StringBuffer Query = new StringBuffer();
		Query.append("select departmentid from ").append(tableName);
		Query.append(" where ").append(columnName).append(" = " + objectId);
		
		log.debug(Query);

		ResultSet results = null;

		try {
			results = dbm.read(Query.toString());

			if (results.next()) {
				deptId = results.getInt(1);
			}
		} catch (SQLException se) {
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		}

		results.close();
		dbm.getStatement().close();

		return deptId;
	}


    /**
     * Reads fin_cbs_baseinfo by contract id; returns -1 when no row matches.
     */
    public int getDeptOfFinance(long contractId) throws SQLException {
        int deptId = -1;

        StringBuffer Query = new StringBuffer();
        Query.append("select departmentid from fin_cbs_baseinfo ");
        Query.append(" where contractid = " + contractId + "");

        log.debug(Query);

        ResultSet results  = null;

        try {
            results = dbm.read(Query.toString());

            if (results.next()) {
                deptId = results.getInt(1);
            }
        } catch (SQLException se) {
            se.printStackTrace();
            log.fatal(se.getMessage());
            throw se;
        }

        results.close();
        dbm.getStatement().close();

        return deptId;
    }

	
	/**
	 * True when at least one of the user's global roles has any org_roleaccess row for the
	 * component, at any level; the selected columns are not read, only whether a row exists.
	 */
	public boolean isUserCol(int userID, int cpnId) throws SQLException {
		boolean isCol = false;
		
		StringBuffer Query = new StringBuffer();
		Query.append("select componentid, max(accesslevel) as accesslevel from org_roleaccess where roleid in ");
		Query.append("(select roleid from org_userroleinfo");
		Query.append(" where ");
		Query.append("userid = "+userID);
		Query.append(")");
		Query.append(" and componentid = " + cpnId);
		Query.append(" group by componentid");

		log.debug(Query);

		ResultSet results = null;

		try {
			results = dbm.read(Query.toString());

			while (results.next()) {
				isCol = true;				
			}
		} catch (SQLException se) {
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		}

		results.close();
		dbm.getStatement().close();

		return isCol;
	}
	
	/**
	 * cpnIds is a comma-separated id list written inside IN (...), for example "101,102", and the
	 * result is true if any listed component is granted. The list must not be empty, since "in ()"
	 * is not valid SQL in common databases.
	 */
	public boolean isUserCol(int userID, String cpnIds) throws SQLException {
		boolean isCol = false;
		
		StringBuffer Query = new StringBuffer();
		Query.append("select componentid, max(accesslevel) as accesslevel from org_roleaccess where roleid in ");
		Query.append("(select roleid from org_userroleinfo");
		Query.append(" where ");
		Query.append("userid = "+userID);
		Query.append(")");
		Query.append(" and componentid in (" + cpnIds + ")");
		Query.append(" group by componentid");

		log.debug(Query);

		ResultSet results = null;

		try {
			results = dbm.read(Query.toString());

			while (results.next()) {
				isCol = true;				
			}
		} catch (SQLException se) {
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		}

		results.close();
		dbm.getStatement().close();

		return isCol;
	}
    
    /**
     * Returns the distinct values of columnName from the user's rows in tableName whose role is
     * not deleted. useLongValue chooses Long or Integer elements, which matters to callers
     * comparing them with equals.
     */
    public ArrayList getUserAccessXList(int userId, String tableName, String columnName, boolean useLongValue) throws SQLException {
        ArrayList denyXList = new ArrayList();
        
	    StringBuffer Query = new StringBuffer();
	    Query.append("select " + columnName + " from " + tableName);
	    Query.append(" where userid = " + userId);
	    Query.append(" and roleid in (select roleid from org_role where delflag = 0)");
	    Query.append(" group by " + columnName);
	    
	    log.debug(Query);
	    
	    ResultSet results = null;
	    
	    try {
	        results = dbm.read(Query.toString());
	        
	        while (results.next()) {
	            if (useLongValue) denyXList.add(new Long(results.getLong(1)));
	            else denyXList.add(new Integer(results.getInt(1)));             
	        }
	    } catch (SQLException se) {
	        se.printStackTrace();
	        log.fatal(se.getMessage());
	        throw se;
	    }
	    
	    results.close();
        dbm.getStatement().close();
	    
	    return denyXList;
    }
    
    /**
     * Returns the values of columnName in tableName that do not occur among the user's active-role
     * rows of denyTableName. Example: tableName holds 1, 2 and 3 and the user's deny rows hold 2,
     * so the list is [1, 3].
     */
    public ArrayList getUserAccessDenyXList(int userId, String tableName, String denyTableName, String columnName, boolean useLongValue) throws SQLException {
        ArrayList denyXList = new ArrayList();
        
        StringBuffer Query = new StringBuffer();
        Query.append("select " + columnName + " from " + tableName);
        Query.append(" where " + columnName + " not in(");
        Query.append("select " + columnName + " from " + denyTableName);
        Query.append(" where userid = " + userId);
        Query.append(" and roleid in (select roleid from org_role where delflag = 0)");
        Query.append(")");
        Query.append(" group by " + columnName);
        
        log.debug(Query);
        
        ResultSet results = null;
        
        try {
            results = dbm.read(Query.toString());
            
            while (results.next()) {
                if (useLongValue) denyXList.add(new Long(results.getLong(1)));
	            else denyXList.add(new Integer(results.getInt(1))); 
            }
        } catch (SQLException se) {
            se.printStackTrace();
            log.fatal(se.getMessage());
            throw se;
        }
        
        results.close();
        dbm.getStatement().close();
        
        return denyXList;
    }
    
    /**
     * Walks the departments given access to the project in pj_departmentaccess and stops at the
     * first one found in guestDeptList. The set must hold Integer elements, as getWorkDept
     * returns, because a Long or String never equals the Integer built here.
     */
    public boolean isGuestDept(long projectId, HashSet guestDeptList) throws Exception {
        boolean found = false;
        
	    StringBuffer Query = new StringBuffer();
	    Query.append("select departmentid from pj_departmentaccess where projectid = ");
	    Query.append(projectId);
	    
	    ResultSet results = null;
	    
	    try {
	        results = dbm.read(Query.toString());
	        
	        while (results.next()) {
				int departmentId = results.getInt(1);
				
				if (guestDeptList.contains(new Integer(departmentId))) {
				    found = true;
				    break;
				}
			}
	    } catch (SQLException se) {
	        se.printStackTrace();
	        log.fatal(se.getMessage());
	        throw se;
	    }
	    
	    results.close();
	    
	    dbm.getStatement().close();
	    return found;
    }
	    
    /**
     * Builds a map from each project id (Long) to the set of department ids (Integer) with access
     * to it in pj_departmentaccess. The order by projectid keeps each project's rows together, so
     * a new set is created only when the id changes from the previous row.
     */
    public HashMap getGuestDept() throws Exception {
	    HashMap guestDept = new HashMap();
	    
	    StringBuffer Query = new StringBuffer();
	    Query.append("select projectid, departmentid from pj_departmentaccess order by projectid");
	    
	    ResultSet results = null;
	    
	    try {
            results = dbm.read(Query.toString());

            HashSet departments = null;
            long lastProjectId = -1;
            
            while (results.next()) {
            	long projectId = results.getLong(1);
                
				if (lastProjectId == -1 || projectId != lastProjectId) {
                	departments = new HashSet();
                	guestDept.put(new Long(projectId), departments);
                	
                	lastProjectId = projectId;
                }
            	
				// Takes the set for this project from the map, which is the one created when the
				// project id last changed, and adds the department to it.
				departments = (HashSet)guestDept.get(new Long(projectId));
				int departmentId = results.getInt(2); 
                departments.add(new Integer(departmentId));
            }
        } catch (SQLException se) {
            se.printStackTrace();
            log.fatal(se.getMessage());
            throw se;
        }
        
        results.close();
	    
	    dbm.getStatement().close();
	    return guestDept;
    }
    
    /**
     * The departmentid condition is built by SQLUtils.convertInStatement from guestDeptList; the
     * project ids come back as Strings in a set, so duplicates collapse.
     */
    public HashSet getGuestDeptProjectList(String guestDeptList) throws Exception {
        HashSet guestProject = new HashSet();
        
        SQLUtils sqlUtils = new SQLUtils();
        String condition = sqlUtils.convertInStatement("departmentid", guestDeptList);
        
        StringBuffer Query = new StringBuffer();
        Query.append("select projectid from pj_departmentaccess where " + condition);
        Query.append(" group by projectid");
        
        ResultSet results = null;
        
        try {
            results = dbm.read(Query.toString());
            
            while (results.next()) {
                long projectId = results.getLong(1);
                guestProject.add(String.valueOf(projectId));
            }
        } catch (SQLException se) {
            se.printStackTrace();
            log.fatal(se.getMessage());
            throw se;
        }
        
        results.close();
        
        return guestProject;
    }
    
    /**
     * Returns the ids of the user's roles that grant any of the listed components, joined with
     * commas, for example "4,11"; an empty string means no such role. componentIds is written
     * inside IN (...) and must be a non-empty comma-separated list.
     */
    public String getUserRoleList(int userID, String componentIds) throws SQLException {
        StringBuffer userRoles = new StringBuffer();
        
        // Extract list of role ids corresponding to user + list of component ids
        StringBuffer Query = new StringBuffer();
        Query.append("select RoleID from org_roleaccess where componentid in (");
        Query.append(componentIds);
        Query.append(") and roleid in (");
        Query.append(" select roleid from org_userroleinfo where userid = " + userID);
        Query.append(") group by RoleID");

        log.debug(Query);

        ResultSet results = null;

        try {
            results = dbm.read(Query.toString());

            while (results.next()) {
                String roleId = String.valueOf(results.getInt(1));
                // A comma goes before every id except the first, so the text has no leading or
                // trailing separator and can be used directly in an IN list, as
                // getUserRoleProjectList does.
                if (userRoles.length() > 0) userRoles.append(","); 
                userRoles.append(roleId);
            }
        } catch (SQLException se) {
            se.printStackTrace();
            log.fatal(se.getMessage());
            throw se;
        }

        results.close();

        dbm.getStatement().close();
        return userRoles.toString();
    }
    
    /**
     * Returns, as Strings, the ids of projects where the user holds either one of the roles in
     * roleList or any non-deleted role with NamedRole = 1. roleList is written inside IN (...), so
     * an empty result from getUserRoleList must not be passed here unchanged.
     */
    public HashSet getUserRoleProjectList(int userID, String roleList) throws SQLException {
        HashSet projectIds = new HashSet();
        
        // Extract list of projects corresponding to user + list of role ids (previously extracted)
        StringBuffer Query = new StringBuffer();
        Query.append("select projectid from pj_projectaccess where (roleid in (");
        Query.append(roleList);
        Query.append(") or roleid in (select roleid from org_role where NamedRole = 1 and delflag = 0))and ");
        Query.append("userid = " + userID);
        Query.append(" group by projectid");
        
        log.debug(Query);
        
        ResultSet results = null;
        
        try {
            results = dbm.read(Query.toString());
            
            while (results.next()) {
                projectIds.add(String.valueOf(results.getInt(1)));
            }
        } catch (SQLException se) {
            se.printStackTrace();
            log.fatal(se.getMessage());
            throw se;
        }
        
        results.close();
        
        dbm.getStatement().close();
        return projectIds;
    }
    
    /**
     * Returns one ProjectDept per pj_baseinfo row, pairing each project id with its department id.
     */
    public HashSet getProjectDeptList() throws Exception {
        HashSet projectDepts = new HashSet();
        
	    StringBuffer Query = new StringBuffer();
	    Query.append("select projectid, departmentid from pj_baseinfo");
	    
	    ResultSet results = null;
	    
	    try {
            results = dbm.read(Query.toString());
            
            while (results.next()) {
            	ProjectDept projectDept = new ProjectDept();
            	projectDept.projectid = results.getLong(1);
                projectDept.deptid = results.getInt(2);
	            
                projectDepts.add(projectDept);
            }
        } catch (SQLException se) {
            se.printStackTrace();
            log.fatal(se.getMessage());
            throw se;
        }
        
        results.close();
	    
	    dbm.getStatement().close();
	    return projectDepts;
    }

	/**
	 * Like getUserAccessXList, but roles are limited to those granting component 40901 or 90901
	 * instead of non-deleted roles. denyCondition is written right after the userid filter, so it
	 * must be empty or begin with a connective, such as " and <column> = <value>".
	 */
	public ArrayList getUserAccessXWkList(int userId, String tableName, String columnName, boolean useLongValue, String denyCondition) throws SQLException {
		ArrayList denyXList = new ArrayList();

		StringBuffer Query = new StringBuffer();
		Query.append("select " + columnName + " from " + tableName);
		Query.append(" where userid = " + userId + denyCondition+" and roleid in (select roleid from ORG_ROLEACCESS where COMPONENTID in (40901,90901))");
		Query.append(" group by " + columnName);

		log.debug(Query);

		ResultSet results = null;

		try {
			results = dbm.read(Query.toString());

			while (results.next()) {
				if (useLongValue) denyXList.add(new Long(results.getLong(1)));
				else denyXList.add(new Integer(results.getInt(1)));
			}
		} catch (SQLException se) {
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		}

		results.close();
		dbm.getStatement().close();

		return denyXList;
	}
	public ArrayList getUserAccessDenyXWKList(int userId, String tableName, String denyTableName, String columnName, boolean useLongValue, String denyCondition) throws SQLException {
		ArrayList denyXList = new ArrayList();

		StringBuffer Query = new StringBuffer();
		Query.append("select " + columnName + " from " + tableName);
		Query.append(" where " + columnName + " not in(");
		Query.append("select " + columnName + " from " + denyTableName);
		Query.append(" where userid = " + userId + " and roleid in (select roleid from ORG_ROLEACCESS where COMPONENTID in (40901,90901))");
		// Here denyCondition follows the closing parenthesis of the NOT IN subquery, so it filters
		// the outer tableName rows rather than the deny rows, and it must likewise be empty or
		// start with " and".
		Query.append(") "+ denyCondition);
		Query.append(" group by " + columnName);

		log.debug(Query);

		ResultSet results = null;

		try {
			results = dbm.read(Query.toString());

			while (results.next()) {
				if (useLongValue) denyXList.add(new Long(results.getLong(1)));
				else denyXList.add(new Integer(results.getInt(1)));
			}
		} catch (SQLException se) {
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		}

		results.close();
		dbm.getStatement().close();

		return denyXList;
	}
}
