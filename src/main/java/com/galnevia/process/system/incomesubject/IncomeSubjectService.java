/*
 * Handles income subject commands by matching the request's action name against five actions and
 * running the matching IncomeSubjectDAO calls on the inherited dbm connection. Each branch reads
 * its input from the request data map, fills a CommandResponse with a message and, where needed, a
 * data map, and returns at once. Delete, update and add also write a business log entry with the
 * request's user when they succeed. Unknown actions and any exception end as a response with the
 * fail flag set.
 */
package com.galnevia.process.system.incomesubject;

import com.galnevia.business.logger.BizLogger;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.incomesubject.bean.IncomeSubjectXML;
import com.galnevia.process.system.incomesubject.dao.IncomeSubjectDAO;
import com.galnevia.process.system.incomesubject.vo.IncomeSubjectVO;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class IncomeSubjectService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(IncomeSubjectService.class.getName());
	public IncomeSubjectService() {
		super();
	}

	@Override
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest req = (CommandRequest) cmd;
		CommandResponse rsp = new CommandResponse();
		String actionName = req.getActionName();
		HashMap recvDataMap = req.getData();
		try {
			// The level list and the node list are loaded separately and merged by
			// IncomeSubjectXML into one XML string. The node count goes into the message, so 12
			// nodes put 12 in the text.
			if (actionName.equals("getIncomeSubjectTree")) { //  生成科目树xml
				IncomeSubjectDAO costDAO = new IncomeSubjectDAO();
				List levelList = costDAO.getLever(this.dbm);
				List nodeList = costDAO.costSubjectinfo(this.dbm);
				IncomeSubjectXML costXML = new IncomeSubjectXML();
				String xmlStr = costXML.getXMLData(levelList, nodeList);
				HashMap sendDataMap = new HashMap();
				sendDataMap.put("xmlStr", xmlStr);
				rsp.setRetMsg("\u6210\u529f\u67e5\u8be2" + nodeList.size() + "\u6761\u8bb0\u5f55");
				rsp.setData(sendDataMap);
				return rsp;
			} else if (actionName.equals("getDetail")) {//获得条目的详细信息
				IncomeSubjectDAO costDAO = new IncomeSubjectDAO();
				String id = (String) recvDataMap.get("financeTypeId");
				IncomeSubjectVO costList = costDAO.getCostDetail(this.dbm, id);
				HashMap sendDataMap = new HashMap();
				sendDataMap.put("incomeSubjectDetail", costList);
				rsp.setRetMsg("\u6210\u529f\u67e5\u8be2");
				rsp.setData(sendDataMap);
				return rsp;
			} else if (actionName.equals("delDetail")) {//删除相关条目
				IncomeSubjectDAO costDAO = new IncomeSubjectDAO();
				String typeId = (String) recvDataMap.get("typeId");
				// typeId is parsed to int before being joined into the query. A missing or
				// non-numeric id therefore throws NumberFormatException here, before delCost runs,
				// and ends in the generic catch.
				String sql = "select accountcode, name from cfg_financeaccountpara where financetypeid=" + Integer.parseInt(typeId)
						+ " and delflag=0 and paraid=1";
				// Read before delCost, so the account code and name logged on success describe the
				// entry as it was before deletion.
				Hashtable objTable = dbm.executeQueryHashtable(sql);

				//根据ID删除
				int code = costDAO.delCost(this.dbm, typeId);

				// A code of 1 or more is a refusal, and nothing is logged. A code of 0 or below
				// counts as success.
				if (code >= 1) {
					rsp.setRetMsg("\u5fc5\u987b\u662f\u5e95\u5c42\u79d1\u76ee\u624d\u80fd\u88ab\u5220\u9664");
					rsp.setFailFlag(true);
					return rsp;
				} else {
					rsp.setRetMsg("\u6210\u529f\u5220\u9664");
					// The Hashtable is read with upper-case column names.
					String accountCode = (String) objTable.get("ACCOUNTCODE");
					String name = (String) objTable.get("NAME");
					String desc = accountCode + "  " + name;
					BizLogger.getInstance().info("\u7cfb\u7edf\u7ba1\u7406", "\u6570\u636e\u7c7b\u578b", "\u5220\u9664\u6536\u76ca\u79d1\u76ee\uff1a" + desc, req.getUserInfo(), dbm);
					return rsp;
				}
			} else if (actionName.equals("updateDetail")) {//更改收支科目
				IncomeSubjectDAO costDAO = new IncomeSubjectDAO();
				IncomeSubjectVO costVO = (IncomeSubjectVO) recvDataMap.get("incomeToUpdate");
				costDAO.updateCose(dbm, costVO);
				String name = costVO.getAccountCode() + "  " + costVO.getName();
				rsp.setRetMsg("\u6210\u529f\u4fdd\u5b58/\u66f4\u65b0");
				BizLogger.getInstance().info("\u7cfb\u7edf\u7ba1\u7406", "\u6570\u636e\u7c7b\u578b", "\u4fee\u6539\u6536\u76ca\u79d1\u76ee\uff1a" + name, req.getUserInfo(), dbm);
				return rsp;
			} else if (actionName.equals("addDetail")) { // 增加收支科目
				IncomeSubjectDAO costDAO = new IncomeSubjectDAO();
				IncomeSubjectVO costVO = (IncomeSubjectVO) recvDataMap.get("incomeToAdd");
				UIDGenerator idGen = new UIDGenerator();
		        // The new id is fetched from UIDGenerator and stored in the VO before addCost, so
		        // the DAO receives it and the response can return it.
		        int financesid = (int)idGen.getNewID(this.dbm, "financetypeid");
			    costVO.setFinanceTypeId(financesid);
			    int code = costDAO.addCost(this.dbm, costVO);
				// Only -100 and -200 are rejections; any other code falls through to success.
				if (code == -100) {
					rsp.setRetMsg("\u4e0d\u53c2\u52a0\u635f\u76ca\u8ba1\u7b97\u79d1\u76ee\u5fc5\u987b\u72ec\u7acb");
					rsp.setFailFlag(true);
					return rsp;
				} else if(code ==-200){
					rsp.setRetMsg("\u975e\u8d22\u52a1\u7c7b\u79d1\u76ee\u5fc5\u987b\u72ec\u7acb ");
					rsp.setFailFlag(true);
					return rsp;
				}
				HashMap sendDataMap = new HashMap();
				sendDataMap.put("financetypeid", String.valueOf(costVO.getFinanceTypeId()) );
				rsp.setData(sendDataMap);

				String name = costVO.getAccountCode() + "  " + costVO.getName();
				rsp.setRetMsg("\u6210\u529f\u4fdd\u5b58/\u66f4\u65b0");
				BizLogger.getInstance().info("\u7cfb\u7edf\u7ba1\u7406", "\u6570\u636e\u7c7b\u578b", "\u589e\u52a0\u6536\u76ca\u79d1\u76ee\uff1a" + name, req.getUserInfo(), dbm);
				return rsp;
			}
			// Reached only when no action matched. A null action name never gets here, because the
			// first equals call throws and the generic catch handles it.
			log.error("\u65e0\u6548\u7684\u52a8\u4f5c\u540d\u79f0[" + actionName + "]");
			rsp.setRetMsg("\u65e0\u6548\u7684\u52a8\u4f5c\u540d\u79f0[" + actionName + "]");
			rsp.setFailFlag(true);

		} catch (SQLException e) {
			log.error("IncomeSubjectService [message]" + e.getMessage() + " [String]" + e.toString());
			rsp.setRetMsg(e.getMessage());
			rsp.setFailFlag(true);
			return rsp;
		} catch (Exception e) {
			log.error("IncomeSubjectService [message]" + e.getMessage() + " [String]" + e.toString());
			rsp.setRetMsg(e.getMessage());
			rsp.setFailFlag(true);
			return rsp;
		}
		return rsp;
	}
}
