/*
 * Handles risk-evaluation requests for one project and dispatches on the action name. "show"
 * refuses to run unless the risk configuration is active. It then initialises the project's
 * evaluation records, loads the risk tree and the evaluation for the requested type, and fills a
 * colour-band gauge template with the current value and thresholds. "updatePjRiskEvaluate" hands a
 * submitted evaluation and tree list to the DAO. Failures inside the dispatch are logged and
 * returned as a failed response carrying the exception message.
 */
package com.galnevia.process.wbs.pjRiskEvaluate;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.riskConfig.dao.RiskConfigDAO;
import com.galnevia.process.system.riskConfig.vo.InitRiskVO;
import com.galnevia.process.wbs.pjRiskEvaluate.dao.PjRiskEvaluateDAO;
import com.galnevia.process.wbs.pjRiskEvaluate.vo.PjRiskEvaluateVO;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class PjRiskEvaluateService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(
			PjRiskEvaluateService.class.getName());

	//仪表盘颜色带模板
	static final StringBuffer colorband = new StringBuffer(
			"<ColorBand curVal=\"_cv_\" curTxt=\"_ct_\""
					+ " showLine=\"True\" showVal=\"True\">")
			.append("<Bands>")
			.append("<Band Color=\"Green\" minVal=\"_v1_\" maxVal=\"_v2_\" />")
			.append("<Band Color=\"Yellow\" minVal=\"_v2_\" maxVal=\"_v3_\" />")
			.append("<Band Color=\"Red\" minVal=\"_v3_\" maxVal=\"_v4_\" />")
			.append("</Bands>").append("</ColorBand>");

	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest req = (CommandRequest) command;
		CommandResponse res = new CommandResponse();
		String acName = req.getActionName();
		HashMap formData = req.getData();
		// Parsed before the try block, so a non-numeric user id escapes as a NumberFormatException
		// instead of becoming a failed response.
		int userID = Integer.parseInt(req.getUserInfo().getUserID());
		try {
			if (acName.equals("show")) {
				PjRiskEvaluateDAO pjRiskDAO = new PjRiskEvaluateDAO(dbm);
				RiskConfigDAO riskConfigDAO = new RiskConfigDAO(dbm);
				String projectID = (String) formData.get("projectID");
				String typeQuery = (String) formData.get("typeQuery");
				
				// Checked before initialisation, so nothing is written for a project while the
				// risk configuration is inactive.
				if(riskConfigDAO.isActive()==false){
					//风险系统配置没有被激活，则返回
						String retmessage="风险系统配置尚未激活，请在系统配置中激活";
						res.setRetMsg(retmessage);
						res.setFailFlag(true);
						return res;
				}

				//初始化数据库中已结构化的项目风险评估结构
				pjRiskDAO.initPjRiskEvaluate(projectID,userID);			
				
				//获取风险树
				List riskTreeList=pjRiskDAO.getRiskItemList(projectID,Integer.parseInt(typeQuery));	
				//获取项目风险评估
				PjRiskEvaluateVO vo =pjRiskDAO.getPjRiskItem(projectID,Integer.parseInt(typeQuery));
				InitRiskVO initRisk=riskConfigDAO.getInitRiskVO();
				
				HashMap map=new HashMap();
				map.put("riskTreeList",riskTreeList);//风险项树
				map.put("vo",vo);//项目风险评估VO
				map.put("topID",initRisk.getRiskInitID()+"");//风险树的顶结点ID
			
				// With riskValue 3.5, lowRisk 2.0, highRisk 5.0 and sumValue 10.0, the bands
				// become green from 0 to 2.0, yellow from 2.0 to 5.0 and red from 5.0 to 10.0,
				// with the current value and its text both at 3.5.
				String cvStr = Float.toString(vo.getRiskValue());
				String v1Str = "0";
				// Float.toString output contains no $ or backslash, so replaceAll below inserts
				// these values literally.
				String v2Str = Float.toString(vo.getLowRisk());
				String v3Str = Float.toString(vo.getHighRisk());
				String v4Str = Float.toString(initRisk.getSumValue());
				
				//仪表盘输出
				map.put("cb", colorband.toString()
						.replaceAll("_cv_", cvStr)
						.replaceAll("_ct_", cvStr)
						.replaceAll("_v1_", v1Str)
						.replaceAll("_v2_", v2Str)
						.replaceAll("_v3_", v3Str)
						.replaceAll("_v4_", v4Str)
						);

				res.setData(map);
				res.setRetMsg("成功查询");
				return res;
			} else if (acName.equals("updatePjRiskEvaluate")){

				PjRiskEvaluateDAO pjRiskDAO = new PjRiskEvaluateDAO(dbm);	
				PjRiskEvaluateVO vo=(PjRiskEvaluateVO )formData.get("vo");
				List riskTreeVOList=(List)formData.get("riskTreeVOList");
				pjRiskDAO.updatePjRiskEvaluate(vo,riskTreeVOList);
				
				res.setRetMsg("成功保存");
				return res;
			} 
			else {
				// Unknown actions fall through to the shared return at the end with the fail flag
				// set.
				log.error("无效的动作名称[" + acName + "]");
				res.setRetMsg("无效的动作名称[" + acName + "]");
				res.setFailFlag(true);
			}
		} catch (SQLException ex) {
			// SQL and other exceptions get the same handling: they are logged, then their message
			// is returned with the fail flag set.
			log.error("RiskConfigService [message]" + ex.getMessage()
					+ " [String]" + ex.toString());
			res.setRetMsg(ex.getMessage());
			res.setFailFlag(true);
		} catch (Exception e) {
			log.error("RiskConfigService [message]" + e.getMessage()
					+ " [String]" + e.toString());
			res.setRetMsg(e.getMessage());
			res.setFailFlag(true);
		}
		return res;
	}
}
