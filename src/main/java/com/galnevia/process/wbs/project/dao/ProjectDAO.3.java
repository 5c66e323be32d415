package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.wbs.project.vo.ProjectVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ProjectDAO
{

	private static ILogger log = LoggerManager.getInstance().create(ProjectDAO.class.getName());

    /**
     * This public state is read only by the "allproject" search, and it stays set between calls on
     * the same instance.
     */
    public String projectID = "";

    public String isAdd = "";

    /**
     *  按查询类型取项目列表，page 不为 0 时按每页 20 条分页，结果的第二项为总页数
     */
    public Object[] getSearchProjectList(DBManager dbm, int userid, String searchType, String flag, Hashtable condition,
            String where, int page) throws Exception
    {
        Object[] result = new Object[2];
        AccessChecker lu = AccessChecker.getInstance();
        lu.setDBM(dbm);
        ArrayList allCol = lu.getAllCol(dbm, userid, "project", true);
        List allList = getAllProjectList(dbm, flag, "");
        List projectIds = new ArrayList();
        // searchType must not be null. Any value not listed here falls through to the free search
        // that uses condition and page.
        if (searchType.equals("searchrole"))
        {
            projectIds = getSearchProjectRole(dbm, userid, condition);
            if (projectIds.size() > 0)
            {
                // getOrderByProject runs only for a non-empty list, and it replaces the ids with
                // the order given by where.
                projectIds = getOrderByProject(dbm, projectIds, where);
            }
        } else if (searchType.equals("myproject"))
        {
            // 排除处于结束状态的项目
            HashMap excluded = new HashMap();
            // Collects the ids of projects whose current status is a flag 2 status of the
            // project's own type, for types 0, 1 and 4; the method's comment calls these finished.
            // They are keyed by string, so the Long ids below are looked up through
            // String.valueOf. The same query is repeated in each branch that excludes these
            // projects.
            Vector vRst = dbm.executeQueryVector3("select pj.projectid from pj_baseinfo pj, workprocess_stat ps where ps.flag=2 and ps.delflag=0 and ps.objectid in (0,1,4) and pj.delflag = 0 and pj.type = ps.objectid and pj.currentstatus=ps.statid");
            for (int i = 0; i < vRst.size(); i++)
            {
                Hashtable htItem = (Hashtable) vRst.get(i);
                excluded.put(htItem.get("PROJECTID").toString(), htItem.get("PROJECTID").toString());
            }
            List myProject = getMyProject(dbm, userid);
            for (int i = 0; i < myProject.size(); i++)
            {
                // Elements returned by getMyProject must be Long, or this cast fails.
                if (!excluded.containsKey(String.valueOf(((Long) myProject.get(i)).longValue())))
                {
                    projectIds.add(myProject.get(i));
                }
            }
            if (projectIds.size() > 0)
            {
                projectIds = getOrderByProject(dbm, projectIds, where);
            }
        } else if (searchType.equals("mydptproject"))
        {
            HashMap excluded = new HashMap();
            Vector vRst = dbm.executeQueryVector3("select pj.projectid from pj_baseinfo pj, workprocess_stat ps where ps.flag=2 and ps.delflag=0 and ps.objectid in (0,1,4) and pj.delflag = 0 and pj.type = ps.objectid and pj.currentstatus=ps.statid");
            for (int i = 0; i < vRst.size(); i++)
            {
                Hashtable htItem = (Hashtable) vRst.get(i);
                excluded.put(htItem.get("PROJECTID").toString(), htItem.get("PROJECTID").toString());
            }
            List myDptProject = getMyDptProject(dbm, userid);
            for (int i = 0; i < myDptProject.size(); i++)
            {
                if (!excluded.containsKey(String.valueOf(((Long) myDptProject.get(i)).longValue())))
                {
                    projectIds.add(myDptProject.get(i));
                }
            }
            if (projectIds.size() > 0)
            {
                projectIds = getOrderByProject(dbm, projectIds, where);
            }
        } else if (searchType.equals("problemproject"))
        {
            HashMap excluded = new HashMap();
            Vector vRst = dbm.executeQueryVector3("select pj.projectid from pj_baseinfo pj, workprocess_stat ps where ps.flag=2 and ps.delflag=0 and ps.objectid in (0,1,4) and pj.delflag = 0 and pj.type = ps.objectid and pj.currentstatus=ps.statid");
            for (int i = 0; i < vRst.size(); i++)
            {
                Hashtable htItem = (Hashtable) vRst.get(i);
                excluded.put(htItem.get("PROJECTID").toString(), htItem.get("PROJECTID").toString());
            }
            List problemProject = getProblemProject(dbm, userid);
            for (int i = 0; i < problemProject.size(); i++)
            {
                if (!excluded.containsKey(String.valueOf(((Long) problemProject.get(i)).longValue())))
                {
                    projectIds.add(problemProject.get(i));
                }
            }
            if (projectIds.size() > 0)
            {
                projectIds = getOrderByProject(dbm, projectIds, where);
            }
        } else if (searchType.equals("audited"))
        {
            projectIds = getAuditedProject(dbm, userid);
            if (projectIds.size() > 0)
            {
                projectIds = getOrderByProject(dbm, projectIds, where);
            }
        } else if (searchType.equals("allproject"))
        {
            HashMap excluded = new HashMap();
            Vector vRst = dbm.executeQueryVector3("select pj.projectid from pj_baseinfo pj, workprocess_stat ps where ps.flag=2 and ps.delflag=0 and ps.objectid in (0,1,4) and pj.delflag = 0 and pj.type = ps.objectid and pj.currentstatus=ps.statid");
            for (int i = 0; i < vRst.size(); i++)
            {
                Hashtable htItem = (Hashtable) vRst.get(i);
                excluded.put(htItem.get("PROJECTID").toString(), htItem.get("PROJECTID").toString());
            }
            for (int i = 0; i < allList.size(); i++)
            {
                ProjectVO project = (ProjectVO) allList.get(i);
                if (!excluded.containsKey(String.valueOf(project.projectid)))
                {
                    // 新增项目时只取该项目
                    if (projectID != null && !projectID.equals("") && !projectID.equals("0") && isAdd.equals("1"))
                    {
                        projectIds.add(new Long(projectID));
                        break;
                    }
                    projectIds.add(new Long(project.projectid));
                }
            }
            if (projectIds.size() > 0)
            {
                projectIds = getOrderByProject(dbm, projectIds, where);
            }
        } else
        {
            // Free search. The returned array replaces result. With page 0 its second element
            // reaches the caller unchanged; with paging it is overwritten by the page count
            // computed below.
            result = getSearchProject(dbm, userid, condition, where, page);
            projectIds = (List) result[0];
        }
        List filtered = filterProject(dbm, userid, allCol, allList, projectIds);
        if (page == 0)
        {
            result[0] = filtered;
        } else
        {
            int size = filtered.size();
            // The page count rounds up. For 45 projects, 45 / 20 = 2 full pages with a remainder
            // of 5, so there are 3 pages.
            int pages = size / 20;
            int pageCount = size % 20 > 0 ? pages + 1 : pages;
            result[1] = new Integer(pageCount);
            // Page numbers start at 1, and both bounds are clamped to the list size, so a page
            // past the end yields an empty list rather than an exception. Example: with 45
            // projects, page 3 gives items 40 to 44 and page 5 gives an empty sublist. The sublist
            // is a view backed by the filtered list.
            result[0] = filtered.subList(20 * (page - 1) > size ? size : 20 * (page - 1), page * 20 > size ? size : page * 20);
        }
        return result;
    }

    /**
     *  我负责的项目
     */
    public Object[] getSearchMyProjectList(DBManager dbm, int userid, String flag, String where) throws Exception
    {
        // Applies the same exclusion and ordering as the "myproject" search, but over
        // getMyInChargeProject. The array has one element and there is no paging.
        Object[] result = new Object[1];
        AccessChecker lu = AccessChecker.getInstance();
        lu.setDBM(dbm);
        ArrayList allCol = lu.getAllCol(dbm, userid, "project", true);
        List allList = getAllProjectList(dbm, flag, "");
        List projectIds = new ArrayList();
        HashMap excluded = new HashMap();
        Vector vRst = dbm.executeQueryVector3("select pj.projectid from pj_baseinfo pj, workprocess_stat ps where ps.flag=2 and ps.delflag=0 and ps.objectid in (0,1,4) and pj.delflag = 0 and pj.type = ps.objectid and pj.currentstatus=ps.statid");
        for (int i = 0; i < vRst.size(); i++)
        {
            Hashtable htItem = (Hashtable) vRst.get(i);
            excluded.put(htItem.get("PROJECTID").toString(), htItem.get("PROJECTID").toString());
        }
        List myInChargeProject = getMyInChargeProject(dbm, userid);
        for (int i = 0; i < myInChargeProject.size(); i++)
        {
            if (!excluded.containsKey(String.valueOf(((Long) myInChargeProject.get(i)).longValue())))
            {
                projectIds.add(myInChargeProject.get(i));
            }
        }
        if (projectIds.size() > 0)
        {
            projectIds = getOrderByProject(dbm, projectIds, where);
        }
        result[0] = filterProject(dbm, userid, allCol, allList, projectIds);
        return result;
    }

    /**
     *  取查询结果及其上级项目组成的项目树，上级项目标记为 isRead
     */
    public List getSearchProjectList(DBManager dbm, int userid, String searchType, String flag, Hashtable condition)
            throws Exception
    {
        AccessChecker lu = AccessChecker.getInstance();
        lu.setDBM(dbm);
        ArrayList allCol = lu.getAllCol(dbm, userid, "project", true);
        List allList = getAllProjectList(dbm, flag, "");
        List searchList;
        if (searchType.equals("searchrole"))
        {
            searchList = getSearchProjectRole(dbm, userid, condition);
        } else
        {
            searchList = getSearchProject(dbm, userid, condition);
        }
        // Unlike the paged search, this one neither excludes finished projects nor applies a where
        // ordering.
        List filtered = filterProject(dbm, userid, allCol, allList, searchList);
        // Builds the tree. A project that is not in the filtered result stays only if its
        // sequencekey is a string prefix of some matched project's key, and it is then marked
        // isRead = 1. For example, if "0102" matched, an unmatched "01" stays with isRead = 1. All
        // other projects are removed from allList itself, and i-- keeps the index on the element
        // that shifts into place.
        for (int i = 0; i < allList.size(); i++)
        {
            ProjectVO project = (ProjectVO) allList.get(i);
            boolean matched = false;
            for (int j = 0; j < filtered.size(); j++)
            {
                if (((ProjectVO) filtered.get(j)).sequencekey.equals(project.sequencekey))
                {
                    matched = true;
                    break;
                }
            }
            if (!matched)
            {
                boolean isParent = false;
                for (int j = 0; j < filtered.size(); j++)
                {
                    if (((ProjectVO) filtered.get(j)).sequencekey.startsWith(project.sequencekey))
                    {
                        project.isRead = 1;
                        isParent = true;
                        break;
                    }
                }
                if (!isParent)
                {
                    allList.remove(i);
                    i--;
                }
            }
        }
        return sortProject(allList);
    }

    /**
     * 按用户的功能权限过滤项目.
     * 传入参数：用户可见的项目列表，所有的项目列表，和经过条件过滤后的项目ID列表<br>
     *  根据用户拥有的功能权限得到可访问的项目状态 <br>
     *  进行后续的逻辑处理 <br>
     */

    private List filterProject(DBManager dbm, int userid, List allCol, List allList,List filterList) throws SQLException,Exception{
        AccessChecker lu = null;
        HashMap lhmFuncList = null;

      try{
            lu = AccessChecker.getInstance();
            lu.setDBM(dbm);
            lhmFuncList = lu.getUserFuncList(userid);

            // Holding 80101 adds components 41501 to 41520 and 30801 to 30820. Holding 80105 adds
            // 101501 to 101520. Only the prefixes 415, 308 and 1015 are read below, so these
            // additions decide which project statuses such users can see.
            if (lhmFuncList.get("80101") != null) //具有80101权限时补充项目阶段功能权限
            {
              FunctionListItem fli1 = new FunctionListItem();
              fli1.setComponentID(41501);
              lhmFuncList.put("41501", fli1);

              FunctionListItem fli2 = new FunctionListItem();
              fli2.setComponentID(41502);
              lhmFuncList.put("41502", fli2);

              FunctionListItem fli3 = new FunctionListItem();
              fli3.setComponentID(41503);
              lhmFuncList.put("41503", fli3);

              FunctionListItem fli4 = new FunctionListItem();
              fli4.setComponentID(41504);
              lhmFuncList.put("41504", fli4);

              FunctionListItem fli5 = new FunctionListItem();
              fli5.setComponentID(41505);
              lhmFuncList.put("41505", fli5);

              FunctionListItem fli6 = new FunctionListItem();
              fli6.setComponentID(41506);
              lhmFuncList.put("41506", fli6);

              FunctionListItem fli7 = new FunctionListItem();
              fli7.setComponentID(41507);
              lhmFuncList.put("41507", fli7);

              FunctionListItem fli8 = new FunctionListItem();
              fli8.setComponentID(41508);
              lhmFuncList.put("41508", fli8);

              FunctionListItem fli9 = new FunctionListItem();
              fli9.setComponentID(41509);
              lhmFuncList.put("41509", fli9);

              FunctionListItem fli10 = new FunctionListItem();
              fli10.setComponentID(41510);
              lhmFuncList.put("41510", fli10);

              FunctionListItem fli11 = new FunctionListItem();
              fli11.setComponentID(41511);
              lhmFuncList.put("41511", fli11);

              FunctionListItem fli12 = new FunctionListItem();
              fli12.setComponentID(41512);
              lhmFuncList.put("41512", fli12);

              FunctionListItem fli13 = new FunctionListItem();
              fli13.setComponentID(41513);
              lhmFuncList.put("41513", fli13);

              FunctionListItem fli14 = new FunctionListItem();
              fli14.setComponentID(41514);
              lhmFuncList.put("41514", fli14);

              FunctionListItem fli15 = new FunctionListItem();
              fli15.setComponentID(41515);
              lhmFuncList.put("41515", fli15);

              FunctionListItem fli16 = new FunctionListItem();
              fli16.setComponentID(41516);
              lhmFuncList.put("41516", fli16);

              FunctionListItem fli17 = new FunctionListItem();
              fli17.setComponentID(41517);
              lhmFuncList.put("41517", fli17);

              FunctionListItem fli18 = new FunctionListItem();
              fli18.setComponentID(41518);
              lhmFuncList.put("41518", fli18);

              FunctionListItem fli19 = new FunctionListItem();
              fli19.setComponentID(41519);
              lhmFuncList.put("41519", fli19);

              FunctionListItem fli20 = new FunctionListItem();
              fli20.setComponentID(41520);
              lhmFuncList.put("41520", fli20);

              FunctionListItem fli21 = new FunctionListItem();
              fli21.setComponentID(30801);
              lhmFuncList.put("30801",fli21);

              FunctionListItem fli22 = new FunctionListItem();
              fli22.setComponentID(30802);
              lhmFuncList.put("30802",fli22);

              FunctionListItem fli23 = new FunctionListItem();
              fli23.setComponentID(30803);
              lhmFuncList.put("30803",fli23);

              FunctionListItem fli24 = new FunctionListItem();
              fli24.setComponentID(30804);
              lhmFuncList.put("30804",fli24);

              FunctionListItem fli25 = new FunctionListItem();
              fli25.setComponentID(30805);
              lhmFuncList.put("30805",fli25);

              FunctionListItem fli26 = new FunctionListItem();
              fli26.setComponentID(30806);
              lhmFuncList.put("30806",fli26);

              FunctionListItem fli27 = new FunctionListItem();
              fli27.setComponentID(30807);
              lhmFuncList.put("30807",fli27);

              FunctionListItem fli28 = new FunctionListItem();
              fli28.setComponentID(30808);
              lhmFuncList.put("30808",fli28);

              FunctionListItem fli29 = new FunctionListItem();
              fli29.setComponentID(30809);
              lhmFuncList.put("30809",fli29);

              FunctionListItem fli30 = new FunctionListItem();
              fli30.setComponentID(30810);
              lhmFuncList.put("30810",fli30);

              FunctionListItem fli31 = new FunctionListItem();
              fli31.setComponentID(30811);
              lhmFuncList.put("30811",fli31);

              FunctionListItem fli32 = new FunctionListItem();
              fli32.setComponentID(30812);
              lhmFuncList.put("30812",fli32);

              FunctionListItem fli33 = new FunctionListItem();
              fli33.setComponentID(30813);
              lhmFuncList.put("30813",fli33);

              FunctionListItem fli34 = new FunctionListItem();
              fli34.setComponentID(30814);
              lhmFuncList.put("30814",fli34);

              FunctionListItem fli35 = new FunctionListItem();
              fli35.setComponentID(30815);
              lhmFuncList.put("30815",fli35);

              FunctionListItem fli36 = new FunctionListItem();
              fli36.setComponentID(30816);
              lhmFuncList.put("30816",fli36);

              FunctionListItem fli37 = new FunctionListItem();
              fli37.setComponentID(30817);
              lhmFuncList.put("30817",fli37);

              FunctionListItem fli38 = new FunctionListItem();
              fli38.setComponentID(30818);
              lhmFuncList.put("30818",fli38);

              FunctionListItem fli39 = new FunctionListItem();
              fli39.setComponentID(30819);
              lhmFuncList.put("30819",fli39);

              FunctionListItem fli40 = new FunctionListItem();
              fli40.setComponentID(30820);
              lhmFuncList.put("30820",fli40);

        }

            if (lhmFuncList.get("80105") != null){//具有80105权限时同样补充对应的功能权限
              FunctionListItem fli1 = new FunctionListItem();
              fli1.setComponentID(101501);
              lhmFuncList.put("101501", fli1);

              FunctionListItem fli2 = new FunctionListItem();
              fli2.setComponentID(101502);
              lhmFuncList.put("101502", fli2);

              FunctionListItem fli3 = new FunctionListItem();
              fli3.setComponentID(101503);
              lhmFuncList.put("101503", fli3);

              FunctionListItem fli4 = new FunctionListItem();
              fli4.setComponentID(101504);
              lhmFuncList.put("101504", fli4);

              FunctionListItem fli5 = new FunctionListItem();
              fli5.setComponentID(101505);
              lhmFuncList.put("101505", fli5);

              FunctionListItem fli6 = new FunctionListItem();
              fli6.setComponentID(101506);
              lhmFuncList.put("101506", fli6);

              FunctionListItem fli7 = new FunctionListItem();
              fli7.setComponentID(101507);
              lhmFuncList.put("101507", fli7);

              FunctionListItem fli8 = new FunctionListItem();
              fli8.setComponentID(101508);
              lhmFuncList.put("101508", fli8);

              FunctionListItem fli9 = new FunctionListItem();
              fli9.setComponentID(101509);
              lhmFuncList.put("101509", fli9);

              FunctionListItem fli10 = new FunctionListItem();
              fli10.setComponentID(101510);
              lhmFuncList.put("101510", fli10);

              FunctionListItem fli11 = new FunctionListItem();
              fli11.setComponentID(101511);
              lhmFuncList.put("101511", fli11);

              FunctionListItem fli12 = new FunctionListItem();
              fli12.setComponentID(101512);
              lhmFuncList.put("101512", fli12);

              FunctionListItem fli13 = new FunctionListItem();
              fli13.setComponentID(101513);
              lhmFuncList.put("101513", fli13);

              FunctionListItem fli14 = new FunctionListItem();
              fli14.setComponentID(101514);
              lhmFuncList.put("101514", fli14);

              FunctionListItem fli15 = new FunctionListItem();
              fli15.setComponentID(101515);
              lhmFuncList.put("101515", fli15);

              FunctionListItem fli16 = new FunctionListItem();
              fli16.setComponentID(101516);
              lhmFuncList.put("101516", fli16);

              FunctionListItem fli17 = new FunctionListItem();
              fli17.setComponentID(101517);
              lhmFuncList.put("101517", fli17);

              FunctionListItem fli18 = new FunctionListItem();
              fli18.setComponentID(101518);
              lhmFuncList.put("101518", fli18);

              FunctionListItem fli19 = new FunctionListItem();
              fli19.setComponentID(101519);
              lhmFuncList.put("101519", fli19);

              FunctionListItem fli20 = new FunctionListItem();
              fli20.setComponentID(101520);
              lhmFuncList.put("101520", fli20);
            }



      }catch(SQLException e){
        e.printStackTrace();
        log.error("getOutlookBar() [message]:" + e.getMessage() + " [String]:" + e.toString());
        throw e;
      }

      // Hashtable accepts no null keys or values, so putAll throws NullPointerException if the
      // function map holds one. Iteration order is unspecified, which does not matter because the
      // keys only build an OR clause and set a flag.
      Hashtable ht = new Hashtable();
      ht.putAll(lhmFuncList);
      Enumeration em = ht.keys();

      String o = null;
      boolean isAdministrator = false;
      String sql = null;
      StringBuffer sb = new StringBuffer();
      while (em.hasMoreElements()) {
        o = (String) em.nextElement();
        // Component ids are compared as quoted strings, and each key is appended into the SQL text
        // as it is.
        if (o.toString().startsWith("415") || o.toString().startsWith("308") || o.toString().startsWith("1015")) {
          sb.append(" or componentid=\'").append(o).append("\'");
        }


        if (isAdministrator == false) {
          // Any key starting with "9", or the 80101 key, counts as administrator for the type 3
          // check below.
          if (o.toString().startsWith("9") || o.toString().startsWith("80101")) {
            isAdministrator = true; //如果当前用户具有工作阶段的管理员权限，则看全部
          }
        }
      }
      // substring(3) drops the leading " or". For example, " or componentid='41501' or
      // componentid='30801'" becomes " componentid='41501' or componentid='30801'". When no key
      // qualifies, the componentid='0' query keeps the statement well formed.
      if (sb.toString().startsWith(" or")) {
        sql = "select componentname from org_functioncomponent where" +
            sb.toString().substring(3);
      }
      else {
        sql = "select componentname from org_functioncomponent where componentid='0'";
      }

      List lisFuncList = new ArrayList();
      Vector v = dbm.executeQueryVector3(sql);

      Hashtable hostatus = null;
      Enumeration em2 = v.elements();

      while (em2.hasMoreElements()) {
        hostatus = (Hashtable)em2.nextElement();
        // Names are trimmed here and statusName is trimmed at the comparison, so padding on either
        // side does not stop a match.
        lisFuncList.add( ( (String) hostatus.get("COMPONENTNAME")).trim());
      }

      List projectListFiltered = new ArrayList();
      // Keeps the order of filterList, which is the order produced by getOrderByProject. Ids not
      // present in allList are dropped. Long.equals is false for any other type, so filterList
      // must hold Long values.
      for (int i = 0; i < filterList.size(); i++) {
        for (int j = 0; j < allList.size(); j++) {
            ProjectVO project = (ProjectVO) allList.get(j);
            Long projectId = new Long(project.projectid);
            if(filterList.get(i).equals(projectId)){
              projectListFiltered.add(project);
              break;
            }
        }
}
//        判断用户对项目拥有的权限

      for (int i = 0; i < projectListFiltered.size(); i++) {
        ProjectVO project = (ProjectVO) projectListFiltered.get(i);
        if (lisFuncList == null || !lisFuncList.contains(project.statusName.trim())) {
          if(project.type!=3){
            projectListFiltered.remove(i);
            i--;
          }
        }
        if(project.type==3 && isAdministrator==false){
          projectListFiltered.remove(i);
          i--;
        }
      }
      // In the last step, only projects whose id is in allCol, the user's visible projects from
      // getAllCol, survive. contains uses equals, so allCol must also hold Long ids.
      List tmp = new ArrayList();
      for (int i = 0; i < projectListFiltered.size(); i++) {
         ProjectVO project = (ProjectVO) projectListFiltered.get(i);
         Long projectID = new Long(project.projectid);
         if (allCol.contains(projectID)) {
           tmp.add(project);
         }
      }
      return tmp;
    }

}
