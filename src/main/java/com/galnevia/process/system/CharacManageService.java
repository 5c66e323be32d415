/*
 * Dispatches characteristic-management commands by action name to CharacDAO, using the inherited
 * dbm connection. The actions build the XML tree of groups and characteristics, read or save a
 * group, load the editing data for one characteristic, save a characteristic with its values,
 * delete a group or characteristic, and move a node up or down. A fresh CharacDAO is made per
 * request. The save path passes the DAO's collected SQL batch to dbm.executeBatch. Exceptions are
 * logged and returned as the response message with the fail flag set, and an unknown action name
 * returns an empty response.
 */
package com.galnevia.process.system;

import com.galnevia.business.logger.BizLogger;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.system.bean.CharacXML;
import com.galnevia.process.system.dao.CharacDAO;
import com.galnevia.process.system.vo.CharacGroupVO;
import com.galnevia.process.system.vo.CharacVO;
import com.galnevia.process.system.vo.CharacValueVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CharacManageService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(CharacManageService.class.getName());

	public CommandResponse service(Command command) throws CommandException {
		CommandRequest cr = (CommandRequest) command;
		CommandResponse cs = new CommandResponse();
		String actionName = cr.getActionName();
		HashMap<String, Object> param = cr.getData();
		try {
			CharacDAO characDAO = new CharacDAO();
			if (actionName.equals("getCharacTree")) {// 页面初始化查询所有的人事特性
				List charcGroupList = characDAO.getCharacGroupInfo(dbm);
				List charcList = characDAO.getCharacInfo(dbm);
				CharacXML xml = new CharacXML();
				// The string from getXMLData is the tree XML, returned under xmlStr; the message
				// counts characteristics only, not groups.
				String imgFilePath = xml.getXMLData(charcGroupList, charcList);
				HashMap htm2 = new HashMap();
				htm2.put("xmlStr", imgFilePath);
				cs.setRetMsg("成功查询" + charcList.size() + "条记录");
				cs.setData(htm2);
			} else if (actionName.equals("getCharacGorup")) { // 查询人事特性组的信息
				// A missing key throws NullPointerException and non-numeric text throws
				// NumberFormatException; both reach the generic catch and come back as a failed
				// response.
				int characGroupID = Integer.parseInt(param.get("characGroupID").toString());
				CharacGroupVO vo = characDAO.getCharacGroupValue(dbm, characGroupID);
				HashMap htm2 = new HashMap();
				htm2.put("characGroup", vo);
				cs.setData(htm2);
				cs.setRetMsg("成功查询");
			} else if (actionName.equals("characGroup")) { // 编辑人事特性组的信息
				int characGroupID = Integer.parseInt(param.get("characGroupID").toString());
				CharacGroupVO vo = (CharacGroupVO) param.get("characGroup");
				HashMap htm2 = new HashMap();
				// An ID of 0 marks a new group: it is added and its returned ID is sent back as a
				// string; otherwise the group is updated and the data map stays empty.
				if (characGroupID != 0) {
					characDAO.changeCharacGroup(dbm, vo);
					cs.setRetMsg(vo.getName() + "修改成功");
				} else {
					int re = characDAO.addCharacGroup(dbm, vo);
					cs.setRetMsg(vo.getName() + "添加成功");
					htm2.put("characGroupID", String.valueOf(re));
				}
				cs.setData(htm2);
			} else if (actionName.equals("initCharac")) { // 双击节点信息（人事特性组的信息特性的信息等）
				HashMap htm2 = new HashMap();
				int charaID = Integer.parseInt(param.get("charaID").toString());
				List cgl = characDAO.getCharacGroupInfo(dbm);
				// For ID 0 no characteristic or values are loaded, so a new node gets only the
				// group list, getCharacWithPFandPJ results and MPP_FIELD entries.
				if (charaID != 0) { // 如果是原来已经存在的节点，则取出所有信息
					CharacVO vo = characDAO.getCharacVale(dbm, charaID);
					htm2.put("characInfo", vo);
					htm2.put("characValues", characDAO.getCharacValues(dbm, charaID));

				}

				// The cast assumes the parameter registered as DictionaryPara is a DictionaryPara.
				DictionaryPara dictionaryPara = (DictionaryPara) ParameterManager.getInstance().getPara(
						"DictionaryPara");

				List dic = dictionaryPara.getValue("MPP_FIELD");

				htm2.put("characWithPFandPJ", characDAO.getCharacWithPFandPJ(dbm));
				htm2.put("characGroupList", cgl);
				htm2.put("MPP_FIELD", dic);
				cs.setRetMsg("成功查询");
				cs.setData(htm2);
			} else if (actionName.equals("charac")) {// 编辑人事特性的信息
				HashMap htm2 = new HashMap();
				ArrayList vl;
				int charaID = Integer.parseInt(param.get("charaID").toString());
				CharacVO vo = (CharacVO) param.get("charaInfo");
				vl = (ArrayList) param.get("insertCharacValueList");
				ArrayList updateValList = (ArrayList) param.get("updatecharacValueList");

				if (charaID != 0) { // 原来节点
					characDAO.changeCharac(dbm, vo); // 则要修改人事特性
					// Values added to an existing characteristic get an empty sequence key, while
					// a new characteristic passes vo.getSequencekey().
					characDAO.addCharaValue(dbm, charaID, vl, ""); // 增加新的characvalue
					characDAO.changeCharaValue(updateValList); // 修改characvalue

					// Stored values minus those in the update list are what remain for
					// delCharacValue. For example, stored IDs 1, 2, 3 with updates for 1 and 3
					// leave [2].
					ArrayList<CharacValueVO> al = (ArrayList) characDAO.getCharacValues(dbm, charaID);// 已有的特性值中去除本次修改的特性值
					for (int i = 0; i < updateValList.size(); i++) {
						CharacValueVO valueVO = (CharacValueVO) updateValList.get(i);
						for (int j = 0; j < al.size(); j++) {
							CharacValueVO vo2 = al.get(j);
							if (valueVO.getCharacValueID() == vo2.getCharacValueID()) {
								al.remove(j);
							}
						}
					}
					characDAO.delCharacValue(al);
					// Runs the SQL batch the DAO collected during the calls above.
					dbm.executeBatch(characDAO.getSqlBatch());

					cs.setRetMsg(vo.getName() + "修改成功");
					String _oldValue = vo.getName();
					// The audit entry is written through the same dbm after the batch has run.
					BizLogger.getInstance().info("系统管理", "特性", "修改特性：" + _oldValue, cr.getUserInfo(), dbm);
				} else { // 新增加节点
					int charaIDCount = characDAO.addChara(dbm, vo);
					characDAO.addCharaValue(dbm, charaIDCount, vl, vo.getSequencekey());
					dbm.executeBatch(characDAO.getSqlBatch());
					htm2.put("charaID", String.valueOf(charaIDCount));
					cs.setRetMsg(vo.getName() + "添加成功");
					String _oldValue = vo.getName();
					BizLogger.getInstance().info("系统管理", "特性", "增加特性：" + _oldValue, cr.getUserInfo(), dbm);
				}

				cs.setData(htm2);
			} else if (actionName.equals("delCharac")) { // 删除特性信息
				String delType = param.get("delType").toString(); // 删除的是人事特性还是人事特性组
				int id = Integer.parseInt(param.get("id").toString());

				// Only "CG" selects a group; any other delType deletes a characteristic.
				if (delType.equals("CG")) { // 人事特性组
					characDAO.delCharacGroup(dbm, id);
				} else { // 人事特性
					// The name is read before the delete so the audit entry can still name the
					// removed characteristic.
					String _oldValue = dbm.executeQueryString("select name from cfg_charac where charaid='" + id + "'");
					characDAO.delCharac(dbm, id);
					BizLogger.getInstance().info("系统管理", "特性", "删除特性：" + _oldValue, cr.getUserInfo(), dbm);
				}
				cs.setRetMsg("成功删除");
			} else if (actionName.equals("characStructrueDownUp")) {// 特性节点的上下移动
				String id = param.get("id").toString();
				String pos = param.get("pos").toString();
				characDAO.characStructrueDownUp(dbm, Integer.parseInt(id), pos);

				HashMap htm2 = new HashMap();
				cs.setData(htm2);
				// Only "up" is reported as a move up; any other pos is reported as a move down,
				// while the DAO receives pos unchanged.
				cs.setRetMsg("节点" + (pos.equals("up") ? "上移" : "下移") + "更新成功");
			}
		} catch (SQLException ex) {
			log.error("CharacManageService [message]" + ex.getMessage() + " [String]" + ex.toString());
			// SQL errors are handled the same way as other exceptions: the raw exception message
			// becomes the reply text.
			cs.setRetMsg(ex.getMessage());
			cs.setFailFlag(true);
		} catch (Exception ex) {
			log.error("CharacManageService [message]" + ex.getMessage() + " [String]" + ex.toString());
			cs.setRetMsg(ex.getMessage());
			cs.setFailFlag(true);
		}
		return cs;

	}
}
