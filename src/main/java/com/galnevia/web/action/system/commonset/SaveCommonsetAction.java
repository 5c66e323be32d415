/*
 * Saves one of two settings forms, either the common settings or the finance parameters, from
 * request parameters into a single CommonsetVO. The presence of three common-settings fields
 * decides which form it is and sets toWhere to "commonset" or "financeSet". The VO and toWhere go
 * into a map that TranUtil.doProcess passes to "updataCommonset" on "commonsetService". A null
 * response, a fail flag or an exception flag puts an errorMessage on the request and forwards to
 * "error". Success stores successMessage and toWhere as request attributes and forwards to
 * "sucess", so a later action can read toWhere from the request.
 */
package com.galnevia.web.action.system.commonset;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.commonset.vo.CommonsetVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *  保存公共设置信息
 */

public class SaveCommonsetAction
    extends Action
    {

    /**
     * Logger named after the runtime class; only the heading logging below uses it.
     */
    private ILogger log=LoggerManager.getInstance().create(getClass().getName());

    public SaveCommonsetAction()
        {
        }

    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response){

		HttpSession session = request.getSession();
		// A logged-in session is required: with no "userInfo" attribute, the getUserID call two
		// lines down throws NullPointerException.
		UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		DateUtil dateUtil = new DateUtil();
		// The same timestamp string is stamped as the modify date in whichever branch runs.
		String dateNow = dateUtil.getTimeNow((new Date()));
		// The user id is held as a string and must parse as an int, or NumberFormatException
		// leaves this method.
		int userId = Integer.parseInt(userInfo.getUserID());
		//输入参数赋值
		HashMap inValues = new HashMap();
	    String ratecurrentHeading = request.getParameter("ratecurrentHeading");
        String currentHeading = request.getParameter("currentHeading");
		// Only the logging is guarded, so a logging failure cannot stop the save.
		try
			{
			// The heading is kept as the request decoded it (GBK) and only logged.
			if(currentHeading != null)
				{
				log.info("================================");
				log.info(currentHeading);
				log.info("================================");
                }
			}
		catch(Exception e)
			{
            // After a logging error the method goes on, and the heading is still stored in the VO.
            log.error(e.getMessage());
			}
        String currentUnits = request.getParameter("currentUnits");
        String decimals = request.getParameter("decimals");
        String dateFormat = request.getParameter("dateFormat");
        String periodYear = request.getParameter("periodYear");
        String budgetLookaheadyears = request.getParameter("budgetLookaheadyears");
        String costLevel = request.getParameter("costLevel");
        String benefitLevel = request.getParameter("benefitLevel");
        String fiscalDateFormat = request.getParameter("fiscalDateFormat");

		String hoursofday = request.getParameter("hoursofday");
		String hourofweek = request.getParameter("hourofweek");
		String dayofmonth = request.getParameter("dayofmonth");
		String resfeerate = request.getParameter("resfeerate");
		String startdayofweek = request.getParameter("startdayofweek");
		String laborfinancetypeid = request.getParameter("laborfinancetypeid");
        String errandfinancetypeid = request.getParameter("errandfinancetypeid");
        String vehiclefinancetypeid = request.getParameter("vehiclefinancetypeid");
        String materialFinancetypeId = request.getParameter("materialFinancetypeId");

		CommonsetVO vo = new CommonsetVO();
		CommandResponse resultFromProcess = null;
        String toWhere = "";
		// All three of currentUnits, benefitLevel and budgetLookaheadyears must be present to pick
		// the common-settings branch. For example, "2", "1" and "3" lead here with toWhere
		// "commonset". If any one is null, the finance branch runs even when the other two were
		// sent.
		if(currentUnits!=null&&benefitLevel!=null&&budgetLookaheadyears!=null)
			{
			vo.setCurrentHeading(currentHeading);
			vo.setDateFormat(dateFormat);
			vo.setRatecurrentHeading(ratecurrentHeading);
			// costLevel, decimals and periodYear are not null-checked like the three tested
			// fields, so each must also be sent as an integer or parseInt throws.
			vo.setCurrentUnits(Integer.parseInt(currentUnits));
			vo.setBenefitLevel(Integer.parseInt(benefitLevel));
			vo.setBudgetLookaheadyears(Integer.parseInt(budgetLookaheadyears));
			vo.setCostLevel(Integer.parseInt(costLevel));
			vo.setDecimals(Integer.parseInt(decimals));
			vo.setPeriodYear(Integer.parseInt(periodYear));
			vo.setModifydate(dateNow);
			vo.setModifyperson(userId);
			vo.setFiscalDateFormat(fiscalDateFormat);
            // Etmsource is set only in this branch, always to 0.
            vo.setEtmsource(0);
            toWhere = "commonset";
            }
		else
			{
			// The hours, days, rate and start-day fields get no default and must parse, unlike the
			// four finance type ids below.
			vo.setHoursofDay((Float.parseFloat(hoursofday)));
			vo.setHourofweek((Float.parseFloat(hourofweek)));
			vo.setDayofMonth((Float.parseFloat(dayofmonth)));
			vo.setResfeerate((Double.parseDouble(resfeerate)));
			vo.setStartdayofWeek(Integer.parseInt(startdayofweek));
			// A missing or empty finance type id becomes 0; the DAO stores a labor account of 0 as null (none).
			if(laborfinancetypeid == null || laborfinancetypeid.equals(""))
				laborfinancetypeid="0";
			if(errandfinancetypeid == null || errandfinancetypeid.equals(""))
				errandfinancetypeid="0";
			if(vehiclefinancetypeid == null || vehiclefinancetypeid.equals(""))
				vehiclefinancetypeid="0";
			if(materialFinancetypeId == null || materialFinancetypeId.equals(""))
				materialFinancetypeId ="0";			
			
			
			// After defaulting, an id sent as "" reaches the VO as 0.
			vo.setLaborFinancetypeId(Integer.parseInt(laborfinancetypeid));
			vo.setErrandFinancetypeId(Integer.parseInt(errandfinancetypeid));
            vo.setVehicleFinancetypeId(Integer.parseInt(vehiclefinancetypeid));
            vo.setMaterialFinancetypeId(Integer.parseInt(materialFinancetypeId));
			vo.setModifydate(dateNow);
			vo.setModifyperson(userId);
            toWhere = "financeSet";

            }
		// The service reads the VO under "newCommonsetValues" and the branch under "toWhere".
		inValues.put("newCommonsetValues",vo);
        inValues.put("toWhere",toWhere);
		try {
		    //调用Process
		    resultFromProcess = tranUtil.doProcess(inValues, "updataCommonset", "commonsetService", userInfo);
            //错误处理
			if (resultFromProcess==null) {
                request.setAttribute("errorMessage", "没有完成调用" );
				return mapping.findForward("error");
			}
			// The checks run in order (null response, fail flag, exception flag), and the first
			// one that matches decides the error text.
			if (resultFromProcess.getFailFlag()){
                request.setAttribute("errorMessage", "调用错误信息!"+resultFromProcess.getRetMsg() );
				return mapping.findForward("error");
			}
			if (resultFromProcess.getIsException()){
                request.setAttribute("errorMessage", "调用异常信息!"+resultFromProcess.getRetMsg() );
				return mapping.findForward("error");
			}

            // 已有 "successMessage" 时保留原值，不覆盖
            request.setAttribute("successMessage", request.getAttribute("successMessage")!=null?request.getAttribute("successMessage"):resultFromProcess.getRetMsg() );
			// Exposed as an attribute because ViewCommonsetAction checks the request attribute
			// before the parameter.
			request.setAttribute("toWhere",toWhere);
			return mapping.findForward("sucess");
		} catch (CommandException e) {
            // Only CommandException is caught here; a NumberFormatException from the parsing above
            // happens before this try block.
            request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage() );
			return mapping.findForward("error");
		}

	}


	}
