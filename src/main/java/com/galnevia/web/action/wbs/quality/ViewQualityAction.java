/*
 * Lists the quality issues of one project page by page by sending search criteria to the
 * getQuality command of qualityService through TranUtil, then putting the returned list, page
 * count and user filters on the request. The viewType parameter picks how the criteria are
 * gathered. searchQualityfirst and updateFilter read the search form, and updateFilter also reads
 * the filter's id, name and description. searchQuality replays criteria that are already in the
 * query string, and searchByFilterid, the default, sends only a filter ID. The two form branches
 * also store the characteristic list in the session for later searchQuality calls and build
 * pageUrl, a query string of the encoded criteria.
 */
package com.galnevia.web.action.wbs.quality;

import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>
 * Description:查找质量问题
 * </p>
 * 
 */
public class ViewQualityAction extends Action
{

	/**
	 * URL-encodes a value in the request's character encoding, or in UTF-8 when the request names
	 * none. String.valueOf turns a null value into the text "null", so a missing parameter is
	 * encoded as that word and not as an empty string. An unsupported encoding name yields an
	 * empty string.
	 */
	private static String encodeParam(HttpServletRequest request, String value)
	{
		String enc = request.getCharacterEncoding();
		try
		{
			return URLEncoder.encode(String.valueOf(value), enc == null ? "UTF-8" : enc);
		}
		catch (UnsupportedEncodingException e)
		{
			return "";
		}
	}

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		TranUtil tran = new TranUtil();
		// get currentPage and view type from request
		String currentPage = request.getParameter("currentPage");

		String viewType = request.getParameter("viewType");
		String pageUrl="";
		String isFilter=request.getParameter("isFilter");
		if (viewType == null)//需要验证
		{
			viewType = "searchByFilterid";
		}
		// A missing currentPage gives page 1, and zero or a negative number is raised to 1, so
		// currentPage=-2 becomes 1. A non-numeric value is not caught here.
		int curPage = 1;
		
		if (null != currentPage)
		{
			curPage = Integer.parseInt(currentPage);
		}
		if (curPage <= 0)
		{
			curPage = 1;
		}
		

		String tmpPage = request.getParameter("pageSize");
		// pageSize falls back to 19 when it is missing, zero or negative, so pageSize=0 gives 19.
		int pageSize = 19;
		if (null != tmpPage)
		{
			pageSize = Integer.parseInt(tmpPage);
		}
		
		if (pageSize <= 0)
		{
			pageSize = 19;
		}

		String baseprojectid=request.getParameter("projectid");
		// Only an all-digit projectid is kept, and anything else becomes "0": "12a" or a missing
		// value gives "0", while "12" stays "12".
		if((baseprojectid==null)||!baseprojectid.matches("\\d+"))
		{
			baseprojectid="0";
		}
		
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		
		// searchQualityfirst and updateFilter read the multi-valued form fields and join them with
		// commas. For example, qualitytype=1 and qualitytype=3 become "1,3".
		if (viewType.equals("searchQualityfirst")||viewType.equals("updateFilter"))//首次访问查看页面条件信息/更新过滤器
		{
			// updateFilter adds the filter's identity to the same criteria that a first search
			// sends.
			if(viewType.equals("updateFilter"))/**更新过滤器*/
			{
				hashMap.put("filterid",request.getParameter("filterid"));
				hashMap.put("filtername",request.getParameter("filtername"));
				hashMap.put("filterdescription",request.getParameter("filterdescription"));
			}
			hashMap.put("remark",request.getParameter("remark"));
	
			String[] qualitytype = request.getParameterValues("qualitytype");
		    String qualitytypes ="";
		    if(qualitytype !=null)
		    {
		    for(int i=0;i<qualitytype.length;i++){
		    	if(qualitytypes.equals("")){
		    		qualitytypes = qualitytype[i];
		    	}else{
		    		qualitytypes = qualitytypes+","+qualitytype[i];
		    	}
		    }
		    }
			hashMap.put("qualitytype",qualitytypes);
			
			// The form field qualitystate is sent to the command under the key "status", and
			// ranktype, read below, is sent under "seriousrank".
			String[] status= request.getParameterValues("qualitystate");
		    String statuss ="";
		    if(status !=null)
		    {
		    for(int i=0;i<status.length;i++){
		    	if(statuss.equals("")){
		    		statuss = status[i];
		    	}else{
		    		statuss = statuss+","+status[i];
		    	}
		    }
		    }
			hashMap.put("status",statuss);
			
			String[] seriousrank= request.getParameterValues("ranktype");
		    String seriousranks ="";
		    if(seriousrank != null)
		    {
			    for(int i=0;i<seriousrank.length;i++){
			    	if(seriousranks.equals("")){
			    		seriousranks = seriousrank[i];
			    	}else{
			    		seriousranks = seriousranks+","+seriousrank[i];
			    	}
			    }
		    }
			hashMap.put("seriousrank",seriousranks);
			hashMap.put("date3",request.getParameter("date3"));
			hashMap.put("date4",request.getParameter("date4"));
			hashMap.put("date5",request.getParameter("date5"));
			hashMap.put("date6",request.getParameter("date6"));
			hashMap.put("identifyPersonName",request.getParameter("identifyPersonName"));
			hashMap.put("principalName",request.getParameter("principalName"));
			hashMap.put("identifyDate",request.getParameter("identifyDate"));
			hashMap.put("modifyPersonName",request.getParameter("modifyPersonName"));
			hashMap.put("modifyDate",request.getParameter("modifyDate"));
	
			// A missing isCharac is sent as an empty string, not null.
			String isCharac=request.getParameter("isCharac");
			if(isCharac==null){
				isCharac="";
			}
			hashMap.put("isCharac",isCharac);
			
			List<ObjectCharac> characList = ObjectCharac.getCharacListFromRequest(
					request, userInfo);
	
			// The list is kept in the session under characList_by_searchProject because the
			// searchQuality branch reads no characteristics from the request and takes them from
			// there instead.
			session.setAttribute("characList_by_searchProject", characList);
			hashMap.put("characList", characList);
			
			// Each criterion becomes name=encoded value, and multi-valued fields use the joined
			// string, so "1,3" is encoded as "1%2C3".
			String remark = "remark="+encodeParam(request, request.getParameter("remark"));
			String qualitytypes_String = "＆qualitytype="+ encodeParam(request, qualitytypes);
			String status_String = "＆qualitystate="+encodeParam(request, statuss);
			String seriousranks_String = "＆ranktype="+ encodeParam(request, seriousranks);
			String name_String = "＆principalName="+encodeParam(request, request.getParameter("principalName"));
			String date3_String = "＆date3="+encodeParam(request, request.getParameter("date3"));
			String date4_String = "＆date4="+encodeParam(request, request.getParameter("date4"));
			String date5_String = "＆date5="+encodeParam(request, request.getParameter("date5"));
			String date6_String = "＆date6="+encodeParam(request, request.getParameter("date6"));
			String principal_String = "＆identifyPersonName="+encodeParam(request, request.getParameter("identifyPersonName"));
			String seriousrank_String = "＆identifyDate="+encodeParam(request, request.getParameter("identifyDate"));
			String modifyPerson_String = "＆modifyPersonName="+encodeParam(request, request.getParameter("modifyPersonName"));
			String modifyDate_String = "＆modifyDate="+encodeParam(request, request.getParameter("modifyDate"));
			String isCharac_String = "＆isCharac="+encodeParam(request, request.getParameter("isCharac")==null?"":request.getParameter("isCharac")) ;
			
			//构造页面上点击返回按钮时用的信息
			pageUrl = pageUrl + remark + qualitytypes_String + status_String
					+ seriousranks_String + name_String + date3_String+date4_String
					+date5_String+date6_String+principal_String+seriousrank_String
					+modifyPerson_String+modifyDate_String+isCharac_String ;		
			
		}
		else if (viewType.equals("searchQuality")) {
		
			// This branch reads status and seriousrank as single parameters that already hold the
			// joined comma lists, unlike the arrays the first branch reads.
			hashMap.put("remark",request.getParameter("remark"));
			hashMap.put("qualitytype",request.getParameter("qualitytype"));
			hashMap.put("status",request.getParameter("status"));
			hashMap.put("seriousrank",request.getParameter("seriousrank"));
			hashMap.put("principalName",request.getParameter("principalName"));
			hashMap.put("date3",request.getParameter("date3"));
			hashMap.put("date4",request.getParameter("date4"));
			hashMap.put("date5",request.getParameter("date5"));
			hashMap.put("date6",request.getParameter("date6"));
			hashMap.put("identifyPersonName",request.getParameter("identifyPersonName"));
			hashMap.put("identifyDate",request.getParameter("identifyDate"));
			hashMap.put("modifyPersonName",request.getParameter("modifyPersonName"));
			hashMap.put("modifyDate",request.getParameter("modifyDate"));
			String isCharac=request.getParameter("isCharac");
			if(isCharac==null){
				isCharac="";
			}
			hashMap.put("isCharac",isCharac);
			// If no earlier form search in this session stored the list, this puts null into the
			// map.
			hashMap.put("characList", session
					.getAttribute("characList_by_searchProject"));
			
			String remark = "remark="+encodeParam(request, request.getParameter("remark"));
			String qualitytype_String = "＆qualitytype="+ encodeParam(request, request.getParameter("qualitytype"));
			String status_String = "＆status="+encodeParam(request, request.getParameter("status"));
			String seriousrank_String = "＆seriousrank="+ encodeParam(request, request.getParameter("seriousrank"));
			String principalName_String = "＆principalName="+encodeParam(request, request.getParameter("principalName"));
			String date3_String = "＆date3="+encodeParam(request, request.getParameter("date3"));
			String date4_String = "＆date4="+encodeParam(request, request.getParameter("date4"));
			String date5_String = "＆date5="+encodeParam(request, request.getParameter("date5"));
			String date6_String = "＆date6="+encodeParam(request, request.getParameter("date6"));
			String identifyPersonName_String = "＆identifyPersonName="+encodeParam(request, request.getParameter("identifyPersonName"));
			String identifyDate_String = "＆identifyDate="+encodeParam(request, request.getParameter("identifyDate"));
			String modifyPersonName_String = "＆modifyPersonName="+encodeParam(request, request.getParameter("modifyPersonName"));
			String modifyDate_String = "＆modifyDate="+encodeParam(request, request.getParameter("modifyDate"));
			String isCharac_String ="＆isCharac="+encodeParam(request, request.getParameter("isCharac")==null?"":request.getParameter("isCharac")) ;
			//构造页面上点击返回按钮时用的信息
			pageUrl = pageUrl + remark + qualitytype_String + status_String
					+ seriousrank_String + principalName_String+date3_String
					+date4_String+date5_String+date6_String+identifyPersonName_String
					+identifyDate_String+modifyPersonName_String + modifyDate_String
					+isCharac_String ;

		} else if (viewType.equals("searchByFilterid"))//根据过滤器ID向task传递查看列表条件
		{
			// A missing filter ID is sent as "0".
			String searchByFilterid = request.getParameter("searchByFilterid");
			hashMap.put("searchByFilterid",searchByFilterid==null?"0":searchByFilterid);
		}
		// These keys go into the map for every viewType. An unrecognised viewType sends only these
		// keys and leaves pageUrl empty.
		hashMap.put("projectid",baseprojectid);
		hashMap.put("viewType", viewType);
		hashMap.put("currentPage", String.valueOf(curPage));
		hashMap.put("pageSize", String.valueOf(pageSize));
		// baseprojectid holds only digits at this point, so it is parsed as a number.
		tran.setProjectId(Integer.parseInt(baseprojectid));
		try
		{
			CommandResponse commandResponse = tran.doProcess(hashMap,
					"getQuality", "qualityService", userInfo);

			// The same three failure checks as the update action run in the same order, each with
			// its own message prefix.
			if(commandResponse==null){
				request.setAttribute("errorMessage", "没有完成调用");

				return mapping.findForward("error");
			}
			if(commandResponse.getFailFlag()){
				request.setAttribute("errorMessage", "调用错误信息!"+commandResponse.getRetMsg());

				return mapping.findForward("error");
			}
			if(commandResponse.getIsException()){
				request.setAttribute("errorMessage", "调用异常信息!"+commandResponse.getRetMsg());

				return mapping.findForward("error");
			}
			// The returned data map is expected to carry qualityList, totalPage, type and
			// userFilters.
			HashMap<String,Object> map=commandResponse.getData();
      
			request.setAttribute("qualityList", (ArrayList) map.get("qualityList"));
			request.setAttribute("totalPage", (String)map.get("totalPage"));  
			// The clamped curPage is echoed back, not the raw parameter, so a request for page -2
			// is shown as page 1.
			request.setAttribute("currentPage", String.valueOf(curPage));  
			request.setAttribute("viewType", viewType);
			request.setAttribute("pageUrl", pageUrl);
			request.setAttribute("displayFlag", new Integer(commandResponse.getDisplayFlag()));
		    request.setAttribute("userFilters",commandResponse.getData().get("userFilters"));     		
		    // A request with isFilter=1 outside the searchByFilterid view goes to the
		    // getUserFilters forward, and every other request goes to success.
		    if( isFilter != null && isFilter.equals("1") && !viewType.equals("searchByFilterid") ){
		    	request.setAttribute("isFilter", isFilter);
		    	request.setAttribute("objecttype", "13");
		    	return mapping.findForward("getUserFilters");
		    }else{
		    	// The type value from the command is passed on for the page's filter check.
		    	request.setAttribute("type", (String)map.get("type"));//用于校验过滤器
		    	request.setAttribute("successMessage", commandResponse.getRetMsg());
		    	return mapping.findForward("success");
		    }
		}
		catch (CommandException e)
		{
			// The exception's message is appended to the unknown-error prefix before forwarding to
			// error.
			request.setAttribute("errorMessage", "未知的错误信息!"+e.getMessage());

			return mapping.findForward("error");
		}


	}
}
