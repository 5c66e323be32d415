/*
 * Handles project-view commands by their action name. Most branches read their inputs from the
 * request's data map and query project, filter, access and workflow data through DAOs that all use
 * the inherited dbm handle. Each branch returns a CommandResponse whose data map the caller
 * renders. The main-view branches build a project list from a saved filter, a search string, a
 * role or a plain view type, look up the user's access level, and render the list as tree or grid
 * XML through ProjectTreeXML. Other branches recompute indicators and progress, start reports,
 * serve configurable work-item views with paging, sorting and spreadsheet export, and prepare
 * search forms and toolbar flags. Any exception thrown inside the dispatch is logged and turned
 * into a failed response that carries its message.
 */
package com.galnevia.process.wbs.project;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.AccessCheckerDAO;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.indicator.IndicatorService;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.FiscalYearPara;
import com.galnevia.parameter.FiscalYearParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.finance.dao.CostProjectListDAO;
import com.galnevia.process.mywork.bean.Userpanel;
import com.galnevia.process.mywork.dao.MyworkDAO;
import com.galnevia.process.org.dao.UserDAO;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.share.UserSort;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workitem.beans.EntityFilterUtils;
import com.galnevia.process.system.workitem.vo.EntityFilter;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.wbs.project.bean.ProjectExportExcel;
import com.galnevia.process.wbs.project.bean.ProjectGroupConditionParser;
import com.galnevia.process.wbs.project.bean.ProjectTreeXML;
import com.galnevia.process.wbs.project.dao.ProjectDAO;
import com.galnevia.process.wbs.project.dao.ProjectObjectDAO;
import com.galnevia.process.wbs.project.dao.ProjectViewRiskDAO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.process.wbs.projectTree.dao.ProjectTreeNewDAO;
import com.galnevia.process.wbs.task.TaskManageService;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemFormSection;
import com.galnevia.process.workitem.vo.WorkitemView;
import com.galnevia.report.standard.StdReportMgr;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Keeps no per-request state of its own: every action builds its own DAOs and response map. The
 * only things shared across calls are the static logger and the dbm field that the code uses
 * without declaring, so it comes from AbstractService.
 */
public class MainViewService extends AbstractService{
    /**
     * Created once per class and shared by every instance, so all log lines from this service are
     * tagged with the class name.
     */
    private static ILogger log = LoggerManager.getInstance().create(MainViewService.class.getName());
    /**
     * Returns early from most branches. The actions initnewSearchProject, searchProView and
     * projectViewToolbar fall through to the final return instead. An unknown action name returns
     * a response with no data and no message set.
     */
    public CommandResponse service(Command command) throws CommandException  {
        CommandRequest request = (CommandRequest)command;
        CommandResponse responseTmp = new CommandResponse();
        String actionName = request.getActionName();
        HashMap data = request.getData();
        // This parse runs before the try block, so a non-numeric user id escapes to the caller as
        // a NumberFormatException rather than becoming a failed response. A null actionName, by
        // contrast, fails inside the try and is reported through setFailFlag.
        int userId = Integer.parseInt(request.getUserInfo().getUserID());
        // This single filter object serves every branch for loading, saving and listing the user's
        // saved filters and for remembering the last filter used.
        UserFilter filter = new UserFilter();
        try {
            // Builds the main project list, then renders it as XML for a tree or a grid together
            // with the user's saved filters.
            if (actionName.equals("mainview")) {
                ProjectDAO dao = new ProjectDAO();
                String viewType = (String) data.get("viewtype");
                // Read as an Integer here, while getobjList parses its page number from a String.
                // It is dereferenced only on the saved-filter grid path, where a missing value
                // throws.
                Integer currentPage = (Integer) data.get("currentPage");
                // Stays 0 unless the saved-filter search fills it from the DAO's paged result.
                Integer pageTotal = new Integer(0);
                String projectId = (String) data.get("projectid");
                String displayType = (String) data.get("displayType");
                //组合排序对象
                UserSort userSort = new UserSort();
                // Loaded before the branch split because both the sort order passed to the paged
                // search and the userpanel returned for grids come from it.
                Userpanel sortInfo = userSort.getUserpanelByObjtype(dbm, "1", userId, (String) data.get("sort"), displayType);

                List list = new ArrayList();
                // Stored on the DAO instance before any of its query methods run in this branch.
                dao.projectID = projectId;
                dao.isAdd = (String) data.get("isadd");
                // Search conditions come in one of two shapes: packed into viewType as
                // '@'-separated label=value pairs, or sent as separate keys in data. Both shapes
                // fill one Hashtable that is then turned into filter XML.
                if (viewType != null && viewType.indexOf("searchproject") >= 0) {
                    Hashtable filtercondMap = new Hashtable();
                    // indexOf must be greater than 0, so an '@' in the first position does not
                    // select the packed form. Example:
                    // "searchproject@projectCode=P01@projectName=" gives projectcode "P01" and
                    // projectname "".
                    if (viewType.indexOf("@") > 0) {
                        StringTokenizer st = new StringTokenizer(viewType, "@");
                        List tempLabelList = new ArrayList();
                        while (st.hasMoreElements()) {
                            String param = (String) st.nextElement();
                            // Tokens without '=', such as the leading "searchproject", are
                            // skipped.
                            if (param.indexOf("=") < 0)
                                continue;
                            String label = param.substring(0, param.indexOf("="));
                            String value = "";
                            // The value is everything after the first '=', so "description=a=b"
                            // gives "a=b". A label with nothing after it maps to the empty string.
                            if (!param.endsWith("=")) {
                                value = param.substring(param.indexOf("=") + 1, param.length());
                            }
                            // Only these eight camelCase labels are recognised and mapped to the
                            // lower-case keys the filter uses. Unknown labels are dropped, and a
                            // repeated label keeps its last value.
                            if (label.equals("projectCode")) {
                                filtercondMap.put("projectcode", value);
                            }
                            if (label.equals("projectName")) {
                                filtercondMap.put("projectname", value);
                            }
                            if (label.equals("parentProjectCode")) {
                                filtercondMap.put("parentprojectcode", value);
                            }
                            if (label.equals("parentProjectName")) {
                                filtercondMap.put("parentprojectname", value);
                            }
                            if (label.equals("description")) {
                                filtercondMap.put("description", value);
                            }
                            if (label.equals("projectStatus")) {
                                filtercondMap.put("projectStatus", value);
                            }
                            if (label.equals("type")) {
                                filtercondMap.put("type", value);
                            }
                            if (label.equals("isCharac")) {
                                filtercondMap.put("isCharac", value);
                            }
                        }
                    } else {
                        // Hashtable rejects null values, so every key copied without a null guard
                        // here must be present in data, or put throws and the request fails. Only
                        // departmentname and childStatus are optional.
                        filtercondMap.put("projectcode", (String) data.get("projectcode"));
                        filtercondMap.put("projectname", (String) data.get("projectname"));
                        filtercondMap.put("departmentid", (String) data.get("departmentid"));
                        if (data.get("departmentname") != null) {
                            filtercondMap.put("departmentname", (String) data.get("departmentname"));
                        }
                        filtercondMap.put("parentprojectcode", (String) data.get("parentprojectcode"));
                        filtercondMap.put("parentprojectname", (String) data.get("parentprojectname"));
                        filtercondMap.put("description", (String) data.get("description"));
                        filtercondMap.put("projectStatus", (String) data.get("projectStatus"));
                        filtercondMap.put("projectType", (String) data.get("projectType"));
                        if (data.get("childStatus") != null) {
                            filtercondMap.put("childStatus", data.get("childStatus"));
                        }
                        filtercondMap.put("startYear", (String) data.get("startYear"));
                        filtercondMap.put("type", (String) data.get("type"));
                        filtercondMap.put("projectCharacList", (ArrayList) data.get("projectCharacList"));
                        filtercondMap.put("isCharac", (String) data.get("isCharac"));
                    }
                    // These defaults matter mainly for the packed form, where isCharac and
                    // projectCharacList are absent unless supplied. They make sure both keys reach
                    // getFiltercondXML.
                    if (filtercondMap.get("isCharac") == null) {
                        filtercondMap.put("isCharac", "");
                    }

                    if (filtercondMap.get("projectCharacList") == null) {
                        filtercondMap.put("projectCharacList", new ArrayList());
                    }
                    //保存到用户过滤器表中
                    //过滤条件自定义查询 保存用户自定义过滤器
                    //过滤条件结果 自动保存新的过滤器
                    if (data.get("isFilter") == null || !data.get("isFilter").equals("1")) {
                        String filtercondStr = filter.getFiltercondXML(filtercondMap);
                        filter.addSearcHUserFilter(dbm, userId, 1, "查询结果", "", filtercondStr);
                        return responseTmp;
                    }

                    // With isFilter "1", the conditions are saved as a named filter: a new one
                    // when filterid is null, empty or "0", otherwise an update of that id. The
                    // list stays empty, so the message reports 0 records.
                    String filtercondStr = filter.getFiltercondXML(filtercondMap);

                    int filtertype = 1;
                    String filterid = (String) data.get("filterid");
                    if (filterid == null || filterid.equals("") || filterid.equals("0")) {
                        filter.addUserFilter(dbm, userId, filtertype, (String) data.get("filtername"),
                                (String) data.get("filterdescription"), filtercondStr);
                    } else {
                        filter.updateUserFilter(dbm, filterid, (String) data.get("filtername"),
                                (String) data.get("filterdescription"), filtercondStr);
                    }
                }else if (viewType != null && viewType.equals("searchrole")){
                    Hashtable filterCnd = new Hashtable();
                    filterCnd.put("roleuserID", (String) data.get("roleuserID"));
                    list = dao.getSearchProjectList(dbm, userId, viewType, "3", filterCnd);
                }else if (viewType != null && viewType.equals("searchByFilterid")) {
                    String searchByFilterid = (String) data.get("searchByFilterid");
                    if (searchByFilterid.equals("0")) {
                        searchByFilterid = filter.getLastaccessedUserFilter(dbm, userId, 1);
                    }
                    // No remembered filter yields an empty list rather than an error.
                    if (searchByFilterid == null) {
                        list = new ArrayList();
                    } else {
                        // Loads the stored conditions and marks this filter as last accessed, so a
                        // later request with "0" resolves to it.
                        Map filtercondMap = filter.getFiltercondMapList(dbm, Integer.parseInt(searchByFilterid));
                        filter.lastaccessedUserFilter(dbm, userId, 1, searchByFilterid);
                        // The ids 381 to 385 switch viewType to the built-in views named in each
                        // case. Any other id keeps viewType as "searchByFilterid" for the DAO.
                        switch (Integer.parseInt(searchByFilterid)) {
                            case 381:
                                viewType = "myproject";
                                break;
                            case 382:
                                viewType = "mydptproject";
                                break;
                            case 383:
                                viewType = "problemproject";
                                break;
                            case 384:
                                viewType = "audited";
                                break;
                            case 385:
                                viewType = "allproject";
                                break;
                        }


                        // Tree display passes page number 0 to the DAO, while grid display passes
                        // the requested page. Both read the list from slot 0 and the total from
                        // slot 1 of the returned array.
                        if (displayType.equals("tree")) {
                            Object[] resultList = dao.getSearchProjectList(dbm, userId, viewType, "3", (Hashtable) filtercondMap, sortInfo.getSort(), 0);
                            list = (List) resultList[0];
                            pageTotal = (Integer) resultList[1];
                        } else {
                            Object[] resultList = dao.getSearchProjectList(dbm, userId, viewType, "3", (Hashtable) filtercondMap, sortInfo.getSort(), currentPage.intValue());
                            list = (List) resultList[0];
                            pageTotal = (Integer) resultList[1];
                        }
                    }
                } else {
                    // Every other view type, including null, gets the plain list for that view.
                    list = dao.getProjectList(dbm, userId, viewType, "3");
                }
                HashMap responseData = new HashMap();

                // The access level starts at -1 and takes the level of the function entry keyed
                // "40903" when the user has one. Since any level of -1 or more passes the test, a
                // present entry always replaces the default.
                AccessCheckerDAO dao1 = new AccessCheckerDAO(dbm);
                HashMap userFuncList = dao1.getUserFuncList(userId);
                int accessLevel = -1;
                FunctionListItem vFunction = (FunctionListItem) userFuncList.get(String.valueOf(40903));
                if (vFunction != null) {
                    if (vFunction.getAccessLevel() >= accessLevel)
                        accessLevel = vFunction.getAccessLevel();

                }

                ProjectTreeXML xml = new ProjectTreeXML();

                // displayType must be non-null here, or equals throws and the request fails.
                if (displayType.equals("tree")) {
                    List plevellist = dao.getProjectLevel(dbm);
                    List projectList2 = new ArrayList();
                    // Parent projects that are missing from the results are added read-only. For
                    // each project in the full list, the code looks for a result whose sequencekey
                    // equals it (added unchanged) or starts with it (added with isRead 1, unless
                    // it is itself in the results). Example: results holding only "00010002" make
                    // "0001" appear read-only, followed by "00010002". The output keeps the full
                    // list's order, and the nested scan costs the full-list size times the result
                    // size.
                    if (viewType != null) {
                        List pjlist = dao.getAllProjectList(dbm, "3", "");
                        //结果列表中项目的上级项目若不在结果中，以只读方式加入项目树
                        for (int i = 0; i < pjlist.size(); i++) {
                            ProjectVO projectVO1 = (ProjectVO) pjlist.get(i);
                            for (int j = 0; j < list.size(); j++) {
                                ProjectVO projectVO2 = (ProjectVO) list.get(j);

                                if ((projectVO2.sequencekey.equals( projectVO1.sequencekey )) || (!(projectVO2.sequencekey.startsWith(projectVO1.sequencekey)))) {
                                    if (projectVO2.sequencekey.equals( projectVO1.sequencekey)) {
                                        projectList2.add(projectVO1);
                                        break;
                                    }
                                } else {
                                    if (!list.contains(projectVO1)) {
                                        projectVO1.isRead = 1;
                                        projectList2.add(projectVO1);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        // With a null viewType the results go into the tree unchanged.
                        projectList2 = list;
                    }

                    // The tree form takes the project level list and no grid marker, while the
                    // grid form passes null levels and "grid".
                    String xmlStr = xml.getXMLData(plevellist, projectList2, accessLevel);
                    responseData.put("xmlStr", xmlStr);
                } else {
                    String xmlStr = xml.getXMLData(null, list, accessLevel, "grid");
                    responseData.put("xmlStr", xmlStr);
                    responseData.put("userpanel", sortInfo);
                    responseData.put("pageTotal", pageTotal);
                }

                // With isFilter "1" the response carries two filter lists from getUserFiltersA and
                // getUserFiltersSub. Otherwise it carries the single list from getUserFiltersAll.
                if (data.get("isFilter") != null && data.get("isFilter").equals("1")) {
                    responseData.put("userFilters", filter.getUserFiltersA(dbm, userId, 1));
                    responseData.put("userFiltersSub", filter.getUserFiltersSub(dbm, userId, 1));
                } else {
                    responseData.put("userFilters", filter.getUserFiltersAll(dbm, userId, 1));
                }
                responseTmp.setData(responseData);
                // The count is the size of the search result, so read-only parent projects added
                // for the tree are not included.
                responseTmp.setRetMsg("成功查询" + list.size() + "条记录");
                return responseTmp;
            }else if (actionName.equals("mainviewRPT")) {
            	//供报表使用，树形显示时不补充上级项目
                ProjectDAO dao = new ProjectDAO();
                String viewType = (String) data.get("viewtype");
                Integer currentPage = (Integer) data.get("currentPage");
                Integer pageTotal = new Integer(0);
                String projectId = (String) data.get("projectid");
                String displayType = (String) data.get("displayType");
                //组合排序对象
                UserSort userSort = new UserSort();
                Userpanel sortInfo = userSort.getUserpanelByObjtype(dbm, "1", userId, (String) data.get("sort"), displayType);

                List list = new ArrayList();
                dao.projectID = projectId;
                dao.isAdd = (String) data.get("isadd");
                if (viewType != null && viewType.indexOf("searchproject") >= 0) {
                    Hashtable filtercondMap = new Hashtable();
                    if (viewType.indexOf("@") > 0) {
                        StringTokenizer st = new StringTokenizer(viewType, "@");
                        List tempLabelList = new ArrayList();
                        while (st.hasMoreElements()) {
                            String param = (String) st.nextElement();
                            if (param.indexOf("=") < 0)
                                continue;
                            String label = param.substring(0, param.indexOf("="));
                            String value = "";
                            if (!param.endsWith("=")) {
                                value = param.substring(param.indexOf("=") + 1, param.length());
                            }
                            if (label.equals("projectCode")) {
                                filtercondMap.put("projectcode", value);
                            }
                            if (label.equals("projectName")) {
                                filtercondMap.put("projectname", value);
                            }
                            if (label.equals("parentProjectCode")) {
                                filtercondMap.put("parentprojectcode", value);
                            }
                            if (label.equals("parentProjectName")) {
                                filtercondMap.put("parentprojectname", value);
                            }
                            if (label.equals("description")) {
                                filtercondMap.put("description", value);
                            }
                            if (label.equals("projectStatus")) {
                                filtercondMap.put("projectStatus", value);
                            }
                            if (label.equals("type")) {
                                filtercondMap.put("type", value);
                            }
                            if (label.equals("isCharac")) {
                                filtercondMap.put("isCharac", value);
                            }
                        }
                    } else {
                        filtercondMap.put("projectcode", (String) data.get("projectcode"));
                        filtercondMap.put("projectname", (String) data.get("projectname"));
                        filtercondMap.put("departmentid", (String) data.get("departmentid"));
                        if (data.get("departmentname") != null) {
                            filtercondMap.put("departmentname", (String) data.get("departmentname"));
                        }
                        filtercondMap.put("parentprojectcode", (String) data.get("parentprojectcode"));
                        filtercondMap.put("parentprojectname", (String) data.get("parentprojectname"));
                        filtercondMap.put("description", (String) data.get("description"));
                        filtercondMap.put("projectStatus", (String) data.get("projectStatus"));
                        filtercondMap.put("projectType", (String) data.get("projectType"));
                        if (data.get("childStatus") != null) {
                            filtercondMap.put("childStatus", data.get("childStatus"));
                        }
                        filtercondMap.put("startYear", (String) data.get("startYear"));
                        filtercondMap.put("type", (String) data.get("type"));
                        filtercondMap.put("projectCharacList", (ArrayList) data.get("projectCharacList"));
                        filtercondMap.put("isCharac", (String) data.get("isCharac"));
                    }
                    if (filtercondMap.get("isCharac") == null) {
                        filtercondMap.put("isCharac", "");
                    }

                    if (filtercondMap.get("projectCharacList") == null) {
                        filtercondMap.put("projectCharacList", new ArrayList());
                    }
                    //保存到用户过滤器表中
                    //过滤条件自定义查询 保存用户自定义过滤器
                    if (data.get("isFilter") != null && data.get("isFilter").equals("1")) {
                        String filtercondStr = filter.getFiltercondXML(filtercondMap);
                        int filtertype = 1;
                        String filterid = (String) data.get("filterid");
                        if (filterid == null || filterid.equals("") || filterid.equals("0")) {
                            filter.addUserFilter(dbm, userId, filtertype, (String) data.get("filtername"),
                                    (String) data.get("filterdescription"), filtercondStr);
                        } else {
                            filter.updateUserFilter(dbm, filterid, (String) data.get("filtername"),
                                    (String) data.get("filterdescription"), filtercondStr);
                        }
                    } else {
                        list = dao.getSearchProjectList(dbm, userId, viewType, "3", filtercondMap);

                    }
                }else if (viewType != null && viewType.equals("searchrole")){
                    Hashtable filterCnd = new Hashtable();
                    filterCnd.put("roleuserID", (String) data.get("roleuserID"));
                    list = dao.getSearchProjectList(dbm, userId, viewType, "3", filterCnd);
                }else if (viewType != null && viewType.equals("searchByFilterid")) {
                    String searchByFilterid = (String) data.get("searchByFilterid");
                    if (searchByFilterid.equals("0")) {
                        searchByFilterid = filter.getLastaccessedUserFilter(dbm, userId, 1);
                    }
                    if (searchByFilterid == null) {
                        list = new ArrayList();
                    } else {
                        Map filtercondMap = filter.getFiltercondMapList(dbm, Integer.parseInt(searchByFilterid));
                        filter.lastaccessedUserFilter(dbm, userId, 1, searchByFilterid);
                           
                            // Both displays use the requested page here, so currentPage must be
                            // present even for trees.
                            Object[] resultList = dao.getSearchProjectList(dbm, userId, viewType, "3", (Hashtable) filtercondMap, sortInfo.getSort(), currentPage.intValue());
                            list = (List) resultList[0];
                            pageTotal = (Integer) resultList[1];
                        
                    }
                } else {
                    list = dao.getProjectList(dbm, userId, viewType, "3");
                }
                HashMap responseData = new HashMap();

                AccessCheckerDAO dao1 = new AccessCheckerDAO(dbm);
                HashMap userFuncList = dao1.getUserFuncList(userId);
                int accessLevel = -1;
                FunctionListItem vFunction = (FunctionListItem) userFuncList.get(String.valueOf(40903));
                if (vFunction != null) {
                    if (vFunction.getAccessLevel() >= accessLevel)
                        accessLevel = vFunction.getAccessLevel();

                }

                ProjectTreeXML xml = new ProjectTreeXML();

                if (displayType.equals("tree")) {
                    List plevellist = dao.getProjectLevel(dbm);
                    // Trees are built only from the result list, so a parent project that is not
                    // in the results has no node.
                    String xmlStr = xml.getXMLData(plevellist, list, accessLevel);
                    responseData.put("xmlStr", xmlStr);
                } else {
                    String xmlStr = xml.getXMLData(null, list, accessLevel, "grid");
                    responseData.put("xmlStr", xmlStr);
                    responseData.put("userpanel", sortInfo);
                    responseData.put("pageTotal", pageTotal);
                }
                // The default filter list comes from getUserFilters, whereas mainview uses
                // getUserFiltersAll.
                if (data.get("isFilter") != null && data.get("isFilter").equals("1")) {
                    responseData.put("userFilters", filter.getUserFiltersA(dbm, userId, 1));
                    responseData.put("userFiltersSub", filter.getUserFiltersSub(dbm, userId, 1));
                } else {
                    responseData.put("userFilters", filter.getUserFilters(dbm, userId, 1));
                }      
                responseTmp.setData(responseData);
                responseTmp.setRetMsg("成功查询" + list.size() + "条记录");
                return responseTmp;
            }else if (actionName.equals("myInChargePj")) {
                ProjectDAO dao = new ProjectDAO();
                String sort = (String) data.get("sort");
                List list = new ArrayList();
                Hashtable filtercondMap = new Hashtable();
                // The Hashtable created just above is not passed to this query.
                Object[] resultList = dao.getSearchMyProjectList(dbm, userId, "3", sort);
                list = (List) resultList[0];
                HashMap responseData = new HashMap();

                AccessCheckerDAO dao1 = new AccessCheckerDAO(dbm);
                HashMap userFuncList = dao1.getUserFuncList(userId);
                int accessLevel = -1;
                // Same access-level lookup as the main view: -1 unless the user has the function
                // entry keyed "40903".
                FunctionListItem vFunction = (FunctionListItem) userFuncList.get(String.valueOf(40903));
                if (vFunction != null) {
                    if (vFunction.getAccessLevel() >= accessLevel)
                        accessLevel = vFunction.getAccessLevel();
                }

                ProjectTreeXML xml = new ProjectTreeXML();
                String xmlStr = xml.getXMLData(null, list, accessLevel, "grid");
                responseData.put("xmlStr", xmlStr);
                responseTmp.setData(responseData);
                responseTmp.setRetMsg("成功查询" + list.size() + "条记录");
                return responseTmp;
            }
            else if (actionName.equals("traceproject")) {
                long projectid = Long.parseLong((String) data.get("projectID"));
                int i = Integer.parseInt((String) data.get("type"));

                String menuNumber = (String) data.get("menuNumber");
                //计算指标
                IndicatorService indicatorService = new IndicatorService(dbm);
                // MenuItem17 recalculates only the light indicator for the given type and returns
                // with empty data.
                if(menuNumber.equals("MenuItem17")){
                    indicatorService.calcLightManual(i, (int)projectid);
                    responseTmp.setData(new HashMap());
                    return responseTmp;
                }else if(menuNumber.equals("MenuItem18")){
                	MyworkDAO myworkDao = new MyworkDAO(dbm);
                	indicatorService.calcManual(2, (int)projectid);
                	indicatorService.calcManual(3, (int)projectid);
                	indicatorService.calcManual(1, (int)projectid);
                	indicatorService.calcManual(15, (int)projectid);
                	myworkDao.sumTimesheet((int)projectid);
                	 responseTmp.setData(new HashMap());
                     return responseTmp;
                }
                
                ProjectDAO dao = new ProjectDAO();

                int flag = 1;
                // Type 0 tracks the project as a portfolio, and the DAO's boolean result picks the
                // message. Types 1 and 4 sum planned workload. Any other type does nothing and
                // sets no message.
                if (i == 0) {
                    if (dao.trackPortfolio(dbm, projectid)) {
                        responseTmp.setRetMsg("跟踪项目组合进度信息成功");

                    } else {
                        responseTmp.setRetMsg("跟踪项目群组进度信息失败");
                    }

                } else {
                    if (i == 1 || i == 4) {//汇总项目计划工作量
						dao.sumProjectPlanworkload(dbm, projectid);
						if (flag != 0) {
							//更新日志工作的实际完成百分比
							Hashtable htPJBS = dbm.executeQueryHashtable(
									new StringBuilder(256).append("select effortMode,timesheetmode from pj_baseinfo where projectid=")
											.append(projectid).toString());
							// Task progress is rebuilt only when effortMode is "2" and
							// timesheetmode is "2" or "4". The project must have a pj_baseinfo
							// row, since a missing column value makes equals throw.
							if (htPJBS.get("EFFORTMODE").equals("2") && (htPJBS.get("TIMESHEETMODE").equals("2") || htPJBS.get("TIMESHEETMODE").equals("4"))) {
								// taskMsg appends its statements to sqlAry for each task, and they
								// are sent together in one batch only after every task has been
								// processed.
								ArrayList sqlAry = new ArrayList();
								TaskManageService tms = new TaskManageService();
								// Selects only rows with milestoneortask '1', timesheetflag '0'
								// and delflag '0' for this project.
								List pjList = dbm.executeQueryVector3("select taskid,actualStartDate,planStartDate from tk_baseinfo where  milestoneortask='1'  and timesheetflag='0' and delflag='0' and projectid=" + projectid);
								for (int a = 0; a < pjList.size(); a++) {
									Hashtable ht = (Hashtable) pjList.get(a);
									String taskid = (String) ht.get("TASKID");
									String actualStartDate = (String) ht.get("ACTUALSTARTDATE");
									String planStartDate = (String) ht.get("PLANSTARTDATE");
									// The task id arrives as a String column and is parsed to int
									// for taskMsg.
									tms.taskMsg(dbm, Integer.parseInt(taskid), (int) projectid, actualStartDate, planStartDate, sqlAry);
								}
								dbm.executeBatch(sqlAry);
							}
							responseTmp.setRetMsg("跟踪项目进度/成本信息成功");
						} else {
							responseTmp.setRetMsg("跟踪项目进度/成本信息失败");
						}
                    }
                }
                
                responseTmp.setData(new HashMap());
                return responseTmp;
            }else if (actionName.equals("cmmiproject")) {
                long projectid = Long.parseLong((String) data.get("projectID"));
                
                ProjectDAO dao = new ProjectDAO();
               
                int flag = 1;
                if (dao.cmmiPortfolio(dbm, projectid)) {
                	responseTmp.setRetMsg("触发CMMI报表成功");

                } else {
                    responseTmp.setRetMsg("触发CMMI报表失败");
                }
                
                responseTmp.setData(new HashMap());
                return responseTmp;
            }else if (actionName.equals("pjReport")) {
                long projectid = Long.parseLong((String) data.get("projectID"));
                
                //生成报表
                StdReportMgr m = new StdReportMgr();
                // The PJ_CMMI_DELAY dictionary value chooses the first argument of start: 1 passes
                // true, and any other value passes false.
                int ptype = dbm.executeQueryInt("select paravalue from CFG_DICTIONARYPARA where paratypename='PJ_CMMI_DELAY' and delflag=0");         
                 if(ptype==1){
                	 m.start(dbm,true,projectid);
                 }else{                    	
                	 m.start(dbm,false,projectid);
                 }
                responseTmp.setData(new HashMap());
                return responseTmp;
            }else if (actionName.equals("projectViewFrom")) {
                String viewType = (String) data.get("viewType");
                ProjectDAO dao = new ProjectDAO();
                HashMap responseData = new HashMap();

                responseData.put("userFilters", filter.getUserFiltersAll(dbm, userId, 1));
                if(viewType == null || viewType.equals("1")){
                	responseData.put("riskuserFilters", filter.getUserFiltersAll(dbm, userId, 301));
                }else{
                	responseData.put("riskuserFilters", filter.getUserFiltersAll(dbm, userId, 302));
                }
                responseTmp.setData(responseData);
                return responseTmp;
            }
            else if (actionName.equals("getobjList")) {
            	// Pages problems or risks across the projects chosen by a project filter. The
            	// status and type lists start from workflow object "91" and are replaced by "92"
            	// on the risk path.
            	String viewType = (String) data.get("viewType"); 
                 
                String searchByFilterid = (String) data.get("searchByFilterid");
                String objsearchByFilterid = (String) data.get("objsearchByFilterid");
                
                String selectDescription = (String) data.get("weekProgress");
                
                // Both values arrive as strings and must parse as integers.
                int currentPage = Integer.parseInt((String) data.get("currentPage"));
                int pageSize = Integer.parseInt((String) data.get("pageSize"));
                // An empty project filter id becomes "0". "0" is then replaced by the user's last
                // type-1 filter, and if none exists, 381 is used.
                if(searchByFilterid.equals("")){searchByFilterid = "0";}
                ProjectDAO dao = new ProjectDAO();
                ProjectViewRiskDAO riskdao = new ProjectViewRiskDAO();
                CostProjectListDAO costDao = new CostProjectListDAO();
                WorkFlowDAO wfdao = new WorkFlowDAO();
                ArrayList statuslist = wfdao.getStatuslist(dbm,"91");
                ArrayList typelist = wfdao.getTypelist(dbm,"91");
                List objList = new ArrayList();

                HashMap responseData = new HashMap();
                String objectId ;
             	 if(searchByFilterid.equals("") || searchByFilterid.equals("0")){
                     searchByFilterid = filter.getLastaccessedUserFilter(dbm,userId,1);
                 }       
                 if (searchByFilterid == null || searchByFilterid.equals("0")){searchByFilterid="381";}
                 // The resolved project filter is turned into an objectId value that scopes the
                 // problem or risk query, and the filter is then recorded as last accessed.
                 objectId = costDao.getProjectList(dbm,userId,searchByFilterid);
                 
                 filter.lastaccessedUserFilter(dbm,userId,1,searchByFilterid);
                 
                 // Problems use filter type 301 with 361 as the fallback. The ids 361, 362, 363
                 // and 364 map to status 3, 2, 1 and 0, so "362" queries status 2. Any other id
                 // queries with status 0. objsearchByFilterid must be present in data.
                 if(viewType.equals("1")){//问题
                	 if(objsearchByFilterid.equals("0")){
                		 objsearchByFilterid = filter.getLastaccessedUserFilter(dbm,userId,301);
                     }       
                     if (objsearchByFilterid == null || objsearchByFilterid.equals("0")){objsearchByFilterid="361";}
                	 Map hshtTemp = null;
                     if(objsearchByFilterid.equals("361")||objsearchByFilterid.equals("362")||objsearchByFilterid.equals("363")||objsearchByFilterid.equals("364")){
                        	int status = 1;
                    		if(objsearchByFilterid.equals("361")){
                    			status = 3;
                    		}else if(objsearchByFilterid.equals("362")){
                    			status = 2;
                    		}else if(objsearchByFilterid.equals("363")){
                    			status = 1;
                    		}else if(objsearchByFilterid.equals("364")){
                    			status = 0;
                    		}
                    		objList = riskdao.getProblemList(dbm,currentPage,pageSize,null,status,objectId,selectDescription);
                     }else{
                    	 objList = riskdao.getProblemList(dbm,currentPage,pageSize,hshtTemp,0,objectId,selectDescription);
 
                     }
                 }
                 else{         
                	 // Risks mirror the problem path with filter type 302, fallback 371, and 371
                	 // to 374 mapped to status 3 down to 0.
                	 statuslist = wfdao.getStatuslist(dbm,"92");
                	 typelist = wfdao.getTypelist(dbm,"92");
                     if(objsearchByFilterid.equals("0")){
                         objsearchByFilterid = filter.getLastaccessedUserFilter(dbm,userId,302);
                     }       
                     if (objsearchByFilterid == null || objsearchByFilterid.equals("0")){objsearchByFilterid="371";}
                	 Map hshtTemp = null;
                     if(objsearchByFilterid.equals("371")||objsearchByFilterid.equals("372")||objsearchByFilterid.equals("373")||objsearchByFilterid.equals("374")){
                        	int status = 1;
                    		if(objsearchByFilterid.equals("371")){
                    			status = 3;
                    		}else if(objsearchByFilterid.equals("372")){
                    			status = 2;
                    		}else if(objsearchByFilterid.equals("373")){
                    			status = 1;
                    		}else if(objsearchByFilterid.equals("374")){
                    			status = 0;
                    		}
                    		objList = riskdao.getRiskInfo(dbm,currentPage,pageSize,status,null,userId,objectId,selectDescription);
                     }else{                    
                    	 objList = riskdao.getRiskInfo(dbm,currentPage,pageSize,0,hshtTemp,userId,objectId,selectDescription);

                     }
                      
                 }
                 
                responseData.put("statlist", statuslist);
                responseData.put("typelist", typelist);
                responseData.put("objList", objList);
                // The page total is read from riskdao after the query, so it reflects whichever of
                // getProblemList or getRiskInfo ran on that instance.
                responseData.put("pageTotal",String.valueOf(riskdao.getPageTotal()));

                
                responseData.put("userFilters", filter.getUserFiltersAll(dbm, userId, 1));
                if(viewType.equals("1")){
                	responseData.put("riskuserFilters", filter.getUserFiltersAll(dbm, userId, 301));
                }else{
                	responseData.put("riskuserFilters", filter.getUserFiltersAll(dbm, userId, 302));
                }
                responseTmp.setData(responseData);
                return responseTmp;
            }
            else if (actionName.equals("getProViewField"))
            {    //自定义视图控制
                int userid1 = Integer.parseInt(request.getUserInfo().getUserID());
                UserDAO ddao1 = new UserDAO(dbm);

                int workItemID = Integer.parseInt(data.get("workItemID").toString());
                WorkItem workitem = new WorkitemConfiguration().getWorkitem(workItemID);
                if(workitem==null){
                    throw new Exception("请确保您所关联的实体新特性已经发布！");
                }
                String viewFilter = (String)data.get("viewFilter");
                if (viewFilter == null || viewFilter.trim().length() == 0){
                    viewFilter = ddao1.getLastViewFilter(workItemID,userid1);
                } 
                if (viewFilter == null || viewFilter.trim().length() == 0){
                    //默认为主界面示图
                    viewFilter = "listview";
                }
                if ("relation".equals(data.get("fromType").toString())){
                       viewFilter = "relview";                
                }
                else{
                    if (ddao1.isHaveLastViewFilter(workItemID,userid1)){
                        ddao1.updateLastViewFilter(workItemID,viewFilter,userid1);
                    }else{
                        ddao1.insertLastViewFilter(workItemID,viewFilter,userid1);
                    }
                }
                WorkitemView workitemView = null;
                try
                {
                    // Any failure to find the view is rethrown with the same publish message as a
                    // missing work item, so the original cause is not in the response.
                    workitemView = workitem.getView(viewFilter);
                }
                catch(Exception e)
                {
                    throw new Exception("请确保您所关联的实体新特性已经发布！");
                }
                // The response pairs the view's field list with the user's system filters, the
                // last filter id, the available views, the chosen view, relation tree views,
                // indicators and the work item's field configuration.
                List fieldlist = workitemView.getFieldList();                
                List cuserFilters = filter.getUserFiltersAllSys(dbm,userid1, 1);
                String  lastFilterId = filter.getLastFilter(dbm,userid1, workItemID);
                HashMap response2 = new HashMap();
                response2.put("fieldList",fieldlist);
                response2.put("userFilters",cuserFilters);
                response2.put("lastFilterId",lastFilterId);
                response2.put("viewFilterList",ddao1.getViewFilter(workItemID));
                response2.put("viewFilter",viewFilter);
                //视图树
                TreeViewRunDAO treeviewdao = new TreeViewRunDAO(dbm);
                List treeViewList = treeviewdao.getTreeViewList4Relation(workItemID);
                response2.put("treeViewList",treeViewList);
                
            	//加载指标
            	ProjectTreeNewDAO ptndao = new ProjectTreeNewDAO(dbm);
            	List indicator = ptndao.getIndicator(dbm);
                response2.put("indicator",indicator);
                
                response2.put("fieldConfig",workitem.getField());
                responseTmp.setData(response2);
                return responseTmp;
            }
            else if (actionName.equals("getProViewListData"))
            {
                Map condition = (Map)data.get("searchFieldMap");
                if(condition == null){condition = new HashMap();}
                // Parsed conditions map condition keys to value text, and the two are later
                // concatenated. The quick-search entry relies on this: key "(projectname" plus its
                // value forms "(projectname like '%x%' or description like '%x%')".
                Hashtable searchCondition = EntityUtils.parseSearchField(condition,dbm,new Integer(userId),new ProjectGroupConditionParser(dbm,new Integer(userId)));
                String quickSearchText = (String)condition.get("quickSearchText");
                if (null != quickSearchText && ! "".equals(quickSearchText)){
                    //转义单引号，防止拼接SQL注入
                    String escapedText = quickSearchText.replace("'", "''");
                    searchCondition.put( "(projectname", " like '%" + escapedText + "%' or description like '%" + escapedText + "%')");
                    // The flag is read back below through data.get("quickSearch").toString(), so
                    // it is set to "" rather than left missing.
                    data.put("quickSearch", "quickSearch");
                }else{
                    data.put("quickSearch", "");
                }
                // The same Hashtable is read back just below as searchconditional, so conditions
                // merged from a stored filter also stay in the request's data map.
                data.put("searchCondition", searchCondition);    
                
                String fromType = (String)data.get("fromType");
                HashMap treeMap = (HashMap)data.get("treeMap");
                // A missing tree map becomes one with an empty treeViewID.
                if(treeMap == null){
                    treeMap = new HashMap();
                    treeMap.put("treeViewID","");
                }
                
                int userid1 = Integer.parseInt(request.getUserInfo().getUserID());
                UserDAO ddao1 = new UserDAO(dbm);
                
                // sortName, sortDir, pageNo, pageSize and objectID must all be present, since
                // toString or parseInt on a missing value throws and fails the request.
                String sortFlag = data.get("sortName").toString();
                String sortStyle = data.get("sortDir").toString();
                int pageNo = Integer.parseInt(data.get("pageNo").toString());
                int pageSize = Integer.parseInt(data.get("pageSize").toString());
                
                List workViewListData = new ArrayList();
                int objectID = Integer.parseInt(data.get("objectID").toString());

                ProjectObjectDAO projectobjectdao = new ProjectObjectDAO();
                Hashtable searchconditional = (Hashtable)data.get("searchCondition");
                int rowTotal = 0;
                if (!"relation".equals(fromType)){
                    WorkitemConfiguration wc = new WorkitemConfiguration();
                    WorkItem workitem = wc.getWorkitem(objectID);
                    if(workitem==null){
                        throw new Exception("请确保您所关联的实体新特性已经发布！");
                    }
                    String viewFilter = (String)data.get("viewFilter");
                    // newWork always uses "listview" and neither reads nor stores the last view.
                    // Other sources resolve and store the view as getProViewField does.
                    if ("newWork".equals(fromType)){
                    	viewFilter = "listview";
                    }else{;
                     if (viewFilter == null || viewFilter.trim().length() == 0){
                         viewFilter = ddao1.getLastViewFilter(objectID,userid1);
                     } 
                     if (viewFilter == null || viewFilter.trim().length() == 0){
                         //默认为主界面示图
                         viewFilter = "listview";
                     }
                     if ("relation".equals(fromType)){
                            viewFilter = "relview";               
                     }
                     else{
                         if (ddao1.isHaveLastViewFilter(objectID,userid1)){
                             ddao1.updateLastViewFilter(objectID,viewFilter,userid1);
                         }else{
                             ddao1.insertLastViewFilter(objectID,viewFilter,userid1);
                         }
                     }
                    }
                    WorkitemView workitemView = workitem.getView(viewFilter);
                    Hashtable fieldTb = workitem.getField();
                    workitemView.setEntityid(objectID);
                    // The requested sort name and direction are translated into the view's sort
                    // field and rule.
                    String sort = EntityUtils.getSortField(workitemView,sortFlag);
                    String sortFilter = EntityUtils.getSortRule(workitemView,sortStyle);
                    String searchByFilterid = (String)data.get("searchByFilterid");
                      // Skipped when the id is null or "ralationobject". "search" becomes -2 and
                      // "quicksearch" becomes -1. Any other non-numeric text makes parseInt throw.
                      if(null!=searchByFilterid &&!searchByFilterid.equals("ralationobject")){
                      if (searchByFilterid.equals("search"))
                      {
                          searchByFilterid = "-2";
                      }
                      else if (searchByFilterid.equals("quicksearch"))
                      {
                          searchByFilterid = "-1";
                      }
                      // Only positive ids load a stored entity filter, and its conditions are
                      // merged only when its sysType is 2. Positive ids are recorded as last
                      // accessed except for workPanelProCount and newWork.
                      if (Integer.parseInt(searchByFilterid) > 0){
                          EntityFilter  entityfilter = EntityFilterUtils.getFilter(dbm,Integer.parseInt(searchByFilterid),objectID);
                          if (entityfilter !=null && entityfilter.getSysType() == 2){
                              searchconditional.putAll(EntityUtils.parseFilterCondition(dbm,userid1,entityfilter,new ProjectGroupConditionParser(dbm,userid1)));
                          }
                      if (!"workPanelProCount".equals(fromType)&&!"newWork".equals(fromType))
                          filter.lastaccessedUserFilter(dbm,userid1,objectID,searchByFilterid);
                      }
                      }
                     // relationID and mainEntityInstanseID must be present, since toString is
                     // called on both.
                     String relationID = data.get("relationID").toString();                               
                     String mainEntityInstanceID = data.get("mainEntityInstanseID").toString();         
                     String extralwhereStr = "";
                    String quickSearchFlag = data.get("quickSearch").toString();
                    StringBuffer relationIDLevelNumber = new StringBuffer("");    
                    StringBuffer tempBer = new StringBuffer("");
                     String numberSubproject = tempBer.toString();
                    String noArchiveProjectStatus ="-1";
                    // Collects status ids from workprocess_stat matching flag 2, objectid 0, 1 or
                    // 4, and delflag 0 into a comma list seeded with "-1". Ids 5 and 7 give
                    // "-1,5,7", and with no rows the list is still "-1".
                    Vector statuslist = dbm.executeQueryVector3("select statid from  workprocess_stat ps where ps.flag=2 and ps.objectid in (0,1,4) and delflag = 0 ");
                    for(int k=0;k<statuslist.size();k++){
                    	Hashtable ht = (Hashtable)statuslist.get(k);
                    	noArchiveProjectStatus=noArchiveProjectStatus+","+ht.get("STATID").toString();
                    }
                    if("quickSearch".equals(quickSearchFlag)){
                    	String noArchiveCondition = " and pj.currentstatus not in ("+noArchiveProjectStatus+")";
                    }
                   // The extra where-clause text comes from the DAO, based on the object, the user
                   // and the resolved filter id.
                   String extraConditon4Data = projectobjectdao.projectWhere(dbm,objectID,userid1,searchByFilterid);

                    // The work-panel request passes fromType as an extra final argument to the
                    // data query.
                    if ("workPanelProCount".equals(fromType))//我的工作面板里面的项目角色查
                    {
                        workViewListData = (List)projectobjectdao.getProjectViewNewData(dbm,workitemView, pageNo, pageSize, sort, sortFilter, fieldTb, searchconditional, extraConditon4Data, extralwhereStr,quickSearchFlag,treeMap,fromType);
                    }else{//项目视图列表
                        workViewListData = (List)projectobjectdao.getProjectViewNewData(dbm,workitemView, pageNo, pageSize, sort, sortFilter, fieldTb, searchconditional, extraConditon4Data, extralwhereStr,quickSearchFlag,treeMap);
                    }
                }else{
                    // The relation path hands the whole request to MainViewServiceForRel and takes
                    // its row total from that object.
                    MainViewServiceForRel msfr = new MainViewServiceForRel();
                    workViewListData =  msfr.getProjectViewData(dbm, request);
                    rowTotal = msfr.getRowTotal();
                }

                HashMap response2 = new HashMap();
                response2.put("workViewListData",workViewListData);
                // The row total comes from the project DAO after its query and is replaced by the
                // helper's total on the relation path.
                response2.put("rowTotal",projectobjectdao.getRowTotal());
                if ("relation".equals(fromType)){
                	response2.put("rowTotal",rowTotal);
                }
                response2.put("displayFlag",("1"));
                
                responseTmp.setData(response2);
                return responseTmp;
            }else if (actionName.equals("getProViewListData4Panel"))
            {
            	// Returns only a row count for a panel. For newWork the count skips projects
            	// already recorded in entity_newwork_project for this object and user.
            	String fromType = (String)data.get("fromType");
            	int userid1 = Integer.parseInt(request.getUserInfo().getUserID());
            	int objectID = Integer.parseInt(data.get("objectID").toString());
            ProjectObjectDAO projectobjectdao = new ProjectObjectDAO();
            String extraConditon4Count = "";
            int rowTotal = 0;
                String searchByFilterid = (String) data.get("searchByFilterid");
                if("newWork".equals(fromType)){
                	// Both ids are ints joined straight into the SQL text, for example "...
                	// ff.objectid = 1 and ff.userid = 7 ...".
                	extraConditon4Count = " and not exists(select ff.objectinstanceid from entity_newwork_project ff where ff.objectid = "+objectID+" and ff.userid = "+userId+" and ff.objectinstanceid=pj.projectID)";
                }
                String extraConditon4Data = projectobjectdao.projectWhere(dbm,objectID,userid1,searchByFilterid);
                rowTotal = projectobjectdao.getProjectViewNewData4Panel(dbm,objectID,extraConditon4Data,extraConditon4Count);
                HashMap response2 = new HashMap();
                response2.put("rowTotal",rowTotal);
                responseTmp.setData(response2);
                return responseTmp;
            }else if (actionName.equals("exportProjectList")){
            	Map condition = (Map)data.get("searchFieldMap");
                if(condition == null) condition = new HashMap();
                 
                Hashtable searchCondition = EntityUtils.parseSearchField(condition,dbm,new Integer(userId),new ProjectGroupConditionParser(dbm,new Integer(userId)));
                String quickSearchText = (String)condition.get("quickSearchText");
                String quickSearchFlag = "";
                if (null != quickSearchText && ! "".equals(quickSearchText)){
                    //转义单引号，防止拼接SQL注入
                    String escapedText = quickSearchText.replace("'", "''");
                    searchCondition.put( "(projectname", " like '%" + escapedText + "%' or description like '%" + escapedText + "%')");
                    quickSearchFlag = "quickSearch";
                }
                data.put("searchCondition", searchCondition);
                data.put("quickSearch", quickSearchFlag);
                
                // This is the same Hashtable as searchCondition, so stored-filter conditions
                // merged into it reach getAllProjectList2 through searchCondition.
                Hashtable searchCondition4Table2 = (Hashtable)data.get("searchCondition");
                
                String fromType = (String)data.get("fromType");
                int userid1 = Integer.parseInt(request.getUserInfo().getUserID());
                UserDAO ddao1 = new UserDAO(dbm);
                
                String sortFlag = data.get("sortName").toString();
                String sortStyle = data.get("sortDir").toString();
                String selectFlag = "";   
                
                int objectID = Integer.parseInt(data.get("objectID").toString());
                
                String fileName = "";                                
                if (!"relation".equals(fromType)){

                	
                	WorkitemConfiguration wc = new WorkitemConfiguration();
                	ProjectObjectDAO projectobjectdao = new ProjectObjectDAO();
                    WorkItem workitem = wc.getWorkitem(objectID);
                    if(workitem==null){
                    	throw new Exception("请确保您所关联的实体新特性已经发布！");
                    }
                    String viewFilter = (String)data.get("viewFilter");
                    if (viewFilter == null || viewFilter.trim().length() == 0){
                        viewFilter = ddao1.getLastViewFilter(objectID,userId);
                    } 
                    if (viewFilter == null || viewFilter.trim().length() == 0){
                        //默认为主界面示图
                        viewFilter = "listview";
                    } 
                    // Export always stores the chosen view as the user's last view and has no
                    // newWork exception.
                    if (ddao1.isHaveLastViewFilter(objectID,userId)){
                        ddao1.updateLastViewFilter(objectID,viewFilter,userId);
                    }else{
                        ddao1.insertLastViewFilter(objectID,viewFilter,userId);
                    }
                    WorkitemView workitemView = workitem.getView(viewFilter);
                    Hashtable fieldTb = workitem.getField();
                    workitemView.setEntityid(objectID);
                	
                    String sort = EntityUtils.getSortField(workitemView,sortFlag);
                    String sortFilter = EntityUtils.getSortRule(workitemView,sortStyle);
                    String searchByFilterid = (String)data.get("searchByFilterid");
                    
                    // Same id translation as the list action, but export does not record the
                    // filter as last accessed.
                    if(null!=searchByFilterid &&!searchByFilterid.equals("ralationobject")){
	                    if (searchByFilterid.equals("search")){
	                        searchByFilterid = "-2";
	                    }else if (searchByFilterid.equals("quicksearch")){
	                        searchByFilterid = "-1";
	                    }
	                    if (Integer.parseInt(searchByFilterid) > 0){
	                        EntityFilter  entityfilter = EntityFilterUtils.getFilter(dbm,Integer.parseInt(searchByFilterid),objectID);
	                        if (entityfilter != null && entityfilter.getSysType() == 2){
	                            searchCondition4Table2.putAll(EntityUtils.parseFilterCondition(dbm,userId,entityfilter,new ProjectGroupConditionParser(dbm,userId)));
	                        }
	                    }	                    
                    }
                    
                    
                    List realrelationidlist = new ArrayList();
                    
                    String relationID = data.get("relationID").toString();                               
                    String mainEntityInstanceID = data.get("mainEntityInstanseID").toString();    
                    String extralwhereStr = "";
                    
                    // Applies only when fromType equals "ralation" and relationID is not blank.
                    if ("ralation".equals(fromType) && relationID != null && relationID.trim().length() != 0){
                        //增加判断该关联关系类型下的关联实体表中是否存在引用到目标实体的字段
                        String propertyName = projectobjectdao.getRalationPropertyName(relationID,dbm);
                        if (propertyName != null && propertyName.trim().length() != 0){                           
                            boolean isSuccess = true;                            
                            // The column named by the relation is probed with a select on pj_field
                            // when objectID is 1, and on pjgrp_field otherwise. Any failure leaves
                            // the extra condition empty.
                            try{
                                if (objectID == 1){
                                    dbm.executeQueryString("select " + propertyName + " from pj_field");
                                }else{
                                    dbm.executeQueryString("select " + propertyName + " from pjgrp_field");
                                }
                            }catch(Exception e){
                                isSuccess = false;                          
                            }  
                            if (propertyName != null && propertyName.trim().length() != 0 && isSuccess){
                                // The instance id is trimmed and parsed as a long, so property
                                // "colA" and id " 42 " give " and pjf.colA=42".
                                extralwhereStr = " and pjf." + propertyName.trim() + "=" + Long.parseLong(mainEntityInstanceID.trim());
                            }
                        }                      
                    }                    
                    
                    String quickSearch = data.get("quickSearch").toString();                                   
                   
                    List allDataList = (List)projectobjectdao.getAllProjectList2(dbm, workitemView, sort, sortFilter, fieldTb, searchCondition, userid1, objectID, searchByFilterid, extralwhereStr,quickSearch);

                    // Backslashes in the root path become forward slashes, so "C:\app" gives
                    // "C:/app/download/workItem".
                    String serverPhyPath = GlobalVariable.realRootPath;                   
                    String attachPath = serverPhyPath.concat("/download").replaceAll("\\\\","/");
                    String tempPath = attachPath + "/workItem";//临时目录
                    
        	        ProjectExportExcel epe = new ProjectExportExcel();
        	        // The exporter receives every matching row, the temp folder, the work item and
        	        // the view name, and returns the file name sent back to the client.
        	        fileName = epe.exportExcel(allDataList,tempPath,workitem,viewFilter);                                     
                }                             
                else{
                	MainViewServiceForRel msfr = new MainViewServiceForRel();
                	fileName = msfr.getProjectViewDataForExcel(dbm, request);                	
                }
                
                HashMap response2 = new HashMap();
                response2.put("fileName",fileName);
                responseTmp.setData(response2);
                return responseTmp;
            }else if ("initnewSearchProject".equals(actionName)){
            	int objectID = Integer.parseInt(data.get("workItemID").toString());
            	WorkitemConfiguration wc = new WorkitemConfiguration();
                WorkItem workitem = wc.getWorkitem(objectID);
                if(workitem==null){
                	throw new Exception("请确保您所关联的实体新特性已经发布！");
                }
            	Hashtable fieldTb = workitem.getField();
            	WorkitemForm curform = workitem.getForm("searchform");
            	List  sectionlist = curform.getSections();
            	// A missing or empty section list stops the request with a configuration message.
            	if(sectionlist==null || sectionlist.size()==0){
            		throw new Exception("请配置查询表单！");
            	}else{
            		for(int i=0;i<sectionlist.size();i++){
                	    WorkitemFormSection section = (WorkitemFormSection)sectionlist.get(i);
                		List fieldlist = section.getFieldList();
                		for (int j = 0; j < fieldlist.size(); j++)
                        {
                            WorkitemFormField field = (WorkitemFormField) fieldlist.get(j);
                            // Each field's value is reset to the empty string, so the form is
                            // returned blank.
                            field.setValue("");
                        }
                	}
            	}
            	
            	WorkFlowDAO wfdao = new WorkFlowDAO();
            	ArrayList statuslist = wfdao.getStatuslist(dbm,String.valueOf(objectID));
            	ArrayList typelist = wfdao.getTypelist(dbm,String.valueOf(objectID));

                //获取财政年
                List fiscalyearparacontent = ((FiscalYearPara)ParameterManager.getInstance().getPara("FiscalYearPara")).getAllValue();
                String fscarr[] = null;
                List fsclyrs = new ArrayList();				                                
                for(int i=0;i<fiscalyearparacontent.size();i++){
                	FiscalYearParaInfo vfyi = (FiscalYearParaInfo)fiscalyearparacontent.get(i);
                	String tmpfsc = String.valueOf(vfyi.fiscalyear);					
					if(!fsclyrs.contains(tmpfsc)){
						fsclyrs.add(tmpfsc);
					}
                }
                
                HashMap response2 = new HashMap();
                response2.put("workItemData",curform);
                response2.put("fieldConfig",fieldTb);
                response2.put("statlist",statuslist);
                response2.put("typelist",typelist);
                response2.put("fyList",fsclyrs);
                responseTmp.setData(response2);
                
            }else if (actionName.equals("searchProView"))
            {
                //请产品维护该action的流程
            	responseTmp.setData(new HashMap());
            }
        	else if (actionName.equals("projectViewToolbar"))
                {
                    //请产品维护该action的流程
                    HashMap datamap = new HashMap();
                    int objectID = Integer.parseInt(data.get("workItemID").toString());
                    
                    HashMap userFuncList= null;
                    try {
                        AccessChecker authChecker = AccessChecker.getInstance();
                        // The instance from getInstance is given this request's dbm before the
                        // function list is loaded.
                        authChecker.setDBM(dbm);
                        userFuncList = authChecker.getUserFuncList(userId);
                    } catch (SQLException e1) {
                        e1.printStackTrace();
                        log.error("getOutlookBar() [message]:" + e1.getMessage() + 
                                  " [String]:" + e1.toString());
                        // The SQLException is logged here and rethrown, and the outer catch then
                        // turns it into a failed response.
                        throw e1;
                    }
                    int retFlag = 0;
                    if (objectID == 0 ){
                    	FunctionListItem  vFunction = null;
            			if(userFuncList.get("20301") !=null){
            				vFunction = (FunctionListItem)userFuncList.get("20301");
            				retFlag = vFunction.getAccessLevel();						
            			}
                    }else if (objectID == 1){
                    	FunctionListItem  vFunction = null;
            			if(userFuncList.get("20401") !=null){
            				vFunction = (FunctionListItem)userFuncList.get("20401");
            				retFlag = vFunction.getAccessLevel();						
            			}
                    }
                    // The level is returned as a string under displayFlag.
                    datamap.put("displayFlag",String.valueOf(retFlag));
                    responseTmp.setData(datamap);
                }
        } catch (Exception e){
            e.printStackTrace();
            log.error(e.getMessage(), e);
            responseTmp.setRetMsg(e.getMessage());
            responseTmp.setFailFlag(true);
        }

        return responseTmp;
    }

    /**
     * 将项目进行排序,保持第一行树形结构的显示顺序
     *
     * @param list -
     *             List
     * @return List
     */
    private List sortProject(List list)
    {
        // The size is taken before any removal, so it can be compared with the reordered list at
        // the end.
        int listsize = list.size();
        if (list.isEmpty())
        {
            return list;
        }
        List newlist = new ArrayList();

        for (int i = 0; i < list.size(); i++)
        {
            ProjectVO vo = (ProjectVO) list.get(i);
            boolean matched = false;
            for (int j = i + 1; j < list.size(); j++)
            {
                ProjectVO xjvo = (ProjectVO) list.get(j);
                // When the first four characters of a project's sequencekey equal a later
                // project's whole key, that later project is placed just before it and removed
                // from the input. Example: ["00010002", "0001"] becomes ["0001", "00010002"]. A
                // key shorter than four characters makes substring throw.
                if (vo.sequencekey.substring(0, 4).equals(xjvo.sequencekey))
                {
                    newlist.add(xjvo);
                    newlist.add(vo);
                    // Removing the matched project means the outer loop never visits it again as
                    // its own entry.
                    list.remove(j);
                    matched = true;
                    break;
                }

            }
            if (!matched)
            {
                newlist.add(vo);
            }
        }

        // The reordered list is returned only when its size matches the original size. Otherwise
        // the mismatch is logged and the input list is returned instead.
        if (listsize == newlist.size())
        {
            return newlist;
        }
        else
        {
            log.error("查询出来的项目总数与排序前的项目总数不相同");
            return list;
        }
    }


    /**
     * 将查询条件逐项拼接为 and 子句
     *
     * @param condition Hashtable
     * @param output StringBuffer
     * @throws Exception
     */
    private void makeSearchCondition( Hashtable condition, StringBuffer output)
        throws Exception
    {
        try
        {
            // Hashtable enumeration order is not insertion order, so the clauses may be appended
            // in any order.
            Enumeration keys = condition.keys();
            while (keys.hasMoreElements())
            {
                String key = keys.nextElement().toString();
                // Key and value are joined with no separator, so each key carries the column and
                // each value the operator and operand. Key "(projectname" with value " like '%a%'
                // or description like '%a%')" appends " and (projectname like '%a%' or description
                // like '%a%')".
                output.append(" and " + key + condition.get(key).toString());
            }
        }
        catch (Exception e)
        {
            // The exception is rethrown unchanged, so the caller sees the original error.
            throw e;
        }
    }
}
