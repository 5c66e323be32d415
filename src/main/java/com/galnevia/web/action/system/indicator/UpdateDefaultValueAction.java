/*
 * Updates the default minimum, maximum and delay values of one indicator from a
 * semicolon-separated request body. The body is decoded with the charset named by the xml.coding
 * environment parameter and split into four integers. These are wrapped in an IndicatorVO and sent
 * to the updateDefaultValue operation of indicatorConfigService. On success the plain text success
 * is written straight to the response; any failure goes to the error forward.
 */
package com.galnevia.web.action.system.indicator;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.indicator.vo.IndicatorVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 更新指标默认值，请求体格式为 ID;最小值;最大值;延迟值
 */

public class UpdateDefaultValueAction extends Action {
	

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse httpservletresponse) {

		CommandResponse cmdResponse = null;
		UserInfo userInfo = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tranUtil = new TranUtil();
		String retMsg = "";
		try {
			// The charset comes from configuration, so the body must be encoded the same way by
			// the sender.
			String code = Environment.getInstance().getParameter("xml.coding").getValue();
			BufferedReader jsonReader = new BufferedReader(new InputStreamReader(request.getInputStream(), code));
			/* 读取到缓冲区 */
			StringBuffer dataBuffer = new StringBuffer();
			String dataString = "";
			// Lines are joined without separators, so a body spread over several lines is read as
			// one string.
			while ((dataString = jsonReader.readLine()) != null) {
				dataBuffer.append(dataString);
			}
			jsonReader.close();

			// The fields are ID, minimum, maximum and delay, in that order. For example, 7;10;90;3
			// gives ID 7, minimum 10, maximum 90 and delay 3. Fewer than four fields, or a field
			// that is not an integer, throws and the catch block sends the error forward. Fields
			// after the fourth are ignored.
			String retData[] = dataBuffer.toString().split(";");
			Integer indicatorId = Integer.parseInt(retData[0]);
			Integer minValue = Integer.parseInt(retData[1]);
			Integer maxValue = Integer.parseInt(retData[2]);
			Integer delayValue = Integer.parseInt(retData[3]);

			IndicatorVO iVO = new IndicatorVO();
			iVO.setID(indicatorId.intValue());
			iVO.setDefaultMinValue(minValue.intValue());
			iVO.setDefaultMaxValue(maxValue.intValue());
			iVO.setDefaultDelayValue(delayValue.intValue());
			HashMap datamap = new HashMap();
			datamap.put("indicatorInfo", iVO);
			cmdResponse = tranUtil.doProcess(datamap, "updateDefaultValue", "indicatorConfigService", userInfo);
			if (cmdResponse == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			} else if (cmdResponse.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ cmdResponse.getRetMsg());
				return mapping.findForward("error");
			} else if (cmdResponse.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"
						+ cmdResponse.getRetMsg());
				return mapping.findForward("error");
			} else {
				retMsg = "success";
				// The reply on success is the bare text success in the response body, not request
				// attributes.
				httpservletresponse.getWriter().print(retMsg);
				return mapping.findForward("");
			}
		} catch (Exception ex) {
			request.setAttribute("errorMessage", "未知的错误信息!" + ex.getMessage());
			return mapping.findForward("error");
		}
	}
}
