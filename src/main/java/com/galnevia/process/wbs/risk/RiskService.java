/*
 * Serves risk-register requests: service reads the action name and the request's data map, calls
 * the risk, common-user and statistics DAOs with the inherited dbm connection, and returns their
 * results in a fresh response data map. Listing actions combine saved user filters with paged
 * counts and pages. Insert and update also write audit entries. Statistics actions build SQL
 * comparison fragments, some from the closed-status id list that closedStatusIds assembles from
 * the workflow DAO. Export loads open and closed risks and hands them to makeExcel, which writes
 * one spreadsheet file and returns its name.
 */
package com.galnevia.process.wbs.risk;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.system.AuditManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.resource.vo.TraitVO;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.share.dao.CharacDAO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.wbs.risk.dao.CommonUserDAO;
import com.galnevia.process.wbs.risk.dao.RiskDAO;
import com.galnevia.process.wbs.risk.dao.StatisticRiskDAO;
import com.galnevia.process.wbs.risk.vo.CommonUserVO;
import com.galnevia.process.wbs.risk.vo.RiskVO;
import com.galnevia.web.utils.ExcelUtil;
import com.galnevia.web.utils.WebUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jxl.Workbook;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.read.biff.BiffException;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Holds no instance state of its own; dbm, used throughout, comes from AbstractService, so every
 * DAO call in one service invocation shares that connection.
 */
public class RiskService extends AbstractService {

  /**
   * Static logger shared by all instances; only the outer catch of service and getRiskCharac write
   * to it.
   */
  private static ILogger            log              = LoggerManager.getInstance()
      .create(RiskService.class
          .getName());

  /**
   * Matches actionName against fixed strings in order and returns from inside the matching branch;
   * an unrecognised action falls through to the final return with an empty response, no data and
   * no failure flag.
   */
  public CommandResponse service(Command command) throws CommandException {

    CommandRequest request = (CommandRequest) command;
    CommandResponse response = new CommandResponse();

    String actionName = request.getActionName();
    HashMap data = request.getData();
    int currentPage = 0;
    int pageSize = 0;
    String projectid = null;
    // Parsed before the try block, so a non-numeric user id throws NumberFormatException out of
    // service instead of becoming a failed response.
    int userID = Integer.parseInt(request.getUserInfo().getUserID());
    try {
      // A new RiskDAO per call; the branches that need other DAOs create those separately.
      RiskDAO dao = new RiskDAO();
      if (actionName.equals("searchRisk")) {
        HashMap hash = new HashMap();
        // The userFilter entry is used as a status map that narrows the characteristic list for
        // object type RISK with id 0.
        Map mapObjStatusID = (Map) data.get("userFilter");
        ArrayList Charactrait = ObjectCharac.getObjCharac("RISK", 0, dbm, mapObjStatusID);
        hash.put("traitList", Charactrait);
        response.setData(hash);
        return response;
      } else if (actionName.equals("getRisk") || actionName.equals("getRiskofPjCb")) {
        // pageSize must be a numeric string; a missing or bad value throws and lands in the outer
        // catch, which marks the response failed.
        pageSize = Integer.parseInt((String) data.get("pageSize"));

        projectid = (String) data.get("projectid");
        // flag true means the query is built from the conditions in data; it becomes false only
        // when the chosen filter is a system filter, which switches both the count and the page
        // query to the "common" view with no conditions. bool is never changed and is always
        // passed as true.
        boolean flag = true;
        boolean bool = true;
        String viewtype = (String) data.get("viewType");
        ArrayList riskList = null;
        UserFilter userFilter = new UserFilter();
        if (viewtype != null && viewtype.equals("searchByFilterid")) {
          String filterID = (String) data.get("searchByFilterid");
          // Filter id "0" asks for the user's last accessed filter under code 11, the same code
          // every user-filter call here uses.
          if (filterID.equals("0")) {
            filterID = userFilter.getLastaccessedUserFilter(dbm, userID, 11);
          }
          // No stored filter means an empty list; when a filter exists, its stored conditions are
          // merged into data, replacing keys with the same names, and the filter is recorded as
          // last accessed.
          if (filterID == null) {
            riskList = new ArrayList();
          } else {
            data.putAll(userFilter.getFiltercondMapList(dbm, Integer.parseInt(filterID)));
            userFilter.lastaccessedUserFilter(dbm, userID, 11, filterID);
          }
          flag = userFilter.isSystemFilter(dbm, filterID) ? false : true;
        }
        // Puts the caller's viewType back, because the putAll above may have replaced it with a
        // value from the stored filter conditions.
        data.put("viewType", viewtype);
        // Read after the filter merge, so a currentPage key held in the filter conditions would
        // take precedence over the request's value.
        currentPage = Integer.parseInt((String) data.get("currentPage"));
        int total = 0;
        // Both counts are limited by the same type query SQL built from the project and user, so
        // the total matches the page query that follows.
        if (flag)
          total = dao.getTotalCount(dbm, projectid, "", data, dao.getTypesQuerySql(dbm, projectid, userID));
        else
          total = dao.getTotalCount(dbm, projectid, "common", null, dao.getTypesQuerySql(dbm, projectid, userID));
        HashMap hash = new HashMap();
        // A page number beyond the page count reported by getPageTotal is lowered to that count,
        // so a request for a page past the end gets the last page instead of an empty one.
        if (currentPage > CommonUtilFunction.getPageTotal(total, pageSize))
          currentPage = CommonUtilFunction.getPageTotal(total, pageSize);

        // Saving a filter adds a new one when filterid is null, empty or "0" and otherwise updates
        // that id; this branch runs no page query and sets no totalPage, so riskList stays as set
        // above, which may be null.
        if (viewtype != null && viewtype.equals("updateFilter")) {
          String Filtercondxml = userFilter.getFiltercondXML(data);
          String filterId = (String) data.get("filterid");
          if (filterId == null || filterId.equals("") || filterId.equals("0"))
            userFilter.addUserFilter(dbm, userID, 11, (String) data.get("filtername"),
                (String) data.get("filterdescription"), Filtercondxml);
          else
            userFilter.updateUserFilter(dbm, filterId, (String) data.get("filtername"), (String) data
                .get("filterdescription"), Filtercondxml);
        } else if (!flag) {
          riskList = dao.getRiskInfo(dbm, currentPage, pageSize, projectid, "common", bool, userID);
          // totalPage carries the total record count, not the number of pages.
          hash.put("totalPage", String.valueOf(total));
        } else {
          riskList = dao.getRiskInfo(dbm, currentPage, pageSize, projectid, "", bool, userID, data);
          hash.put("totalPage", String.valueOf(total));
        }
        hash.put("riskList", riskList);
        // The full filter list for the user is returned on every listing, including right after a
        // save, so the caller always receives the current set.
        hash.put("userFilters", userFilter.getUserFiltersAll(dbm, userID, 11));

        hash.put("newDisplayFlag", String.valueOf(getDisplayFlag()));
        response.setData(hash);
        // The success message embeds the same total used for totalPage.
        response.setRetMsg("成功查询" + String.valueOf(total) + "条记录");
        return response;
      } else if (actionName.equals("newRisk")) {
        HashMap dt = null;
        HashMap retAction = new HashMap();
        // Risk id 0 asks getRiskCharac for the characteristic list before any risk exists.
        ArrayList traitList = getRiskCharac(0);
        retAction.put("traitList", traitList);
        response.setData(retAction);
        response.setRetMsg("成功查询");
        return response;
      } else if (actionName.equals("insertRisk")) {
        // vo and characList are taken from data as they are; a missing entry only fails inside the
        // DAO call, where the local catch reports it.
        RiskVO vo = (RiskVO) data.get("vo");
        ArrayList characBean = (ArrayList) data.get("characList");
        try {
          AuditManager am = new AuditManager(dbm);
          // The audit entry needs the generated id, so it runs only after insertRisk succeeds; an
          // insert failure skips it and returns the exception text as the message.
          long lid = dao.insertRisk(dbm, vo, characBean);
          // Long.parseLong(lid + "") gives back lid unchanged; the modify date string is converted
          // to a Date for the audit entry.
          am.audit(5, Long.parseLong(lid + ""), DateUtil.convertStringToDate(vo
              .getModifydate()), vo.getModifyPerson());
        } catch (Exception e) {
          response.setRetMsg(e.toString());
          response.setFailFlag(true);
          return response;
        }
        response.setRetMsg("成功保存");
        return response;
      } else if (actionName.equals("updateRisk")) {
        RiskVO vo = (RiskVO) data.get("vo");
        ArrayList characBean = (ArrayList) data.get("characList");
        try {
          AuditManager am = new AuditManager(dbm);
          // snap runs before updateRisk and audit after it, bracketing the change with the same
          // code 5 and risk id; if snap throws, the update never runs.
          am.snap(5, vo.getRiskId());
          dao.updateRisk(dbm, vo, characBean);
          am.audit(5, Long.parseLong(vo.getRiskId() + ""), DateUtil
              .convertStringToDate(vo.getModifydate()), vo.getModifyPerson());
        } catch (Exception e) {
          response.setRetMsg(e.toString());
          response.setFailFlag(true);
          return response;
        }
        response.setRetMsg("成功更新");
        return response;
      } else if (actionName.equals("delRisk")) {
        RiskVO vo = (RiskVO) data.get("vo");
        try {
          // A successful delete returns with no data and no message.
          dao.delRisk(dbm, vo);
        } catch (Exception e) {
          response.setRetMsg(e.toString());
          response.setFailFlag(true);
          return response;
        }

        return response;
      } else if (actionName.equals("getRiskDetail") || actionName.equals("getRiskDetailofPjCb")
          || actionName.equals("getRiskDetailrequest")) {
        pageSize = Integer.parseInt((String) data.get("pageSize"));
        currentPage = Integer.parseInt((String) data.get("currentPage"));
        RiskVO vo = (RiskVO) data.get("vo");
        int total = 0;
        // The count comes from the vo rather than from data, and the page is clamped the same way
        // as in the listing.
        total = dao.getTotalCount(dbm, vo);
        if (currentPage > CommonUtilFunction.getPageTotal(total, pageSize))
          currentPage = CommonUtilFunction.getPageTotal(total, pageSize);
        ArrayList riskList = dao.getRiskDetail(dbm, currentPage, pageSize, vo, userID);
        // Characteristics are loaded for the risk's own id; a failure there surfaces as a
        // RuntimeException caught by the outer catch.
        ArrayList traitList = getRiskCharac(vo.getRiskId());
        HashMap hash = new HashMap();

        hash.put("riskList", riskList);
        hash.put("totalPage", String.valueOf(total));

        hash.put("traitList", traitList);

        response.setData(hash);
        response.setRetMsg("成功查询");
        return response;
      } else if (actionName.equals("insertAssess")) {
        RiskVO vo = (RiskVO) data.get("vo");
        try {
          // The assessment actions replace the exception with a fixed message and discard its
          // details, unlike the risk actions, which return e.toString().
          dao.insertAssess(dbm, vo);
        } catch (Exception e) {
          response.setRetMsg("信息插入失败");
          response.setFailFlag(true);
          return response;
        }
        return response;

      } else if (actionName.equals("getAssessByID")) {
        String id = (String) data.get("riskassessid");
        // riskassessid is passed as a string; the vo is returned as found, even if null.
        RiskVO vo = dao.getAssessByID(dbm, id);
        HashMap hash = new HashMap();
        hash.put("vo", vo);
        response.setData(hash);
        return response;
      } else if (actionName.equals("updateAssess")) {
        RiskVO vo = (RiskVO) data.get("vo");
        try {
          dao.updateAssess(dbm, vo);
        } catch (Exception e) {
          response.setRetMsg("信息修改失败");
          response.setFailFlag(true);
          return response;
        }

        return response;
      } else if (actionName.equals("delAssess")) {
        RiskVO vo = (RiskVO) data.get("vo");
        try {
          dao.delAssess(dbm, vo);
        } catch (Exception e) {
          response.setRetMsg("信息删除失败");
          response.setFailFlag(true);
          return response;
        }

        return response;
      } else if (actionName.equals("searchCommonuser")) {
        CommonUserDAO dao1 = new CommonUserDAO();
        CommonUserVO vo = (CommonUserVO) data.get("userInfo");
        pageSize = Integer.parseInt((String) data.get("pageSize"));
        currentPage = Integer.parseInt((String) data.get("currentPage"));
        // The page is fetched before the total, and the two DAO calls are independent; no clamping
        // of currentPage happens here.
        List riskuserList = dao1.searchDeptRoleUser(dbm, vo, currentPage, pageSize);
        int total = dao1.getTotalCount(dbm, vo);
        HashMap hash = new HashMap();
        hash.put("totalPage", String.valueOf(total));
        hash.put("userList", riskuserList);
        response.setData(hash);
        return response;
      } else if (actionName.equals("getStatisticCount")) {
        projectid = (String) data.get("projectid");
        // The statistics DAO is built around the shared dbm, so it needs no connection argument on
        // each call.
        StatisticRiskDAO statisticDAO = new StatisticRiskDAO(dbm);
        int[][] unClose = null;
        int[][] closed = null;
        int[][] all = null;
        int[][] shortTime = null;
        int[][] midTime = null;
        int[][] longTime = null;
        try {
          // Computed once and reused, so the unclosed and closed counts are built from the same
          // list of status ids.
          String canNotDelStatus = closedStatusIds(dbm);
          // Each call passes a column name and the rest of a SQL comparison: objstat not in the
          // closed ids, objstat in them, "all" with "!=-1", and timeframework equal to each of the
          // three RiskVO time constants.
          unClose = statisticDAO.getStatisticCount(projectid, "objstat", " not in (" + canNotDelStatus + ")", String
              .valueOf(userID));
          closed = statisticDAO.getStatisticCount(projectid, "objstat", " in (" + canNotDelStatus + ")", String
              .valueOf(userID));
          all = statisticDAO.getStatisticCount(projectid, "all", "!=-1", String.valueOf(userID));
          shortTime = statisticDAO.getStatisticCount(projectid, "timeframework", "=" + RiskVO.SHORTTIME, String
              .valueOf(userID));
          midTime = statisticDAO.getStatisticCount(projectid, "timeframework", "=" + RiskVO.MIDTIME, String
              .valueOf(userID));
          longTime = statisticDAO.getStatisticCount(projectid, "timeframework", "=" + RiskVO.LONGTIME, String
              .valueOf(userID));

        } catch (Exception e) {
          response.setRetMsg("信息统计失败");
          response.setFailFlag(true);
          return response;
        }
        HashMap ret = new HashMap();
        ret.put("unClose", unClose);
        ret.put("closed", closed);
        ret.put("all", all);
        ret.put("shortTime", shortTime);
        ret.put("midTime", midTime);
        ret.put("longTime", longTime);
        response.setData(ret);
        return response;
      } else if (actionName.equals("getStatisticList")) {
        projectid = (String) data.get("projectid");
        currentPage = Integer.parseInt((String) data.get("currentPage"));
        pageSize = Integer.parseInt((String) data.get("pageSize"));
        String statisticType = (String) data.get("statisticType");
        // Both ids must be numeric strings; anything else throws NumberFormatException into the
        // outer catch.
        int riskId = Integer.parseInt((String) data.get("riskProbabilityID"));
        int effectId = Integer.parseInt((String) data.get("afterEffectID"));
        String statisticTypeValue = (String) data.get("statisticTypeValue");

        StatisticRiskDAO statisticDAO = new StatisticRiskDAO(dbm);

        // Called outside the inner try, so a status lookup failure goes to the outer catch with
        // the exception message instead of the fixed message below.
        String canNotDelStatus = closedStatusIds(dbm);
        // Converts the requested category into a SQL fragment: "unClose" gives " not in (" + ids +
        // ")", "closed" gives " in (" + ids + ")", "all" stays as the word "all", and any other
        // value must be an integer, e.g. " 3 " trims and parses to "=3". Parsing blocks
        // non-numeric text from reaching the query.
        if (statisticTypeValue.equals("unClose")) {
          statisticTypeValue = " not in (" + canNotDelStatus + ")";
        } else if (statisticTypeValue.equals("closed")) {
          statisticTypeValue = " in (" + canNotDelStatus + ")";
        } else if (!statisticTypeValue.equals("all")) {
          statisticTypeValue = "=" + Integer.parseInt(statisticTypeValue.trim());
        }
        List list = null;
        HashMap ret = null;
        try {
          list = statisticDAO.getStatisticList(projectid, statisticType, statisticTypeValue, riskId, effectId,
              currentPage, pageSize, String.valueOf(userID));
        } catch (Exception e) {
          response.setRetMsg("信息统计失败");
          response.setFailFlag(true);
          return response;
        }
        ret = new HashMap();
        ret.put("list", list);
        // The page count is read from the DAO after getStatisticList, so it reflects that call;
        // reading it earlier would not.
        ret.put("pageTotal", String.valueOf(statisticDAO.getPageTotal()));
        response.setData(ret);
        return response;
      } else if (actionName.equals("exportRiskinfo") || actionName.equals("exportRiskinfoPJCb")) {
        // Both page arguments are -1; note that page size comes before current page here, the
        // reverse of the listing calls.
        int pageSize1 = -1;
        int currentPage1 = -1;
        projectid = (String) data.get("projectID");
        String filepath = (String) data.get("filePath");
        String viewtype = "common";
        boolean isClosed = false;
        if (actionName.equals("exportProbleminfo")) {
          isClosed = true;
        }
        // Open ("common" view) and closed risks are fetched separately with the same arguments,
        // and makeExcel writes them in that order: open rows first, closed rows below.
        ArrayList riskList = dao.getRiskInfoExport(dbm, pageSize1, currentPage1, projectid, viewtype, true,
            userID);
        viewtype = "closed";
        ArrayList riskList1 = dao.getRiskInfoExport(dbm, pageSize1, currentPage1, projectid, viewtype, true, userID);
        HashMap hash = new HashMap();
        // Only the bare file name is returned; the file itself lies in the filePath directory.
        hash.put("fileName", makeExcel(riskList, riskList1, filepath));
        response.setData(hash);
        return response;
      } else if (actionName.equals("importRiskInfo")) {
        String projectid1 = (String) data.get("projectID");
        String today = (String) data.get("today");
        String modifyPerson = (String) data.get("modifyPerson");
        ArrayList riskList = (ArrayList) data.get("riskInfoList");
        // The whole list is passed to the DAO in one call with the project, date and person
        // applied to it; the reply carries an empty map.
        dao.importinsertRisk(dbm, riskList, projectid1, today, modifyPerson);
        HashMap retMap = new HashMap();
        response.setData(retMap);
        return response;
      }
    } catch (Exception e) {
      log.error("RiskService [message]" + e.getMessage() + " [String]" + e.toString());
      response.setRetMsg(e.getMessage());
      response.setFailFlag(true);
      return response;
    }
    return response;
  }

  /**
   * Picks an access id by risk type (0 gives 30501, 3 gives 90501, 4 gives 100501, others 40501).
   * Types 0 and 3 return the raw access level. Other types cap that level at the project's flag
   * for the same id and return 2 if the capped level is 2, else the given displayFlag unchanged.
   * Example: type 1, level 3, project flag 2 caps to 2 and returns 2.
   */
  private int setRiskNewDisplayFlag(int riskType, int userID, String projectID, int displayFlag,
      AccessChecker accessChecker, HashMap map) throws SQLException, Exception {
    int AccessID = 40501;
    switch (riskType) {
      case 0:
        AccessID = 30501;
        break;
      case 3:
        AccessID = 90501;
        break;
      case 4:
        AccessID = 100501;
        break;
      default:
        break;
    }

    int accessLevel = accessChecker.getAccessLevel(userID, AccessID, map);
    if (riskType != 3 && riskType != 0) {
      int newflag = RiskDAO.getPjFlag(dbm, projectID, AccessID);
      if (accessLevel > newflag) {
        accessLevel = newflag;
      }
      if (accessLevel == 2) {
        displayFlag = 2;
      }
      return displayFlag;
    }

    return accessLevel;
  }

  /**
   * The condition ends in "characid=" with no value; CharacDAO receives it in that form together
   * with the table name and the risk id.
   */
  private ArrayList getRiskCharac(int riskID) {
    String tablename = "pj_riskcharac";

    String condition = "where riskid=" + riskID + " and characid=";
    ArrayList traitList = null;
    try {
      traitList = new CharacDAO().getTrait(dbm, "RISK", riskID, tablename, condition);
    } catch (Exception e) {
      log.error(e.toString());
      throw new RuntimeException(e);
    }
    return traitList;
  }

  /**
   * Prepares the export directory, writes a header row and then both lists into one sheet, and
   * always saves the workbook in finally; returns only the generated file name.
   */
  private String makeExcel(List commonlist, List closedList, String filepath) throws Exception {

    String fileName = "";
    DateUtil dateUtil = new DateUtil();
    WebUtil util;
    WritableWorkbook excel = null;
    try {
      util = new WebUtil();
      Date date = new Date();
      // The file stamp is the current time in milliseconds plus util.getRandom(10000), taken
      // before the date is shifted below, so the shift does not change the name.
      long ranTime = date.getTime() + util.getRandom(10000);
      File dir = new File(filepath);
      if (!dir.exists()) {
        dir.mkdirs();
      } else {
        // remove export files older than 100 minutes
        File files[] = dir.listFiles();
        // Moves the date back 100 minutes to form a cutoff; e.g. at 12:00 the cutoff is 10:20, so
        // a file last modified at 10:15 is deleted and one from 10:30 is kept.
        date.setMinutes(date.getMinutes() - 100);
        for (int i = 0; i < files.length; i++) {
          if (date.getTime() > files[i].lastModified()) {
            files[i].delete();
          }
        }
      }

      fileName = "RiskinfoList" + ranTime + ".xls";

      // The workbook is created at filepath + "/" + fileName; nothing reaches disk until write in
      // the finally block.
      excel = Workbook.createWorkbook(new File(filepath + "/" + fileName));

      WritableSheet sheet = excel.createSheet("变更信息", 0);

      ExcelUtil eu = new ExcelUtil();
      // Two styles, both 10-point with a thin border on all sides: the grey one for headers and
      // the light yellow one for data cells.
      WritableCellFormat font = eu.getFontStyle("宋体", 10);
      font.setBorder(Border.ALL, BorderLineStyle.THIN);
      font.getBackgroundColour();
      font.setBackground(Colour.GREY_25_PERCENT);
      WritableCellFormat format = eu.getFontStyle("宋体", 10);
      format.setBorder(Border.ALL, BorderLineStyle.THIN);
      format.getBackgroundColour();
      format.setBackground(Colour.VERY_LIGHT_YELLOW);

      // Data starts at row 1 because row 0 holds the headers; row is shared by both loops below
      // and only grows.
      int row = 1;
      // title

      eu.write(0, 0, "风险标题", sheet, font);
      // ExcelUtil.write takes the column first and the row second; columns 0 to 17 get fixed
      // header titles.
      eu.write(1, 0, "风险描述", sheet, font);
      eu.write(2, 0, "风险类别", sheet, font);
      eu.write(3, 0, "识别日期", sheet, font);
      eu.write(4, 0, "识别人", sheet, font);
      eu.write(5, 0, "可能性", sheet, font);
      eu.write(6, 0, "后果", sheet, font);
      eu.write(7, 0, "风险影响", sheet, font);
      eu.write(8, 0, "时间框架", sheet, font);
      eu.write(9, 0, "应对策略", sheet, font);
      eu.write(10, 0, "应对措施", sheet, font);
      eu.write(11, 0, "风险状态", sheet, font);
      eu.write(12, 0, "负责人", sheet, font);
      eu.write(13, 0, "发布状态", sheet, font);
      eu.write(14, 0, "最近修改日期", sheet, font);
      eu.write(15, 0, "最近修改人", sheet, font);
      eu.write(16, 0, "关闭日期", sheet, font);
      eu.write(17, 0, "关闭人", sheet, font);

      // Characteristic headers are taken from the first open risk, or from the first closed risk
      // when there are none open; every row is then written assuming the same number and order of
      // characteristics.
      List charList = new ArrayList();
      if (commonlist.size() > 0) {
        RiskVO riskVO0 = (RiskVO) commonlist.get(0);
        charList = riskVO0.getRiskcharacList();
      } else if (closedList.size() > 0) {
        RiskVO riskVO0 = (RiskVO) closedList.get(0);
        charList = riskVO0.getRiskcharacList();
      } else
        charList = new ArrayList(0);

      int n = 0;
      for (; n < charList.size(); n++) {

        eu.write(18 + n, 0, ((TraitVO) charList.get(n)).getName(), sheet, font);
      }
      // The four comment columns follow the characteristic columns; e.g. with 3 characteristics
      // these fill columns 18 to 20 and the comment columns are 21 to 24.
      eu.write(18 + charList.size(), 0, "评论标题", sheet, font);
      eu.write(19 + charList.size(), 0, "评论内容", sheet, font);
      eu.write(20 + charList.size(), 0, "评论作者", sheet, font);
      eu.write(21 + charList.size(), 0, "评论日期", sheet, font);
      // The shared dictionary turns stored codes into display names for the lookups below.
      DictionaryPara dicPara = (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
      // Each risk takes one row per process entry, or one row if it has none; the fixed columns
      // are merged down across those rows so each value appears once.
      for (int i = 0; i < commonlist.size(); i++) {
        RiskVO riskVO = (RiskVO) commonlist.get(i);

        if (riskVO.getRiskProcess().size() > 1) {
          sheet.mergeCells(0, row, 0, row + riskVO.getRiskProcess().size() - 1);

        }
        eu.write(0, row, riskVO.getTitle(), sheet, format);
        // riskdescription
        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(1, row, 1, row + riskVO.getRiskProcess().size() - 1);

        }
        eu.write(1, row, riskVO.getDescription(), sheet, format);
        // risktype
        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(2, row, 2, row + riskVO.getRiskProcess().size() - 1);
        }
        String risktype = "";

        // Scans every entry and keeps the last one whose value parses to the risk's code; no match
        // leaves an empty cell, and a non-numeric dictionary value throws and aborts the export.
        List riskTypeList = dicPara.getValue("PJ_RISK_RISKTYPE");
        for (int u = 0; u < riskTypeList.size(); u++) {
          ParaInfo info = (ParaInfo) riskTypeList.get(u);
          if (riskVO.getRiskType() == Integer.parseInt(info.value))
            risktype = info.name;
        }
        eu.write(2, row, risktype, sheet, format);
        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(3, row, 3, row + riskVO.getRiskProcess().size() - 1);
        }
        eu.write(3, row, riskVO.getIdentifyDate(), sheet, format);

        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(4, row, 4, row + riskVO.getRiskProcess().size() - 1);
        }
        eu.write(4, row, riskVO.getIdentifypersonName(), sheet, format);
        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(5, row, 5, row + riskVO.getRiskProcess().size() - 1);
        }
        String probability = "";

        List riProbabilityList = dicPara.getValue("PJ_RISK_PROBILITY");
        for (int u2 = 0; u2 < riProbabilityList.size(); u2++) {
          ParaInfo info = (ParaInfo) riProbabilityList.get(u2);
          if (riskVO.getRiskprobabilityId() == Integer.parseInt(info.value))
            probability = info.name;
        }
        eu.write(5, row, probability, sheet, format);
        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(6, row, 6, row + riskVO.getRiskProcess().size() - 1);
        }
        String aftereffect = "";

        List aftereffectList = dicPara.getValue("PJ_RISK_AFTEREFFECT");
        for (int u3 = 0; u3 < aftereffectList.size(); u3++) {
          ParaInfo info = (ParaInfo) aftereffectList.get(u3);
          if (riskVO.getAfterEffectID() == Integer.parseInt(info.value))
            aftereffect = info.name;
        }
        eu.write(6, row, aftereffect, sheet, format);
        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(7, row, 7, row + riskVO.getRiskProcess().size() - 1);
        }
        eu.write(7, row, riskVO.getEffect() + "", sheet, format);
        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(8, row, 8, row + riskVO.getRiskProcess().size() - 1);
        }
        String timeFrameWork = "";

        List timeFrameWorkList = dicPara.getValue("PJ_RISK_TIMEFRAMEWORK");
        for (int u4 = 0; u4 < timeFrameWorkList.size(); u4++) {
          ParaInfo info = (ParaInfo) timeFrameWorkList.get(u4);
          // Time frame and deal strategy are matched as strings with equals, while the other
          // lookups compare parsed integers.
          if (riskVO.getTimeFrameWork().equals(info.value))
            timeFrameWork = info.name;
        }
        eu.write(8, row, timeFrameWork, sheet, format);
        String dealstrategy = "";

        List dealstrategyList = dicPara.getValue("PJ_RISK_PLAN_TYPE");
        for (int u5 = 0; u5 < dealstrategyList.size(); u5++) {
          ParaInfo info = (ParaInfo) dealstrategyList.get(u5);
          if (riskVO.getDealStrategy().equals(info.value))
            dealstrategy = info.name;
        }
        if (riskVO.getRiskProcess().size() > 0) {

          sheet.mergeCells(9, row, 9, row + riskVO.getRiskProcess().size() - 1);
        }
        eu.write(9, row, dealstrategy, sheet, format);
        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(10, row, 10, row + riskVO.getRiskProcess().size() - 1);
        }
        eu.write(10, row, riskVO.getDealStep(), sheet, format);

        String risState = "";

        List risStateList = dicPara.getValue("PJ_RISK_STATUS");
        for (int u6 = 0; u6 < risStateList.size(); u6++) {
          ParaInfo info = (ParaInfo) risStateList.get(u6);
          if (riskVO.getRiskstateId() == Integer.parseInt(info.value))
            risState = info.name;
        }
        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(11, row, 11, row + riskVO.getRiskProcess().size() - 1);
        }
        eu.write(11, row, risState, sheet, format);

        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(12, row, 12, row + riskVO.getRiskProcess().size() - 1);
        }
        eu.write(12, row, riskVO.getPrincipalidName(), sheet, format);

        String public_is = "";
        List publicList = dicPara.getValue("PJ_RISK_SUBSCRIBEFLAG");
        for (int u7 = 0; u7 < publicList.size(); u7++) {
          ParaInfo info = (ParaInfo) publicList.get(u7);
          if (riskVO.getSubscribeFlag() == Integer.parseInt(info.value))
            public_is = info.name;
        }
        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(13, row, 13, row + riskVO.getRiskProcess().size() - 1);
        }
        eu.write(13, row, public_is, sheet, format);

        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(14, row, 14, row + riskVO.getRiskProcess().size() - 1);
        }
        eu.write(14, row, riskVO.getModifydate(), sheet, format);
        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(15, row, 15, row + riskVO.getRiskProcess().size() - 1);
        }
        eu.write(15, row, riskVO.getModifyPersonName(), sheet, format);
        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(16, row, 16, row + riskVO.getRiskProcess().size() - 1);
        }
        eu.write(16, row, riskVO.getCloseDate(), sheet, format);
        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(17, row, 17, row + riskVO.getRiskProcess().size() - 1);
        }
        eu.write(17, row, riskVO.getClosepersonidName(), sheet, format);

        // Trait cells hold each trait's characgroupName, while the headers came from getName on
        // the first risk's list.
        List riskcharacList = riskVO.getRiskcharacList();
        for (int b = 0; b < riskcharacList.size(); b++) {
          TraitVO traitVO = (TraitVO) riskcharacList.get(b);
          if (riskVO.getRiskProcess().size() > 0) {

            sheet.mergeCells(18 + b, row, 18 + b, row + riskVO.getRiskProcess().size() - 1);
          }
          eu.write(18 + b, row, traitVO.getCharacgroupName(), sheet, format);
        }
        // Each process entry fills the four comment columns on its own row and moves row down by
        // one.
        for (int u7 = 0; u7 < riskVO.getRiskProcess().size(); u7++) {
          RiskVO riskVO2 = (RiskVO) riskVO.getRiskProcess().get(u7);
          eu.write(18 + riskcharacList.size(), row, riskVO2.getTitleOFRiskassess(), sheet, format);
          eu.write(19 + riskcharacList.size(), row, riskVO2.getRemark(), sheet, format);
          eu.write(20 + riskcharacList.size(), row, riskVO2.getPersonName(), sheet, format);
          eu.write(21 + riskcharacList.size(), row, riskVO2.getModifydate(), sheet, format);
          row++;
        }

        // A risk with no process entries still uses one row, so the next risk does not overwrite
        // it.
        if (riskVO.getRiskProcess().size() < 1)
          row++;
      }
      // Closed risks are written with the same column layout, starting on the row after the last
      // open risk.
      for (int i = 0; i < closedList.size(); i++) {
        RiskVO riskVO = (RiskVO) closedList.get(i);

        if (riskVO.getRiskProcess().size() > 1) {
          sheet.mergeCells(0, row, 0, row + riskVO.getRiskProcess().size() - 1);

        }
        eu.write(0, row, riskVO.getTitle(), sheet, format);
        // riskdescription
        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(1, row, 1, row + riskVO.getRiskProcess().size() - 1);

        }
        eu.write(1, row, riskVO.getDescription(), sheet, format);
        // risktype
        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(2, row, 2, row + riskVO.getRiskProcess().size() - 1);
        }
        String risktype = "";

        List riskTypeList = dicPara.getValue("PJ_RISK_RISKTYPE");
        for (int u = 0; u < riskTypeList.size(); u++) {
          ParaInfo info = (ParaInfo) riskTypeList.get(u);
          if (riskVO.getRiskType() == Integer.parseInt(info.value))
            risktype = info.name;
        }
        eu.write(2, row, risktype, sheet, format);
        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(3, row, 3, row + riskVO.getRiskProcess().size() - 1);
        }
        eu.write(3, row, riskVO.getIdentifyDate(), sheet, format);

        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(4, row, 4, row + riskVO.getRiskProcess().size() - 1);
        }
        eu.write(4, row, riskVO.getIdentifypersonName(), sheet, format);
        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(5, row, 5, row + riskVO.getRiskProcess().size() - 1);
        }
        String probability = "";

        List riProbabilityList = dicPara.getValue("PJ_RISK_PROBILITY");
        for (int u2 = 0; u2 < riProbabilityList.size(); u2++) {
          ParaInfo info = (ParaInfo) riProbabilityList.get(u2);
          if (riskVO.getRiskprobabilityId() == Integer.parseInt(info.value))
            probability = info.name;
        }
        eu.write(5, row, probability, sheet, format);
        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(6, row, 6, row + riskVO.getRiskProcess().size() - 1);
        }
        String aftereffect = "";

        List aftereffectList = dicPara.getValue("PJ_RISK_AFTEREFFECT");
        for (int u3 = 0; u3 < aftereffectList.size(); u3++) {
          ParaInfo info = (ParaInfo) aftereffectList.get(u3);
          if (riskVO.getAfterEffectID() == Integer.parseInt(info.value))
            aftereffect = info.name;
        }
        eu.write(6, row, aftereffect, sheet, format);
        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(7, row, 7, row + riskVO.getRiskProcess().size() - 1);
        }
        eu.write(7, row, riskVO.getEffect() + "", sheet, format);
        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(8, row, 8, row + riskVO.getRiskProcess().size() - 1);
        }
        String timeFrameWork = "";

        List timeFrameWorkList = dicPara.getValue("PJ_RISK_TIMEFRAMEWORK");
        for (int u4 = 0; u4 < timeFrameWorkList.size(); u4++) {
          ParaInfo info = (ParaInfo) timeFrameWorkList.get(u4);
          if (riskVO.getTimeFrameWork().equals(info.value))
            timeFrameWork = info.name;
        }
        eu.write(8, row, timeFrameWork, sheet, format);
        String dealstrategy = "";

        List dealstrategyList = dicPara.getValue("PJ_RISK_PLAN_TYPE");
        for (int u5 = 0; u5 < dealstrategyList.size(); u5++) {
          ParaInfo info = (ParaInfo) dealstrategyList.get(u5);
          if (riskVO.getDealStrategy().equals(info.value))
            dealstrategy = info.name;
        }
        if (riskVO.getRiskProcess().size() > 0) {

          sheet.mergeCells(9, row, 9, row + riskVO.getRiskProcess().size() - 1);
        }
        eu.write(9, row, dealstrategy, sheet, format);
        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(10, row, 10, row + riskVO.getRiskProcess().size() - 1);
        }
        eu.write(10, row, riskVO.getDealStep(), sheet, format);

        String risState = "";

        List risStateList = dicPara.getValue("PJ_RISK_STATUS");
        for (int u6 = 0; u6 < risStateList.size(); u6++) {
          ParaInfo info = (ParaInfo) risStateList.get(u6);
          if (riskVO.getRiskstateId() == Integer.parseInt(info.value))
            risState = info.name;
        }
        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(11, row, 11, row + riskVO.getRiskProcess().size() - 1);
        }
        eu.write(11, row, risState, sheet, format);

        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(12, row, 12, row + riskVO.getRiskProcess().size() - 1);
        }
        eu.write(12, row, riskVO.getPrincipalidName(), sheet, format);

        String public_is = "";
        List publicList = dicPara.getValue("PJ_RISK_SUBSCRIBEFLAG");
        for (int u7 = 0; u7 < publicList.size(); u7++) {
          ParaInfo info = (ParaInfo) publicList.get(u7);
          if (riskVO.getSubscribeFlag() == Integer.parseInt(info.value))
            public_is = info.name;
        }
        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(13, row, 13, row + riskVO.getRiskProcess().size() - 1);
        }
        eu.write(13, row, public_is, sheet, format);

        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(14, row, 14, row + riskVO.getRiskProcess().size() - 1);
        }
        eu.write(14, row, riskVO.getModifydate(), sheet, format);
        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(15, row, 15, row + riskVO.getRiskProcess().size() - 1);
        }
        eu.write(15, row, riskVO.getModifyPersonName(), sheet, format);
        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(16, row, 16, row + riskVO.getRiskProcess().size() - 1);
        }
        eu.write(16, row, riskVO.getCloseDate(), sheet, format);
        if (riskVO.getRiskProcess().size() > 0) {
          sheet.mergeCells(17, row, 17, row + riskVO.getRiskProcess().size() - 1);
        }
        eu.write(17, row, riskVO.getClosepersonidName(), sheet, format);

        List riskcharacList = riskVO.getRiskcharacList();
        for (int b = 0; b < riskcharacList.size(); b++) {
          TraitVO traitVO = (TraitVO) riskcharacList.get(b);
          if (riskVO.getRiskProcess().size() > 0) {
            sheet.mergeCells(18 + b, row, 18 + b, row + riskVO.getRiskProcess().size() - 1);
          }
          eu.write(18 + b, row, traitVO.getCharacgroupName(), sheet, format);
        }
        for (int u7 = 0; u7 < riskVO.getRiskProcess().size(); u7++) {
          RiskVO riskVO2 = (RiskVO) riskVO.getRiskProcess().get(u7);
          eu.write(18 + riskcharacList.size(), row, riskVO2.getTitleOFRiskassess(), sheet, format);
          eu.write(19 + riskcharacList.size(), row, riskVO2.getRemark(), sheet, format);
          eu.write(20 + riskcharacList.size(), row, riskVO2.getPersonName(), sheet, format);
          eu.write(21 + riskcharacList.size(), row, riskVO2.getModifydate(), sheet, format);
          row++;
        }

        if (riskVO.getRiskProcess().size() < 1)
          row++;
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw new Exception(e.getMessage());
    } catch (BiffException e) {
      e.printStackTrace();
      throw new Exception(e.getMessage());
    } catch (Exception e) {
      e.printStackTrace();
      throw new Exception(e.getMessage());
    } finally {
      // Writing and closing in finally saves whatever was filled in, even after an error; an
      // exception thrown here replaces any exception already in flight.
      if (excel != null) {
        excel.write();
        excel.close();
      }

    }

    // Stays empty only if the name was never built; on failure an exception is thrown instead.
    return fileName;
  }

  /** The ids of the risk statuses flagged closed (flag 2), after -100: the list the statistics match objstat against. */
  public static String closedStatusIds(com.galnevia.business.utils.DBManager dbm) throws Exception {
    // The -100 seed keeps the list non-empty, so the " in (" and " not in (" fragments built from
    // it never become an empty "in ()"; e.g. flagged statuses 7 and 9 give "-100,7,9".
    String canNotDelStatus = "-100";
    // Status list "92" is read again on every call; nothing is cached.
    Iterator it = new WorkFlowDAO().getStatuslist(dbm, "92").iterator();
    while (it.hasNext()) {
      StatusVO vo = (StatusVO) it.next();
      if (vo.getFlag() == 2) {
        canNotDelStatus = canNotDelStatus + "," + String.valueOf(vo.getStatid());
      }
    }
    return canNotDelStatus;
  }
}
