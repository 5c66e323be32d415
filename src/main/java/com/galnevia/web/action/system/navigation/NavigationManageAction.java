/*
 * Serves navigation-management requests, choosing one operation from the "themethod" request
 * parameter. The operations load, reorder, create, edit and delete navigation nodes and links for
 * the session user, for an entity, or for the user's own work area. Each branch copies request
 * parameters into an input map and calls TranUtil.doProcess with the operation name, the
 * "navigationManageService" service and the session user as operator. It turns the returned
 * NavigationProduct or NavigationLink objects into JSON through the convert helpers. Most branches
 * write JSON straight to the response and return null; the first-level create and edit branches
 * set a request attribute and forward to a JSP. Icon changes go through uploadfile and the two
 * delete-previous-image helpers.
 */
package com.galnevia.web.action.system.navigation;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.process.system.navigation.vo.NavigationLink;
import com.galnevia.process.system.navigation.vo.NavigationProduct;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;
import com.galnevia.web.form.UploadFileForm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * 导航菜单加载和更新
 */
public class NavigationManageAction extends Action {

	private static ILogger log = LoggerManager.getInstance().create(
			MainPageService.class.getName());

	/**
	 * Branches are tested one after another with case-insensitive matching, and the first match
	 * returns. An exception thrown outside a branch's own try block lands in the outer catch and
	 * forwards to the "error" mapping. When no branch matches, execute returns null and nothing is
	 * written to the response.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// The UTF-8 encoding has to be set before the first getParameter call, or the container
		// decodes the parameters with its default charset.
		setCharSet(request);

		HttpSession session = request.getSession();
		TranUtil objTranUtil = new TranUtil();
		// user supplies the numeric user id and the upload owner, while oper is passed to every
		// doProcess call as the operator. Both read the same "userInfo" session attribute.
		UserInfo user = (UserInfo) session.getAttribute("userInfo");
		UserInfo oper = (UserInfo) request.getSession().getAttribute("userInfo");
		TranUtil tran = new TranUtil();
		Map oInput = new HashMap();
		Map oOutput;
		// These lines run before the try block. A missing session user or a non-numeric id
		// therefore throws out of execute instead of forwarding to "error".
		String userId = user.getUserID();
		// A null themethod only fails at the first equalsIgnoreCase inside the try, so it ends at
		// the "error" forward.
		String theMethod = request.getParameter("themethod");
		int userIdNum = Integer.parseInt(userId);
		String msgUtils = ""; // 消息

		try {
			// 在数据库中加载该用户的多个导航链接
			if (theMethod.equalsIgnoreCase("loadLinks")) {
				int areaId = Integer.valueOf(request.getParameter("areaId"));
				// An absent linkName becomes an empty string. A present one is URL-decoded once
				// more as UTF-8, on top of the container's own decoding.
				String linkName = request.getParameter("linkName") == null ? "" : java.net.URLDecoder.decode(request.getParameter("linkName"), "utf8");
				oInput.put("areaId", areaId);
				oInput.put("linkName", linkName);
				
				// getData returns the service's output map, and each operation reads its own key
				// from it, here "links".
				oOutput = tran.doProcess(oInput, "loadLinks", "navigationManageService", oper).getData();
				List links = (List) oOutput.get("links");
				JSONArray clinks = convertNLs2JA(links);
				JSONObject json = new JSONObject();
				// List replies use the shape {"root":[...],"successProperty":true}, while the tree
				// loaders below wrap their arrays as {"res":[...]}.
				json.put("root", clinks);
				json.put("successProperty", true);
				Write2Page(json.toString(), response);
				return null;
			}
			
			// 在“系统”这边加载该用户“工作事务”的导航树，不合并自定义
			if (theMethod.equalsIgnoreCase("loadProductNavigation")) {
				// The input map stays empty here, so only the operator object reaches the service.
				oOutput = tran.doProcess(oInput, "loadProductNavigation", "navigationManageService", oper).getData();
				List productNav = (List) oOutput.get("productNav");
				JSONArray cnp = convertNPs2JA(productNav);
				JSONObject json = new JSONObject();
				json.put("res", cnp);
				Write2Page(json.toString(), response);
				return null;
			}
			
			// 加载实体的导航树
			if (theMethod.equalsIgnoreCase("loadEntityNavigation")) {
				// A missing or non-numeric eid throws NumberFormatException, which the outer catch
				// turns into the "error" forward.
				oInput.put("eid", Integer.valueOf(request.getParameter("eid")).intValue());

				oOutput = tran.doProcess(oInput, "loadEntityNavigation", "navigationManageService", oper).getData();
				List productNav = (List) oOutput.get("entityNav");
				JSONArray cnp = convertNPs2JA(productNav);
				JSONObject json = new JSONObject();
				json.put("res", cnp);
				Write2Page(json.toString(), response);
				return null;
			}
			
			// 加载“我的工作”的导航树，也是不合并自定义的
			if (theMethod.equalsIgnoreCase("loadSystemMyworkNavigation")) {				
				oOutput = tran.doProcess(oInput, "loadSystemMyworkNavigation", "navigationManageService", oper).getData();
				List productNav = (List) oOutput.get("productNav");
				JSONArray cnp = convertNPs2JA(productNav);
				JSONObject json = new JSONObject();
				json.put("res", cnp);
				Write2Page(json.toString(), response);
				return null;
			}
			
			// 重置我的导航
			if (theMethod.equalsIgnoreCase("resetMyworkNavigation")) {
				// The service output is ignored, so the reply reports success whenever doProcess
				// returns without throwing.
				oInput.put("userId", userIdNum);
				tran.doProcess(oInput, "resetMyworkNavigation", "navigationManageService", oper);
				JSONObject json = new JSONObject();
				json.put("successful", true);
				Write2Page(json.toString(), response);
				return null;
			}
			
			if (theMethod.equalsIgnoreCase("loadMyworkNavigation")) {// 加载我的工作的导航树，包括自定义的
				oInput.put("userId",userIdNum);
				oOutput = tran.doProcess(oInput, "loadMyworkNavigation", "navigationManageService", oper).getData();
				List productNav = (List) oOutput.get("productNav");
				JSONArray cnp = convertNPs2JA(productNav);
				JSONObject json = new JSONObject();
				json.put("res", cnp);
				Write2Page(json.toString(), response);
				return null;
			}
			
			// The reply is the bare node object from convertNP2Json, with no wrapper.
			if (theMethod.equalsIgnoreCase("loadSingleNP")) {				// 根据组id选择一个导航组
				oInput.put("id", Integer.valueOf(request.getParameter("id"))
								.intValue());
				oOutput = tran.doProcess(oInput, "loadSingleNP", "navigationManageService", oper).getData();
				NavigationProduct np = (NavigationProduct) oOutput.get("np");
				JSONObject cnp = convertNP2Json(np);
				Write2Page(cnp.toString(), response);
				return null;
			}
			
			// Unlike loadMyworkLinksNew, this branch expects NavigationLink objects and converts
			// them with convertNLs2JA.
			if (theMethod.equalsIgnoreCase("loadMyworkLinks")) {// 加载该用户在myworkCfg里面的多个导航链接，为了导航选择
				oInput.put("userId", userIdNum);
				oOutput = tran.doProcess(oInput, "loadMyworkLinks", "navigationManageService", oper).getData();
				List links = (List) oOutput.get("links");
				JSONArray clinks = convertNLs2JA(links);
				JSONObject json = new JSONObject();
				json.put("root", clinks);
				json.put("successProperty", true);
				Write2Page(json.toString(), response);
				return null;
			}
			
			if (theMethod.equalsIgnoreCase("loadMyworkLinksNew")) {// 加载该用户在我的工作里面的多个导航链接，与myworkCfg的导航链接不一样
				oInput.put("userId", userIdNum);
				oOutput = tran.doProcess(oInput, "loadMyworkLinksNew","navigationManageService", oper).getData();
				List links = (List) oOutput.get("links");
				// convertNPs2JA casts each element to NavigationProduct, so the service must
				// return nodes here, not NavigationLink objects.
				JSONArray clinks = convertNPs2JA(links);
				JSONObject json = new JSONObject();
				json.put("root", clinks);
				json.put("successProperty", true);
				Write2Page(json.toString(), response);
				return null;
			}
			
			if (theMethod.equalsIgnoreCase("loadSingleMYNP")) {// 根据 id 加载一个MYNP
				oInput.put("id", Integer.valueOf(request.getParameter("id"))
								.intValue());
				oInput.put("userId", userIdNum);
				oOutput = tran.doProcess(oInput, "loadSingleMYNP", "navigationManageService",oper).getData();
				NavigationProduct np = (NavigationProduct) oOutput.get("np");
				JSONObject cnp = convertNP2Json(np);
				Write2Page(cnp.toString(), response);
				return null;
			}
			
			if (theMethod.equalsIgnoreCase("loadSingleNE")) {// 根据 id 加载一个NE
				oInput.put("id", Integer.valueOf(request.getParameter("id")).intValue());
				
				oOutput = tran.doProcess(oInput, "loadSingleNE", "navigationManageService", oper).getData();
				NavigationProduct np = (NavigationProduct) oOutput.get("np");
				JSONObject cnp = convertNP2Json(np);
				Write2Page(cnp.toString(), response);
				return null;
			}
			// 在导航里面使用鼠标拖拽的方式，更新 该用户导航的顺序
			if (theMethod.equalsIgnoreCase("updateEntityNavList")) {
				String codeType = request.getParameter("codeType");
				// navs is decoded with the charset named by the client in codeType. An unknown
				// charset name throws UnsupportedEncodingException and ends at the "error"
				// forward.
				String s = java.net.URLDecoder.decode(
						request.getParameter("navs"), codeType);

				String a;
				int curId = Integer.valueOf(request.getParameter("curId"))
						.intValue();
				int drag = Integer.valueOf(request.getParameter("drag"))
						.intValue();
				int eid = Integer.valueOf(request.getParameter("eid"))
						.intValue();
				// The decoded text must be a JSON object with a "navs" array. Every element needs
				// all the keys convertJson2NP reads.
				oInput.put("navs", this.converJA2List(JSONObject.fromObject(
						s).getJSONArray("navs")));
				oInput.put("curId", curId);
				oInput.put("drag", drag);
				oInput.put("eid", eid);
				
				CommandResponse cr = tran.doProcess(oInput, "updateEntityNavList", "navigationManageService",oper);
				// The "right" flag is unboxed directly. A missing key yields null, and the
				// resulting NullPointerException leads to the "error" forward.
				if ((Boolean) cr.getData().get("right")) {
					List navsList = (List) cr.getData().get("navsList");
					// The reply is built by string concatenation. On success it is
					// {"successful":true,"res":[...]} with the reordered list; on failure it is
					// {"successful":false}.
					a = "{\"successful\":true,\"res\":"
							+ this.convertNPs2JA(navsList).toString() + "}";
				} else {
					a = "{\"successful\":false}";
				}

				Write2Page(a, response);
				return null;
			}
			
			// 在导航里面使用鼠标拖拽的方式，更新 该用户导航的顺序
			if (theMethod.equalsIgnoreCase("updateMyworkNavList")) {
				String codeType = request.getParameter("codeType");
				String s = java.net.URLDecoder.decode(
						request.getParameter("navs"), codeType);
				int curId = Integer.valueOf(request.getParameter("curId"))
						.intValue();
				int drag = Integer.valueOf(request.getParameter("drag"))
						.intValue();
				oInput.put("navs", this.converJA2List(JSONObject.fromObject(
						s).getJSONArray("navs")));
				oInput.put("curId", curId);
				oInput.put("drag", drag);
				oInput.put("userId", userIdNum);
				
				CommandResponse cr = tran.doProcess(oInput, "updateMyworkNavList", "navigationManageService",
								oper);
				if ((Boolean) cr.getData().get("right")) {
					List navsList = (List) cr.getData().get("navsList");
					// The variable s is reused for the reply text once the decoded navs have been
					// consumed.
					s = "{\"successful\":true,\"res\":"
							+ this.convertNPs2JA(navsList).toString() + "}";
				} else {
					s = "{\"successful\":false}";
				}

				Write2Page(s, response);
				return null;
			}
			
			if (theMethod.equalsIgnoreCase("setUserMyWorkCfg")) {// 设置该用户在系统表中是否要合并自定义的导航链接
				// theVal is stored as sent and echoed back under "useSelfdefiningMywork", so the
				// client sees the value it asked for rather than one read back from storage.
				int theVal = Integer.valueOf(request.getParameter("theVal"));
				oInput.put("userId", userIdNum);
				oInput.put("theVal", theVal);
				
				tran.doProcess(oInput, "setUserMyWorkCfg",
						"navigationManageService", oper);
				JSONObject json = new JSONObject();
				json.put("useSelfdefiningMywork", theVal);
				Write2Page(json.toString(), response);
				return null;
			}
			
			if (theMethod.equalsIgnoreCase("loadUserMyWorkCfg")) {// 加载该用户在系统表中是否要合并自定义的导航链接
				oInput.put("userId", userIdNum);
				
				oOutput = tran.doProcess(oInput, "loadUserMyWorkCfg", "navigationManageService", oper).getData();
				
				// The value goes out as null in the JSON when the service returns no
				// "useSelfdefiningMywork" entry.
				Integer useSelfdefiningMywork = (Integer) oOutput.get("useSelfdefiningMywork");
				
				JSONObject json = new JSONObject();
				json.put("useSelfdefiningMywork", useSelfdefiningMywork);
				Write2Page(json.toString(), response);
				return null;
			}
			
			if (theMethod.equalsIgnoreCase("useSelfCfg")) {
				oInput.put("userId", userIdNum);
				
				tran.doProcess(oInput, "useSelfCfg", "navigationManageService", oper);
				JSONObject json = new JSONObject();
				json.put("successful", true);
				Write2Page(json.toString(), response);
				return null;
			}
			
			if (theMethod.equalsIgnoreCase("updateNavList")) {// 在导航里面使用鼠标拖拽的方式，更新 该用户导航的顺序
				String codeType = request.getParameter("codeType");
				String s = java.net.URLDecoder.decode(request.getParameter("navs"), codeType);
				int curId = Integer.valueOf(request.getParameter("curId")).intValue();
				int drag = Integer.valueOf(request.getParameter("drag")).intValue();
				oInput.put("navs", this.converJA2List(JSONObject.fromObject(s).getJSONArray("navs")));
				oInput.put("curId", curId);
				oInput.put("drag", drag);
				oInput.put("userId", userIdNum);
				
				CommandResponse cr = tran.doProcess(oInput, "updateNavList", "navigationManageService",
								oper);
				if ((Boolean) cr.getData().get("right")) {
					List navsList = (List) cr.getData().get("navsList");
					s = "{\"successful\":true,\"res\":"
							+ this.convertNPs2JA(navsList).toString() + "}";
				} else {
					s = "{\"successful\":false}";
				}

				Write2Page(s, response);
				return null;
			}
			
			if (theMethod.equalsIgnoreCase("deleteNavs")) {// 删除多个导航
				// ids is passed as the raw request string, and splitting it into individual ids is
				// left to the service.
				String ids = request.getParameter("ids");
				oInput.put("ids", ids);
				
				CommandResponse cr = tran.doProcess(oInput, "deleteNavs", "navigationManageService",
										oper);
				String a = "";
				if ((Boolean) cr.getData().get("right")) {
					a = "{\"successful\":true}";
				} else {
					a = "{\"successful\":false}";
				}

				Write2Page(a, response);
				return null;
			}
			
			if (theMethod.equalsIgnoreCase("deleteEntityNavs")) {// 删除多个导航
				String ids = request.getParameter("ids");
				int eid = Integer.valueOf(request.getParameter("eid")).intValue();
				oInput.put("ids", ids);
				oInput.put("eid", eid);

				CommandResponse cr = tran.doProcess(oInput, "deleteEntityNavs", "navigationManageService",
										oper);
				String a = "";
				if ((Boolean) cr.getData().get("right")) {
					a = "{\"successful\":true}";
				} else {
					a = "{\"successful\":false}";
				}

				Write2Page(a, response);
				return null;
			}
			
			if (theMethod.equalsIgnoreCase("deleteMyworkNavs")) {// 删除多个导航、并同时删除该用户在myworkCfg的数据
				String ids = request.getParameter("ids");
				oInput.put("ids", ids);
				oInput.put("userId", userIdNum);
				
				CommandResponse cr = tran.doProcess(oInput, "deleteMyworkNavs", "navigationManageService",
										oper);
				String a = "";
				if ((Boolean) cr.getData().get("right")) {
					a = "{\"successful\":true}";
				} else {
					a = "{\"successful\":false}";
				}

				Write2Page(a, response);
				return null;
			}
			
			// 创建第一级节点
			if (theMethod.equalsIgnoreCase("creatNP1")) {
				// Any failure inside this branch's own try returns this error page instead of the
				// general "error" forward.
				String go2Page = "/navigation/creatNavArea.jsp?error=1";

				try {
					NavigationProduct np = new NavigationProduct();
					int isSelfDefining = Integer.parseInt(request
							.getParameter("isSelfDefining"));
					String name = request.getParameter("name");
					// A first-level node always has businessType 1 and parentId 0, so it sits at
					// the root of its tree.
					np.setBusinesstype(1);
					np.setName(name);
					np.setExpand(1);
					np.setHidden(0);
					np.setLinkId(-1);// -1 并不代表啥
					np.setParentId(0);
					np.setRightIconId(-1);// -1 并不代表啥
					np.setCanMoved(1);
					np.setCanDelete(1);
					np.setCanMoveOff(1);
					np.setDynWorkItem(0);
					np.setDynSimpleEnity(0);

					if (isSelfDefining == 1) {// 自定义的图片
						// The form cast only works when the action mapping supplies an
						// UploadFileForm. The file is written to disk before the service call, so
						// a later service failure leaves the file in place.
						UploadFileForm uff = (UploadFileForm) form;
						FormFile file = uff.getFile();
						String fileName = this.uploadfile(file, user);

						np.setIconUrl(fileName);
						np.setIconIsSelfdefining(1);
					} else {
						np.setIconIsSelfdefining(0);
						np.setIconId(1);// 把 1 作为泛逻辑 图标 id
					}

					oInput.put("np", np);
					
					oOutput = tran.doProcess(oInput,"creatNP1", "navigationManageService", oper).getData();
					
					NavigationProduct cnp = (NavigationProduct) oOutput
							.get("np");
					JSONObject n = convertNP2Json(cnp);
					// The JSP receives the created node as a JSON string in the "np" request
					// attribute.
					request.setAttribute("np", n.toString());
					return new ActionForward("/navigation/creatNavArea.jsp");
				} catch (Exception e) {
					return new ActionForward(go2Page);
				}
			}
			
			//判断 在 entity 下是否有同名的节点
			if (theMethod.equalsIgnoreCase("checkAreaName")) {
				int eid = Integer.valueOf(request.getParameter("eid"));
				// Without a "name" parameter the decode call throws, and the request ends at the
				// "error" forward.
				String name = java.net.URLDecoder.decode(request.getParameter("name"),"utf8");
				
				oInput.put("eid", eid);
				oInput.put("name", name);
				
				oOutput = tran.doProcess(oInput, "checkAreaName", "navigationManageService", oper).getData();
				
				// The service's "right" flag is passed through unchanged as "successful".
				Boolean right = (Boolean) oOutput.get("right");
				JSONObject n = new JSONObject();
				n.put("successful", right);
				
				Write2Page(n.toString(), response);
				return null;
			}
			//创建实体定义的导航的第一级
			if (theMethod.equalsIgnoreCase("creatEntityNP1")) {
				// The entity variant matches creatNP1, except that it also sends eid and uses its
				// own JSP pages.
				String go2Page = "/navigation/creatEntityNavArea.jsp?error=1";

				try {
					NavigationProduct np = new NavigationProduct();
					int isSelfDefining = Integer.parseInt(request.getParameter("isSelfDefining"));
					int eid = Integer.parseInt(request.getParameter("eid"));
					String name = request.getParameter("name");
					np.setBusinesstype(1);
					np.setName(name);
					np.setExpand(1);
					np.setHidden(0);
					np.setLinkId(-1);
					np.setParentId(0);
					np.setRightIconId(-1);
					np.setCanMoved(1);
					np.setCanDelete(1);
					np.setCanMoveOff(1);
					np.setDynWorkItem(0);
					np.setDynSimpleEnity(0);

					if (isSelfDefining == 1) {// 自定义的图片
						UploadFileForm uff = (UploadFileForm) form;
						FormFile file = uff.getFile();						
						np.setIconUrl(this.uploadfile(file, user));
						np.setIconIsSelfdefining(1);
					} else {//不使用自定义图标
						np.setIconIsSelfdefining(0);
						np.setIconId(1);// 把 1 作为泛逻辑 图标 id
					}

					oInput.put("np", np);
					oInput.put("eid",eid);
					
					oOutput = tran.doProcess(oInput,
							"creatEntityNP1", "navigationManageService",
							oper).getData();
					NavigationProduct cnp = (NavigationProduct) oOutput
							.get("np");
					JSONObject n = convertNP2Json(cnp);
					request.setAttribute("np", n.toString());
					return new ActionForward("/navigation/creatEntityNavArea.jsp");
				} catch (Exception e) {
					return new ActionForward(go2Page);
				}
			}
			
			if (theMethod.equalsIgnoreCase("creatNP2")) {
				NavigationProduct np = new NavigationProduct();
				int areaId = Integer.parseInt(request.getParameter("areaId"));
				int setHidden = Integer.parseInt(request.getParameter("setHidden"));
				String name = java.net.URLDecoder.decode(request.getParameter("name"),"utf8");

				// A second-level node has businessType 2 and hangs under the area given by areaId.
				// Only its hidden flag comes from the request.
				np.setBusinesstype(2);
				np.setName(name);
				np.setExpand(1);
				np.setHidden(setHidden);
				np.setLinkId(-1);
				np.setParentId(areaId);
				np.setRightIconId(-1);
				np.setCanMoved(1);
				np.setCanDelete(1);
				np.setCanMoveOff(1);
				np.setDynWorkItem(0);
				np.setDynSimpleEnity(0);

				np.setIconIsSelfdefining(0);
				np.setIconId(0);

				oInput.put("np", np);
				tran.doProcess(oInput, "creatNP2",
						"navigationManageService", oper);
				// Success is always reported here, because the service output is not read.
				Write2Page("{\"successful\":true}", response);
				return null;
			}
			
			if (theMethod.equalsIgnoreCase("creatMYNP2")) {
				NavigationProduct np = new NavigationProduct();
				int areaId = Integer.parseInt(request.getParameter("areaId"));
				int setHidden = Integer.parseInt(request.getParameter("setHidden"));
				String name = java.net.URLDecoder.decode(request.getParameter("name"),"utf8");

				np.setBusinesstype(2);
				np.setName(name);
				np.setExpand(1);
				np.setHidden(setHidden);
				np.setLinkId(-1);// 我的工作的 2 级节点允许的链接 linkId 为 -1
				np.setParentId(areaId);
				np.setRightIconId(-1);
				np.setCanMoved(1);
				np.setCanDelete(1);
				np.setCanMoveOff(1);
				np.setDynWorkItem(0);// 动态的代理工作处理事务
				np.setDynSimpleEnity(0);// 动态的简单实体节点，如身份证管，添加自定义工作等

				np.setIconIsSelfdefining(0);
				np.setIconId(0);

				oInput.put("np", np);
				oInput.put("userId", userIdNum);
				tran.doProcess(oInput, "creatMYNP2",
						"navigationManageService", oper);
				Write2Page("{\"successful\":true}", response);
				return null;
			}
			
			// 把多个导航链接添加到该用户的导航下面
			if (theMethod.equalsIgnoreCase("creatMYNP3")) {
				NavigationProduct np = new NavigationProduct();
				// setId selects the parent node, and ids lists the links to attach under it for
				// this user.
				int setId = Integer.parseInt(request.getParameter("setId"));
				String ids = request.getParameter("ids");

				oInput.put("setId", setId);
				oInput.put("userId", userIdNum);
				oInput.put("ids", ids);
				
				tran.doProcess(oInput, "creatMYNP3",
						"navigationManageService", oper);

				JSONObject json = new JSONObject();

				json.put("successful", true);
				Write2Page(json.toString(), response);
				return null;
			}
			
			if (theMethod.equalsIgnoreCase("creatMYNP3")) {
				NavigationProduct np = new NavigationProduct();
				int setId = Integer.parseInt(request.getParameter("setId"));
				int linkId = Integer
						.parseInt(request.getParameter("linkId"));
				int rightIconId = Integer.parseInt(request
						.getParameter("rightIconId"));
				String name = java.net.URLDecoder.decode(request.getParameter("name"),"utf8");

				np.setBusinesstype(3);
				np.setName(name);
				np.setExpand(1);
				np.setHidden(0);
				np.setLinkId(linkId);
				np.setParentId(setId);
				np.setRightIconId(rightIconId);
				np.setCanMoved(1);
				np.setCanDelete(1);
				np.setCanMoveOff(1);
				np.setDynWorkItem(0);// 动态的代理工作处理事务
				np.setDynSimpleEnity(0);// 动态的简单实体节点，如身份证管，添加自定义工作等

				np.setIconIsSelfdefining(0);
				np.setIconId(0);

				oInput.put("np", np);
				oInput.put("userId", userIdNum);
				tran.doProcess(oInput, "creatMYNP3",
						"navigationManageService", oper);
				Write2Page("{\"successful\":true}", response);
				return null;

			}
			
			// 在该用户的导航下面 | 添加 | 到合并表middletable里面
			if (theMethod.equalsIgnoreCase("creatMYNP3New")) {
				// The same parameters as the creatMYNP3 branch above are sent under the
				// "creatMYNP3New" operation.
				NavigationProduct np = new NavigationProduct();
				int setId = Integer.parseInt(request.getParameter("setId"));
				String ids = request.getParameter("ids");

				oInput.put("setId", setId);
				oInput.put("userId", userIdNum);
				oInput.put("ids", ids);
				
				tran.doProcess(oInput, "creatMYNP3New",
						"navigationManageService", oper);

				JSONObject json = new JSONObject();

				json.put("successful", true);
				Write2Page(json.toString(), response);
				return null;
			}
			
			if (theMethod.equalsIgnoreCase("creatNP3")) {
				NavigationProduct np = new NavigationProduct();
				int setId = Integer.parseInt(request.getParameter("setId"));
				int linkId = Integer.parseInt(request.getParameter("linkId"));
				int rightIconId = Integer.parseInt(request.getParameter("rightIconId"));
				// restrictArea only decides canMoveOff. A value of 1 or 58 gives canMoveOff 0, and
				// any other value, for example 2, gives 1.
				int restrictArea = Integer.parseInt(request.getParameter("restrictArea"));
				String name = java.net.URLDecoder.decode(request.getParameter("name"),"utf8");

				// A third-level node has businessType 3. It points at linkId and hangs under
				// setId.
				np.setBusinesstype(3);
				np.setName(name);
				np.setExpand(1);
				np.setHidden(0);
				np.setLinkId(linkId);
				np.setParentId(setId);
				np.setRightIconId(rightIconId);
				np.setCanMoved(1);
				np.setCanDelete(1);
				if (restrictArea == 1 || restrictArea == 58) {
					np.setCanMoveOff(0);
				} else {
					np.setCanMoveOff(1);
				}
				np.setDynWorkItem(0);// 动态的代理工作处理事务
				np.setDynSimpleEnity(0);// 动态的简单实体节点，如身份证管，添加自定义工作等

				np.setIconIsSelfdefining(0);
				np.setIconId(0);

				oInput.put("np", np);
				tran.doProcess(oInput, "creatNP3",
						"navigationManageService", oper);
				Write2Page("{\"successful\":true}", response);
				return null;

			}
			
			if (theMethod.equalsIgnoreCase("editNP3")) {
				NavigationProduct np = new NavigationProduct();
				int id = Integer.parseInt(request.getParameter("id"));
				String name = java.net.URLDecoder.decode(request.getParameter("name"),"utf8");

				// Only id and name are set, so the service receives every other field at its
				// default value.
				np.setId(id);
				np.setName(name);

				oInput.put("np", np);
				np = (NavigationProduct)tran.doProcess(oInput, "editNP3",
						"navigationManageService", oper).getData().get("np");
				
				Write2Page("{\"successful\":true}", response);
				return null;
			}
			
			if (theMethod.equalsIgnoreCase("editMYNP2")) {
				NavigationProduct np = new NavigationProduct();
				int id = Integer.parseInt(request.getParameter("id"));
				int setHidden = Integer.parseInt(request.getParameter("setHidden"));
				String name = java.net.URLDecoder.decode(request.getParameter("name"),"utf8");

				np.setId(id);
				np.setName(name);
				np.setHidden(setHidden);
				
				oInput.put("np", np);
				// The my-work variant also passes userId, which lets the service act on this
				// user's copy of the node.
				oInput.put("userId", userIdNum);
				tran.doProcess(oInput, "editMYNP2", "navigationManageService", oper);
				Write2Page("{\"successful\":true}", response);
				return null;
			}
			
			if (theMethod.equalsIgnoreCase("editNP2")) {
				NavigationProduct np = new NavigationProduct();
				int id = Integer.parseInt(request.getParameter("id"));
				int setHidden = Integer.parseInt(request.getParameter("setHidden"));
				String name = java.net.URLDecoder.decode(request.getParameter("name"),"utf8");

				np.setId(id);
				np.setName(name);
				np.setHidden(setHidden);

				oInput.put("np", np);
				tran.doProcess(oInput, "editNP2", "navigationManageService", oper);
				Write2Page("{\"successful\":true}", response);
				return null;
			}
			
			if (theMethod.equalsIgnoreCase("editNP1")) {
				int id = Integer.parseInt(request.getParameter("id"));
				// The error page URL carries the id so that the edit page can reload the same
				// node.
				String go2Page = "/navigation/editNavArea.jsp?error=1&id=" + id;
				NavigationProduct np = new NavigationProduct();
				int isSelfDefining = Integer.parseInt(request.getParameter("isSelfDefining"));
				String name = request.getParameter("name");

				// withFile is 1 when a new icon file comes with the request and 0 when none does.
				int withFile = Integer.parseInt(request.getParameter("withFile"));
				int iconId = Integer.parseInt(request.getParameter("iconId"));

				np.setId(id);
				// The iconId from the request stays on np unless the non-self-defined path below
				// replaces it with 1.
				np.setIconId(iconId);
				np.setBusinesstype(1);
				np.setName(name);
				np.setExpand(1);
				np.setHidden(0);
				np.setLinkId(-1);
				np.setParentId(0);
				np.setRightIconId(-1);
				np.setCanMoved(1);
				np.setCanDelete(1);
				np.setCanMoveOff(1);
				np.setDynWorkItem(0);
				np.setDynSimpleEnity(0);

				try {
					if (isSelfDefining == 1) {// 自定义的图片
						if (withFile == 1) {
							// 删除以前的文件和图片记录值
							if (this.delPreImg(id, tran, oper) == false) {
								return mapping.findForward("error");
							}
							UploadFileForm uff = (UploadFileForm) form;
							FormFile file = uff.getFile();
							np.setIconUrl(this.uploadfile(file, user));
						}

						// When withFile is 0, no iconUrl is set on np. The service also receives
						// withFile, so it can tell this case from a new upload.
						np.setIconIsSelfdefining(1);
					} else {
						// 删除以前的文件和图片记录值
						if (this.delPreImg(id, tran, oper) == true) {
							np.setIconIsSelfdefining(0);
							np.setIconId(1);// 把 1 作为泛逻辑 图标 id
						}

					}
					oInput.put("np", np);
					oInput.put("withFile", withFile);
					oOutput = tran.doProcess(oInput, "editNP1",
							"navigationManageService", oper).getData();

					NavigationProduct cnp = (NavigationProduct) oOutput
							.get("np");
					JSONObject n = convertNP2Json(cnp);
					request.setAttribute("np", n.toString());
					return new ActionForward("/navigation/editNavArea.jsp");
				} catch (Exception e) {
					return new ActionForward(go2Page);
				}
			}
			
			// This mirrors editNP1, but the previous image is looked up through delEntityPreImg,
			// which loads the node with loadSingleNE.
			if (theMethod.equalsIgnoreCase("editEntityNP1")) {
				int id = Integer.parseInt(request.getParameter("id"));
				String go2Page = "/navigation/editEntityNavArea.jsp?error=1&id="+id;
				NavigationProduct np = new NavigationProduct();
				int isSelfDefining = Integer.parseInt(request.getParameter("isSelfDefining"));
				String name = request.getParameter("name");

				//0 代表没有文件上传的情况 1表示有文件上传
				int withFile = Integer.parseInt(request.getParameter("withFile"));
				int iconId = Integer.parseInt(request.getParameter("iconId"));

				np.setId(id);
				np.setIconId(iconId);
				np.setBusinesstype(1);
				np.setName(name);
				np.setExpand(1);
				np.setHidden(0);
				np.setLinkId(-1);
				np.setParentId(0);
				np.setRightIconId(-1);
				np.setCanMoved(1);
				np.setCanDelete(1);
				np.setCanMoveOff(1);
				np.setDynWorkItem(0);
				np.setDynSimpleEnity(0);

				try {
					if (isSelfDefining == 1) {// 自定义的图片
						if (withFile == 1) {
							// 删除以前的文件和图片记录值
							if (this.delEntityPreImg(id, tran, oper) == false) {
								return mapping.findForward("error");
							}
							UploadFileForm uff = (UploadFileForm) form;
							FormFile file = uff.getFile();
							np.setIconUrl(this.uploadfile(file, user));
						}

						np.setIconIsSelfdefining(1);
					} else {
						// 删除以前的文件和图片记录值
						if (this.delEntityPreImg(id, tran, oper) == true) {
							np.setIconIsSelfdefining(0);
							np.setIconId(1);// 把 1 作为泛逻辑 图标 id
						}

					}
					oInput.put("np", np);
					oInput.put("withFile", withFile);
					oOutput = tran.doProcess(oInput, "editEntityNP1", "navigationManageService", oper).getData();

					NavigationProduct cnp = (NavigationProduct) oOutput.get("np");
					JSONObject n = convertNP2Json(cnp);
					request.setAttribute("np", n.toString());
					return new ActionForward("/navigation/editEntityNavArea.jsp");
				} catch (Exception e) {
					return new ActionForward(go2Page);
				}
			}
		} catch (Exception ex) {
			// Any unhandled exception from parsing, decoding or a service call ends here.
			return mapping.findForward("error");
		}
		// This is reached only when themethod matches no branch, and nothing has been written to
		// the response.
		return null;
	}

	/**
	 * A failure to set the charset is only printed, and the request goes on with the container's
	 * encoding.
	 */
	private void setCharSet(HttpServletRequest paramHttpServletRequest) {
		try {
			paramHttpServletRequest.setCharacterEncoding("utf-8");
		} catch (UnsupportedEncodingException localUnsupportedEncodingException) {
			localUnsupportedEncodingException.printStackTrace();
		}
	}
	
	//删除实体事务 节点的特殊图标	
	private boolean delEntityPreImg(int id, TranUtil tran, UserInfo oper)
			throws UnsupportedEncodingException, CommandException {
		// The node is loaded through loadSingleNE. If its icon is not self-defined, the method
		// returns true at once. Otherwise it deletes the image file and then asks the service to
		// drop the icon record, returning the service's "deled" flag.
		Map oInput = new HashMap();
		Map oOutput;

		oInput.put("id", id);
		oOutput = tran.doProcess(oInput, "loadSingleNE", "navigationManageService", oper).getData();

		NavigationProduct oldNp = (NavigationProduct) oOutput.get("np");
		// A null node from the service makes this line throw NullPointerException, which
		// propagates to the caller.
		if (oldNp.getIconIsSelfdefining() == 0) {
			return true;
		}

		// 删除以前的文件和图片记录值
		String realPath = GlobalVariable.realRootPath + "vframe/images/nav/";
		String pathAndFileName = realPath + oldNp.getIconUrl();
		File f = new File(pathAndFileName);
		boolean fileflag = true;
		// A file that is already missing counts as deleted, so only a failed File.delete stops the
		// icon record from being removed.
		if (f.exists()) {
			fileflag = f.delete();
		}
		if (!fileflag) {
			return false;
		}

		// The same input map is reused, so the "id" entry is still present alongside "iconId" when
		// delIcon is called.
		oInput.put("iconId", oldNp.getIconId());
		oOutput = tran.doProcess(oInput, "delIcon", "navigationManageService", oper).getData();

		return (Boolean) oOutput.get("deled");
	}	

	/**
	 * This is the product-node counterpart of delEntityPreImg. The node is loaded through
	 * loadSingleNP, and the rest of the steps are the same.
	 */
	private boolean delPreImg(int id, TranUtil tran, UserInfo oper)
			throws UnsupportedEncodingException, CommandException {
		Map oInput = new HashMap();
		Map oOutput;

		oInput.put("id", id);
		oOutput = tran.doProcess(oInput, "loadSingleNP", "navigationManageService", oper).getData();

		NavigationProduct oldNp = (NavigationProduct) oOutput.get("np");
		if (oldNp.getIconIsSelfdefining() == 0) {
			return true;
		}

		// 删除以前的文件和图片记录值
		String realPath = GlobalVariable.realRootPath + "vframe/images/nav/";
		String pathAndFileName = realPath + oldNp.getIconUrl();
		File f = new File(pathAndFileName);
		boolean fileflag = true;
		if (f.exists()) {
			fileflag = f.delete();
		}
		if (!fileflag) {
			return false;
		}

		oInput.put("iconId", oldNp.getIconId());
		oOutput = tran.doProcess(oInput, "delIcon", "navigationManageService", oper).getData();

		return (Boolean) oOutput.get("deled");
	}

	/**
	 * The file is stored in the nav image folder under a new name, and that name is returned. For
	 * example, "logo.PNG" is saved as the current millisecond time followed by "_self.PNG". A name
	 * without a dot makes substring throw before any check runs.
	 */
	private String uploadfile(FormFile file, UserInfo oper) throws Exception {
		String fileName = file.getFileName();

		try {
			FileOutputStream out = null;
			String realPath = GlobalVariable.realRootPath
					+ "vframe/images/nav/";
			String suffix = fileName.substring(fileName.lastIndexOf("."),
					fileName.length());
			// Only the extension of the client's file name is kept.
			fileName = new Date().getTime() + "_self" + suffix;
			// The suffix check runs before the size limit is read and before anything is written
			// to disk.
			if (!isImageSuffix(suffix)) {
				throw new Exception("上传文件类型不正确,只能上传图片文件");
			}

			InputStream stream = null;
			InputStream inputStream = null;

			// The size limit, in kilobytes, comes from the first CFG_FILESIZE dictionary value.
			List valueList = ((DictionaryPara) ParameterManager.getInstance()
					.getPara("DictionaryPara")).getValue("CFG_FILESIZE");
			ParaInfo para = null;
			int fileLimitSize = Integer
					.parseInt(((ParaInfo) valueList.get(0)).value);
			// The comparison uses integer division. With a limit of 200, a 204900-byte file gives
			// 200 and is accepted, while a 205824-byte file gives 201 and is rejected.
			if (file.getFileSize() / 1024 <= fileLimitSize) {
				int ch;

				String pathAndFileName = realPath + fileName;
				File f = new File(pathAndFileName);
				out = new FileOutputStream(f);
				stream = file.getInputStream();

				inputStream = stream;
				// The upload is copied one byte at a time, and the streams are closed only after
				// the copy completes.
				while ((ch = inputStream.read()) != -1) {
					out.write(ch);
				}
				inputStream.close();
				out.close();

				return fileName;

			} else {
				throw new Exception("上传文件过大,文件大小不能大于" + fileLimitSize
						+ "KB");
			}
		} catch (Exception localException) {
			// The exception is printed and rethrown, so each caller's own catch decides which page
			// the user sees.
			localException.printStackTrace();
			throw localException;
		}
	}

	private boolean isImageSuffix(String suffix) {
		// The leading dot is removed, and the rest is compared case-insensitively with the ImageIO
		// reader suffixes. For example, ".PNG" becomes "PNG" and matches "png".
		String ext = suffix.startsWith(".") ? suffix.substring(1) : suffix;
		for (String s : ImageIO.getReaderFileSuffixes()) {
			if (s.equalsIgnoreCase(ext)) {
				return true;
			}
		}
		return false;
	}

	// 装载多个导航对象到 JSONArray里去
	private JSONArray convertNPs2JA(List ll) {
		// The output keeps the list order, which the tree and reorder replies depend on. A null
		// list throws NullPointerException.
		JSONArray cl = new JSONArray();
		for (Iterator n = ll.iterator(); n.hasNext();) {
			NavigationProduct np = (NavigationProduct) n.next();
			JSONObject x = convertNP2Json(np);
			cl.add(x);
		}
		return cl;
	}

	// 装载多个导航链接对象到 JSONArray里去
	private JSONArray convertNLs2JA(List ll) {
		JSONArray cl = new JSONArray();
		for (Iterator n = ll.iterator(); n.hasNext();) {
			NavigationLink np = (NavigationLink) n.next();
			JSONObject x = convertNL2Json(np);
			cl.add(x);
		}
		return cl;
	}

	// 把JSONArray转换成导航对象的List
	private List converJA2List(JSONArray new_compos) {
		// The array order is kept in the list, so the order the client sends after a drag reaches
		// the service as it is.
		List li = new ArrayList();
		for (int i = 0; i < new_compos.size(); i++) {
			NavigationProduct p = this.convertJson2NP(new_compos
					.getJSONObject(i));
			li.add(p);
		}
		return li;
	}

	// 把json对象转换成导航对象
	private NavigationProduct convertJson2NP(JSONObject jb) {
		// This reads back the keys that convertNP2Json writes, except "level" and "withSelector".
		// Every key is required, because a missing one makes the json-lib getter throw.
		NavigationProduct p = new NavigationProduct();
		p.setId(jb.getInt("id"));
		p.setSequencekey(jb.getString("sequenceKey"));
		p.setName(jb.getString("name"));
		p.setBusinesstype(jb.getInt("businessType"));
		p.setExpand(jb.getInt("expand"));
		p.setHidden(jb.getInt("navHidden"));
		p.setLinkId(jb.getInt("linkId"));
		p.setParentId(jb.getInt("parentId"));
		p.setIconId(jb.getInt("iconId"));
		p.setRightIconId(jb.getInt("rightIconId"));
		p.setCanMoved(jb.getInt("canMoved"));
		p.setCanDelete(jb.getInt("canDelete"));
		p.setCanMoveOff(jb.getInt("canMoveOff"));
		p.setDynWorkItem(jb.getInt("dynWorkItem"));
		p.setDynSimpleEnity(jb.getInt("dynSimpleEnity"));

		p.setLinkName(jb.getString("linkName"));
		p.setLinkUrl(jb.getString("linkUrl"));
		p.setCpID(jb.getString("linkCpID"));
		p.setLinkRightIconId(jb.getInt("linkRightIconId"));
		p.setObjid(jb.getInt("linkObjid"));
		p.setClassName(jb.getString("linkClassName"));
		p.setRestrictArea(jb.getInt("linkRestrictArea"));
		p.setLinkDelflag(jb.getInt("linkDelflag"));

		p.setIconIsSelfdefining(jb.getInt("isSelfdefining"));
		p.setIconUrl(jb.getString("iconUrl"));
		return p;
	}

	/**
	 * The keys here differ from the node format. For example, a link's address is sent as "url",
	 * not "linkUrl".
	 */
	private JSONObject convertNL2Json(NavigationLink l) {
		JSONObject x = new JSONObject();
		x.put("id", l.getId());
		x.put("cpID", l.getCpID());
		x.put("url", l.getUrl());
		x.put("rightIconId", l.getRightIconId());
		x.put("restrictArea", l.getRestrictArea());
		x.put("objid", l.getObjid());
		x.put("name", l.getName());
		x.put("delflag", l.getDelflag());
		x.put("className", l.getClassName());
		x.put("areaName", l.getAreaName());

		return x;
	}

	private JSONObject convertNP2Json(NavigationProduct np) {
		JSONObject x = new JSONObject();
		x.put("id", np.getId());
		x.put("sequenceKey", np.getSequencekey());
		x.put("name", np.getName());

		x.put("businessType", np.getBusinesstype());
		// "level" repeats businessType, matching the create branches: 1 for an area, 2 for a group
		// and 3 for a link node.
		x.put("level", np.getBusinesstype());

		x.put("expand", np.getExpand());
		x.put("navHidden", np.getHidden());
		x.put("linkId", np.getLinkId());
		x.put("parentId", np.getParentId());
		x.put("iconId", np.getIconId());
		x.put("rightIconId", np.getRightIconId());
		x.put("canMoved", np.getCanMoved());
		x.put("canDelete", np.getCanDelete());
		x.put("canMoveOff", np.getCanMoveOff());

		x.put("dynWorkItem", np.getDynWorkItem());
		x.put("dynSimpleEnity", np.getDynSimpleEnity());

		x.put("linkName", np.getLinkName());
		x.put("linkUrl", np.getLinkUrl());
		x.put("linkCpID", np.getCpID());
		x.put("linkRightIconId", np.getLinkRightIconId());
		x.put("linkObjid", np.getObjid());
		x.put("linkClassName", np.getClassName());
		x.put("linkRestrictArea", np.getRestrictArea());
		x.put("linkDelflag", np.getLinkDelflag());

		x.put("isSelfdefining", np.getIconIsSelfdefining());
		x.put("iconUrl", np.getIconUrl());

		// Every serialized node gets the constant 1 under "withSelector".
		x.put("withSelector", 1);// 下拉filter用的

		return x;
	}

	/**
	 * The checks run in order: a null response, then the fail flag, then the exception flag. The
	 * first one that applies sets "errorMessage", and the later checks are skipped.
	 */
	private boolean isError(CommandResponse cr, HttpServletRequest request) {

		boolean isError = false;

		if (!isError && cr == null) {
			request.setAttribute("errorMessage", "没有完成调用");
			isError = true;
		}
		if (!isError && cr.getFailFlag()) {
			request.setAttribute("errorMessage", "调用错误信息!" + cr.getRetMsg());
			isError = true;
		}
		if (!isError && cr.getIsException()) {
			request.setAttribute("errorMessage", "调用异常信息!" + cr.getRetMsg());
			isError = true;
		}
		return isError;
	}

	private void Write2Page(String s, HttpServletResponse response)
			throws IOException {
		// The writer is closed after one write, so each branch can send its reply only once.
		PrintWriter pw = response.getWriter();
		pw.write(s);
		pw.close();
	}

}
