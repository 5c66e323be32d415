/*
 * Dispatches cost-subject commands by action name to CostSubjectDAO calls and returns the results
 * or a failure message in a CommandResponse. Read actions load subject rows through the DAO, plus
 * level rows for the tree XML. They hand these to CostSubjectXML to build XML or JSON for a tree
 * view, or build a tree-grid string inline. Write actions (delete, update, add) go through the DAO
 * and then record an audit entry via BizLogger, using the subject's account code and name. All
 * actions use the inherited dbm connection, and caught exceptions become a failed response
 * carrying the exception message.
 */
package com.galnevia.process.system.costsubject;

import com.galnevia.business.logger.BizLogger;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.StringUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.costsubject.bean.CostSubjectXML;
import com.galnevia.process.system.costsubject.dao.CostSubjectDAO;
import com.galnevia.process.system.costsubject.vo.CostSubjectVO;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

/**
 * <p>
 * Title: 财务方面的Service
 * </p>
 */
public class CostSubjectService extends AbstractService {
	/**
	 * Class-wide logger, used for unknown action names and caught exceptions.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			CostSubjectService.class.getName());

	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		HashMap data = request.getData();
		try {
			if (actionName.equals("getCostSubjectTree")) {

				// 取的成本科目等级
				CostSubjectDAO costDao = new CostSubjectDAO();
				List listLevel;
				listLevel = costDao.getLever(dbm);
				List listCostSubject = costDao.costSubjectinfo(dbm);
				CostSubjectXML xml = new CostSubjectXML();
				// 构造XML
				String sXML = null;

				// Optional flag. When present, it is passed on so node ids take the form "name-id"
				// instead of the bare id; when absent, the two-argument overload applies false.
				Boolean sign = (Boolean) data.get("inclueName");
				if (sign != null) {
					sXML = xml.getXMLData(listLevel, listCostSubject, sign
							.booleanValue());
				} else {
					sXML = xml.getXMLData(listLevel, listCostSubject);
				}
				HashMap subData = new HashMap();
				subData.put("xmlStr", sXML);
				// The count reported is the number of subject rows, not of levels.
				response.setRetMsg("成功查询" + listCostSubject.size() + "条记录");
				response.setData(subData);
				return response;

			}
			// 判断有无权限
			else if (actionName.equals("checkAccess")) {

				// Returns an empty response with the fail flag unset; no check is made in this
				// branch.
				return response;
			} else if (actionName.equals("getCostSubjectTreeData")) {

				CostSubjectDAO costDao = new CostSubjectDAO();
				List listCostSubject = costDao.costSubjectinfo(dbm);
				CostSubjectXML xml = new CostSubjectXML();
				JSONArray array = null;
				Boolean sign = (Boolean) data.get("inclueName");
				if (sign != null) {
					array = xml.getJsonData(listCostSubject, sign
							.booleanValue());
				} else {
					array = xml.getJsonData(listCostSubject);
				}
				HashMap subData = new HashMap();
				subData.put("json", array);
				response.setRetMsg("成功查询" + listCostSubject.size() + "条记录");
				response.setData(subData);
				return response;

			} else if (actionName.equals("getAllFinanceTypeId")) {
				// A missing financeType key makes the equals call below throw a
				// NullPointerException, which the generic catch turns into a failed response.
				String financeType = (String) data.get("financeType");
				// 取的某一种类科目等级

				CostSubjectDAO costDao = new CostSubjectDAO();
				List listLevel = null;
				List listCostSubject = null;
				// Any value other than "material" keeps type 1; for example "labor" gives 1 and
				// "material" gives 2.
				int costtypetype = 1;
				if (financeType.equals("material")) {
					costtypetype = 2;
				}

				listLevel = costDao.getLeverOfLabor(dbm, costtypetype);
				listCostSubject = costDao.costSubjectinfoOfLabor(dbm,
						costtypetype);

				CostSubjectXML xml = new CostSubjectXML();
				// 构造XML
				String sXML = null;

				sXML = xml.getXMLDataCheck(listLevel, listCostSubject);
				HashMap subData = new HashMap();
				subData.put("xmlStr", sXML);
				response.setRetMsg("成功查询" + listCostSubject.size() + "条记录");

				// construct json data
				StringBuffer buf = new StringBuffer();
				int count = listCostSubject.size();

				// 检查是否为叶子结点
				Map checkMap = new HashMap();
				for (int i = 0; i < count; i++) {
					CostSubjectVO vo = (CostSubjectVO) listCostSubject.get(i);
					if (vo.getParentFinancetypeId() != 0) {
						checkMap.put(vo.getParentFinancetypeId(), vo
								.getParentFinancetypeId());
					}
				}
				// Builds a JavaScript-style object literal with unquoted keys rather than strict
				// JSON. Name and remark go through escapeQuoted so their quotes and backslashes
				// cannot end the string early.
				buf.append("{successProperty:true,root:[");
				for (int i = 0; i < count; i++) {
					CostSubjectVO vo = (CostSubjectVO) listCostSubject.get(i);
					buf.append("{");
					buf.append("financetypeid:\"" + vo.getFinanceTypeId()
							+ "\",");
					buf.append("parentfinancetypeid:\""
							+ vo.getParentFinancetypeId() + "\",");
					buf.append("name:\"" + escapeQuoted(vo.getName()) + "\",");
					buf.append("sequenceKey:\"" + vo.getSequenceKey() + "\",");
					buf.append("remark:\"" + StringUtils.replaceNewline(escapeQuoted(vo.getRemark())) + "\",");
					buf.append("fixfee:\"" + vo.getFixfee() + "\",");
					buf.append("ismodify:\"" + vo.getIsModify() + "\",");
					buf.append("feerate:\"" + vo.getFeeRate() + "\",");
					buf.append("feeunit:\"" + vo.getFeeUnit() + "\",");
					buf.append("isEdit:\"" + vo.getIsEdit() + "\",");

					// tew tree 结构
					buf.append("_id:\"" + vo.getFinanceTypeId() + "\",");

					// Root rows get a numeric 0 as _parent; all other rows get the parent id as a
					// quoted string.
					if (vo.getParentFinancetypeId() == 0) {
						buf.append("_parent:0,");
					} else {
						buf.append("_parent:\"" + vo.getParentFinancetypeId()
								+ "\",");
					}
					// Example: row 5 (parent 0) and row 7 (parent 5) give checkMap {5}, so row 5
					// gets _is_leaf:false and row 7 gets _is_leaf:true.
					if (checkMap.containsKey(vo.getFinanceTypeId())) {
						buf.append("_is_leaf:false");
					} else {
						buf.append("_is_leaf:true");
					}
					// A comma is written only between objects, so the last row has no trailing
					// comma. With zero rows, root is an empty array.
					if (i != count - 1)
						buf.append("},");
					else
						buf.append("}");
				}
				buf.append("]}");

				subData.put("str", buf.toString());
				response.setData(subData);
				return response;

			}
			// 得到成本科目的详细数据
			else if (actionName.equals("getDetail")) {
				CostSubjectDAO costDAO = new CostSubjectDAO();
				String code = (String) data.get("financeTypeId");
				CostSubjectVO execss = costDAO.getCostDetail(dbm, code);
				HashMap subData = new HashMap();
				subData.put("costSubjectDetail", execss);
				response.setRetMsg("成功查询");
				response.setData(subData);
				return response;
			}
			// 删除
			else if (actionName.equals("delDetail")) {
				CostSubjectDAO costDAO = new CostSubjectDAO();
				String nCode = (String) data.get("typeId");
				// Account code and name are read before the delete so the audit entry can still
				// name the subject afterwards. A non-numeric or missing typeId makes parseInt
				// throw, which is reported as a failure.
				String sSql = "select accountcode, name from cfg_financeaccountpara where financetypeid="
						+ Integer.parseInt(nCode)
						+ " and delflag=0 and paraid=0";
				Hashtable rs = dbm.executeQueryHashtable(sSql);

				// A result of 1 or more is treated as "has child subjects": the response fails and
				// no log entry is written.
				int i = costDAO.delCost(dbm, nCode);

				// 如果有子科目则不能被删除
				if (i >= 1) {
					response.setRetMsg("必须是底层科目才能被删除");
					response.setFailFlag(true);
					return response;
				}
				// 成功删除
				else {
					response.setRetMsg("成功删除");
				}

				// 设置日志数据
				String dataType = (String) rs.get("ACCOUNTCODE") + "  "
						+ (String) rs.get("NAME");

				BizLogger.getInstance().info("系统管理", "数据类型",
						"删除成本科目：" + dataType, request.getUserInfo(), dbm);

				return response;
			}
			// 修改处理
			else if (actionName.equals("updateDetail")) {

				CostSubjectDAO costDAO = new CostSubjectDAO();
				CostSubjectVO costSubjectVO = (CostSubjectVO) data
						.get("costToUpdate");
				// The VO from the request is passed to the DAO as it is, and its account code and
				// name are then used for the log text.
				costDAO.updateCose(dbm, costSubjectVO);

				String dataType = costSubjectVO.getAccountCode() + "  "
						+ costSubjectVO.getName();
				response.setRetMsg("成功保存/更新");
				// 设置日志数据
				BizLogger.getInstance().info("系统管理", "数据类型",
						"修改成本科目：" + dataType, request.getUserInfo(), dbm);
				return response;
			}
			// 添加新的科目
			else if (actionName.equals("addDetail")) {
				CostSubjectDAO costDAO = new CostSubjectDAO();
				CostSubjectVO costSubjectVO = (CostSubjectVO) data
						.get("costToAdd");
				UIDGenerator uid = new UIDGenerator();
				// A new id is drawn from UIDGenerator under the "financetypeid" key and narrowed
				// to int before insertion, so the id returned below is the one the row was stored
				// with.
				costSubjectVO.setFinanceTypeId((int) uid.getNewID(dbm,
						"financetypeid"));
				int costId = costDAO.addCost(dbm, costSubjectVO);

				// addCost reports rule violations as negative codes: -100, -200 and -300 each map
				// to a failure message, and any other value counts as success.
				if (costId == -100) {
					response.setRetMsg("不参加损益计算科目必须独立");
					response.setFailFlag(true);
					return response;
				} else if (costId == -200) {
					response.setRetMsg("人力成本科目的子科目也必须是人力成本科目");
					response.setFailFlag(true);
					return response;
				} else if (costId == -300) {
					response.setRetMsg("人力成本科目必须参加损益计算");
					response.setFailFlag(true);
					return response;
				}
				HashMap mapd = new HashMap();
				// The new id is returned to the caller as a string.
				mapd.put("financetypeid", String.valueOf(costSubjectVO
						.getFinanceTypeId()));
				response.setData(mapd);

				String dataType = costSubjectVO.getAccountCode() + "  "
						+ costSubjectVO.getName();
				response.setRetMsg("成功保存/更新");
				// 设置日志数据
				BizLogger.getInstance().info("系统管理", "数据类型",
						"增加成本科目：" + dataType, request.getUserInfo(), dbm);

				return response;
			} else {
				log.error("无效的动作名称[" + actionName + "]");
				response.setRetMsg("无效的动作名称[" + actionName + "]");
				response.setFailFlag(true);
			}
		} catch (SQLException e) {
			// Both catch blocks behave the same; SQLException must be listed first because it is a
			// subtype of Exception.
			log.error("CostSubjectService [message]" + e.getMessage()
					+ " [String]" + e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		} catch (Exception e) {
			log.error("CostSubjectService [message]" + e.getMessage()
					+ " [String]" + e.toString());

			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return response;
	}

	/**
	 * Backslashes are escaped before quotes so the backslashes added for quotes are not doubled
	 * again; for example a"b\c becomes a\"b\\c. Null passes through, and the caller then appends
	 * the text "null".
	 */
	private static String escapeQuoted(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

}
