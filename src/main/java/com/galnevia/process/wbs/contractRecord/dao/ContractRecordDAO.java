/*
 * Reads and writes project contract records, their budget account lines and their payment
 * schedules through a caller-supplied DBManager, building every statement as concatenated SQL
 * text. A contract header and its account lines are queued in the instance's sqlBatch list and
 * sent together by one executeBatch call, while payment-schedule inserts and updates run one at a
 * time. Reads take a contractVer selector (0 earliest history row, 1 the one before the latest, 2
 * latest history row, 3 live table) that is passed down to the account and cost helpers, so the
 * header, account lines and derived costs come from matching versions. Several account fees are
 * recomputed rather than read: from finance budgets, from resource workload estimates, or from a
 * bonus formula built on other account amounts. Each database method logs its failure and rethrows
 * it as a plain Exception that carries only the message.
 */
package com.galnevia.process.wbs.contractRecord.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.wbs.contractRecord.vo.ContractAccountVO;
import com.galnevia.process.wbs.contractRecord.vo.ContractInterestVO;
import com.galnevia.process.wbs.contractRecord.vo.ContractRecordVO;
import com.galnevia.process.wbs.project.dao.ProjectDAO;
import com.galnevia.process.wbs.project.vo.ProjectVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Holds no connection of its own; every public method receives the DBManager to run against. The
 * only per-instance state is sqlBatch, which the write methods share.
 */
public class ContractRecordDAO {
    /**
     * One logger for the class. Each catch block below logs the method name, the exception message
     * and its toString, and usually the SQL text built so far.
     */
    private static ILogger log= LoggerManager.getInstance().create(ContractRecordDAO.class.getName());
    /**
     * Pending write statements. addContractRecord and addContractAccount append UPDATE or INSERT
     * text, and deleteContractInterest appends DELETE text. addContractRecord and
     * deleteContractInterest each pass the whole list, as it stands at that moment, to
     * executeBatch.
     */
    private List sqlBatch=new ArrayList();

    public ContractRecordDAO() {
    }

    /**
     * Doubles every single quote so the value can sit inside a quoted SQL literal; for example
     * O'Neil becomes O''Neil. A null stays null, and concatenating that into the statement puts
     * the text null between the quotes.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    /**
     * 新增或修改合同信息
     * @param dbmanager DBManager
     * @param contractRecordVO ContractRecordVO
     * @throws Exception
     * @return int
     */
    public int addContractRecord (DBManager dbmanager,ContractRecordVO contractRecordVO) throws
        Exception {
        Vector vector;
        Iterator iterator;
        Hashtable hashtable;

        // Declared outside the try so both catch blocks can log it. It holds only the contract
        // statement, not the account statements that addContractAccount queues later.
        StringBuffer sql = new StringBuffer();
        DateUtil d = new DateUtil();
        try {
            // Existence check keyed on projectID alone. Any returned row sends the method down the
            // UPDATE path, and an empty result sends it to INSERT with a new ID. projectID is an
            // int, so it is concatenated unquoted.
            vector = dbmanager.executeQueryVector3(
                "select contractID from pj_contract where projectID="+
                contractRecordVO.getProjectID());
            iterator = vector.iterator();
            if (iterator.hasNext()) {
                // Only the first row is read. Result rows are Hashtables keyed by upper-case
                // column names, which is why every lookup in this class upper-cases the name
                // before calling get.
                hashtable = (Hashtable)iterator.next();
                sql.append("UPDATE pj_contract ");
                // Text columns are wrapped in quotes and passed through escapeLiteral. Numeric
                // getters are concatenated bare, so their Java string form, such as 12.5 for a
                // float, becomes the SQL literal.
                sql.append("SET VERSION = '" + escapeLiteral(contractRecordVO.getVersion()) + "', ");
                sql.append("departmentid = " + contractRecordVO.getDepartmentID() + ", ");
                sql.append("costcenter = '" + escapeLiteral(contractRecordVO.getCostCenter()) + "', ");
                sql.append("mainpm = '" + escapeLiteral(contractRecordVO.getMainPM()) + "', ");
                sql.append("subpm = '" + escapeLiteral(contractRecordVO.getSubPM()) + "', ");
                sql.append("customerpm1 = '" + escapeLiteral(contractRecordVO.getCustomerPM1()) + "', ");
                sql.append("customerType1 = " + contractRecordVO.getCustomerPMType1() +
                           ", ");
                sql.append("profit1 = " + contractRecordVO.getProfit1() + ", ");
                sql.append("customer2 = '" + escapeLiteral(contractRecordVO.getCustomerPM2()) + "', ");
                sql.append("customerType2 = " + contractRecordVO.getCustomerPMType2() +
                           ", ");
                sql.append("profit2 = " + contractRecordVO.getProfit2() + ", ");
                sql.append("customer3 = '" + escapeLiteral(contractRecordVO.getCustomerPM3()) + "', ");
                sql.append("customerType3 = " + contractRecordVO.getCustomerPMType3()+
                           ", ");
                sql.append("profit3 = " + contractRecordVO.getProfit3() + ", ");
                sql.append("solutiontype = " + contractRecordVO.getSolutionType() +
                           ", ");
                sql.append("othersolutiontype = '" + escapeLiteral(contractRecordVO.getOtherSolutionType()) +
                           "', ");
                sql.append("maintainyears = '" + contractRecordVO.getMaintainYears() +
                           "', ");
                sql.append("servicedept = " + contractRecordVO.getServiceDept() + ", ");
                sql.append("taxrate = " + contractRecordVO.getTaxRate() + ", ");
                // DateUtil.convertDate's return value is appended without surrounding quotes, so
                // the text it returns serves as the complete SQL date expression.
                sql.append("modifydate = " + DateUtil.convertDate(contractRecordVO.getModifyDate()) +", ");
                sql.append("modifyperson = " + contractRecordVO.getModifyPerson() + ", ");
                sql.append("signUp = " + contractRecordVO.getSignUp() + ", ");
                sql.append("selfSolution = " + contractRecordVO.getSelfSolution());
                // The ID found for the project is copied only when the caller left contractID at
                // 0. A non-zero caller ID is kept and used in the WHERE clause, so the UPDATE
                // targets that ID even if it differs from the row the lookup found.
                if (contractRecordVO.getContractID()==0) contractRecordVO.setContractID(Integer.parseInt(hashtable.get("contractID".toUpperCase()).toString()));
                sql.append(" where contractID=" + contractRecordVO.getContractID());

                // Only queued here. Nothing reaches the database until executeBatch runs after the
                // account lines are added.
                sqlBatch.add(sql.toString());
            }else{
            	// A fresh ID comes from UIDGenerator under the key contractRecordID and is stored
            	// on the VO before the INSERT is built. This lets the INSERT, the account rows and
            	// the return value all use the same number.
            	contractRecordVO.setContractID((int)
                    new UIDGenerator().getNewID(dbmanager, "contractRecordID"));
	            sql.append("INSERT INTO pj_contract");
	            sql.append("(contractid, contracttype, projectid, VERSION, departmentid,");
	            sql.append(" costcenter, mainpm, subpm, customerpm1, customertype1, profit1,");
	            sql.append(" customer2, customertype2, profit2, customer3, customertype3, profit3,");
	            sql.append(" solutiontype, othersolutiontype, maintainyears, servicedept,");
	            sql.append(" taxrate, handinprofit,modifyperson,modifydate,signUp,selfSolution ");
	            sql.append(")");
	            sql.append(" VALUES (");
	            sql.append(contractRecordVO.getContractID() + ",");
	            // contracttype is written only on insert. The UPDATE branch has no contracttype
	            // column, so a later save leaves the stored type unchanged.
	            sql.append(contractRecordVO.getContractType() + ",");
	            sql.append(contractRecordVO.getProjectID() + ",");
	            sql.append("'" + escapeLiteral(contractRecordVO.getVersion()) + "',");
	            sql.append(contractRecordVO.getDepartmentID() + ",");
	            sql.append("'" + escapeLiteral(contractRecordVO.getCostCenter()) + "',");
	            sql.append("'" + escapeLiteral(contractRecordVO.getMainPM()) + "',");
	            sql.append("'" + escapeLiteral(contractRecordVO.getSubPM()) + "',");
	            sql.append("'" + escapeLiteral(contractRecordVO.getCustomerPM1()) + "',");
	            sql.append(contractRecordVO.getCustomerPMType1() + ",");
	            sql.append(contractRecordVO.getProfit1() + ",");
	            sql.append("'" + escapeLiteral(contractRecordVO.getCustomerPM2()) + "',");
	            sql.append(contractRecordVO.getCustomerPMType2() + ",");
	            sql.append(contractRecordVO.getProfit2() + ",");
	            sql.append("'" + escapeLiteral(contractRecordVO.getCustomerPM3()) + "',");
	            sql.append(contractRecordVO.getCustomerPMType3() + ",");
	            sql.append(contractRecordVO.getProfit3() + ",");
	            sql.append(contractRecordVO.getSolutionType() + ",");
	            sql.append("'" + escapeLiteral(contractRecordVO.getOtherSolutionType()) + "',");
	            sql.append(contractRecordVO.getMaintainYears() + ",");
	            sql.append(contractRecordVO.getServiceDept() + ",");
	            // The literal 0 after the tax rate fills handinprofit, so every new contract
	            // starts with that column at zero.
	            sql.append(contractRecordVO.getTaxRate() + ",0,");
	            sql.append(contractRecordVO.getModifyPerson() + ",");
	            sql.append(DateUtil.convertDate(contractRecordVO.getModifyDate()) + ",");
	            sql.append(contractRecordVO.getSignUp()+",");
	            sql.append(contractRecordVO.getSelfSolution());
	            sql.append(")");
                sqlBatch.add(sql.toString());
            }
            // Must come before executeBatch, because it appends the account-line statements to the
            // same sqlBatch list; the header and its lines then go out in a single batch call. It
            // relies on contractID already being resolved in both branches above.
            addContractAccount(dbmanager, contractRecordVO.getContractID(),
                               contractRecordVO.getPlanAccount());
            // The single point where the queued header and account statements are sent. An
            // exception here or earlier is logged and rethrown, and the VO keeps any contractID
            // assigned above.
            dbmanager.executeBatch(sqlBatch);
        }
        catch (SQLException ex) {
            log.error(
                    "addContractRecord() [message]:" + ex.getMessage() + " [String]:" +
                    ex.toString()+ " [sql]:"+sql);
            // Callers receive a plain java.lang.Exception carrying only the message text. The
            // SQLException's type, SQLState and cause are not passed on.
            throw new Exception(ex.getMessage());
        }
        catch (Exception ex) {
            log.error(
                    "addContractRecord() [message]:" + ex.getMessage() + " [String]:" +
                    ex.toString()+ " [sql]:"+sql);
            throw new Exception(ex.getMessage());
        }
        // Returns the existing ID on update or the newly generated ID on insert. The same value is
        // also left on the VO.
        return contractRecordVO.getContractID();
    }

    /**
     * 新增或修改合同预算科目
     * @param dbmanager DBManager
     * @param contractID int
     * @param accountList List
     * @throws Exception
     */
    private void addContractAccount (DBManager dbmanager, int contractID,
                                     List accountList) throws Exception {
        Vector vector;
        Iterator iterator;
        Hashtable hashtable;
        ContractAccountVO contractAccountVO;

        StringBuffer sql = new StringBuffer();
        try {
            // One lookup per account line. accountList must not be null, and an empty list queues
            // nothing. Each line is matched on the (contractID, accountID) pair. Queued inserts
            // are not yet in the table, so two list entries with the same accountID both see no
            // row and queue two INSERTs.
            for (int i = 0; i < accountList.size(); i++) {
                contractAccountVO = (ContractAccountVO) accountList.get(i);
                // Only whether a row exists matters here; the selected columns are never read.
                vector = dbmanager.executeQueryVector3(
                    "select * from pj_contractAccount where contractID="+
                contractID+" and accountID="+contractAccountVO.getAccountID());
                iterator = vector.iterator();

                if (iterator.hasNext()) {
                    // A fresh buffer per statement keeps each queued string separate. Reusing the
                    // old buffer would prepend the previous statement's text.
                    sql = new StringBuffer();
                    sql.append("UPDATE pj_contractaccount ");
                    // Only rate and feesum change on update. The account name and IDs of an
                    // existing line stay as stored.
                    sql.append("SET rate = " + contractAccountVO.getRate() + ", ");
                    sql.append("feesum = " + contractAccountVO.getFee()+" ");
                    sql.append(" where contractID = " + contractID + " and accountID="+contractAccountVO.getAccountID());

                    sqlBatch.add(sql.toString());
                }else{
                    sql = new StringBuffer();
                    sql.append("INSERT INTO pj_contractaccount ");
                    sql.append("(accountid, accountname, rate, feesum, contractid");
                    sql.append(")");
                    sql.append(" VALUES (");
                    sql.append(contractAccountVO.getAccountID() + ",");
                    // The account name is stored as an empty string. The read methods take the
                    // display name from cfg_contractAccount through their join instead.
                    sql.append("'',");
                    sql.append(contractAccountVO.getRate() + ",");
                    sql.append(contractAccountVO.getFee() + ",");
                    sql.append(contractID);
                    sql.append(")");
                    sqlBatch.add(sql.toString());
                }
            }
        }
        catch (SQLException ex) {
            // Unlike the other methods, this log line omits the SQL text.
            log.error(
                    "addContractAccount() [message]:" + ex.getMessage() + " [String]:" +
                    ex.toString());
            throw new Exception(ex.getMessage());
        }
        catch (Exception ex) {
            log.error(
                    "addContractAccount() [message]:" + ex.getMessage() + " [String]:" +
                    ex.toString());
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * 获取合同信息
     * @param dbmanager DBManager
     * @param projectID int
     * @param contractVer int
     * @throws Exception
     * @return ContractRecordVO
     */
    public ContractRecordVO getContractRecord (DBManager dbmanager, int
                                               projectID, int contractVer) throws
            Exception {
        Vector vector;
        Iterator iterator;
        Hashtable hashtable;
        ContractRecordVO contractRecordVO;
                
        DateUtil d = new DateUtil();
        StringBuffer sql = new StringBuffer();

        // Created before the try, so a project with no contract row still gets a VO back. Its
        // fields stay at defaults and contractID stays 0, which the project-default step below
        // checks for.
        contractRecordVO = new ContractRecordVO();

        try {
            // The column list is shared by all four sources below, so the history table and the
            // live table must both expose these columns.
            sql.append(
                    "SELECT contractid, contracttype,projectid, VERSION, departmentid, ");
            sql.append("costcenter, mainpm, subpm,customerpm1, customerType1, profit1, ");
            sql.append(
                    "customer2, customerType2, profit2,customer3, customerType3, profit3, ");
            sql.append(
                    "solutiontype, othersolutiontype,maintainyears, servicedept, ");
            
            sql.append("taxrate, modifydate,modifyperson,signUp,selfSolution ");
            // contractVer selects the source. For history versions 1, 3 and 7: case 0 picks 1 (the
            // minimum), case 1 picks 3 (the highest below the maximum), case 2 picks 7, and case 3
            // reads the live pj_contract row. Any other value appends no FROM clause, so the
            // SELECT that is sent has none.
            switch (contractVer) {
            case 0:
                sql.append(
                        " FROM pj_contract_his where projectID="+projectID);
                sql.append(" and contractVer=(select min(contractVer) from pj_contract_his where projectID="+projectID+")");
                break;
            case 1:
                sql.append(" FROM pj_contract_his where projectID="+projectID);
                // With only one history version, no version lies below the maximum, so the
                // subquery yields nothing and no row matches. The VO then keeps its defaults.
                sql.append(" and contractVer=(select max(contractVer) from pj_contract_his his where projectID="+projectID);
                sql.append(" and his.contractVer<(select max(contractVer) from pj_contract_his where projectID="+projectID+"))");
                break;
            case 2:
                sql.append(" FROM pj_contract_his where projectID="+projectID);
                sql.append(" and contractVer=(select max(contractVer) from pj_contract_his where projectID="+projectID+")");
                break;
            case 3:
                sql.append(" FROM pj_contract where projectID="+projectID);
                break;
            }

            vector = dbmanager.executeQueryVector3(sql.toString());
            iterator = vector.iterator();
            // Only the first row is used. If there is none, everything from here to the department
            // lookup is skipped.
            if (iterator.hasNext()) {
                hashtable = (Hashtable) iterator.next();
                contractRecordVO.setContractID(Integer.parseInt(hashtable.get("contractID".toUpperCase()).toString()));
                contractRecordVO.setContractType(Integer.parseInt(hashtable.get("contractType".toUpperCase()).toString()));
                contractRecordVO.setProjectID(Integer.parseInt(hashtable.get("projectID".toUpperCase()).toString()));
                contractRecordVO.setVersion(hashtable.get("version".toUpperCase()).toString());
                contractRecordVO.setDepartmentID(Integer.parseInt(hashtable.get("departmentID".toUpperCase()).toString()));
                contractRecordVO.setCostCenter(hashtable.get("costCenter".toUpperCase()).toString());
                contractRecordVO.setMainPM(hashtable.get("mainPm".toUpperCase()).toString());
                contractRecordVO.setSubPM(hashtable.get("subPM".toUpperCase()).toString());
                contractRecordVO.setCustomerPM1(hashtable.get("customerPM1".toUpperCase()).toString());
                // The customer type columns are guarded because they may come back empty; in that
                // case the VO's default type is kept instead of failing in Integer.parseInt. The
                // other numeric columns have no such guard, so an empty value there throws
                // NumberFormatException and ends in the catch.
                if(!hashtable.get("customerType1".toUpperCase()).toString().equals("")){
                	contractRecordVO.setCustomerPMType1(Integer.parseInt(hashtable.get("customerType1".toUpperCase()).toString()));
                }
                contractRecordVO.setProfit1(Float.parseFloat(hashtable.get("profit1".toUpperCase()).toString()));
                contractRecordVO.setCustomerPM2(hashtable.get("customer2".toUpperCase()).toString());
                if(!hashtable.get("customerType2".toUpperCase()).toString().equals("")){
                	contractRecordVO.setCustomerPMType2(Integer.parseInt(hashtable.get("customerType2".toUpperCase()).toString()));
                }
                contractRecordVO.setProfit2(Float.parseFloat(hashtable.get("profit2".toUpperCase()).toString()));
                contractRecordVO.setCustomerPM3(hashtable.get("customer3".toUpperCase()).toString());
                if(!hashtable.get("customerType3".toUpperCase()).toString().equals("")){
                	contractRecordVO.setCustomerPMType3(Integer.parseInt(hashtable.get("customerType3".toUpperCase()).toString()));
                }
                contractRecordVO.setProfit3(Float.parseFloat(hashtable.get("profit3".toUpperCase()).toString()));
                contractRecordVO.setSolutionType(Integer.parseInt(hashtable.get("solutionType".toUpperCase()).toString()));
                contractRecordVO.setOtherSolutionType(hashtable.get("otherSolutionType".toUpperCase()).toString());
                contractRecordVO.setMaintainYears(Float.parseFloat(hashtable.get("maintainYears".toUpperCase()).toString()));
                contractRecordVO.setServiceDept(Integer.parseInt(hashtable.get("serviceDept".toUpperCase()).toString()));
                contractRecordVO.setTaxRate(Integer.parseInt(hashtable.get("taxRate".toUpperCase()).toString()));
                // An empty modifyDate is kept as an empty string. Otherwise the stored text is
                // parsed and reformatted as yyyy-MM-dd.
                if(hashtable.get("modifyDate".toUpperCase()).toString().equals("")){
                	contractRecordVO.setModifyDate("");
                }
                else{
                	contractRecordVO.setModifyDate(d.getDateTime("yyyy-MM-dd",d.convertStringToDate(hashtable.get("modifyDate".toUpperCase()).toString())));
                }
                contractRecordVO.setSignUp(Integer.parseInt(hashtable.get("signUp".toUpperCase()).toString()));
                contractRecordVO.setSelfSolution(Integer.parseInt(hashtable.get("selfSolution".toUpperCase()).toString()));
            }

            // Runs even when no contract row was found. In that case departmentID is the VO
            // default, and a null result is turned into an empty name.
            String sDeptName=dbmanager.executeQueryString("select departmentName from dpt_department where departmentID="+contractRecordVO.getDepartmentID());
            if (sDeptName==null) 
            	contractRecordVO.setDepartmentName("");
            else
            	contractRecordVO.setDepartmentName(sDeptName);
            
            //承接部门
            int projectStatusID=0;
            int projectType=0;
            // Pulls the project's code, name, status, type and department, plus three scalar
            // subqueries: the cost-center characteristic and the names of the two project manager
            // roles. These supply the defaults below and drive the contract-type decision.
            StringBuffer sqlProject = new StringBuffer();
            sqlProject.append( "select projectCode,projectName,projectStatusID,type,d.departmentID,d.departmentName," );
            // The cost center is a project characteristic, found by joining cfg_charac on the
            // module and characteristic name. The outer value is null when the project has no such
            // characteristic.
            sqlProject.append( "(select stringValue from pj_projectCharac where projectID = p.projectID and characID = (select charaID from cfg_charac where moduleName = 'PF,PJ' and name = '成本中心')) as costCenter," );

            // Picks a user holding the named role of role type 4 on this project. Both the role
            // and the user must have delflag 0. rownum = 1 limits the subquery to one row so it
            // stays scalar when several users hold the role.
            sqlProject.append("(SELECT u.username FROM pj_projectaccess pa, org_role r, org_userinfo u");
            sqlProject.append(" WHERE pa.projectid = p.projectid AND r.roleid = pa.roleid AND r.roletypeid = 4");
            sqlProject.append(" AND r.rolename = '项目经理' AND r.delflag = 0 AND pa.userid = u.userid AND u.delflag = 0 AND rownum = 1) as pm,");

            sqlProject.append("(SELECT u.username FROM pj_projectaccess pa, org_role r, org_userinfo u");
            sqlProject.append(" WHERE pa.projectid = p.projectid AND r.roleid = pa.roleid AND r.roletypeid = 4");
            sqlProject.append(" AND r.rolename = '基地子项目经理' AND r.delflag = 0 AND pa.userid = u.userid AND u.delflag = 0 AND rownum = 1) as subpm");
            // An inner join with the department table. A project whose departmentID has no
            // department row returns nothing, so its code and name stay unset.
            sqlProject.append( " from pj_baseInfo p,dpt_department d" );
            sqlProject.append( " where projectID = " + projectID );
            sqlProject.append( " and p.departmentID = d.departmentID" );

            vector = dbmanager.executeQueryVector3( sqlProject.toString() );
            iterator = vector.iterator();
            if ( iterator.hasNext()) {
                hashtable = (Hashtable) iterator.next();
                contractRecordVO.setProjectCode(hashtable.get("projectCode".toUpperCase()).toString());
                contractRecordVO.setProjectName(hashtable.get("projectName".toUpperCase()).toString());
                
                // Both values feed the contract-type decision below. They stay 0 when the project
                // query returned no row.
                projectStatusID=Integer.parseInt(hashtable.get("projectStatusID".toUpperCase()).toString());
                projectType=Integer.parseInt(hashtable.get("type".toUpperCase()).toString());
        
                // Project defaults are applied only when no contract row exists, so a saved
                // contract's own department, cost center and manager names are never overwritten.
                // PM and SUBPM are the query's column aliases in upper case.
                if(contractRecordVO.getContractID() == 0){
                	String s=hashtable.get("departmentID".toUpperCase()).toString();
                	// An empty or 0 departmentID blanks the name but leaves the VO's departmentID
                	// as it was.
                	if (s.equals("")||s.equals("0")) {
                		contractRecordVO.setDepartmentName("");
                	}else{
                		contractRecordVO.setDepartmentID(Integer.parseInt(s));
                		 contractRecordVO.setDepartmentName(hashtable.get("departmentName".toUpperCase()).toString());
                	}
                    contractRecordVO.setCostCenter(hashtable.get("costCenter".toUpperCase()).toString());
                    contractRecordVO.setMainPM(hashtable.get("PM").toString());
                    contractRecordVO.setSubPM(hashtable.get("SUBPM").toString());
                }
            }
            
            //合同类型
            DictionaryPara dic = (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
            // Scans the PROJECT_TYPE_DC dictionary for the entry whose value equals the project's
            // status ID. The first match decides the type, and the break stops the scan.
            List lsTypeList=dic.getValue("PROJECT_TYPE_DC");
            for (int i=0;i<lsTypeList.size();i++){
            	ParaInfo info=(ParaInfo)lsTypeList.get(i);
            	if (info.value.equals(String.valueOf(projectStatusID))){
            		// The decision works like this. projectType 0 gives the group-class name with
            		// type 0, whatever the entry says. Otherwise an entry named as third-party
            		// purchase gives type 1, and any other entry gives type 0. If no entry matches
            		// the status, the type read from the contract row is kept.
            		if (projectType==0){
            			contractRecordVO.setContractTypeName("项目群组类");
            			contractRecordVO.setContractType(0);
            		}else{
            			if (info.name.equals("第三方采购项目")){
            				contractRecordVO.setContractTypeName("第三方");
            				contractRecordVO.setContractType(1);
            			}else{
            				contractRecordVO.setContractTypeName("实施与自有产品");
            				contractRecordVO.setContractType(0);
            			}
            		}
            	    break;
            	}
            }

            // Set from the argument so the account helpers have a project ID even when no contract
            // row was found.
            contractRecordVO.setProjectID(projectID);
            // Runs after the contract type and type name are settled, because getContractAccount
            // filters on the type and checks the type name. The base list uses the previous
            // selector value: for contractVer 3 it reads 2 (the latest history row), and for
            // contractVer 0 it passes -1, which falls to the default branch.
            contractRecordVO.setBaseAccount(getContractAccount(dbmanager,
                    contractRecordVO, contractVer - 1, ""));
            
            // Runs after the base call. Both calls write into the same accountData map keyed by
            // account name, so for names present in both, the map ends up holding the plan values.
            contractRecordVO.setPlanAccount(getContractAccount(dbmanager,
                    contractRecordVO, contractVer, ""));
        }
        catch (SQLException ex) {
            log.error(
                    "getContractRecord() [message]:" + ex.getMessage() +
                    " [String]:" + ex.toString()+ " [sql]:"+sql);
            throw new Exception(ex.getMessage());
        }
        catch (Exception ex) {
            log.error(
                    "getContractRecord() [message]:" + ex.getMessage() +
                    " [String]:" + ex.toString()+" [sql]:"+sql);
            throw new Exception(ex.getMessage());
        }
        return contractRecordVO;
    }

    /**
     * 获取合同预算科目（取自项目预算或投资计划）
     * @param dbmanager DBManager
     * @param contractRecordVO ContractRecordVO
     * @param contractVer int
     * @throws Exception
     * @return List
     */
    private List getContractAccount (DBManager dbmanager,
                                     ContractRecordVO contractRecordVO,
                                     int contractVer,String sSeq) throws Exception {
        Vector vector;
        Iterator iterator;
        Hashtable hashtable;
        ContractAccountVO contractAccountVO;
        StringBuffer sql = new StringBuffer();
        List accountList = new ArrayList();

        try {
            String sProjectSeq="";

            sql = new StringBuffer();
            sql.append(
                    "select cca.cfgAccountID,cca.accountName,sequenceKey,description, ");
            sql.append(
                    "NVL(pca.rate,0) as rate,NVL(pca.feesum,0) as feesum ");
            // Uses the same version mapping as the header, but on pj_contractaccount_his and keyed
            // by contractID. A contractID of 0 (no contract yet) matches no stored lines.
            switch (contractVer) {
            case 0:
            	sql.append(" FROM cfg_contractAccount cca left join ");
                sql.append(" (select accountID,rate,feesum from pj_contractaccount_his ");
                sql.append(" where contractID=" +  contractRecordVO.getContractID());
                sql.append(" and contractVer=(select min(contractVer) from pj_contractaccount_his where contractID="+contractRecordVO.getContractID()+")");
                sql.append(" ) pca ");
                
                break;
            case 1:
                sql.append(" FROM cfg_contractAccount cca left join ");
                sql.append(" (select accountID,rate,feesum from pj_contractaccount_his ");
                sql.append(" where contractID=" +  contractRecordVO.getContractID());
                sql.append(" and contractVer=(select max(contractVer) from pj_contractaccount_his his_b where his_b.contractID="+contractRecordVO.getContractID());
                sql.append(" and his_b.contractVer<(select max(contractVer) from pj_contractaccount_his where contractID="+contractRecordVO.getContractID()+"))");
                sql.append(" ) pca ");
                
                break;
            case 2:
            	sql.append(" FROM cfg_contractAccount cca left join ");
                sql.append(" (select accountID,rate,feesum from pj_contractaccount_his ");
                sql.append(" where contractID=" +  contractRecordVO.getContractID());
                sql.append(" and contractVer=(select max(contractVer) from pj_contractaccount_his where contractID="+contractRecordVO.getContractID()+")");
                sql.append(" ) pca ");
                break;
            case 3:
            	sql.append(" FROM cfg_contractAccount cca left join ");
                sql.append(" (select accountID,rate,feesum from pj_contractaccount ");
                sql.append(" where contractID=" + contractRecordVO.getContractID());
                sql.append(" ) pca ");
                
                break;
            // Any other selector, such as the -1 passed for the base of version 0, filters on
            // contractID -1. The left join then finds nothing and NVL reports rate 0 and fee 0 for
            // every configured account.
            default :
            	sql.append(" FROM cfg_contractAccount cca left join ");
                sql.append(" (select accountID,rate,feesum from pj_contractaccount ");
                sql.append(" where contractID=" + -1);
                sql.append(" ) pca ");
                break;
            }

            // The left join keeps every configured account of the contract's type even when no
            // line is stored, so the list always follows cfg_contractAccount in sequenceKey order.
            sql.append(" on cca.cfgAccountID = pca.accountID where cca.type = " +contractRecordVO.getContractType());
            sql.append(" order by sequenceKey ");

            // For group-class contracts, the project's sequenceKey is passed to getCostAccountFee
            // so budgets are summed over projects whose key starts with it. Otherwise it stays
            // empty and only this project is summed.
            if (contractRecordVO.getContractTypeName().equals("项目群组类")){
            	sProjectSeq = dbmanager.executeQueryString("select sequenceKey from pj_baseInfo where projectID = "+contractRecordVO.getProjectID());
            }

            
            vector = dbmanager.executeQueryVector3(sql.toString());
            iterator = vector.iterator();
            while (iterator.hasNext()) {
                contractAccountVO = new ContractAccountVO();
                hashtable = (Hashtable) iterator.next();
                contractAccountVO.setAccountID(Integer.parseInt(hashtable.get("cfgAccountID".toUpperCase()).toString()));
                contractAccountVO.setAccountName(hashtable.get("accountName".toUpperCase()).toString());
                contractAccountVO.setSequenceKey(hashtable.get("sequenceKey".toUpperCase()).toString());
                contractAccountVO.setDescription(hashtable.get("description".toUpperCase()).toString());
                // Only for the live selector 3, four cost accounts ignore the stored fee and take
                // the summed finance budget for a matching finance account name. For every other
                // selector they use the stored feesum.
                if (contractAccountVO.getAccountName().equals("人工成本(现场)")&&contractVer==3){
                	contractAccountVO.setFee(getCostAccountFee(dbmanager, "客户现场人工", contractRecordVO.getProjectID(),contractVer,sProjectSeq));
                }else if (contractAccountVO.getAccountName().equals("非人工成本(现场+基地)")&&contractVer==3){
                	contractAccountVO.setFee(getCostAccountFee(dbmanager, "项目非人工成本", contractRecordVO.getProjectID(),contractVer,sProjectSeq));
                }else if (contractAccountVO.getAccountName().equals("基地分包人工成本")&&contractVer==3){
                	contractAccountVO.setFee(getCostAccountFee(dbmanager, "基地分包人工", contractRecordVO.getProjectID(),contractVer,sProjectSeq));
                }else if (contractAccountVO.getAccountName().equals("项目组奖金")&&contractVer==3){
                	contractAccountVO.setFee(getCostAccountFee(dbmanager, "项目组奖金", contractRecordVO.getProjectID(),contractVer,sProjectSeq));
                }else if (contractAccountVO.getAccountName().equals("f.客户经理奖金")){
                	contractAccountVO.setFee(getCustomerManagerFee(dbmanager, contractRecordVO.getProjectID(),contractVer));
                }else{
                	contractAccountVO.setFee(Double.parseDouble(hashtable.get("feesum".toUpperCase()).toString()));
                }
                // Rate always comes from the stored line, or 0 through NVL, even when the fee was
                // recomputed.
                contractAccountVO.setRate(Float.parseFloat(hashtable.get("rate".toUpperCase()).toString()));
                // Records each fee by account name on the caller's VO. The bonus formula in
                // getCustomerManagerFee later reads specific names from this map.
                contractRecordVO.accountData.put(contractAccountVO.getAccountName(),new Double(contractAccountVO.getFee()));
                accountList.add(contractAccountVO);
            }
        }

        catch (SQLException ex) {
        	// Also prints the stack trace to standard error, in addition to the log entry.
        	ex.printStackTrace();
            log.error(
                    "getContractAccount() [message]:" + ex.getMessage() + " [String]:" +
                    ex.toString()+ " [sql]:"+sql);
            throw new Exception(ex.getMessage());
        }
        catch (Exception ex) {
        	ex.printStackTrace();
            log.error(
                    "getContractAccount() [message]:" + ex.getMessage() + " [String]:" +
                    ex.toString()+ " [sql]:"+sql);
            throw new Exception(ex.getMessage());
        }
        return accountList;
    }

    /**
     * 新增或修改合同收款时间表
     * @param dbmanager DBManager
     * @param contractInterestVO ContractInterestVO
     * @throws Exception
     */
    public void addContractInterest (DBManager dbmanager,
                                     ContractInterestVO
                                     contractInterestVO) throws Exception {
        DateUtil d = new DateUtil();

        StringBuffer sql = new StringBuffer();

        try {
        	// A VO whose interestID is 0 is treated as new and inserted. Any other value updates
        	// the row with that interestID.
        	if (contractInterestVO.getInterestID()==0){
        		
        		sql.append("insert into pj_contractInterest (contractID,interestID,planIncomeDate,planIncomeMoney,");
        		sql.append("actualIncomeDate,actualIncomeMoney,modifyPerson,modifyDate ) ");
        		sql.append("values (");
        		sql.append(contractInterestVO.getContractID()+",");
        		// The new interestID is generated inline and written only into the SQL. The VO
        		// keeps 0, so the caller does not receive the generated ID from this method.
        		sql.append(new UIDGenerator().getNewID(dbmanager, "interestID")+",");
        		sql.append(DateUtil.convertDate(contractInterestVO.getPlanIncomeDate()) + ",");
        		sql.append(contractInterestVO.getPlanIncomeMoney()+",");
        		// getActualIncomeDate must not return null, since equals is called on it. An empty
        		// string stores SQL NULL instead of a converted date.
        		if (!contractInterestVO.getActualIncomeDate().equals("")) {
        			sql.append(DateUtil.convertDate(contractInterestVO.getActualIncomeDate()) + ",");
        		}else{
        			sql.append("NULL,");
        		}
        		sql.append(contractInterestVO.getActualIncomeMoney() + ",");
        		sql.append(contractInterestVO.getModifyPerson() + ",");
        		// modifyDate is always the current time. The VO's own modifyDate is ignored on
        		// both insert and update.
        		sql.append(DateUtil.convertDate(new Date()));
        		sql.append(")");
            	// Runs immediately through dbmanager.insert rather than through sqlBatch, so
            	// payment rows are written independently of any contract batch.
            	dbmanager.insert(sql.toString());

        	}
        	else{
        		sql.append("update pj_contractInterest set ");
        		sql.append("planIncomeDate=" + DateUtil.convertDate(contractInterestVO.getPlanIncomeDate()) + ",");
        		sql.append("planIncomeMoney=" + contractInterestVO.getPlanIncomeMoney()+",");
        		if (!contractInterestVO.getActualIncomeDate().equals("")) {
        			sql.append("actualIncomeDate=" + DateUtil.convertDate(contractInterestVO.getActualIncomeDate()) + ",");
        		}else{
        			sql.append("actualIncomeDate=NULL,");
        		}
        		sql.append("actualIncomeMoney=" + contractInterestVO.getActualIncomeMoney() + ",");
        		sql.append("modifyPerson=" + contractInterestVO.getModifyPerson() + ",");
        		sql.append("modifyDate=" + DateUtil.convertDate(new Date()));
        		// Matches on interestID only. contractID is not in the SET list, so a payment row
        		// cannot be moved to another contract through this path.
        		sql.append(" where interestID="+contractInterestVO.getInterestID());
            	dbmanager.update(sql.toString());
        	}
        }
        catch (SQLException ex) {
            log.error(
                    "addContractInterest() [message]:" + ex.getMessage() + " [String]:" +
                    ex.toString()+ " [sql]:"+sql);
            throw new Exception(ex.getMessage());
        }
        catch (Exception ex) {
            log.error(
                    "addContractInterest() [message]:" + ex.getMessage() + " [String]:" +
                    ex.toString()+ " [sql]:"+sql);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * 根据合同号查询收款记录
     * @param dbmanager DBManager
     * @param contractID int
     * @throws Exception
     * @return List
     */
    public List getContractInterestList (DBManager dbmanager,
                                         int contractID) throws Exception {
        Vector vector;
        Iterator iterator;
        Hashtable hashtable;
        ContractInterestVO contractInterestVO;
        List interestList = new ArrayList();
        DateUtil d = new DateUtil();

        StringBuffer sql = new StringBuffer();

        try {
        	sql.append("select contractID,interestID,planIncomeDate,planIncomeMoney,");
        	sql.append("actualIncomeDate,actualIncomeMoney,modifyPerson,modifyDate ");
        	// Returns every payment row of the contract. There is no ORDER BY, so the list follows
        	// whatever order the database returns; an unknown contractID gives an empty list.
        	sql.append("from pj_contractInterest where contractID="+contractID);

            vector = dbmanager.executeQueryVector3(sql.toString());
            iterator = vector.iterator();
            while (iterator.hasNext()) {
            	contractInterestVO = new ContractInterestVO();
                hashtable = (Hashtable) iterator.next();
                contractInterestVO.setContractID(Integer.parseInt(hashtable.get("contractID".toUpperCase()).toString()));
                contractInterestVO.setInterestID(Integer.parseInt(hashtable.get("interestID".toUpperCase()).toString()));
                // planIncomeDate and modifyDate are converted without the empty check used for
                // actualIncomeDate, so those columns are expected to hold a value.
                contractInterestVO.setPlanIncomeDate(d.getDateTime("yyyy-MM-dd",d.convertStringToDate(hashtable.get("planIncomeDate".toUpperCase()).toString())));
                contractInterestVO.setPlanIncomeMoney(Double.parseDouble(hashtable.get("planIncomeMoney".toUpperCase()).toString()));
                if(hashtable.get("actualIncomeDate".toUpperCase()).toString().equals("")){
                	contractInterestVO.setActualIncomeDate("");
                }
                else{
                	contractInterestVO.setActualIncomeDate(d.getDateTime("yyyy-MM-dd",d.convertStringToDate(hashtable.get("actualIncomeDate".toUpperCase()).toString())));
                }
                contractInterestVO.setActualIncomeMoney(Double.parseDouble(hashtable.get("actualIncomeMoney".toUpperCase()).toString()));
                // modifyPerson is kept as text here, although the write methods concatenate it as
                // an unquoted value.
                contractInterestVO.setModifyPerson(hashtable.get("modifyPerson".toUpperCase()).toString());
                contractInterestVO.setModifyDate(d.getDateTime("yyyy-MM-dd",d.convertStringToDate(hashtable.get("modifyDate".toUpperCase()).toString())));

                interestList.add(contractInterestVO);
            }

        }
        catch (SQLException ex) {
            log.error(
                    "getContractInterestList() [message]:" + ex.getMessage() + " [String]:" +
                    ex.toString()+ " [sql]:"+sql);
            throw new Exception(ex.getMessage());
        }
        catch (Exception ex) {
            log.error(
                    "getContractInterestList() [message]:" + ex.getMessage() + " [String]:" +
                    ex.toString()+ " [sql]:"+sql);
            throw new Exception(ex.getMessage());
        }
        return interestList;
    }

    /**
     * 根据收款号查询收款记录
     * @param dbmanager DBManager
     * @param interestID int
     * @throws Exception
     * @return ContractInterestVO
     */
    public ContractInterestVO getContractInterestInfo (DBManager dbmanager,
                                         int interestID) throws Exception {
        Vector vector;
        Iterator iterator;
        Hashtable hashtable;
        ContractInterestVO contractInterestVO;
        DateUtil d = new DateUtil();

        StringBuffer sql = new StringBuffer();

        // Created before the query, so an unknown interestID returns a VO with default fields
        // rather than null.
        contractInterestVO= new ContractInterestVO();
        try {
        	sql.append("select contractID,interestID,planIncomeDate,planIncomeMoney,");
        	sql.append("actualIncomeDate,actualIncomeMoney,modifyPerson,modifyDate ");
        	sql.append("from pj_contractInterest where interestID="+interestID);

            vector = dbmanager.executeQueryVector3(sql.toString());
            iterator = vector.iterator();
            if(iterator.hasNext()) {
                hashtable = (Hashtable) iterator.next();
                contractInterestVO.setContractID(Integer.parseInt(hashtable.get("contractID".toUpperCase()).toString()));
                contractInterestVO.setInterestID(Integer.parseInt(hashtable.get("interestID".toUpperCase()).toString()));
                contractInterestVO.setPlanIncomeDate(d.getDateTime("yyyy-MM-dd",d.convertStringToDate(hashtable.get("planIncomeDate".toUpperCase()).toString())));
                contractInterestVO.setPlanIncomeMoney(Double.parseDouble(hashtable.get("planIncomeMoney".toUpperCase()).toString()));
                if(hashtable.get("actualIncomeDate".toUpperCase()).toString().equals("")){
                	contractInterestVO.setActualIncomeDate("");
                }
                else{
                	contractInterestVO.setActualIncomeDate(d.getDateTime("yyyy-MM-dd",d.convertStringToDate(hashtable.get("actualIncomeDate".toUpperCase()).toString())));
                }
                contractInterestVO.setActualIncomeMoney(Double.parseDouble(hashtable.get("actualIncomeMoney".toUpperCase()).toString()));
                contractInterestVO.setModifyPerson(hashtable.get("modifyPerson".toUpperCase()).toString());
                contractInterestVO.setModifyDate(d.getDateTime("yyyy-MM-dd",d.convertStringToDate(hashtable.get("modifyDate".toUpperCase()).toString())));
            }

        }
        catch (SQLException ex) {
            log.error(
                    "ContractInterestVO() [message]:" + ex.getMessage() + " [String]:" +
                    ex.toString()+ " [sql]:"+sql);
            throw new Exception(ex.getMessage());
        }
        catch (Exception ex) {
            log.error(
                    "ContractInterestVO() [message]:" + ex.getMessage() + " [String]:" +
                    ex.toString()+ " [sql]:"+sql);
            throw new Exception(ex.getMessage());
        }
        return contractInterestVO;
    }

    /**
     * 根据合同号获取收款开始日期
     * @param dbmanager DBManager
     * @param contractID int
     * @throws Exception
     * @return String
     */
    public String getInteresDate(DBManager dbmanager,int contractID) throws Exception{
    	String result="";
        String sql="";
        String value="";
    	DateUtil d = new DateUtil();
        try{
        	// Reads the contract's payment start date. A missing contract or an empty column both
        	// fall back to today.
        	sql="select feeStartDate from pj_contract where contractID="+contractID;
        	value=dbmanager.executeQueryString(sql);
        	// For example, a null or empty value returns today as yyyy-MM-dd. A stored value is
        	// parsed and reformatted in the same pattern.
        	if (value==null || value.equals("")) {
        		result=d.getDateTime("yyyy-MM-dd",new Date());
        	}else{
        		result=d.getDateTime("yyyy-MM-dd",d.convertStringToDate(value));
        	}
        	return result;
        }
        catch (SQLException ex) {
            log.error(
                    "getInteresDate() [message]:" + ex.getMessage() + " [String]:" +
                    ex.toString()+ " [sql]:"+sql);
            throw new Exception(ex.getMessage());
        }
        catch (Exception ex) {
            log.error(
                    "getInteresDate() [message]:" + ex.getMessage() + " [String]:" +
                    ex.toString()+ " [sql]:"+sql);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * 根据合同号修改收款开始日期
     * @param dbmanager DBManager
     * @param contractID int
     * @param feeStartDate String
     * @throws Exception
     */
    public void updateInterestDate(DBManager dbmanager,int contractID,String feeStartDate) throws Exception {
        DateUtil d=new DateUtil();
    	StringBuffer sql = new StringBuffer();
        try {
        	sql.append("update pj_contract set ");
        	// The caller's date string goes through convertDate, which supplies the SQL date
        	// expression. Only the contract with this ID is touched.
        	sql.append("feeStartDate = " + DateUtil.convertDate(feeStartDate)+" where contractID="+contractID);

            dbmanager.update(sql.toString());
        }catch(SQLException e){
            log.error("updateInterestDate() [message]:" + e.getMessage() + " [String]:" + e.toString()+ " [sql]:"+sql);
            throw new Exception(e.getMessage());
        }
        catch (Exception e) {
            log.error("updateInterestDate() [message]:" + e.getMessage() + " [String]:" + e.toString()+ " [sql]:"+sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 删除合同收款记录
     * @param dbmanager DBManager
     * @param interestID List
     * @throws Exception
     */
    public void deleteContractInterest(DBManager dbmanager,List interestID) throws Exception{
    	StringBuffer sql = new StringBuffer();
        try{
        	// Each list element is concatenated through its string form, so the list may hold
        	// Integers or numeric Strings. All deletes join the shared sqlBatch and go out in one
        	// executeBatch call.
        	for(int i=0;i<interestID.size();i++){
        		sqlBatch.add("delete from pj_contractInterest where interestID= "+interestID.get(i));
            }
            dbmanager.executeBatch(sqlBatch);
        }catch(SQLException e){
            log.error("deleteContractInterest() [message]:" + e.getMessage() + " [String]:" + e.toString()+ " [sql]:"+sql);
            throw new Exception(e.getMessage());
        }
        catch (Exception e) {
            log.error("deleteContractInterest() [message]:" + e.getMessage() + " [String]:" + e.toString()+ " [sql]:"+sql);
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 查询合同预算信息列表（根据当前用户的项目权限）
     * @param dbmanager DBManager
     * @param contractRecordVO ContractRecordVO
     * @param loginPerson String
     * @throws Exception
     * @return HashMap
     */
    public HashMap getContractReport(DBManager dbmanager,ContractRecordVO contractRecordVO,String loginPerson) throws Exception{
        Vector vector;
        int projectID;
        int contractType;
        int projectType;
        
        StringBuffer sql=new StringBuffer();

        HashMap result=new HashMap();
        List list1=new ArrayList();
        List list2=new ArrayList();
        List list3=new ArrayList();
        List list4=new ArrayList();
        
        try{

            // Starts from every contract row. The correlated subquery adds the project's type,
            // which getContractRecordAll needs to name the contract type.
            sql.append("select projectID,contractType,");
            sql.append("(select type from pj_baseInfo where pj_baseInfo.projectID=pj_contract.projectID) as projectType");
            sql.append(" from pj_contract where 1=1 ");
            // Each non-empty criterion adds a containment match with LIKE '%value%' on the escaped
            // text. All five VO fields must be non-null because equals is called on them; empty
            // strings apply no filter.
            if (!contractRecordVO.getProjectCode().equals("")) {
                sql.append(" and projectID in (select projectID from pj_baseInfo where projectCode like '%"+escapeLiteral(contractRecordVO.getProjectCode())+"%')");
            }
            if (!contractRecordVO.getProjectName().equals("")) {
                sql.append(" and projectID in (select projectID from pj_baseInfo where projectName like '%"+escapeLiteral(contractRecordVO.getProjectName())+"%')");
            }
            if (!contractRecordVO.getDepartmentName().equals("")) {
                sql.append(" and departmentID in (select departmentID from dpt_department where departmentName like '%"+escapeLiteral(contractRecordVO.getDepartmentName())+"%')");
            }
            if (!contractRecordVO.getVersion().equals("")) {
                sql.append(" and version like '%"+escapeLiteral(contractRecordVO.getVersion())+"%'");
            }
            if (!contractRecordVO.getCostCenter().equals("")) {
                sql.append(" and costCenter like '%"+escapeLiteral(contractRecordVO.getCostCenter())+"%'");
            }
            // Sorting by contractType then modifyDate fixes the order in which contracts are
            // appended to the two result lists.
            sql.append(" order by contractType,modifyDate");

            //获取当前用户的项目列表
            ProjectDAO dao=new ProjectDAO();
            // loginPerson must parse as an int, or the whole report fails with
            // NumberFormatException. The list from ProjectDAO defines which projects this user may
            // see.
            List projectList=dao.getProjectList(dbmanager,Integer.parseInt(loginPerson),"allproject","0");
            List _projectList=new ArrayList();
            // IDs are collected as strings so they can be compared with contains against the
            // string IDs from getClostProjectList.
            for (int i=0;i<projectList.size();i++){
                ProjectVO projectVO=(ProjectVO) projectList.get(i);
                _projectList.add(String.valueOf(projectVO.projectid));
            }

            //获取当前已关闭的项目
            List colseList=getClostProjectList(dbmanager);

            vector=dbmanager.executeQueryVector3(sql.toString());
            for (Iterator it=vector.iterator();it.hasNext();){
            	Hashtable hd=(Hashtable)it.next();
            	projectID=Integer.parseInt(hd.get("projectID".toUpperCase()).toString());
            	contractType=Integer.parseInt(hd.get("contractType".toUpperCase()).toString());
            	projectType=Integer.parseInt(hd.get("projectType".toUpperCase()).toString());

                // A contract is reported only when its project is in the user's list and not in
                // the closed list. Type 0 contracts go to list1 and any other type to list2, each
                // contributing one VO per history version.
                if (_projectList.contains(String.valueOf(projectID))&&!colseList.contains(String.valueOf(projectID))){
                    if (contractType==0) list1.addAll(getContractRecordAll(dbmanager, projectID, projectType));
                    else list2.addAll(getContractRecordAll(dbmanager, projectID, projectType));
                }
            }
            // The result map always holds four keys: list1 and list2 for contracts, and account1
            // and account2 for account names. Lists may be empty.
            result.put("list1",list1);
            result.put("list2",list2);

            //合同科目列表
            String sqlAccount="select accountName,type from cfg_contractAccount order by sequenceKey";
            for (Iterator it=dbmanager.executeQueryVector3(sqlAccount).iterator();it.hasNext();){
                Hashtable hd=(Hashtable)it.next();
                int cnt_type=Integer.parseInt(hd.get("type".toUpperCase().toString()).toString());
                if (cnt_type==0) list3.add(hd.get("accountName".toUpperCase()).toString());
                else if (cnt_type==1) list4.add(hd.get("accountName".toUpperCase()).toString());
            }
            result.put("account1",list3);
            result.put("account2",list4);
            
        }catch(SQLException e){
            log.error("getContractReport() [message]:" + e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
            throw new Exception(e.getMessage());
        }catch(Exception e){
            log.error("getContractReport() [message]:" + e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
            throw new Exception(e.getMessage());
        }
        return result;
    }
    
    /**
     * 获取成本类科目
     * @param dbmanager DBManager
     * @param accountName String
     * @param projectID int
     * @param contractVer int
     * @param sProjectSeq String
     * @throws Exception
     * @return double
     */
    private double getCostAccountFee(DBManager dbmanager,String accountName,int projectID,int contractVer,String sProjectSeq) throws Exception{
        Vector vector;
        Iterator iterator;
        Hashtable hashtable;
    	StringBuffer sql = new StringBuffer();
        double result=0;
        try{
        	// Selects one summed budget column. The FROM and WHERE parts below depend on whether a
        	// single project or a sequenceKey prefix group is being summed.
        	sql.append( "select sum(planBudget) planBudget " );
        	// Single-project mode. The history cases pick a budget version per project with
        	// correlated subqueries on his_a.projectID = his.projectID: 0 the minimum, 1 the
        	// highest below the maximum, 2 the maximum. Selector 3 and any other value read the
        	// live pj_financebudget table.
        	if (sProjectSeq.equals("")){
	        	switch (contractVer) {
				case 0:
					sql.append(" from pj_financebudget_his his where projectID=" +  projectID);
	                sql.append(" and his.projectVer=(select min(projectVer) from pj_financebudget_his his_a where his_a.projectID=his.projectID)");
					break;
				case 1:
					sql.append(" from pj_financebudget_his his where projectID=" +  projectID);
	                sql.append(" and his.projectVer=(select max(projectVer) from pj_financebudget_his his_a where his_a.projectID=his.projectID");
	                sql.append(" and his_a.projectVer<(select max(projectVer) from pj_financebudget_his his_b where his_b.projectID=his_a.projectID))");
					break;
				case 2:
					sql.append(" from pj_financebudget_his his where projectID=" +  projectID);
	                sql.append(" and his.projectVer=(select max(projectVer) from pj_financebudget_his his_a where his_a.projectID=his.projectID)");
					break;
				case 3:
					sql.append("from pj_financebudget where projectID = "+projectID);
					break;
				default:
					sql.append("from pj_financebudget where projectID = "+projectID);
					break;
				}
        	}else{
        		// Group mode sums every type-1 project whose sequenceKey starts with the given
        		// prefix. Each project's version is chosen on its own, so a project with three
        		// versions and one with five each contribute their own minimum, maximum and so on.
        		switch (contractVer) {
				case 0:
					sql.append(" from pj_financebudget_his his where projectID in (select projectID from pj_baseInfo where sequenceKey like '"+sProjectSeq+"%' and type = 1)");
	                sql.append(" and his.projectVer=(select min(projectVer) from pj_financebudget_his his_a where his_a.projectID=his.projectID)");
					break;
				case 1:
					sql.append(" from pj_financebudget_his his where projectID in (select projectID from pj_baseInfo where sequenceKey like '"+sProjectSeq+"%' and type = 1)");
	                sql.append(" and his.projectVer=(select max(projectVer) from pj_financebudget_his his_a where his_a.projectID=his.projectID");
	                sql.append(" and his_a.projectVer<(select max(projectVer) from pj_financebudget_his his_b where his_b.projectID=his_a.projectID))");
					break;
				case 2:
					sql.append(" from pj_financebudget_his his where projectID in (select projectID from pj_baseInfo where sequenceKey like '"+sProjectSeq+"%' and type = 1)");
	                sql.append(" and his.projectVer=(select max(projectVer) from pj_financebudget_his his_a where his_a.projectID=his.projectID)");
					break;
				case 3:
					// Only the live cases add delFlag = 0, so deleted projects drop out of live
					// sums but still count in the history sums.
					sql.append("from pj_financebudget where projectID in (select projectID from pj_baseInfo where sequenceKey like '"+sProjectSeq+"%' and type = 1 and delFlag = 0)");
					break;
				default:
					sql.append("from pj_financebudget where projectID in (select projectID from pj_baseInfo where sequenceKey like '"+sProjectSeq+"%' and type = 1 and delFlag = 0)");
					break;
				}
        	}
        	// The non-labour cost account covers a subtree. Its sequenceKey is looked up and every
        	// finance type whose key starts with it, with payback 0 and not deleted, is included.
        	if (accountName.equals("项目非人工成本")){
        		String sSeq=dbmanager.executeQueryString("select sequenceKey from cfg_financeAccountPara where name='项目非人工成本' and payback = 0 and delFlag = 0");
            	sql.append(" and financeTypeID in (select financeTypeID from cfg_financeAccountPara ");
                sql.append( "where sequenceKey like '"+sSeq+"%' and payback = 0 and delFlag = 0)");
        	}else{
        		// Other accounts compare financeTypeID with a scalar subquery, so the account name
        		// must match at most one non-deleted row with payback 0.
        		sql.append( " and financeTypeID = (select financeTypeID from cfg_financeAccountPara " +
        				"where name='"+accountName+"' and payback = 0 and delFlag = 0)");
        	}
        	// In group mode the sum is split per project. The loop below adds the per-project sums
        	// back together, so the final total is the same as a single sum.
        	if (!sProjectSeq.equals("")){
        		sql.append(" group by projectID");
        	}

            vector = dbmanager.executeQueryVector3(sql.toString());
            iterator = vector.iterator();
            while (iterator.hasNext()) {
                hashtable = (Hashtable) iterator.next();
                String s=hashtable.get("planBudget".toUpperCase()).toString();
                // An empty sum, as when no budget row matched, is skipped. For example,
                // per-project rows of 1200.5, an empty one and 800 give 2000.5; no rows at all
                // give 0.
                if (!s.equals("")) result+=Double.parseDouble(s);
            }
        }
        catch(SQLException e){
            log.error("getCostAccountFee() [message]:" + e.getMessage() + " [String]:" + e.toString()+ " [sql]:"+sql);
            throw new Exception(e.getMessage());
        }
        catch (Exception e) {
            log.error("getCostAccountFee() [message]:" + e.getMessage() + " [String]:" + e.toString()+ " [sql]:"+sql);
            throw new Exception(e.getMessage());
        }
        return result;
    }

    /**
     * Returns 1 when the project has no pending approver, 2 when personID is that approver and
     * also holds the named director role on the project, and 0 otherwise.
     */
    public int getDisplayFlag(DBManager dbManager,int projectID,int personID) throws Exception{
    	int result=0;
    	StringBuffer sql=new StringBuffer();
        try{
        	// Finds the approver assigned to the current step of a process that is either in
        	// status 1, or in status 2 but not yet at its final step.
        	sql.append("select ai.approvalUserID from pj_process pj,pj_approvalinfo ai where pj.processid=ai.processid and (pj.processstatus=1 or (pj.processstatus=2 and pj.currentstep!=pj.stepnum))");
        	sql.append(" and pj.projectid="+projectID).append(" and pj.currentstep = ai.sequenceNumber");

            // A result of 0 is treated as "no pending approver".
            int approvalID=dbManager.executeQueryInt(sql.toString());

        	if (approvalID==0){
        		result=1;
        	}else{
                sql=new StringBuffer();
        		// Looks up personID on this project in the director role of role type 4. The flag
        		// becomes 2 only when that lookup returns the same user as the pending approver;
        		// any other outcome leaves 0.
        		sql.append("select userID from pj_projectAccess where projectID = "+projectID+" and userID = "+personID);
            	sql.append( " and roleID = (select roleID from org_role where roleTypeID = 4 and roleName = '项目总监' and delFlag = 0)");

            	if (approvalID==dbManager.executeQueryInt(sql.toString())) result=2;

            }
        }
        catch(SQLException e){
        	e.printStackTrace();
            log.error("getDisplayFlag() [message]:" + e.getMessage() + " [String]:" + e.toString()+ " [sql]:"+sql);
            throw new Exception(e.getMessage());
        }
        catch (Exception e) {
        	e.printStackTrace();
            log.error("getDisplayFlag() [message]:" + e.getMessage() + " [String]:" + e.toString()+ " [sql]:"+sql);
            throw new Exception(e.getMessage());
        }
    	return result;
    }
    
    /**
     * Returns one VO per history version of the project's contract, in contractVer order. Each VO
     * carries its own account lines, and the newest version is flagged as base.
     */
    private List getContractRecordAll(DBManager dbmanager,int projectID,int projectType) throws Exception{
        Vector vector;
        Iterator iterator;
        Hashtable hashtable;
        ContractRecordVO contractRecordVO;
        List list=new ArrayList();

        DateUtil d = new DateUtil();
        StringBuffer sql = new StringBuffer();


        try {
            sql.append(
                    "SELECT contractid, contracttype,projectid, VERSION, departmentid, ");
            // Project name, project code and department name come from correlated subqueries, so a
            // history row is still returned when one of them is missing; that value is simply
            // null.
            sql.append("(select projectName from pj_baseInfo where pj_baseInfo.projectID = pj_contract_his.projectID) as projectName,");
            sql.append("(select projectCode from pj_baseInfo where pj_baseInfo.projectID = pj_contract_his.projectID) as projectCode,");
            sql.append("(select departmentName from dpt_department where dpt_department.departmentID=pj_contract_his.departmentID) as departmentName,");
            sql.append("costcenter, mainpm, subpm,customerpm1, customerType1, profit1, ");
            sql.append(
                    "customer2, customerType2, profit2,customer3, customerType3, profit3, ");
            sql.append(
                    "solutiontype, othersolutiontype,maintainyears, servicedept, ");
            
            sql.append("taxrate, modifydate,modifyperson,signUp,contractVer,selfSolution ");
            
            sql.append(
                    " FROM pj_contract_his where projectID="+projectID);
            sql.append(" order by contractVer");
            vector = dbmanager.executeQueryVector3(sql.toString());
            // cnt1 starts at the row count and is decremented before each row. It reaches 0
            // exactly on the last, highest version: for three rows it goes 2, 1, 0, and only the
            // third VO gets isBase 1.
            int cnt1=vector.size();
            iterator = vector.iterator();
            while (iterator.hasNext()) {
            	cnt1=cnt1-1;
                hashtable = (Hashtable) iterator.next();
                contractRecordVO=new ContractRecordVO();
                contractRecordVO.setContractID(Integer.parseInt(hashtable.get("contractID".toUpperCase()).toString()));
                contractRecordVO.setContractType(Integer.parseInt(hashtable.get("contractType".toUpperCase()).toString()));
                contractRecordVO.setProjectID(Integer.parseInt(hashtable.get("projectID".toUpperCase()).toString()));
                contractRecordVO.setProjectName(hashtable.get("projectName".toUpperCase()).toString());
                contractRecordVO.setProjectCode(hashtable.get("projectCode".toUpperCase()).toString());
                
                contractRecordVO.setVersion(hashtable.get("version".toUpperCase()).toString());
                contractRecordVO.setDepartmentID(Integer.parseInt(hashtable.get("departmentID".toUpperCase()).toString()));
                contractRecordVO.setCostCenter(hashtable.get("costCenter".toUpperCase()).toString());
                contractRecordVO.setMainPM(hashtable.get("mainPm".toUpperCase()).toString());
                contractRecordVO.setSubPM(hashtable.get("subPM".toUpperCase()).toString());
                contractRecordVO.setCustomerPM1(hashtable.get("customerPM1".toUpperCase()).toString());
                if(!hashtable.get("customerType1".toUpperCase()).toString().equals("")){
                	contractRecordVO.setCustomerPMType1(Integer.parseInt(hashtable.get("customerType1".toUpperCase()).toString()));
                }
                contractRecordVO.setProfit1(Float.parseFloat(hashtable.get("profit1".toUpperCase()).toString()));
                contractRecordVO.setCustomerPM2(hashtable.get("customer2".toUpperCase()).toString());
                if(!hashtable.get("customerType2".toUpperCase()).toString().equals("")){
                	contractRecordVO.setCustomerPMType2(Integer.parseInt(hashtable.get("customerType2".toUpperCase()).toString()));
                }
                contractRecordVO.setProfit2(Float.parseFloat(hashtable.get("profit2".toUpperCase()).toString()));
                contractRecordVO.setCustomerPM3(hashtable.get("customer3".toUpperCase()).toString());
                if(!hashtable.get("customerType3".toUpperCase()).toString().equals("")){
                	contractRecordVO.setCustomerPMType3(Integer.parseInt(hashtable.get("customerType3".toUpperCase()).toString()));
                }
                contractRecordVO.setProfit3(Float.parseFloat(hashtable.get("profit3".toUpperCase()).toString()));
                contractRecordVO.setSolutionType(Integer.parseInt(hashtable.get("solutionType".toUpperCase()).toString()));
                contractRecordVO.setOtherSolutionType(hashtable.get("otherSolutionType".toUpperCase()).toString());
                contractRecordVO.setMaintainYears(Float.parseFloat(hashtable.get("maintainYears".toUpperCase()).toString()));
                contractRecordVO.setServiceDept(Integer.parseInt(hashtable.get("serviceDept".toUpperCase()).toString()));
                contractRecordVO.setTaxRate(Integer.parseInt(hashtable.get("taxRate".toUpperCase()).toString()));
                if(hashtable.get("modifyDate".toUpperCase()).toString().equals("")){
                	contractRecordVO.setModifyDate("");
                }
                else{
                	contractRecordVO.setModifyDate(d.getDateTime("yyyy-MM-dd",d.convertStringToDate(hashtable.get("modifyDate".toUpperCase()).toString())));
                }
                contractRecordVO.setSignUp(Integer.parseInt(hashtable.get("signUp".toUpperCase()).toString()));
                contractRecordVO.setDepartmentName(hashtable.get("departmentName".toUpperCase()).toString());
                
	            // projectType 0 forces the group-class name and type 0. Otherwise the name follows
	            // the stored contractType: 1 is third-party and anything else is implementation.
	            if (projectType==0){
	            	contractRecordVO.setContractTypeName("项目群组类");
	            	contractRecordVO.setContractType(0);
	            }else{
	            	if (contractRecordVO.getContractType()==1) contractRecordVO.setContractTypeName("第三方");
	            	else contractRecordVO.setContractTypeName("实施与自有产品");
	            }
                // Passes the row's contractVer as text, so each version's account lines come from
                // that exact history version. The type name must already be set, because
                // getContractAccountByVer checks it.
                contractRecordVO.setPlanAccount(getContractAccountByVer(dbmanager,contractRecordVO, hashtable.get("contractVer".toUpperCase()).toString()));

                if(cnt1==0) contractRecordVO.setIsBase(1);
                contractRecordVO.setSelfSolution(Integer.parseInt(hashtable.get("selfSolution".toUpperCase()).toString()));
                
                list.add(contractRecordVO);
            }
            
		}
		catch (SQLException ex) {
			log.error(
					"getContractRecordAll() [message]:" + ex.getMessage()+
					" [String]:" + ex.toString()+ " [sql]:"+sql);
			throw new Exception(ex.getMessage());
		}
		catch (Exception ex) {
			log.error(
					"getContractRecordAll() [message]:" + ex.getMessage()+
					" [String]:" + ex.toString()+" [sql]:"+sql);
			throw new Exception(ex.getMessage());
		}

        return list;
    }

    /**
     * Reads the account lines for one named history version. The string "0" is treated as live,
     * reading pj_contractaccount and recomputing four cost accounts from the live budget. Unlike
     * getContractAccount, this method never recomputes the customer-manager bonus.
     */
    private List getContractAccountByVer (DBManager dbmanager,
            ContractRecordVO contractRecordVO,
            String contractVer) throws Exception {
		Vector vector;
		Iterator iterator;
		Hashtable hashtable;
		ContractAccountVO contractAccountVO;
		StringBuffer sql = new StringBuffer();
		List accountList = new ArrayList();
		
		try {
		String sProjectSeq="";
		
		sql = new StringBuffer();
		sql.append(
		    "select cca.cfgAccountID,cca.accountName,sequenceKey,description, ");
		sql.append("NVL(pca.rate,0) as rate,NVL(pca.feesum,0) as feesum ");
		if (contractVer.equals("0")){
			sql.append(" FROM cfg_contractAccount cca left join ");
			sql.append(" (select accountID,rate,feesum from pj_contractaccount ");
			sql.append(" where contractID=" +  contractRecordVO.getContractID());
			sql.append(" ) pca ");
		}else{
			sql.append(" FROM cfg_contractAccount cca left join ");
			sql.append(" (select accountID,rate,feesum from pj_contractaccount_his ");
			// The version is compared as a quoted literal taken straight from the history row's
			// text.
			sql.append(" where contractID=" +  contractRecordVO.getContractID()+" and contractVer = '"+contractVer+"'");
			sql.append(" ) pca ");
		}
		sql.append(" on cca.cfgAccountID = pca.accountID where cca.type = " +contractRecordVO.getContractType());
		sql.append(" order by sequenceKey ");
		
		// As in getContractAccount, group-class contracts sum budgets across every project under
		// this project's sequenceKey prefix.
		if (contractRecordVO.getContractTypeName().equals("项目群组类")){
		sProjectSeq = dbmanager.executeQueryString("select sequenceKey from pj_baseInfo where projectID = "+contractRecordVO.getProjectID());
		}
		
		
		vector = dbmanager.executeQueryVector3(sql.toString());
		iterator = vector.iterator();
		while (iterator.hasNext()) {
		contractAccountVO = new ContractAccountVO();
		hashtable = (Hashtable) iterator.next();
		contractAccountVO.setAccountID(Integer.parseInt(hashtable.get("cfgAccountID".toUpperCase()).toString()));
		contractAccountVO.setAccountName(hashtable.get("accountName".toUpperCase()).toString());
		contractAccountVO.setSequenceKey(hashtable.get("sequenceKey".toUpperCase()).toString());
		contractAccountVO.setDescription(hashtable.get("description".toUpperCase()).toString());
		// Selector 3 is passed so getCostAccountFee reads the live budget, matching the live
		// account lines chosen above.
		if (contractAccountVO.getAccountName().equals("人工成本(现场)")&&contractVer.equals("0")){
		contractAccountVO.setFee(getCostAccountFee(dbmanager, "客户现场人工", contractRecordVO.getProjectID(),3,sProjectSeq));
		}else if (contractAccountVO.getAccountName().equals("非人工成本(现场+基地)")&&contractVer.equals("0")){
		contractAccountVO.setFee(getCostAccountFee(dbmanager, "项目非人工成本", contractRecordVO.getProjectID(),3,sProjectSeq));
		}else if (contractAccountVO.getAccountName().equals("基地分包人工成本")&&contractVer.equals("0")){
		contractAccountVO.setFee(getCostAccountFee(dbmanager, "基地分包人工", contractRecordVO.getProjectID(),3,sProjectSeq));
		}else if (contractAccountVO.getAccountName().equals("项目组奖金")&&contractVer.equals("0")){
		contractAccountVO.setFee(getCostAccountFee(dbmanager, "项目组奖金", contractRecordVO.getProjectID(),3,sProjectSeq));
		}else{
		// Every other account, and all accounts for non-"0" versions, use the stored fee, or 0
		// when no line exists.
		contractAccountVO.setFee(Double.parseDouble(hashtable.get("feesum".toUpperCase()).toString()));
		}
		contractAccountVO.setRate(Float.parseFloat(hashtable.get("rate".toUpperCase()).toString()));
		contractRecordVO.accountData.put(contractAccountVO.getAccountName(),new Double(contractAccountVO.getFee()));
		accountList.add(contractAccountVO);
		}
		}
		
		catch (SQLException ex) {
			ex.printStackTrace();
		log.error(
		        "getContractAccountByVer() [message]:" + ex.getMessage() + " [String]:" +
		        ex.toString()+ " [sql]:"+sql);
		throw new Exception(ex.getMessage());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		log.error(
		        "getContractAccountByVer() [message]:" + ex.getMessage() + " [String]:" +
		        ex.toString()+ " [sql]:"+sql);
		throw new Exception(ex.getMessage());
		}
		return accountList;
		}

    /**
     * Returns, as strings, the IDs of projects whose currentStatus equals any closeStatusID in
     * cfg_projectTypeStatus.
     */
    private List getClostProjectList(DBManager dbmanager) throws Exception{
    	Vector vector;
        Iterator iterator;
        Hashtable hashtable;
        ContractAccountVO contractAccountVO;
        List projectList=new ArrayList();

        StringBuffer sql = new StringBuffer();

        try {
        sql.append("select projectID from pj_baseInfo ");
        // The IN list is taken from all rows of the status configuration, not only those for the
        // project's own type.
        sql.append(" where currentStatus in (select closeStatusID from cfg_projectTypeStatus)");

        vector = dbmanager.executeQueryVector3(sql.toString());
        iterator = vector.iterator();
        while (iterator.hasNext()) {
        contractAccountVO = new ContractAccountVO();
        hashtable = (Hashtable) iterator.next();
        projectList.add(hashtable.get("projectID".toUpperCase()).toString());
        }
        }
        
        catch (SQLException ex) {
        	ex.printStackTrace();
            log.error(
                    "getClostProjectList() [message]:" + ex.getMessage() + " [String]:" +
                    ex.toString()+ " [sql]:"+sql);
            throw new Exception(ex.getMessage());
        }
        catch (Exception ex) {
        	ex.printStackTrace();
            log.error(
                    "getClostProjectList() [message]:" + ex.getMessage() + " [String]:" +
                    ex.toString()+ " [sql]:"+sql);
            throw new Exception(ex.getMessage());
        }
        return projectList;
    }

    /**
     * 获取合同信息
     * @param dbmanager DBManager
     * @param projectID int
     * @param contractVer int
     * @throws Exception
     * @return ContractRecordVO
     */
    public ContractRecordVO getContractRecordDept (DBManager dbmanager, int
                                               projectID, int contractVer) throws
            Exception {
        Vector vector;
        Iterator iterator;
        Hashtable hashtable;
        ContractRecordVO contractRecordVO;
                
        DateUtil d = new DateUtil();
        StringBuffer sql = new StringBuffer();

        // Mirrors getContractRecord but feeds a different account set. Unlike that method, an
        // out-of-range selector here reads projectID -1, so it finds no row instead of sending a
        // statement with no FROM clause.
        contractRecordVO = new ContractRecordVO();

        try {
            sql.append(
                    "SELECT contractid, contracttype,projectid, VERSION, departmentid, ");
            sql.append("costcenter, mainpm, subpm,customerpm1, customerType1, profit1, ");
            sql.append(
                    "customer2, customerType2, profit2,customer3, customerType3, profit3, ");
            sql.append(
                    "solutiontype, othersolutiontype,maintainyears, servicedept, ");
            
            sql.append("taxrate, modifydate,modifyperson,signUp,selfSolution ");
            // Version mapping is the same as in getContractRecord: 0 minimum, 1 the highest below
            // the maximum, 2 maximum, 3 live.
            switch (contractVer) {
            case 0:
                sql.append(
                        " FROM pj_contract_his where projectID="+projectID);
                sql.append(" and contractVer=(select min(contractVer) from pj_contract_his where projectID="+projectID+")");
                break;
            case 1:
                sql.append(" FROM pj_contract_his where projectID="+projectID);
                sql.append(" and contractVer=(select max(contractVer) from pj_contract_his his where projectID="+projectID);
                sql.append(" and his.contractVer<(select max(contractVer) from pj_contract_his where projectID="+projectID+"))");
                break;
            case 2:
                sql.append(" FROM pj_contract_his where projectID="+projectID);
                sql.append(" and contractVer=(select max(contractVer) from pj_contract_his where projectID="+projectID+")");
                break;
            case 3:
                sql.append(" FROM pj_contract where projectID="+projectID);
                break;
            default :
            	sql.append(" FROM pj_contract where projectID=" + -1);
                break;
            }

            vector = dbmanager.executeQueryVector3(sql.toString());
            iterator = vector.iterator();
            if (iterator.hasNext()) {
                hashtable = (Hashtable) iterator.next();
                contractRecordVO.setContractID(Integer.parseInt(hashtable.get("contractID".toUpperCase()).toString()));
                contractRecordVO.setContractType(Integer.parseInt(hashtable.get("contractType".toUpperCase()).toString()));
                contractRecordVO.setProjectID(Integer.parseInt(hashtable.get("projectID".toUpperCase()).toString()));
                contractRecordVO.setVersion(hashtable.get("version".toUpperCase()).toString());
                contractRecordVO.setDepartmentID(Integer.parseInt(hashtable.get("departmentID".toUpperCase()).toString()));
                contractRecordVO.setCostCenter(hashtable.get("costCenter".toUpperCase()).toString());
                contractRecordVO.setMainPM(hashtable.get("mainPm".toUpperCase()).toString());
                contractRecordVO.setSubPM(hashtable.get("subPM".toUpperCase()).toString());
                contractRecordVO.setCustomerPM1(hashtable.get("customerPM1".toUpperCase()).toString());
                if(!hashtable.get("customerType1".toUpperCase()).toString().equals("")){
                	contractRecordVO.setCustomerPMType1(Integer.parseInt(hashtable.get("customerType1".toUpperCase()).toString()));
                }
                contractRecordVO.setProfit1(Float.parseFloat(hashtable.get("profit1".toUpperCase()).toString()));
                contractRecordVO.setCustomerPM2(hashtable.get("customer2".toUpperCase()).toString());
                if(!hashtable.get("customerType2".toUpperCase()).toString().equals("")){
                	contractRecordVO.setCustomerPMType2(Integer.parseInt(hashtable.get("customerType2".toUpperCase()).toString()));
                }
                contractRecordVO.setProfit2(Float.parseFloat(hashtable.get("profit2".toUpperCase()).toString()));
                contractRecordVO.setCustomerPM3(hashtable.get("customer3".toUpperCase()).toString());
                if(!hashtable.get("customerType3".toUpperCase()).toString().equals("")){
                	contractRecordVO.setCustomerPMType3(Integer.parseInt(hashtable.get("customerType3".toUpperCase()).toString()));
                }
                contractRecordVO.setProfit3(Float.parseFloat(hashtable.get("profit3".toUpperCase()).toString()));
                contractRecordVO.setSolutionType(Integer.parseInt(hashtable.get("solutionType".toUpperCase()).toString()));
                contractRecordVO.setOtherSolutionType(hashtable.get("otherSolutionType".toUpperCase()).toString());
                contractRecordVO.setMaintainYears(Float.parseFloat(hashtable.get("maintainYears".toUpperCase()).toString()));
                contractRecordVO.setServiceDept(Integer.parseInt(hashtable.get("serviceDept".toUpperCase()).toString()));
                contractRecordVO.setTaxRate(Integer.parseInt(hashtable.get("taxRate".toUpperCase()).toString()));
                if(hashtable.get("modifyDate".toUpperCase()).toString().equals("")){
                	contractRecordVO.setModifyDate("");
                }
                else{
                	contractRecordVO.setModifyDate(d.getDateTime("yyyy-MM-dd",d.convertStringToDate(hashtable.get("modifyDate".toUpperCase()).toString())));
                }
                contractRecordVO.setSignUp(Integer.parseInt(hashtable.get("signUp".toUpperCase()).toString()));
                contractRecordVO.setSelfSolution(Integer.parseInt(hashtable.get("selfSolution".toUpperCase()).toString()));
            }

            // Same department fallback as in getContractRecord: a missing name becomes an empty
            // string.
            String sDeptName=dbmanager.executeQueryString("select departmentName from dpt_department where departmentID="+contractRecordVO.getDepartmentID());
            if (sDeptName==null) 
            	contractRecordVO.setDepartmentName("");
            else
            	contractRecordVO.setDepartmentName(sDeptName);
            
            //承接部门
            int projectStatusID=0;
            int projectType=0;
            StringBuffer sqlProject = new StringBuffer();
            sqlProject.append( "select projectCode,projectName,projectStatusID,type,d.departmentID,d.departmentName," );
            sqlProject.append( "(select stringValue from pj_projectCharac where projectID = p.projectID and characID = (select charaID from cfg_charac where moduleName = 'PF,PJ' and name = '成本中心')) as costCenter," );

            sqlProject.append("(SELECT u.username FROM pj_projectaccess pa, org_role r, org_userinfo u");
            sqlProject.append(" WHERE pa.projectid = p.projectid AND r.roleid = pa.roleid AND r.roletypeid = 4");
            sqlProject.append(" AND r.rolename = '项目经理' AND r.delflag = 0 AND pa.userid = u.userid AND u.delflag = 0 AND rownum = 1) as pm,");

            sqlProject.append("(SELECT u.username FROM pj_projectaccess pa, org_role r, org_userinfo u");
            sqlProject.append(" WHERE pa.projectid = p.projectid AND r.roleid = pa.roleid AND r.roletypeid = 4");
            sqlProject.append(" AND r.rolename = '基地子项目经理' AND r.delflag = 0 AND pa.userid = u.userid AND u.delflag = 0 AND rownum = 1) as subpm");
            sqlProject.append( " from pj_baseInfo p,dpt_department d" );
            sqlProject.append( " where projectID = " + projectID );
            sqlProject.append( " and p.departmentID = d.departmentID" );

            vector = dbmanager.executeQueryVector3( sqlProject.toString() );
            iterator = vector.iterator();
            if ( iterator.hasNext()) {
                hashtable = (Hashtable) iterator.next();
                contractRecordVO.setProjectCode(hashtable.get("projectCode".toUpperCase()).toString());
                contractRecordVO.setProjectName(hashtable.get("projectName".toUpperCase()).toString());
                
                projectStatusID=Integer.parseInt(hashtable.get("projectStatusID".toUpperCase()).toString());
                projectType=Integer.parseInt(hashtable.get("type".toUpperCase()).toString());
        
                // Project defaults are applied only when no contract row was found, exactly as in
                // getContractRecord.
                if(contractRecordVO.getContractID() == 0){
                	String s=hashtable.get("departmentID".toUpperCase()).toString();
                	if (s.equals("")||s.equals("0")) {
                		contractRecordVO.setDepartmentName("");
                	}else{
                		contractRecordVO.setDepartmentID(Integer.parseInt(s));
                		 contractRecordVO.setDepartmentName(hashtable.get("departmentName".toUpperCase()).toString());
                	}
                    contractRecordVO.setCostCenter(hashtable.get("costCenter".toUpperCase()).toString());
                    contractRecordVO.setMainPM(hashtable.get("PM").toString());
                    contractRecordVO.setSubPM(hashtable.get("SUBPM").toString());
                }
            }
            
            //合同类型
            DictionaryPara dic = (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
            List lsTypeList=dic.getValue("PROJECT_TYPE_DC");
            for (int i=0;i<lsTypeList.size();i++){
            	ParaInfo info=(ParaInfo)lsTypeList.get(i);
            	if (info.value.equals(String.valueOf(projectStatusID))){
            		if (projectType==0){
            			contractRecordVO.setContractTypeName("项目群组类");
            			contractRecordVO.setContractType(0);
            		}else{
            			if (info.name.equals("第三方采购项目")){
            				contractRecordVO.setContractTypeName("第三方");
            				contractRecordVO.setContractType(1);
            			}else{
            				contractRecordVO.setContractTypeName("实施与自有产品");
            				contractRecordVO.setContractType(0);
            			}
            		}
            	    break;
            	}
            }

            // The projectID is forced from the argument, and the contract type is already resolved
            // before the two account reads below.
            contractRecordVO.setProjectID(projectID);
            // Base uses contractVer - 1 and plan uses contractVer. For selector 0 the base read
            // passes -1, which reaches contractID -1 in the account query and makes
            // getCostAccountFeeDept return 0. The plan values overwrite accountData last.
            contractRecordVO.setBaseAccount(getContractAccountDept(dbmanager,
                    contractRecordVO, contractVer - 1,""));
            
            contractRecordVO.setPlanAccount(getContractAccountDept(dbmanager,
                    contractRecordVO, contractVer,""));
        }
        catch (SQLException ex) {
            log.error(
                    "getContractRecordDept() [message]:" + ex.getMessage() +
                    " [String]:" + ex.toString()+ " [sql]:"+sql);
            throw new Exception(ex.getMessage());
        }
        catch (Exception ex) {
            log.error(
                    "getContractRecordDept() [message]:" + ex.getMessage() +
                    " [String]:" + ex.toString()+" [sql]:"+sql);
            throw new Exception(ex.getMessage());
        }
        return contractRecordVO;
    }

    /**
     * 获取合同预算科目（取自项目预算或投资计划）
     * @param dbmanager DBManager
     * @param contractRecordVO ContractRecordVO
     * @param contractVer int
     * @throws Exception
     * @return List
     */
    private List getContractAccountDept (DBManager dbmanager,
                                     ContractRecordVO contractRecordVO,
                                     int contractVer,String sSeq) throws Exception {
        Vector vector;
        Iterator iterator;
        Hashtable hashtable;
        ContractAccountVO contractAccountVO;
        StringBuffer sql = new StringBuffer();
        List accountList = new ArrayList();

        try {
            String sProjectSeq="";
            sql = new StringBuffer();
            sql.append(
                    "select cca.cfgAccountID,cca.accountName,sequenceKey,description, ");
            sql.append(
                    "NVL(pca.rate,0) as rate,NVL(pca.feesum,0) as feesum ");
            // Each inner query joins stored lines to cfg_contractAccount to get their account
            // names. The outer query then matches configured accounts by name rather than by ID.
            switch (contractVer) {
            case 0:
            	sql.append(" FROM cfg_contractAccount cca left join ");
                sql.append(" (select accountID,cfg.accountName,rate,feesum from pj_contractaccount_his pch,cfg_contractAccount cfg ");
                sql.append(" where contractID=" +  contractRecordVO.getContractID());
                sql.append(" and cfg.cfgAccountID = pch.accountID");
                sql.append(" and contractVer=(select min(contractVer) from pj_contractaccount_his where contractID="+contractRecordVO.getContractID()+")");
                sql.append(" ) pca ");
                
                break;
            case 1:
                sql.append(" FROM cfg_contractAccount cca left join ");
                sql.append(" (select accountID,cfg.accountName,rate,feesum from pj_contractaccount_his pch,cfg_contractAccount cfg ");
                sql.append(" where contractID=" +  contractRecordVO.getContractID());
                sql.append(" and cfg.cfgAccountID = pch.accountID");
                sql.append(" and contractVer=(select max(contractVer) from pj_contractaccount_his his_b where his_b.contractID="+contractRecordVO.getContractID());
                sql.append(" and his_b.contractVer<(select max(contractVer) from pj_contractaccount_his where contractID="+contractRecordVO.getContractID()+"))");
                sql.append(" ) pca ");
                break;
            case 2:
            	sql.append(" FROM cfg_contractAccount cca left join ");
                sql.append(" (select accountID,cfg.accountName,rate,feesum from pj_contractaccount_his pch,cfg_contractAccount cfg ");
                sql.append(" where contractID=" +  contractRecordVO.getContractID());
                sql.append(" and cfg.cfgAccountID = pch.accountID");
                sql.append(" and contractVer=(select max(contractVer) from pj_contractaccount_his where contractID="+contractRecordVO.getContractID()+")");
                sql.append(" ) pca ");
                break;
            case 3:
            	sql.append(" FROM cfg_contractAccount cca left join ");
                sql.append(" (select accountID,cfg.accountName,rate,feesum from pj_contractaccount pch,cfg_contractAccount cfg ");
                sql.append(" where contractID=" + contractRecordVO.getContractID());
                sql.append(" and cfg.cfgAccountID = pch.accountID");
                sql.append(" ) pca ");
                break;
            default :
            	sql.append(" FROM cfg_contractAccount cca left join ");
                sql.append(" (select accountID,cfg.accountName,rate,feesum from pj_contractaccount pch,cfg_contractAccount cfg ");
                sql.append(" where contractID=" + -1);
                sql.append(" and cfg.cfgAccountID = pch.accountID");
                sql.append(" ) pca ");
                break;
            }

            // Only type-2 configured accounts are listed. Because the join is on name, a stored
            // line under any account ID whose configured name matches fills the type-2 row of the
            // same name.
            sql.append(" on cca.accountName = pca.accountName where cca.type = 2");
            sql.append(" order by sequenceKey ");

            // Group-class contracts pass the project's sequenceKey so resource workloads are
            // summed over the whole prefix group.
            if (contractRecordVO.getContractTypeName().equals("项目群组类")){
            	sProjectSeq = dbmanager.executeQueryString("select sequenceKey from pj_baseInfo where projectID = "+contractRecordVO.getProjectID());
            }

            vector = dbmanager.executeQueryVector3(sql.toString());
            iterator = vector.iterator();
            while (iterator.hasNext()) {
                contractAccountVO = new ContractAccountVO();
                hashtable = (Hashtable) iterator.next();
                contractAccountVO.setAccountID(Integer.parseInt(hashtable.get("cfgAccountID".toUpperCase()).toString()));
                contractAccountVO.setAccountName(hashtable.get("accountName".toUpperCase()).toString());
                contractAccountVO.setSequenceKey(hashtable.get("sequenceKey".toUpperCase()).toString());
                contractAccountVO.setDescription(hashtable.get("description".toUpperCase()).toString());
                // The on-site and base implementation cost accounts are recomputed from resource
                // workload for every selector, with no live-only condition as in
                // getContractAccount. For negative selectors getCostAccountFeeDept returns 0.
                if (contractAccountVO.getAccountName().equals("现场实施成本")){
                	contractAccountVO.setFee(getCostAccountFeeDept(dbmanager, contractRecordVO.getProjectID(),contractVer,"现场成本",sProjectSeq));
                }else if (contractAccountVO.getAccountName().equals("基地实施成本")){
                	contractAccountVO.setFee(getCostAccountFeeDept(dbmanager, contractRecordVO.getProjectID(),contractVer,"基地成本",sProjectSeq));
                }else{
                	contractAccountVO.setFee(Double.parseDouble(hashtable.get("feesum".toUpperCase()).toString()));
                }
                contractAccountVO.setRate(Float.parseFloat(hashtable.get("rate".toUpperCase()).toString()));
                contractRecordVO.accountData.put(contractAccountVO.getAccountName(),new Double(contractAccountVO.getFee()));
                accountList.add(contractAccountVO);
            }
        }

        catch (SQLException ex) {
        	ex.printStackTrace();
            log.error(
                    "getContractAccountDept() [message]:" + ex.getMessage() + " [String]:" +
                    ex.toString()+ " [sql]:"+sql);
            throw new Exception(ex.getMessage());
        }
        catch (Exception ex) {
        	ex.printStackTrace();
            log.error(
                    "getContractAccountDept() [message]:" + ex.getMessage() + " [String]:" +
                    ex.toString()+ " [sql]:"+sql);
            throw new Exception(ex.getMessage());
        }
        return accountList;
    }

    /**
     * 获取客户奖金
     * @param dbmanager DBManager
     * @param projectID int
     * @param contractVer int
     * @throws Exception
     * @return double
     */
    private double getCustomerManagerFee(DBManager dbmanager,int projectID,int contractVer) throws Exception{
    	// Computes the bonus from the rule in the comment below. It reads the department account
    	// set of the same version and the customer manager profit shares from the contract header.
    	double d=0;
    	try{
    		double f1=0,f2=0,f3=0,f4=0,f5=0;
    		float profitRate1=0;
    		// projectid is compared as a quoted value. A missing contract or an empty column gives
    		// 0 maintenance years, which removes the maintenance term from the formula.
    		String SQL="select maintainyears from pj_contract where projectid='"+projectID+"'";
            String maintainyears = dbmanager.executeQueryString(SQL);
            if(maintainyears == null || maintainyears.equals("")) maintainyears = "0";
			//f.客户经理奖金
    		//=0.148*【1.合同签约总额-自有实施收入总额*24.55% -(现场实施成本+基地实施成本)*10%*维护年限    -（现场实施成本+基地实施成本+b.工程外包小计）-2.税金支出】*客户经理利润之和/100
    		
			ContractRecordVO contractRecordVO=getContractRecordDept(dbmanager,projectID,contractVer);
			//1.合同签约总额
			f1=(Double)contractRecordVO.accountData.get("1.合同签约总额");
			//自有实施收入总额
			f2=(Double)contractRecordVO.accountData.get("自有实施收入总额");
			//现场实施成本+基地实施成本
			f3=(Double)contractRecordVO.accountData.get("现场实施成本")+(Double)contractRecordVO.accountData.get("基地实施成本");
			//b.工程外包小计
			f4=(Double)contractRecordVO.accountData.get("b.工程外包小计");
			//2.税金支出
			f5=(Double)contractRecordVO.accountData.get("2.税金支出");
			// All five accountData lookups above must be present; a missing name unboxes null and
			// throws, which is logged and rethrown. Worked example: signed total 1,000,000, own
			// implementation 200,000, costs 300,000, 2 years, outsourcing 50,000, tax 60,000 gives
			// 1,000,000 - 49,100 - 60,000 - 350,000 - 60,000 = 480,900. If the result is not
			// positive, 0 is returned; the negated test also returns 0 for NaN.
			if (!((f1-f2*0.24550000000000002-f3*0.1*new Float(maintainyears).floatValue()-(f3+f4)-f5)>0)) return 0;
			//客户经理
			List cust=new ArrayList(0);

			contractRecordVO.getCustomerPMTypeList();
			// Collects the dictionary values of every customer manager type except the two
			// excluded role names. Only profit shares held by these types count toward the bonus.
			for (int i=0;i<contractRecordVO.getCustomerPMTypeList().size();i++){
				ParaInfo info=(ParaInfo)contractRecordVO.getCustomerPMTypeList().get(i);
				if (!info.name.equals("客户总监") && !info.name.equals("事业部总经理")){
					cust.add(info.value);
				}
			}
			
			// Each of the three customer slots adds its profit share when its type is in the
			// collected list. For example, shares of 40 and 20 on qualifying types and 30 on an
			// excluded type give 60.
			if (cust.contains(String.valueOf(contractRecordVO.getCustomerPMType1()))){
				profitRate1+=contractRecordVO.getProfit1();
			}
			if (cust.contains(String.valueOf(contractRecordVO.getCustomerPMType2()))){
				profitRate1+=contractRecordVO.getProfit2();
			}
			if (cust.contains(String.valueOf(contractRecordVO.getCustomerPMType3()))){
				profitRate1+=contractRecordVO.getProfit3();
			}
			// Repeats the base expression and scales it. With the base of 480,900 and shares of
			// 60, the bonus is 480,900 × 0.148 × 60 / 100 = 42,703.92.
			d=(f1-f2*0.24550000000000002-f3*0.1*new Float(maintainyears).floatValue()-(f3+f4)-f5)*0.148*profitRate1/100;
    	}catch(Exception ex){
			ex.printStackTrace();
            log.error("getCustomerManagerFee() [message]:" + ex.getMessage() + " [String]:" + ex.toString());
            throw new Exception(ex.getMessage());
    	}
    	return d;
    }
    
    /**
     * Returns the estimated implementation cost for one side, on-site or base, computed from
     * resource workload estimates. Any other sName returns 0.
     */
    private double getCostAccountFeeDept(DBManager dbmanager,int projectID,int contractVer,String sName,String sProjectSeq) throws Exception{
    	// A negative selector, such as the -1 used for the base of version 0, returns 0 before any
    	// query runs.
    	if (contractVer<0) return 0;
    	//实施成本按“项目资源预估”中的工作量计算：工作量 / 22 * 月单价
    	//部门为“西安开发中心”的计为基地成本，其它部门计为现场成本
    	
        Vector vector;
        Iterator iterator;
        Hashtable hashtable;
    	StringBuffer sql = new StringBuffer();
    	StringBuffer sqlCost = new StringBuffer();
    	double result=0;
    	ArrayList rLists=new ArrayList();
    	String sQuery="";
    	// Chooses the project filter once for every branch: either this project alone, or every
    	// non-deleted type-1 project whose sequenceKey starts with the group prefix.
    	if (sProjectSeq.equals("")) sQuery=" projectID = "+projectID; else sQuery=" projectID in (select projectID from pj_baseInfo where sequenceKey like '"+sProjectSeq+"%' and type = 1 and delFlag = 0)";
        try{
        	// On-site cost counts resource rows in every department except the named development
        	// centre; the base branch below counts only that department. Together the two branches
        	// cover each row once.
        	if (sName.equals("现场成本")){
    	        switch (contractVer) {
    			case 0:
    				// History cases pick each project's version with correlated subqueries, and
    				// join the fiscal rows on both budgetID and projectVer so both tables refer to
    				// the same version.
    				sql.append(" FROM pj_resourcebudget_dc_his rb,pj_resourceBudgetFiscal_dc_his rbf where "+sQuery);
    				sql.append(" and departmentID not in (select departmentID from dpt_department where departmentName = '西安开发中心')");
    	            sql.append(" and rb.projectVer=(select min(projectVer) from pj_resourcebudget_dc_his his where his.projectID = rb.projectID)");
    	            sql.append(" and rbf.budgetID = rb.budgetID");
    	            sql.append(" and rbf.projectVer = rb.projectVer");
    				break;
    			case 1:
    				sql.append(" FROM pj_resourcebudget_dc_his rb,pj_resourceBudgetFiscal_dc_his rbf where "+sQuery);
    				sql.append(" and departmentID not in (select departmentID from dpt_department where departmentName = '西安开发中心')");
    	            sql.append(" and rb.projectVer=(select max(projectVer) from pj_resourcebudget_dc_his his where his.projectID = rb.projectID");
    	            sql.append(" and his.projectVer<(select max(projectVer) from pj_resourcebudget_dc_his his_b where his_b.projectID = rb.projectID))");
    	            sql.append(" and rbf.budgetID = rb.budgetID");
    	            sql.append(" and rbf.projectVer = rb.projectVer");
    				break;
    			case 2:
    				sql.append(" FROM pj_resourcebudget_dc_his rb,pj_resourceBudgetFiscal_dc_his rbf where "+sQuery);
    				sql.append(" and departmentID not in (select departmentID from dpt_department where departmentName = '西安开发中心')");
    	            sql.append(" and rb.projectVer=(select max(projectVer) from pj_resourcebudget_dc_his his where his.projectID = rb.projectID)");
    	            sql.append(" and rbf.budgetID = rb.budgetID");
    	            sql.append(" and rbf.projectVer = rb.projectVer");
    				break;
    			case 3:
    				// The live case joins only on budgetID, since the live tables have no version
    				// column to match.
    				sql.append( " FROM pj_resourcebudget_dc rb,pj_resourceBudgetFiscal_dc rbf where "+sQuery );
    				sql.append(" and departmentID not in (select departmentID from dpt_department where departmentName = '西安开发中心')");
    				sql.append( " and rbf.budgetID = rb.budgetID");
    				break;
    			}
        		
        		//按资源类型分档计算
        		sqlCost.append("");
        		// Sums four rate tiers with UNION ALL, each converting workload to cost with the
        		// divisor 22 and that tier's monthly rate. For example, 44 units in the 18500 tier
        		// and 22 units in the 16500 tier give 37,000 + 16,500 = 53,500.
        		sqlCost.append("select NVL(sum(cnt),0) as sumCost from (");
        		sqlCost.append("select NVL(sum(workload),0) / 22 * 18500 as cnt ");
        		// The same FROM and WHERE fragment is pasted into every tier, so each tier sees
        		// the same version and project filter and differs only in its resource type names.
        		sqlCost.append( sql );
        		sqlCost.append(" and resourceTypeID in (");
        		sqlCost.append("select resourceTypeID from cfg_resourceType ");
        		sqlCost.append(" where name in ('项目经理','高级项目经理','架构师','高级架构师','质量专家','高级质量经理','行业专家','主咨询师','高级咨询师') and delFlag = 0)");
    			
        		// Resource types not named in any tier contribute nothing to the on-site cost.
        		sqlCost.append(" union all ");
        		sqlCost.append("select NVL(sum(workload),0) / 22 * 16500 as cnt ");
        		sqlCost.append( sql );
        		sqlCost.append(" and resourceTypeID in (");
        		sqlCost.append("select resourceTypeID from cfg_resourceType ");
        		sqlCost.append(" where name in ('高级工程师','质量经理','助理项目经理','咨询师') and delFlag = 0)");
        		
        		sqlCost.append(" union all ");
        		sqlCost.append("select NVL(sum(workload),0) / 22 * 16000 as cnt ");
        		sqlCost.append( sql );
        		sqlCost.append(" and resourceTypeID in (");
        		sqlCost.append("select resourceTypeID from cfg_resourceType ");
        		sqlCost.append(" where name in ('工程师','质量工程师','分析员') and delFlag = 0)");
        		
        		sqlCost.append(" union all ");
        		sqlCost.append("select NVL(sum(workload),0) / 22 * 15500 as cnt ");
        		sqlCost.append( sql );
        		sqlCost.append(" and resourceTypeID in (");
        		sqlCost.append("select resourceTypeID from cfg_resourceType ");
        		sqlCost.append(" where name in ('助理工程师','见习工程师') and delFlag = 0))");
        		
        	}else{
        		// Any sName other than the two handled names returns 0 without a query.
        		if (!sName.equals("基地成本")) return 0;
	        	switch (contractVer) {
				case 0:
					sql.append(" FROM pj_resourcebudget_dc_his rb,pj_resourceBudgetFiscal_dc_his rbf where "+sQuery);
					sql.append(" and departmentID in (select departmentID from dpt_department where departmentName = '西安开发中心')");
		            sql.append(" and rb.projectVer=(select min(projectVer) from pj_resourcebudget_dc_his his where his.projectID = rb.projectID)");
		            sql.append(" and rbf.budgetID = rb.budgetID");
		            sql.append(" and rbf.projectVer = rb.projectVer");
					break;
				case 1:
					sql.append(" FROM pj_resourcebudget_dc_his rb,pj_resourceBudgetFiscal_dc_his rbf where "+sQuery);
					sql.append(" and departmentID in (select departmentID from dpt_department where departmentName = '西安开发中心')");
		            sql.append(" and rb.projectVer=(select max(projectVer) from pj_resourcebudget_dc_his his where his.projectID = rb.projectID");
		            sql.append(" and his.projectVer<(select max(projectVer) from pj_resourcebudget_dc_his his_b where his_b.projectID = rb.projectID))");
		            sql.append(" and rbf.budgetID = rb.budgetID");
		            sql.append(" and rbf.projectVer = rb.projectVer");
					break;
				case 2:
					sql.append(" FROM pj_resourcebudget_dc_his rb,pj_resourceBudgetFiscal_dc_his rbf where "+sQuery);
					sql.append(" and departmentID in (select departmentID from dpt_department where departmentName = '西安开发中心')");
		            sql.append(" and rb.projectVer=(select max(projectVer) from pj_resourcebudget_dc_his his where his.projectID = rb.projectID)");
		            sql.append(" and rbf.budgetID = rb.budgetID");
		            sql.append(" and rbf.projectVer = rb.projectVer");
					break;
				case 3:
					sql.append( " FROM pj_resourcebudget_dc rb,pj_resourceBudgetFiscal_dc rbf where "+sQuery );
					sql.append(" and departmentID in (select departmentID from dpt_department where departmentName = '西安开发中心')");
					sql.append( " and rbf.budgetID = rb.budgetID");
					break;
				}
	        	// Base cost uses one flat monthly rate with no tiers. For example, 66 units of
	        	// workload give 66 / 22 × 12,500 = 37,500.
	        	sqlCost.append( "select NVL(sum(workload),0) / 22 * 12500 as sumCost " );
	        	sqlCost.append( sql );
        	}
            // Both branches produce one aggregate row. NVL keeps SUMCOST numeric when nothing
            // matches, so the parse below yields 0 rather than failing.
            vector = dbmanager.executeQueryVector3(sqlCost.toString());
            iterator = vector.iterator();
            while (iterator.hasNext()) {
                new ContractAccountVO();
                hashtable = (Hashtable) iterator.next();
                // Reads the column by its upper-case alias. With a single row, the last assignment
                // is the result.
                result = Double.parseDouble(hashtable.get("SUMCOST").toString());
            }
        }
        catch(SQLException e){
        	e.printStackTrace();
            log.error("getCostAccountFeeDept() [message]:" + e.getMessage() + " [String]:" + e.toString()+ " [sql]:"+sqlCost);
            throw new Exception(e.getMessage());
        }
        catch (Exception e) {
        	e.printStackTrace();
            log.error("getCostAccountFeeDept() [message]:" + e.getMessage() + " [String]:" + e.toString()+ " [sql]:"+sqlCost);
            throw new Exception(e.getMessage());
        }
        return result;
    }
}
