/*
 * Handles finance cost-view commands by action name. mainview builds a paged project grid from a
 * search form, a saved user filter or one of five fixed project lists. getProjectInfo,
 * getActualCost and saveActualCost read or write one project's cost data. Each branch fills one
 * CommandResponse with a data map and a message, and an exception inside a branch becomes a failed
 * response. Database work goes through the dbm field inherited from AbstractService, and saved
 * filters go through UserFilter, always with the constant 300.
 */
package com.galnevia.process.finance;

import com.galnevia.business.accessctl.AccessCheckerDAO;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.finance.bean.CostProjectTreeXML;
import com.galnevia.process.finance.dao.CostProjectListDAO;
import com.galnevia.process.share.UserFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class CostMainViewService extends AbstractService {
    private static ILogger log = LoggerManager.getInstance().create(CostMainViewService.class.getName());

    public CostMainViewService() {
        super();
    }

    /**
     * Casts the command to CommandRequest before the try block, so a Command of any other type
     * throws ClassCastException out of this method instead of becoming a failed response.
     */
    public CommandResponse service(Command command) throws CommandException {
        CommandRequest request = (CommandRequest)command;
        CommandResponse cr = new CommandResponse();
        String actionType = request.getActionName();
        HashMap data = request.getData();
        // The user ID is also parsed outside the try, so a non-numeric ID throws
        // NumberFormatException to the caller rather than setting the fail flag.
        int userobjId = Integer
                            .parseInt(request.getUserInfo().getUserID());
        // One UserFilter instance serves the search branch, the filter branch and the filter lists
        // added to the response at the end of mainview.
        UserFilter uf=new UserFilter();
        try {
            // An actionType that matches none of the four names falls through every branch and
            // returns the fresh response untouched.
            if (actionType.equals("mainview")) {
                CostProjectListDAO cpl=new CostProjectListDAO();
                // viewtype picks the source: a value containing searchproject runs a form search,
                // searchByFilterid loads a saved or fixed filter, and anything else, including
                // null, leaves the list empty and the count at zero.
                String searchType = (String)data.get("viewtype");
                // currentPage is unboxed only on paths that run a query, so a missing value fails
                // those requests with a caught NullPointerException but does not affect a filter
                // save.
                Integer currentPage = (Integer)data.get("currentPage");
                List projectVoList = new ArrayList();
                // countof is reported as pageTotal even when no query ran, in which case it stays
                // 0.
                Integer countof =new Integer(0);
                if (searchType!=null&&searchType.indexOf("searchproject")>=0) {

                    // Hashtable rejects null values, so every field put here unconditionally must
                    // be present in the request. A missing one throws a NullPointerException and
                    // the request fails. Only departmentname, childStatus, projectCharacList and
                    // isCharac are optional, and they are copied only when present.
                    Hashtable table = new Hashtable();
                    table.put("projectcode", (String)data.get("projectcode"));
                    table.put("projectname", (String)data.get("projectname"));
                    table.put("departmentid"
                                  , (String)data.get("departmentid"));
                    
                    if(data.get("departmentname")!=null){
                        table.put("departmentname", (String)data.get("departmentname"));
                    }
                    table
                        .put("parentprojectcode"
                                 , (String)data.get("parentprojectcode"));
                    table
                        .put("parentprojectname"
                                 , (String)data.get("parentprojectname"));
                    table.put("description", (String)data.get("description"));
                    table
                        .put("projectStatus"
                                 , (String)data.get("projectStatus"));
                    table
                        .put("projectType", (String)data.get("projectType"));
                    if(data.get("childStatus")!=null){
                        table
                        .put("childStatus", data.get("childStatus"));
                    }
                    table.put("startYear", (String)data.get("startYear"));
                    table.put("type", (String)data.get("type"));
                    if(data.get("projectCharacList")!=null){
                        table.put("projectCharacList"
                                  , (ArrayList)data.get("projectCharacList"));
                    }
                    if(data.get("isCharac")!=null){
                        table.put("isCharac", (String)data.get("isCharac"));
                    }

                    // These defaults make sure isCharac and projectCharacList exist in the table,
                    // as an empty string and an empty list, before it is serialized or searched.
                    if (table.get("isCharac") == null)
                        table.put("isCharac", "");
                    if (table.get("projectCharacList") == null)
                        table.put("projectCharacList"
                                      , new ArrayList());


                    // With isFilter equal to 1 the form is saved as a named filter and no search
                    // runs, so the grid comes back empty with a count of 0; otherwise the criteria
                    // are stored and then queried.
                    if (data.get("isFilter") !=null
                            &&  data.get("isFilter").equals("1") )
                    {
                        
                        String filterCondXML = uf.getFiltercondXML(table);
                        //保存过滤条件
                        String filterId=(String) data.get("filterid");
                        // A filterid that is null, empty or 0 creates a new filter for this user;
                        // any other value updates the filter with that ID.
                        if(filterId==null||filterId.equals("")||filterId.equals("0")){
                            uf.addUserFilter(dbm, userobjId,  300, (String) data.get("filtername"), (String) data.get("filterdescription"), filterCondXML);
                        }else{
                            uf.updateUserFilter(dbm, filterId, (String) data.get("filtername"), (String) data.get("filterdescription"),filterCondXML );
                        }
                    } else {
                        // The criteria are recorded through addSearcHUserFilter before the search
                        // runs, so the recording step is reached even if getSearchProjectList then
                        // throws.
                        String filterCondXML = uf.getFiltercondXML(table);
                        uf.addSearcHUserFilter(dbm, userobjId,300, "查询结果", "",filterCondXML);                        

                        // The DAO returns a two-element array: element 0 is the project list for
                        // the requested page and element 1 the Integer count reported as
                        // pageTotal.
                        Object[] obj= cpl.getSearchProjectList(dbm,
                                                               userobjId
                                                               , searchType
                                                               , "4",
                                                               table, "",currentPage.intValue());
                        projectVoList=(List)obj[0];
                        countof=(Integer)obj[1];
                    }
                } else {
                    if (searchType!=null&&searchType.equals("searchByFilterid")) {
                        //过滤列表
                        String filterid=(String) data.get("searchByFilterid");
                        if (filterid.equals("0"))
                			filterid=uf.getLastaccessedUserFilter(dbm, userobjId,  300);	//获取最后访问的过滤ID
                        // Example: an input of 0 with no recorded last filter resolves to 351,
                        // which the chain below maps to the myproject list.
                        if (filterid==null||filterid.equals("0"))
                			filterid="351";	//默认显示为ID=351的列表
                        
                        if(filterid==null)
                            projectVoList=new ArrayList();
                        else
                        {
                            // The filter is recorded as last accessed before the list query runs,
                            // so a later request with ID 0 reopens this filter.
                            Map filterSettingMap=uf.getFiltercondMapList(dbm, Integer.parseInt(filterid));
                            uf.lastaccessedUserFilter(dbm, userobjId,  300,filterid);//更新最后访问的过滤ID
                            // IDs 351 to 355 each map to a fixed list kind passed to
                            // getProjectList. Any other ID runs getSearchProjectList with the
                            // saved conditions cast to Hashtable, so getFiltercondMapList must
                            // return a Hashtable for those IDs or a ClassCastException ends the
                            // request.
                            if(filterid.equals("351"))
                            {
                                Object[] obj=cpl.getProjectList(dbm,userobjId,"myproject", "4",currentPage.intValue());
                                projectVoList=(List)obj[0];
                                countof=(Integer)obj[1];
                            }
                            else if(filterid.equals("352"))
                            {
                                Object[] obj= cpl.getProjectList(dbm,userobjId,"mydptproject", "4",currentPage.intValue());
                                projectVoList=(List)obj[0];
                                countof=(Integer)obj[1];
                            }
                            else if(filterid.equals("353"))
                            {
                                Object[] obj=cpl.getProjectList(dbm,userobjId,"problemproject", "4",currentPage.intValue());
                                projectVoList=(List)obj[0];
                                countof=(Integer)obj[1];
                            }
                            else if(filterid.equals("354"))
                            {
                                Object[] obj=cpl.getProjectList(dbm,userobjId,"audited", "4",currentPage.intValue());
                                projectVoList=(List)obj[0];
                                countof=(Integer)obj[1];
                            }
                            else if(filterid.equals("355"))
                            {
                                Object[] obj=cpl.getProjectList(dbm,userobjId,"allproject", "4",currentPage.intValue());
                                projectVoList=(List)obj[0];
                                countof=(Integer)obj[1];
                            }
                            else
                            {
                                // Here searchType is always searchByFilterid, whereas the form
                                // search passes its own value that contains searchproject.
                                Object[] obj=cpl.getSearchProjectList(dbm,userobjId, searchType, "4",(Hashtable)filterSettingMap,"",currentPage.intValue());
                                projectVoList=(List)obj[0];
                                countof=(Integer)obj[1];
                
                            }
                        }
                    } 
                }

                HashMap retdata = new HashMap();
                
                // The access level starts at -1 and is replaced by the user's level for function
                // 40903 only when the user's function map holds that ID as a string key. Any level
                // of -1 or higher replaces it, and the grid XML is built with the result.
                HashMap userFuncList = new AccessCheckerDAO(dbm).getUserFuncList(userobjId);
                int functionID = 40903;
                int accessLevel=-1;
                Object functionObj = userFuncList.get(String.valueOf(functionID));
                if (functionObj != null)
                {
                    FunctionListItem functionItem = (FunctionListItem)functionObj;
                    if (functionItem.getAccessLevel() >= accessLevel)
                        accessLevel = functionItem.getAccessLevel();
                }
                retdata.put("xmlStr"
                                , new CostProjectTreeXML()
                                  .getXMLData(null, projectVoList,accessLevel,"grid"));
                // The count is sent as a string, for example an Integer of 27 becomes "27".
                retdata.put("pageTotal", String.valueOf(countof));

        		// A filter save also returns the sub-filter list, so the page can refresh both
        		// lists; every other request gets only the full list.
        		if ( data.get("isFilter") !=null
                        &&  data.get("isFilter").equals("1") )
                {	
                    retdata.put("userFilters", uf.getUserFiltersAll( dbm, userobjId, 300));
                    retdata.put("userFiltersSub", uf.getUserFiltersSub( dbm, userobjId, 300)); 
                }else
        		{
                    retdata.put("userFilters", uf.getUserFiltersAll(dbm, userobjId, 300));
        		}
                	
                cr.setData(retdata);
                // The message counts the rows on the current page, not the total in countof.
                cr.setRetMsg("成功查询" + projectVoList.size() + "条记录");

            }else if (actionType.equals("getProjectInfo")) {
                String projectID = (String)data.get("projectID");
                // 项目ID拼接进SQL，只允许数字
                if (projectID != null && !projectID.equals("")) {
                    // Normalizing through Long.parseLong turns " 0042 " into "42" and fails the
                    // request with a caught NumberFormatException for anything that is not a
                    // signed decimal number.
                    projectID = String.valueOf(Long.parseLong(projectID.trim()));
                }
                HashMap projectinfoMap = new HashMap();
                
                // Name and code are read only from rows with delflag 0, while the type query below
                // has no delflag condition.
                String projectName = dbm.executeQueryString("select projectname from pj_baseinfo where delflag=0 and projectID="+projectID);
                String projectCode = dbm.executeQueryString("select projectCode from pj_baseinfo where delflag=0 and projectID="+projectID);
                String typeID = dbm.executeQueryString("select type from pj_baseinfo where projectid="+projectID);

                projectinfoMap.put("projectName", projectName);
                projectinfoMap.put("projectCode", projectCode);
                projectinfoMap.put("typeID", typeID);
                cr.setData(projectinfoMap);

                cr.setRetMsg("成功查询");

            }else if (actionType.equals("getActualCost")) {
                // fiscalYear and fiscalMonth must be present, because equals is called on them;
                // the value 0 selects the current fiscal year or period from the DAO.
                String projectID = (String)data.get("projectID");
                String fiscalYear=(String)data.get("fiscalYear");
                String fiscalMonth=(String)data.get("fiscalMonth");
                String typeID = (String)data.get("paraid");
                CostProjectListDAO cpl=new CostProjectListDAO();     
                ParameterManager ym = ParameterManager.getInstance();  
                List yearList = ((SystemPara) ym.getPara("SystemPara"))
                .getAllValue();
                SystemInfo fiscalyear=null;
                // The loop keeps only the last SystemInfo in the SystemPara list, and its
                // periodyear is passed to getProjectCost; an empty list leaves fiscalyear null and
                // the cost query then throws.
                for (int i = 0; i < yearList.size(); i++) {
                    fiscalyear = (SystemInfo) yearList.get(i);
                }
                if(fiscalYear.equals("0")){
                    fiscalYear=cpl.getTodaySysFiscalyear(dbm);
                }
                if(fiscalMonth.equals("0")){
                    fiscalMonth=cpl.getTodaySysFiscalnumber(dbm);
                }
                HashMap actualCostMap = new HashMap();
                // getProjectCost takes the request's paraid as the type, the resolved fiscal year
                // and the project ID parsed as a long, so a non-numeric projectID fails here
                // before the name queries run.
                List accountValueHsh=cpl.getProjectCost(dbm, typeID, Integer.parseInt(fiscalYear), Long.parseLong(projectID), Integer.parseInt(fiscalyear.periodyear));
                actualCostMap.put("accountValue", accountValueHsh);
                // The resolved year and month are returned, not the raw 0, so the page shows the
                // period that was actually used.
                actualCostMap.put("fiscalYear", fiscalYear);
                actualCostMap.put("fiscalMonth", fiscalMonth);
             
                    // Because Long.parseLong has already accepted projectID above, only a signed
                    // decimal string reaches these queries, which follow the same delflag rule as
                    // getProjectInfo.
                    String projectName = dbm.executeQueryString("select projectname from pj_baseinfo where delflag=0 and projectID="+projectID);
                    String projectCode = dbm.executeQueryString("select projectCode from pj_baseinfo where delflag=0 and projectID="+projectID);
                    String typeID1 = dbm.executeQueryString("select type from pj_baseinfo where projectid="+projectID);

                    actualCostMap.put("projectName", projectName);
                    actualCostMap.put("projectCode", projectCode);
                    actualCostMap.put("typeID", typeID1);
                cr.setData(actualCostMap);
                cr.setRetMsg("成功查询");
            }  else if (actionType.equals("saveActualCost")) {

                String projectID = (String)data.get("projectID");
                String fiscalYear=(String)data.get("fiscalYear");
                String fiscalMonth=(String)data.get("fiscalMonth");
                String paraid = (String)data.get("paraid");         
                // list must hold an ArrayList of the cost rows handed to addFinanInfo; a value of
                // any other type fails the cast and the request.
                ArrayList arr=(ArrayList)data.get("list");
                CostProjectListDAO cpl=new CostProjectListDAO();     
                HashMap actualCostMap = new HashMap();

                // The data map carries the saved year and month back to the page. The success
                // message is set only when addFinanInfo returns without throwing.
                cpl.addFinanInfo(dbm,arr, paraid , projectID, fiscalYear, fiscalMonth,userobjId);           
                actualCostMap.put("fiscalYear", fiscalYear);
                actualCostMap.put("fiscalMonth", fiscalMonth);

                cr.setData(actualCostMap);
                cr.setRetMsg("成功查询");
            }
        } catch (Exception e) {
            // getMessage can be null for some exceptions, in which case the return message is null
            // while the fail flag still marks the failure.
            cr.setRetMsg(e.getMessage());
            cr.setFailFlag(true);
        }

        // Every path inside the try, failed or not, returns this same response object; only the
        // cast and user ID parsing before the try can throw past it.
        return cr;
    }

}
