/*
 * Dispatches equipment-module requests by action name and returns a CommandResponse holding a
 * HashMap of results plus a message. Each call builds one EquipmentDAO on the inherited dbm and
 * runs the single branch whose name matches. List views then read the page and row totals from
 * that same DAO after the list query. Saved filters, the last-used filter and grid settings are
 * kept through UserFilter and UserSort. Permission flags come from AccessChecker, either as
 * function levels or, through displayFlag, for one equipment group. An exception inside a branch
 * is logged and becomes a failed response carrying its message.
 */
package com.galnevia.process.equipment;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.equipment.bean.EquipMentTypeXML;
import com.galnevia.process.equipment.dao.ApproveEquip;
import com.galnevia.process.equipment.dao.EquipUse2Utils;
import com.galnevia.process.equipment.dao.EquipUseUtils;
import com.galnevia.process.equipment.dao.EquipmentDAO;
import com.galnevia.process.equipment.vo.EquipmentGroupVO;
import com.galnevia.process.equipment.vo.EquipmentTypeVO;
import com.galnevia.process.equipment.vo.EquipmentUseVO;
import com.galnevia.process.equipment.vo.EquipmentVO;
import com.galnevia.process.mywork.bean.Userpanel;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.share.UserSort;
import com.galnevia.process.system.resourcerate.vo.ResourceRateVO;
import com.galnevia.web.action.UserInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Its only own field is the static logger, so each branch keeps its working data in local
 * variables and the inherited dbm.
 */
public class EquipmentService extends AbstractService {
	/**
	 * Used only by the outer catch in service, to record the message and text of a failed request.
	 */
	private static ILogger log = LoggerManager.getInstance().create(EquipmentService.class.getName());

	/**
	 * 处理请求(Serlvet)
	 */
	public CommandResponse service(Command command) throws CommandException {
		// The cast assumes every Command routed here is a CommandRequest; any other type throws
		// ClassCastException before the try block, so it is not turned into a failed response.
		CommandRequest commandRequest = (CommandRequest) command;
		// A fresh response is returned even when actionName matches no branch, and it then carries
		// neither data nor a message.
		CommandResponse commandResponse = new CommandResponse();

		String actionName = commandRequest.getActionName();
		// Request values arrive as strings and are parsed per branch; a missing or non-numeric key
		// makes Integer.parseInt throw NumberFormatException, which the outer catch reports as a
		// failure.
		HashMap requestData = commandRequest.getData();
		HashMap responseData = null;
		UserInfo oneUserInfo = commandRequest.getUserInfo();
		try {
			// The DAO is built once per call and shared by every query of the chosen branch, and
			// page and row totals are read from this same instance after its list query.
			EquipmentDAO equipmentDAO = new EquipmentDAO(dbm);
			// Action names are compared case-sensitively, so getequipmentGroupList (paged,
			// filtered group grid) and getEquipmentGroupList (plain list for the calling user,
			// near the end) are separate actions.
			if (actionName.equals("getequipmentGroupList")) {
				int budgetType = Integer.parseInt((String) requestData.get("budgetType"));
				int pageSize = Integer.parseInt((String) requestData.get("pageSize"));
				int currentPage = Integer.parseInt((String) requestData.get("currentPage"));
				int userId = Integer.parseInt((String) requestData.get("userID"));
				responseData = new HashMap();
				// With isFilter set to "1" the branch only saves the filter built from the request
				// and returns the refreshed filter lists; no equipment rows, flags or page totals
				// are fetched, though the message below still reads getRowTotal.
				if (requestData.get("isFilter") != null && requestData.get("isFilter").equals("1")) {
					// 退出筛选器
					UserFilter userFilter = new UserFilter();
					String filtercondXML = userFilter.getFiltercondXML(requestData);
					// The object type 121 is also passed as "121" to the user panel lookup, so
					// saved filters, the last-accessed filter and grid settings for this list
					// share one key.
					int filterobjtype = 121; // filterType
					String filterid = (String) requestData.get("filterid");
					// A non-empty id other than "0" names an existing filter to overwrite; null,
					// empty or "0" creates a new one owned by userId.
					if (filterid != null && !filterid.equals("") && !filterid.equals("0")) {
						// 更新
						userFilter.updateUserFilter(dbm, filterid, (String) requestData.get("filtername"), (String) requestData.get("filterdescription"), filtercondXML);
					} else {
						// 插入
						userFilter.addUserFilter(dbm, userId, filterobjtype, (String) requestData.get("filtername"), (String) requestData.get("filterdescription"), filtercondXML);
					}
					// Both lists are read after the save, so they include the filter just written.
					responseData.put("userFilters", userFilter.getUserFiltersA(dbm, userId, 121));
					responseData.put("userFiltersSub", userFilter.getUserFiltersSub(dbm, userId, 121));
				} else {
					String sort = (String) requestData.get("sort");
					// The panel holds the user's grid settings; its sort is used only when the
					// request brings none, so an explicit sort wins.
					Userpanel userpanel = new UserSort().getUserpanelByObjtype(dbm, "121", userId, sort, "grid");
					if (sort == null || sort.trim().equals("")) {
						sort = userpanel.getSort();
					}
					// 上次使用的是筛选还是分组（-1，0，1，2，3，4，5，6，7）
					ArrayList equipmentGroupFilterList = new ArrayList();
					// If the remembered id is also null, Integer.parseInt below throws and the
					// whole request fails.
					String filterid = (String) requestData.get("searchByFilterid");
					UserFilter userFilter = new UserFilter();

					// 如果客户端传来的筛选为空或为0，则从数据库中取得上次退出的筛选id
					if (filterid == null || filterid.equals("0"))
						filterid = userFilter.getLastaccessedUserFilter(dbm, userId, 121);

					// id大于100表示上次退出的是筛选，id小于100表示上次退出的是分组
					if (Integer.parseInt(filterid) > 100)
						userFilter.lastaccessedUserFilter(dbm, userId, 121, filterid);

					// An id above 500 together with budgetType 7 runs a saved filter: its stored
					// conditions are copied into a HashMap and passed as the request data for mode
					// 6, so the request's own fields play no part. Ids above 500 with any other
					// budgetType fall through to the grouping logic.
					if (Integer.parseInt(filterid) > 500 && budgetType == 7) { // 特殊分组
						Map filtercondMapList = userFilter.getFiltercondMapList(dbm, Integer.parseInt(filterid));
						HashMap hashMapfiltercond = new HashMap();
						hashMapfiltercond.putAll(filtercondMapList);
						equipmentGroupFilterList = equipmentDAO.getEquipmentGroupList(6, userId, currentPage, pageSize, hashMapfiltercond, sort);
					} else {
						// Only an incoming 0 or 7 is replaced from the id: filterid "143" gives
						// budgetType 3, while "120" gives -20 and "150" gives 10, both then reset
						// to 0. An incoming 1 to 6 is kept, and any incoming value above 6 or
						// below 0 is also reset to 0.
						if (budgetType == 0 || budgetType == 7)
							budgetType = Integer.parseInt(filterid) - 140; // 退出时如果是分组则budgetType=0,
							// 退出的是筛选则budgetType=7
						if (budgetType > 6 || budgetType < 0) {
							budgetType = 0;
						}
						// Written here and again after the totals, so the saved-filter path, which
						// skips this line, still returns budgetType 7.
						responseData.put("budgetType", String.valueOf(budgetType));

						// Grouping 6 is sent to the DAO as mode 8; codes 0 to 5 pass through
						// unchanged, and mode 6 is reserved for the saved-filter path above.
						if (budgetType == 6) {
							equipmentGroupFilterList = equipmentDAO.getEquipmentGroupList(8, userId, currentPage, pageSize, requestData, sort);
						} else {
							equipmentGroupFilterList = equipmentDAO.getEquipmentGroupList(budgetType, userId, currentPage, pageSize, requestData, sort);
						}
					}
					// Read right after the list query on this DAO, so it is the page count of
					// whichever list call ran.
					int pageTotal = equipmentDAO.getPageTotal();
					String newDisplayFlag = "-1";
					String delDisplayFlag = "-1";
					String seeDisplayFlag = "-1";
					// The checker comes from getInstance and is given this request's dbm before
					// the lookup, as in every permission check here.
					AccessChecker accessChecker = AccessChecker.getInstance();
					accessChecker.setDBM(dbm);
					ArrayList<String> functionIds = new ArrayList<String>();
					functionIds.add("140101"); // 新建权限
					functionIds.add("140102"); // 删除权限
					functionIds.add("140103"); // 查看权限
					// One call fetches the levels of all three function ids in module 80141; a
					// missing key makes toString throw and fails the whole request. The -1
					// defaults above are replaced whenever the lookup succeeds.
					HashMap<String, String> accessLevels = accessChecker.getAccessLevel(userId, functionIds, "", "80141");
					newDisplayFlag = accessLevels.get("140101").toString();
					delDisplayFlag = accessLevels.get("140102").toString();
					seeDisplayFlag = accessLevels.get("140103").toString();
					responseData.put("newDisplayFlag", newDisplayFlag);
					responseData.put("delDisplayFlag", delDisplayFlag);
					responseData.put("seeDisplayFlag", seeDisplayFlag);
					responseData.put("equipmentList", equipmentGroupFilterList);
					responseData.put("budgetType", String.valueOf(budgetType));
					// This path returns getUserFiltersAll, while the save path returns
					// getUserFiltersA and getUserFiltersSub.
					responseData.put("userFilters", userFilter.getUserFiltersAll(dbm, userId, 121));
					responseData.put("userpanel", userpanel);
					responseData.put("pageTotal", String.valueOf(pageTotal));
				}

				commandResponse.setData(responseData);
				commandResponse.setRetMsg("成功查询" + equipmentDAO.getRowTotal() + "条记录");
			} else if (actionName.equals("getEquipmentGroupInfo")) {
				// toString on a missing id throws NullPointerException and fails the request; the
				// id stays a string for the DAO calls.
				String equipmentgroupID = requestData.get("equipmentgroupID").toString();
				responseData = new HashMap();
				EquipmentGroupVO equipmentGroupVO = equipmentDAO.getEquipmentGroupVO(equipmentgroupID);
				List accessList = equipmentDAO.getEquipmentRoleInfo(equipmentgroupID);
				responseData.put("vo", equipmentGroupVO);

				// Group id "0" means a new group, so characteristics are looked up with id 0
				// instead of parsing; any other id is parsed, and a non-numeric one fails the
				// request.
				if (equipmentgroupID.equals("0"))// 新增加
					responseData.put("traitList", ObjectCharac.getObjCharac("EQUIPMENTGROUP", 0, dbm));
				else
					responseData.put("traitList", ObjectCharac.getObjCharac("EQUIPMENTGROUP", Integer.parseInt(equipmentgroupID), dbm));

				responseData.put("accessList", accessList);
				// Level of function 140103 for this group, turned into text; displayFlag gives -1
				// when the lookup throws.
				responseData.put("displayFlag", String.valueOf(displayFlag(140103, equipmentgroupID, oneUserInfo.getUserID())));
				commandResponse.setData(responseData);
				commandResponse.setRetMsg("获取设备池信息成功");
			} else if (actionName.equals("addEquipmentGroupInfo")) {
				EquipmentGroupVO equipmentGroupVO = (EquipmentGroupVO) requestData.get("vo");
				List roleList = (List) requestData.get("roleList");
				List characList = (List) requestData.get("characList");
				responseData = new HashMap();
				long newEquipmentGroupID = equipmentDAO.insertEquipmentGroup(equipmentGroupVO);
				// insertEquipmentGroup runs first for new and existing groups alike. For a new
				// group (id 0) roles and characteristics attach to the returned id; for an
				// existing one its roles are deleted, then re-added, so the request's list
				// replaces the old one, and characteristics go under the existing id. The returned
				// id is sent back in both cases.
				if (equipmentGroupVO.getEquipmentgroupid() == 0) {
					equipmentDAO.addEquipmentRole(dbm, roleList, String.valueOf(newEquipmentGroupID));
					ObjectCharac.addCharac("EQUIPMENTGROUP", newEquipmentGroupID, characList, dbm);
				} else {
					equipmentDAO.deleteEquipmentRole(dbm, String.valueOf(equipmentGroupVO.getEquipmentgroupid()));
					equipmentDAO.addEquipmentRole(dbm, roleList, String.valueOf(equipmentGroupVO.getEquipmentgroupid()));
					ObjectCharac.addCharac("EQUIPMENTGROUP", equipmentGroupVO.getEquipmentgroupid(), characList, dbm);
				}
				responseData.put("equipmentgroupID", String.valueOf(newEquipmentGroupID));
				commandResponse.setData(responseData);
				commandResponse.setRetMsg("保存设备池信息成功");
			} else if (actionName.equals("delEquipmentGroup")) {
				String equipmentGroupID = (String) requestData.get("equipmentgroupID");
				responseData = new HashMap();
				// The id sits inside an IN list, so a comma-separated value such as "4,9" checks
				// several groups at once; any group still holding equipment with delflag 0 blocks
				// the whole delete and returns early with the fail flag set.
				int countNum = dbm.executeQueryInt("select count(*) from eq_equipmentinfo where delflag=0 and equipmentgroupid in (" + equipmentGroupID + ")");
				if (countNum > 0) {
					commandResponse.setRetMsg("设备池中具有设备,请先删除设备,再删除设备池");
					commandResponse.setFailFlag(true);
					return commandResponse;
				}

				// Reached only when no live equipment remains; the deleting user's id goes to the
				// DAO along with the ids.
				equipmentDAO.delEquipmentGroup(equipmentGroupID, oneUserInfo.getUserID());
				commandResponse.setData(responseData);
				commandResponse.setRetMsg("删除设备池成功");
			} else if (actionName.equals("getEquipmentGroupMenu")) {
				String equipmentGroupID = (String) requestData.get("equipmentgroupID");
				// The menu gets three levels for this group, from functions 140103, 140104 and
				// 140105, each -1 when its lookup throws.
				int displayFlag = displayFlag(140103, equipmentGroupID, oneUserInfo.getUserID());
				int displayFlag1 = displayFlag(140104, equipmentGroupID, oneUserInfo.getUserID());
				int displayFlag2 = displayFlag(140105, equipmentGroupID, oneUserInfo.getUserID());
				responseData = new HashMap();
				responseData.put("displayFlag", String.valueOf(displayFlag));
				responseData.put("displayFlag1", String.valueOf(displayFlag1));
				responseData.put("displayFlag2", String.valueOf(displayFlag2));
				commandResponse.setData(responseData);
				commandResponse.setRetMsg("获取设备池信息成功");
			} else if (actionName.equals("getEquipmentTypeTree")) {
				// The whole type list is turned into one XML string for the tree; the edit flag
				// comes from function 140401 in module 80141, the same check getEquipTypeInfo
				// uses.
				String xmlData = new EquipMentTypeXML().getXMLData(equipmentDAO.getEquipmentTypeList());
				responseData = new HashMap();
				String displayFlag = "-1";
				AccessChecker accessChecker = AccessChecker.getInstance();
				accessChecker.setDBM(dbm);
				ArrayList<String> functionIds = new ArrayList<String>();
				functionIds.add("140401");
				HashMap<String, String> accessLevels = accessChecker.getAccessLevel(Integer.parseInt(oneUserInfo.getUserID()), functionIds, "", "80141");
				displayFlag = accessLevels.get("140401").toString();
				responseData.put("displayFlag", displayFlag);
				responseData.put("xmlStr", xmlData);
				commandResponse.setRetMsg("成功查询成功");
				commandResponse.setData(responseData);
			} else if (actionName.equals("getEquipTypeInfo")) {
				int eqtypeID = Integer.parseInt((String) requestData.get("eqtypeid"));
				EquipmentTypeVO equipmentTypeVO = equipmentDAO.getEquipmentTypeVO(eqtypeID);
				responseData = new HashMap();
				String displayFlag = "-1";
				AccessChecker accessChecker = AccessChecker.getInstance();
				accessChecker.setDBM(dbm);
				ArrayList<String> functionIds = new ArrayList<String>();
				functionIds.add("140401");
				HashMap<String, String> accessLevels = accessChecker.getAccessLevel(Integer.parseInt(oneUserInfo.getUserID()), functionIds, "", "80141");
				displayFlag = accessLevels.get("140401").toString();
				responseData.put("vo", equipmentTypeVO);
				responseData.put("displayFlag", displayFlag);
				commandResponse.setData(responseData);
				commandResponse.setRetMsg("获设备类型信息池成功");
			} else if (actionName.equals("updateEquipmentType")) {
				EquipmentTypeVO equipmentTypeVO = (EquipmentTypeVO) requestData.get("vo");
				// The id returned by insertEquipmentType is sent back as "id".
				long equipmentTypeID = equipmentDAO.insertEquipmentType(equipmentTypeVO);

				responseData = new HashMap();
				responseData.put("id", String.valueOf(equipmentTypeID));
				commandResponse.setData(responseData);
				commandResponse.setRetMsg("获设备类型信息池成功");
			} else if (actionName.equals("getEquipmentInfo")) {
				String equipmentid = requestData.get("equipmentID").toString();
				String equipmentgroupID = requestData.get("equipmentgroupID").toString();
				EquipmentVO equipmentVO = equipmentDAO.getEquipmentVO(equipmentid);
				responseData = new HashMap();
				long newadd = 0L;
				// Equipment id "0" opens a form for new equipment: an id is reserved from
				// UIDGenerator under the key "equipmentid", and the group, the caller's attached
				// department and both names are filled in. The reserved id goes back as "newadd",
				// which insertEquipmentInfo later uses as the key for the new record's
				// characteristics; for existing equipment newadd stays 0.
				if (equipmentid.equals("0")) {
					UIDGenerator uidg = new UIDGenerator();
					newadd = uidg.getNewID(dbm, "equipmentid");
					equipmentVO.setEquipmentgroupid(Integer.parseInt(equipmentgroupID));
					String equipmentgroupName = dbm.executeQueryString("select equipmentgroupname from eq_equipmentgroupinfo where delflag=0 and equipmentgroupID=" + equipmentgroupID);
					// The department is the one attached to the calling user in org_userinfo, not
					// one taken from the request.
					int departmentid = dbm.executeQueryInt("select ATTACHDEPARTMENTID from org_userinfo where userid=" + oneUserInfo.getUserID());
					String departmentName = dbm.executeQueryString("select departmentname from dpt_department where departmentid=" + departmentid);
					equipmentVO.setDepartmentid(departmentid);
					equipmentVO.setDepartmentName(departmentName);
					equipmentVO.setEquipmentgroupName(equipmentgroupName);
				}
				responseData.put("vo", equipmentVO);
				responseData.put("newadd", String.valueOf(newadd));
				if (equipmentid.equals("0"))
					responseData.put("traitList", ObjectCharac.getObjCharac("EQUIPMENTE", 0, dbm));
				else
					responseData.put("traitList", ObjectCharac.getObjCharac("EQUIPMENTE", Integer.parseInt(equipmentid), dbm));

				ArrayList attachfile = equipmentDAO.getEquipmentfile(equipmentid);
				// Level of function 140201 for the group; a non-numeric group id throws inside
				// displayFlag before its try block and fails the request.
				responseData.put("displayFlag", String.valueOf(displayFlag(140201, equipmentgroupID, oneUserInfo.getUserID())));
				responseData.put("filelist", attachfile);
				commandResponse.setData(responseData);
				commandResponse.setRetMsg("获取设备信息成功");
			} else if (actionName.equals("insertEquipmentInfo")) {
				EquipmentVO equipmentVO = (EquipmentVO) requestData.get("vo");
				ArrayList list_a = (ArrayList) requestData.get("fileInfoList");
				String fileinfoid[] = (String[]) requestData.get("fileinfoid");
				List characList = (List) requestData.get("characList");
				String newadd = (String) requestData.get("newadd");
				responseData = new HashMap();
				// The DAO receives newadd with the VO and file lists. When the VO id is 0 the
				// characteristics are stored under Long.parseLong(newadd), so a new record needs
				// the id handed out by getEquipmentInfo; a missing newadd throws and fails the
				// request.
				equipmentDAO.insertEquipment(equipmentVO, list_a, fileinfoid, newadd);
				if (equipmentVO.getEquipmentid() == 0)
					ObjectCharac.addCharac("EQUIPMENTE", Long.parseLong(newadd), characList, dbm);
				else
					ObjectCharac.addCharac("EQUIPMENTE", equipmentVO.getEquipmentid(), characList, dbm);
				commandResponse.setData(responseData);
				commandResponse.setRetMsg("保存设备信息成功");
			} else if (actionName.equals("delEquipment")) {
				String equipmentID = (String) requestData.get("equipmentID");
				responseData = new HashMap();
				// Equipment listed in eq_pjinfo counts as in use; a match for any of the given
				// ids, which may be comma-separated, stops the delete with the fail flag set.
				int countNumPJ = dbm.executeQueryInt("select count(*) from eq_pjinfo where equipmentid in (" + equipmentID + ")");
				if (countNumPJ > 0) {
					commandResponse.setRetMsg("设备已经被使用,无法删除");
					commandResponse.setFailFlag(true);
					return commandResponse;
				}
				equipmentDAO.delEquipment(equipmentID, oneUserInfo.getUserID());
				commandResponse.setData(responseData);
				commandResponse.setRetMsg("删除设备成功");
			} else if (actionName.equals("getequipmentList")) {
				String equipmentgroupID = (String) requestData.get("equipmentgroupID");
				String viewType = (String) requestData.get("viewType");
				int userId = Integer.parseInt((String) requestData.get("userID"));
				int pageSize = Integer.parseInt((String) requestData.get("pageSize"));
				int currentPage = Integer.parseInt((String) requestData.get("currentPage"));
				String sort = (String) requestData.get("sort");
				Userpanel userpanel = new UserSort().getUserpanelByObjtype(dbm, "122", userId, sort, "grid");
				if (sort == null || sort.trim().equals("")) {
					sort = userpanel.getSort();
				}
				int displayFlag = 0;
				int displayFlag1 = 0;
				responseData = new HashMap();
				ArrayList equipmentList = new ArrayList();
				// viewType "searchEquipment" selects mode 1 and any other value mode 0; a missing
				// viewType throws and fails the request.
				if (viewType.equals("searchEquipment"))
					equipmentList = equipmentDAO.getEquipmentList(equipmentgroupID, 1, userId, currentPage, pageSize, requestData, sort);
				else
					equipmentList = equipmentDAO.getEquipmentList(equipmentgroupID, 0, userId, currentPage, pageSize, requestData, sort);
				// Both flags are for this group, from functions 140104 and 140201, each -1 if its
				// lookup throws.
				displayFlag = displayFlag(140104, equipmentgroupID, oneUserInfo.getUserID());
				displayFlag1 = displayFlag(140201, equipmentgroupID, oneUserInfo.getUserID());
				int pageTotal = equipmentDAO.getPageTotal();
				responseData.put("equipmentList", equipmentList);
				responseData.put("displayFlag", String.valueOf(displayFlag));
				responseData.put("displayFlag1", String.valueOf(displayFlag1));
				responseData.put("userpanel", userpanel);
				responseData.put("pageTotal", String.valueOf(pageTotal));
				commandResponse.setData(responseData);
				commandResponse.setRetMsg("成功查询" + equipmentDAO.getRowTotal() + "条记录");
			} else if (actionName.equals("equipmentType")) {
				String type = (String) requestData.get("type");
				String eqtypeNodeID = (String) requestData.get("eqtypeid");
				// Both parameters are parsed to int and go to the two-int overload of
				// getEquipmentTypeList, not the no-argument one used for the tree.
				List list = equipmentDAO.getEquipmentTypeList(Integer.parseInt(type), Integer.parseInt(eqtypeNodeID));
				responseData = new HashMap();
				responseData.put("list", list);
				commandResponse.setRetMsg("成功查询成功");
				commandResponse.setData(responseData);
			} else if (actionName.equals("getEquipmentMenu")) {
				String equipmentgroupID = (String) requestData.get("equipmentgroupID");
				responseData = new HashMap();
				// The equipment menu uses functions 140201, 140202 and 140203 for the group.
				int displayFlag = displayFlag(140201, equipmentgroupID, oneUserInfo.getUserID());
				int displayFlag1 = displayFlag(140202, equipmentgroupID, oneUserInfo.getUserID());
				int displayFlag2 = displayFlag(140203, equipmentgroupID, oneUserInfo.getUserID());
				responseData.put("displayFlag", String.valueOf(displayFlag));
				responseData.put("displayFlag1", String.valueOf(displayFlag1));
				responseData.put("displayFlag2", String.valueOf(displayFlag2));
				commandResponse.setData(responseData);
				commandResponse.setRetMsg("获取设备池信息成功");
			} else if (actionName.equals("getEquipmentRate")) {
				int pageSize = Integer.parseInt((String) requestData.get("pageSize"));
				int currentPage = Integer.parseInt((String) requestData.get("currentPage"));
				String equipmentgroupID = (String) requestData.get("equipmentgroupID");
				ResourceRateVO resourceRateFilterVo = (ResourceRateVO) requestData.get("vo");

				// The value from getTotalCount is returned as totalPage and also shown in the
				// message as the record count.
				int totalpage = equipmentDAO.getTotalCount(dbm, resourceRateFilterVo);

				// The filter VO's typeValue is used as an equipment id to read managerflag, which
				// is returned with the rates.
				String sql = "select managerflag from eq_equipmentinfo where equipmentid=" + resourceRateFilterVo.getTypeValue();
				int managerflag = dbm.executeQueryInt(sql);

				ArrayList resourceRateList = equipmentDAO.getResourceRate(dbm, resourceRateFilterVo, currentPage, pageSize);
				responseData = new HashMap();
				// Level of function 140202 for this group.
				int displayFlag = displayFlag(140202, equipmentgroupID, oneUserInfo.getUserID());
				responseData.put("resourceRateList", resourceRateList);
				responseData.put("totalPage", String.valueOf(totalpage));
				responseData.put("displayFlag", String.valueOf(displayFlag));
				responseData.put("managerflag", String.valueOf(managerflag));
				commandResponse.setData(responseData);
				commandResponse.setRetMsg("成功查询" + totalpage + "条记录");
			} else if (actionName.equals("removeRourceRate")) {
				ResourceRateVO resourceRateVo = (ResourceRateVO) requestData.get("resourceRateVo");
				// A failed delete is caught here so the response gets this message instead of the
				// exception text; on success neither data nor a message is set.
				try {
					equipmentDAO.delResourceRate(dbm, resourceRateVo);
				} catch (Exception ee) {
					commandResponse.setRetMsg("角色信息删除失败");
					commandResponse.setFailFlag(true);
				}
			} else if (actionName.equals("updateResourceRate")) {
				ResourceRateVO resourceRateVoToUpdate = (ResourceRateVO) requestData.get("resourceRateVoToUpdate");
				// The period and overlap checks and the save all use the VO returned by
				// getVoDetail for the submitted one.
				ResourceRateVO resourceRateVo = equipmentDAO.getVoDetail(dbm, resourceRateVoToUpdate);
				// Period order is checked only when an end period name is present; a rate without
				// one goes straight to the overlap check.
				if (resourceRateVo.getEndFiscalName() != null && resourceRateVo.getEndFiscalName().length() > 0) {
					if (!isRightDate(resourceRateVo)) {
						commandResponse.setRetMsg("插入的时间中开始时间和结束时间不符");
						commandResponse.setFailFlag(true);
						return commandResponse;
					}
				}
				// checkRate receives the rate with its type and typeValue; false means the period
				// overlaps and nothing is saved.
				if (!equipmentDAO.checkRate(resourceRateVo, resourceRateVo.getType(), resourceRateVo.getTypeValue())) {
					commandResponse.setRetMsg("插入的时间段有重叠");
					commandResponse.setFailFlag(true);
					return commandResponse;
				}
				// Rate id 0 marks a new rate and is inserted, any other id updates that rate; this
				// action sets no response data.
				if (0 == resourceRateVo.getRateId()) {
					equipmentDAO.insertResourceRate(dbm, resourceRateVo);
				} else
					equipmentDAO.updateResourceRate(dbm, resourceRateVo);
				commandResponse.setRetMsg("设备费率信息更新成功");
			} else if (actionName.equals("delEquipmentType")) {
				String eqtypeid = (String) requestData.get("eqtypeid");
				// The id goes straight to the DAO, and the response data is an empty map.
				equipmentDAO.deleteEquipmentType(dbm, eqtypeid);
				responseData = new HashMap();
				commandResponse.setData(responseData);
				commandResponse.setRetMsg("删除设备类型成功");
			} else if (actionName.equals("equipmentUseView")) {
				// Same flow as getequipmentGroupList, with object type 123 and the projectID value
				// added to every list query; no permission flags are returned.
				int budgetType = Integer.parseInt((String) requestData.get("budgetType"));
				int pageSize = Integer.parseInt((String) requestData.get("pageSize"));
				int currentPage = Integer.parseInt((String) requestData.get("currentPage"));
				int userId = Integer.parseInt((String) requestData.get("userID"));
				int pjid = Integer.parseInt((String) requestData.get("projectID"));
				responseData = new HashMap();
				if (requestData.get("isFilter") != null && requestData.get("isFilter").equals("1")) {
					// 退出筛选器
					UserFilter userFilter = new UserFilter();
					String filtercondXML = userFilter.getFiltercondXML(requestData);
					int filterobjtype = 123; // filterType
					String filterid = (String) requestData.get("filterid");
					if (filterid != null && !filterid.equals("") && !filterid.equals("0")) {
						// 更新
						userFilter.updateUserFilter(dbm, filterid, (String) requestData.get("filtername"), (String) requestData.get("filterdescription"), filtercondXML);
					} else {
						// 插入
						userFilter.addUserFilter(dbm, userId, filterobjtype, (String) requestData.get("filtername"), (String) requestData.get("filterdescription"), filtercondXML);
					}
					responseData.put("userFilters", userFilter.getUserFiltersA(dbm, userId, 123));
					responseData.put("userFiltersSub", userFilter.getUserFiltersSub(dbm, userId, 123));
				} else {
					String sort = (String) requestData.get("sort");
					Userpanel userpanel = new UserSort().getUserpanelByObjtype(dbm, "123", userId, sort, "grid");
					if (sort == null || sort.trim().equals("")) {
						sort = userpanel.getSort();
					}
					// 上次使用的是筛选还是分组（-1，0，1，2，3，4，5，6，7）
					ArrayList equipmentGroupFilterList = new ArrayList();
					String filterid = (String) requestData.get("searchByFilterid");
					UserFilter userFilter = new UserFilter();

					// 如果客户端传来的筛选为空或为0，则从数据库中取得上次退出的筛选id
					if (filterid == null || filterid.equals("0"))
						filterid = userFilter.getLastaccessedUserFilter(dbm, userId, 123);

					// id大于100表示上次退出的是筛选，id小于100表示上次退出的是分组
					if (Integer.parseInt(filterid) > 100)
						userFilter.lastaccessedUserFilter(dbm, userId, 123, filterid);

					// Saved-filter ids above 500 with budgetType 7 pass their stored conditions to
					// getEquipmentUserList in mode 6.
					if (Integer.parseInt(filterid) > 500 && budgetType == 7) { // 特殊分组
						Map filtercondMapList = userFilter.getFiltercondMapList(dbm, Integer.parseInt(filterid));
						HashMap hashMapfiltercond = new HashMap();
						hashMapfiltercond.putAll(filtercondMapList);
						equipmentGroupFilterList = equipmentDAO.getEquipmentUserList(6, userId, currentPage, pageSize, hashMapfiltercond, sort, pjid);
					} else {
						// The offset here is 170: filterid "175" with an incoming budgetType of 0
						// or 7 gives 5, while "160" gives -10 and is reset to 0.
						if (budgetType == 0 || budgetType == 7)
							budgetType = Integer.parseInt(filterid) - 170; // 退出时如果是分组则budgetType=0,
						// 退出的是筛选则budgetType=7
						if (budgetType > 6 || budgetType < 0) {
							budgetType = 0;
						}
						responseData.put("budgetType", String.valueOf(budgetType));
						// Grouping 6 becomes mode 5 here, not mode 8 as in the group grid, so
						// codes 5 and 6 both reach the DAO as 5.
						if (budgetType == 6) {
							equipmentGroupFilterList = equipmentDAO.getEquipmentUserList(5, userId, currentPage, pageSize, requestData, sort, pjid);
						} else {
							equipmentGroupFilterList = equipmentDAO.getEquipmentUserList(budgetType, userId, currentPage, pageSize, requestData, sort, pjid);
						}
					}
					int pageTotal = equipmentDAO.getPageTotal();
					responseData.put("equipmentList", equipmentGroupFilterList);
					responseData.put("budgetType", String.valueOf(budgetType));
					responseData.put("userFilters", userFilter.getUserFiltersAll(dbm, userId, 123));
					responseData.put("userpanel", userpanel);
					responseData.put("pageTotal", String.valueOf(pageTotal));
				}

				commandResponse.setData(responseData);
				commandResponse.setRetMsg("成功查询" + equipmentDAO.getRowTotal() + "条记录");
			} else if (actionName.equals("searchEquipUse")) {
				String projectID = (String) requestData.get("projectID");
				// projectID is passed as a String, which picks the getEquipmentGroupList overload
				// taking a project, and the result is cast to List.
				List list = (List) equipmentDAO.getEquipmentGroupList(projectID);
				responseData = new HashMap();
				responseData.put("list", list);
				commandResponse.setData(responseData);
				commandResponse.setRetMsg("查询成功");
			} else if (actionName.equals("getquipUse")) {
				int eqreqid = Integer.parseInt(requestData.get("eqreqid").toString());
				EquipmentUseVO equipmentVO = equipmentDAO.getEquipmentUserVO(eqreqid);
				responseData = new HashMap();
				responseData.put("vo", equipmentVO);
				commandResponse.setData(responseData);
				commandResponse.setRetMsg("获取设备信息成功");
			} else if (actionName.equals("updateEquipDate")) {
				String startdate = requestData.get("startdate").toString();
				String finishdate = requestData.get("finishdate").toString();
				String description = requestData.get("description").toString();
				String eqreqid = requestData.get("eqreqid").toString();
				String type = requestData.get("type").toString();
				String pjid = requestData.get("projectID").toString();
				// Type "0" writes the request's dates and description to this use record; any
				// other type leaves the dates alone and runs the remark insert whose statement the
				// DAO builds.
				if (type.equals("0")) {
					equipmentDAO.UpdateEquipmentUse(startdate, finishdate, eqreqid, description, oneUserInfo.getUserID(), pjid);
				} else {
					dbm.insert(equipmentDAO.insertEquipmentUseRemark(eqreqid, pjid, oneUserInfo.getUserID(), description));
				}
				responseData = new HashMap();
				responseData.put("ret", "");
				commandResponse.setData(responseData);
				commandResponse.setRetMsg("获取设备信息成功");
			} else if (actionName.equals("searchequipmentUseView")) {
				int userId = Integer.parseInt((String) requestData.get("userID"));
				String pjid = (String) requestData.get("projectID");
				responseData = new HashMap();
				ArrayList equipmentGroupFilterList = new ArrayList();
				// Mode 8 with page 1, page size 1 and a fixed sort on equipmentname; the message
				// counts the returned list rather than the DAO's row total.
				equipmentGroupFilterList = equipmentDAO.getEquipmentUserList(8, userId, 1, 1, requestData, "equipmentname", Integer.parseInt(pjid));
				responseData.put("equipmentList", equipmentGroupFilterList);
				commandResponse.setData(responseData);
				commandResponse.setRetMsg("成功查询" + equipmentGroupFilterList.size() + "条记录");
			} else if (actionName.equals("searchequipUseView")) {
				int userId = Integer.parseInt((String) requestData.get("userID"));
				String pjid = (String) requestData.get("projectID");
				String startdate = (String) requestData.get("startdate");
				String finishdate = (String) requestData.get("finishdate");

				int pageSize = Integer.parseInt((String) requestData.get("pageSize"));
				int currentPage = Integer.parseInt((String) requestData.get("currentPage"));
				String sort = (String) requestData.get("sort");
				Userpanel userpanel = new UserSort().getUserpanelByObjtype(dbm, "124", userId, sort, "grid");
				if (sort == null || sort.trim().equals("")) {
					sort = userpanel.getSort();
				}
				responseData = new HashMap();
				ArrayList equipmentGroupFilterList = new ArrayList();
				// The rows of the current page feed EquipUseUtils, which builds XML for the span
				// from startdate to finishdate; totals are read after both calls from the same
				// DAO.
				equipmentGroupFilterList = equipmentDAO.getEquipUserView(userId, currentPage, pageSize, requestData, sort, Integer.parseInt(pjid));
				String dateXMLStr = EquipUseUtils.getReqTransFollowXML(dbm, equipmentDAO, equipmentGroupFilterList, startdate, finishdate);
				int pageTotal = equipmentDAO.getPageTotal();
				responseData.put("equipListXML", dateXMLStr);
				responseData.put("userpanel", userpanel);
				responseData.put("pageTotal", String.valueOf(pageTotal));
				commandResponse.setData(responseData);
				commandResponse.setRetMsg("成功查询" + equipmentDAO.getRowTotal() + "条记录");
			} else if (actionName.equals("insertEquipUse")) {
				String startdate = requestData.get("startdate").toString();
				String finishdate = requestData.get("finishdate").toString();
				ArrayList ids = (ArrayList) requestData.get("ids");
				String pjid = requestData.get("projectID").toString();
				// Every id in the list goes to the DAO with one start date, one finish date, the
				// caller's id and the project.
				equipmentDAO.insertEquipmentUse(startdate, finishdate, oneUserInfo.getUserID(), pjid, ids);
				responseData = new HashMap();
				responseData.put("ret", "");
				commandResponse.setData(responseData);
				commandResponse.setRetMsg("获取设备信息成功");
			} else if (actionName.equals("equipUse")) {
				String equipmentID = (String) requestData.get("equipmentID");
				String startdate = (String) requestData.get("startdate");
				String finishdate = (String) requestData.get("finishdate");
				int type = Integer.parseInt(requestData.get("type").toString());
				responseData = new HashMap();
				// Builds the XML for one equipment id over the requested span; type is parsed and
				// passed through as an int.
				String dateXMLStr = EquipUse2Utils.getReqTransFollowXML(dbm, equipmentDAO, startdate, finishdate, equipmentID, type);
				responseData.put("equipListXML", dateXMLStr);
				commandResponse.setData(responseData);
				commandResponse.setRetMsg("成功查询" + equipmentDAO.getRowTotal() + "条记录");
			} else if (actionName.equals("approvelequipUse")) {
				int typeId = Integer.parseInt((String) requestData.get("typeID"));
				int type = Integer.parseInt((String) requestData.get("viewType"));
				String startdate = (String) requestData.get("startdate");
				String finishdate = (String) requestData.get("finishdate");
				responseData = new HashMap();
				// The list and its date range come from the same typeID, viewType and caller; the
				// XML span uses the map's startdate and finishdate entries, so a missing entry
				// makes toString throw and fails the request.
				ArrayList equipment = equipmentDAO.getApproveEquipment(typeId, type, Integer.parseInt(oneUserInfo.getUserID()));
				HashMap date = equipmentDAO.getApproveDate(typeId, type, Integer.parseInt(oneUserInfo.getUserID()));
				String startD = date.get("startdate").toString();
				String finishD = date.get("finishdate").toString();
				String xmlStr = ApproveEquip.getApproveEquipXML(dbm, equipmentDAO, startD, finishD, equipment, typeId, type, Integer.parseInt(oneUserInfo.getUserID()));

				String displayFlag = "-1";
				AccessChecker accessChecker = AccessChecker.getInstance();
				accessChecker.setDBM(dbm);
				ArrayList<String> functionIds = new ArrayList<String>();
				functionIds.add("140301");
				// Approval permission is function 140301 in module 80141, checked without a group.
				HashMap<String, String> accessLevels = accessChecker.getAccessLevel(Integer.parseInt(oneUserInfo.getUserID()), functionIds, "", "80141");
				displayFlag = accessLevels.get("140301").toString();

				responseData.put("equipListXML", xmlStr);
				responseData.put("displayFlag", displayFlag);
				commandResponse.setData(responseData);
				commandResponse.setRetMsg("成功查询" + equipmentDAO.getRowTotal() + "条记录");
			} else if (actionName.equals("insertApprovelEquipUse")) {
				String startdate = requestData.get("startdate").toString();
				String finishdate = requestData.get("finishdate").toString();
				ArrayList ids = (ArrayList) requestData.get("ids");
				String type = requestData.get("type").toString();

				// The approval is applied to every id in the list with the given dates and type,
				// under the caller's id.
				equipmentDAO.UpdateApproveEquipmentUse(startdate, finishdate, oneUserInfo.getUserID(), ids, type);
				responseData = new HashMap();
				responseData.put("ret", "");
				commandResponse.setData(responseData);
				commandResponse.setRetMsg("审批成功");
			} else if (actionName.equals("getEquipmentGroupName")) {
				// Parsing through Long and back normalises the id before it goes into the SQL
				// text: " 007 " becomes "7", and anything non-numeric throws NumberFormatException
				// and fails the request.
				String equipmentgroupid = String.valueOf(Long.parseLong(requestData.get("equipmentgroupID").toString().trim()));
				String equipmentgroupName = dbm.executeQueryString("select equipmentgroupname from eq_equipmentgroupinfo where equipmentgroupID=" + equipmentgroupid);
				responseData = new HashMap();
				responseData.put("equipmentgroupName", equipmentgroupName);
				commandResponse.setData(responseData);
				commandResponse.setRetMsg("查询导入信息成功");
			} else if (actionName.equals("importEquipment")) {
				List equipmentInfoList = (List) requestData.get("equipmentInfoList");
				String equipmentgroupid = requestData.get("equipmentgroupid").toString();
				// The whole list, the caller's id parsed to int and the target group id go to the
				// DAO in one call.
				equipmentDAO.importEquipmentInfo(dbm, equipmentInfoList, Integer.parseInt(oneUserInfo.getUserID()), equipmentgroupid);
				commandResponse.setData(new HashMap());
				commandResponse.setRetMsg("导入信息成功");
			} else if (actionName.equals("searchequipment")) {
				responseData = new HashMap();
				// Uses the object name "EQUIPMENT" with id 0, while the equipment form uses
				// "EQUIPMENTE".
				responseData.put("traitList", ObjectCharac.getObjCharac("EQUIPMENT", 0, dbm));
				commandResponse.setData(responseData);
				commandResponse.setRetMsg("获取设备信息成功");
			} else if (actionName.equals("delEquipmentUse")) {
				String eqreqID = (String) requestData.get("eqreqID");
				responseData = new HashMap();
				// The eqreqID value goes to the DAO as given, along with the caller's id.
				equipmentDAO.delEquipmentUse(eqreqID, oneUserInfo.getUserID());
				commandResponse.setData(responseData);
				commandResponse.setRetMsg("删除设备池成功");
			} else if (actionName.equals("getEquipmentGroupList")) {
				// The int overload lists groups for the calling user, whose id comes from the
				// session, not from the request.
				List list = equipmentDAO.getEquipmentGroupList(Integer.parseInt(oneUserInfo.getUserID()));
				responseData = new HashMap();
				responseData.put("list", list);
				commandResponse.setData(responseData);
				commandResponse.setRetMsg("成功查询成功");
			}
		} catch (Exception e) {
			// Both the message and toString are logged, but only the message becomes the response
			// text, and it can be null for exceptions created without one.
			log.error("EquipmentService [message]" + e.getMessage() + " [String]" + e.toString());
			commandResponse.setRetMsg(e.getMessage());
			commandResponse.setFailFlag(true);
			return commandResponse;
		}
		return commandResponse;
	}

	/**
	 * Compares the two periods as single numbers year*12 + number: start year 5 number 11 gives 71
	 * and end year 6 number 1 gives 73, so the range passes. Equal values also pass, and only a
	 * start above the end returns false.
	 */
	private boolean isRightDate(ResourceRateVO resourceRateVo) {
		if (resourceRateVo.getStartYear() * 12 + resourceRateVo.getStartNumber() > resourceRateVo.getEndYear() * 12 + resourceRateVo.getEndNumber())
			return false;

		return true;
	}

	/**
	 * Asks for one function's level for one equipment group, passed in otherInfo under the key
	 * "device". A failing lookup prints its stack trace and leaves -1, and a null or non-numeric
	 * user id also yields -1 inside the try. A non-numeric group id throws at new Integer, outside
	 * the try, so the exception reaches the caller.
	 */
	private int displayFlag(int intaccessFuncItem, String equipmentgroupid, String oneUserID) {

		AccessChecker accessChecker = AccessChecker.getInstance();
		accessChecker.setDBM(dbm);
		int displayFlag = -1;
		HashMap otherInfo = new HashMap();
		otherInfo.put("device", new Integer(equipmentgroupid));
		try {
			displayFlag = accessChecker.getAccessLevel(Integer.parseInt(oneUserID), intaccessFuncItem, otherInfo);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return displayFlag;
	}
}
