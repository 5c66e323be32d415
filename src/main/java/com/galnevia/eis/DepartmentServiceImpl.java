/*
 * Exposes one department as XML in both directions. `updateDepartment` parses a
 * `<departments><department>` document and resolves the department and parent ids. It validates
 * the characteristic values and converts role user codes through `eisUtilsService`, then saves
 * everything in one add or update call on `deptStructrueService`. `getDepartment` resolves a
 * department code to an id, loads its info, roles and traits, and writes them back under the same
 * element names that `updateDepartment` reads. Both run as the fixed user "1" and report failures
 * as `<result type="fail" .../>` strings.
 */
package com.galnevia.eis;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.org.vo.DeptAccessVO;
import com.galnevia.process.org.vo.DeptInfoVO;
import com.galnevia.process.resource.vo.TeamCharacVO;
import com.galnevia.process.resource.vo.TraitVO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * 部门信息服务实现类
 */

public class DepartmentServiceImpl implements IDepartmentService {
    /**
     * Shared by both methods; backend exceptions and fail flags are logged before the fail result
     * is returned.
     */
    private static ILogger log = LoggerManager.getInstance().create(DepartmentServiceImpl.class.getName());

    // 解析外部传入的XML，禁止DOCTYPE声明
    private static Document parseXml(String text) throws DocumentException {
        SAXReader reader = new SAXReader();
        try {
            // Same parser setup as for account XML: a document with a DOCTYPE declaration fails to
            // parse and yields a fail result.
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (SAXException e) {
            throw new DocumentException(e.getMessage(), e);
        }
        return reader.read(new StringReader(text));
    }

    /**
     * 根据xml格式的部门信息，修改部门（如果部门code已存在，则更新，不存在，则新增）
     * @param sourceXml String
     * @return String 处理结果xml字符串
     */
    @Override
    public String updateDepartment(String sourceXml) {

        // The raw XML is logged at debug level before parsing.
        log.debug(sourceXml);
        //fixed userid = 1
        String userId = "1";

        String result = "";
        HashMap mapForUpdate = new HashMap();
        // `deptInfo` is filled step by step from the XML and the id lookup, then sent whole in the
        // final save.
        DeptInfoVO deptInfo = new DeptInfoVO();
        // This list is replaced by the "characList" that `getCharacList` returns, and that result
        // is what gets saved.
        ArrayList teamCharacList = new ArrayList();
        // Collects one `DeptAccessVO` per role with a user code; `getRoleID` may later replace it.
        ArrayList roleList = new ArrayList();
        UserInfo ui = new UserInfo();
        ui.setUserID(userId);
        CommandResponse response = null;

        Document doc = null;
        try {
            // Parse errors return at once, with nothing looked up or saved.
            doc = parseXml(sourceXml);
        } catch (DocumentException ex) {
            log.error(ex.fillInStackTrace());
            // `String.valueOf` turns a null exception message into the text "null" instead of
            // failing while building the result.
            result = DocumentHelper.createElement("result").addAttribute("type", "fail")
                .addAttribute("msg", String.valueOf(ex.getMessage())).asXML();
            return result;
        }
        //departments
        Element rootElement = doc.getRootElement();
        if (rootElement != null) {
          // Only a <departments> root with a <department> child is read. In any other case a fail
          // result is returned.
          if (rootElement.getName().equals("departments")) {

            //department
            Element department = rootElement.element("department");
            if (department != null) {
              // A missing or empty `code` attribute stops the update, because the department is
              // found and saved by its code.
              if (department.attributeValue("code") == null || department.attributeValue("code").equals("")) {
                log.error("[接口调用异常][部门编号不能为空]");
                result =  "<result type=\"fail\" msg=\"部门编号不能为空\"/>";
                return result;
              } else {
                deptInfo.setDepartmentCode(department.attributeValue("code"));
              }
              // Each of these four fields is taken from the trimmed text of a child element, and
              // only when the department has no attribute of that name. For example,
              // `<departmentname> Sales </departmentname>` gives "Sales", which is then passed
              // through `legalVpStr`.
              if (department.attributeValue("parentDepartmentCode") == null) {
                  deptInfo.setParentDepartmentCode(department.element("parentDepartmentCode").getText().trim());
                }
              if (department.attributeValue("departmentname") == null) {
                deptInfo.setDepartmentName(EisUtils.legalVpStr(department.element(
                    "departmentname").getText().trim()));
              }
              if (department.attributeValue("description") == null) {
                deptInfo.setDescription(EisUtils.legalVpStr(department.element(
                    "description").getText().trim()));
              }
              if (department.attributeValue("accountcode") == null) {
                deptInfo.setAccountCode(department.element(
                    "accountcode").getText().trim());
              }

          // 获得部门ID和上级部门ID
          if (!deptInfo.getDepartmentCode().equals("")) {
            TranUtil trUtil2 = new TranUtil();
            HashMap mapForRID = new HashMap();
            mapForRID.put("parentDepartmentCode", deptInfo.getParentDepartmentCode());
            mapForRID.put("departmentcode",deptInfo.getDepartmentCode());
            CommandResponse response2 = null;
            try
            {
              // `getDepartmentLevel` returns "departmentid" and "parentDepartmentid" as strings.
              // The department id decides later whether the save is an add or an update.
              response2 = trUtil2.doProcess(mapForRID,
                                          "getDepartmentLevel", "eisUtilsService", ui);
            } catch (Exception ex1)
            {
              log.error("[接口调用异常][" + ex1.getMessage() + "]");
              result = "<result type=\"fail\" msg=\"" + ex1.getMessage() + "\"/>";
              return result;
            }

            if (response2.getFailFlag())
            {
              log.error("[接口调用异常][<result type=\"fail\" msg=\"" +
                        response2.getRetMsg() + "\"/>]");
              result = "<result type=\"fail\" msg=\"" + response2.getRetMsg() +
                  "\"/>";
              return result;
            }

            String departmentID = (String) response2.getData().get(
                "departmentid");
            String parentDepartmentID = (String) response2.getData().get(
                "parentDepartmentid");
            // Both ids are parsed as ints and stored on `deptInfo` before the roles are built,
            // because each role copies the department id.
            deptInfo.setDepartmentID(Integer.parseInt(departmentID));
            deptInfo.setSuperiorDepartmentID(Integer.parseInt(
                parentDepartmentID));

            //characs
            Element characs = department.element("characs") ;
             // Only `charac` elements with a non-empty `value` are kept: `<charac key="k"
             // value=""/>` is dropped, while `value="x"` yields a VO named "k".
             List tmpList = new ArrayList();
            if (characs != null) {
              Iterator characIterator = characs.elementIterator("charac");
              while (characIterator.hasNext()) {
                TeamCharacVO vo = new TeamCharacVO();
                Element charac = ((Element) characIterator.next());
                if (charac.attributeValue("value") != null && !charac.attributeValue("value").equals(""))
                {
                  vo.setName(charac.attributeValue("key"));
                  vo.setStringValue(charac.attributeValue("value"));

                  // The modifying person is the same fixed user id "1", parsed to an int.
                  vo.setModifyPerson(Integer.parseInt(userId));
                  tmpList.add(vo);
                }
              }
            }

            TranUtil trUtil3 = new TranUtil();
            HashMap mapCharac = new HashMap();
            // `getCharacList` is called even if no characteristic was kept, and the module name
            // "DPT" is sent with the list.
            mapCharac.put("teamCharacList", tmpList);
            mapCharac.put("modulename", "DPT");
            CommandResponse response3 = null;
            try {
              response3 = trUtil3.doProcess(mapCharac, "getCharacList",
                                            "eisUtilsService", ui);
            } catch (Exception ex8) {
              log.error("[接口调用异常][" + ex8.getMessage() + "]");
              result = "<result type=\"fail\" msg=\"" + ex8.getMessage() +
                  "\"/>";
              return result;
            }
            if (response3.getFailFlag()) {
              log.error("[接口调用异常][<result type=\"fail\" msg=\"" +
                        response3.getRetMsg() + "\"/>]");
              result = "<result type=\"fail\" msg=\"" + response3.getRetMsg() +
                  "\"/>";
              return result;
            } else {
              ArrayList errorList = (ArrayList) response3.getData().get(
                  "errorList");
               // The service's "characList" becomes the list that is saved, taking the place of
               // the raw `tmpList`.
               teamCharacList = (ArrayList) response3.getData().get(
                   "characList");
              // If the service reports errors, only the first one is returned as the fail message.
              if (errorList != null && errorList.size() > 0) {
                log.error("[接口调用异常][<result type=\"fail\" msg=\"" +
                          errorList.get(0).toString() + "\"/>]");
                result = "<result type=\"fail\" msg=\"" +
                    errorList.get(0).toString() + "\"/>";
                return result;
              }
            }

            //到这步，ID和特征，Code一定存在

            //roles
            Element roles = department.element("roles");
            if (roles != null) {
              Iterator roleIterator = roles.elementIterator("role");
              while (roleIterator.hasNext()) {

                Element role = ( (Element) roleIterator.next());
                // Roles with a missing or empty `usercode` are skipped, while the role name is
                // copied as it stands.
                if (role.attributeValue("usercode") != null&&!role.attributeValue("usercode").equals("")) {
                  DeptAccessVO vo = new DeptAccessVO();
                  // Each role is tied to the department id resolved above.
                  vo.setDepartmentID(deptInfo.getDepartmentID());
                  vo.setRoleName(role.attributeValue("rolename"));
                  vo.setUserCode(role.attributeValue("usercode"));
                  vo.setModifyPerson(Long.parseLong(userId));
                  roleList.add(vo);
                }
              }
            }
            //人员转化
            if(roleList.size()>0)
            {
              // `getRoleID` is only called when at least one role was kept; otherwise the empty
              // list is saved as it is.
              TranUtil trUtilU = new TranUtil();
              HashMap mapForUserCode = new HashMap();
              mapForUserCode.put("roleList",roleList);
              CommandResponse response5 = null;
              try
              {
                response5 = trUtilU.doProcess(mapForUserCode,
                                            "getRoleID", "eisUtilsService", ui);
              } catch (Exception ex4)
              {
                log.error("[接口调用异常][" + ex4.getMessage() + "]");
                result = "<result type=\"fail\" msg=\"" + ex4.getMessage() + "\"/>";
                return result;
              }

              if (response5.getFailFlag())
              {
                log.error("[接口调用异常][<result type=\"fail\" msg=\"" +
                          response5.getRetMsg() + "\"/>]");
                result = "<result type=\"fail\" msg=\"" + response5.getRetMsg() +
                    "\"/>";
                return result;
              }
              // The converted "roleList" from the service replaces the locally built one.
              roleList = (ArrayList)response5.getData().get("roleList");
            }
          }
        } else {
          // A `departments` root without a `department` child is rejected here.
          log.error("[接口调用异常][部门信息不能为空]");
          result = "<result type=\"fail\" msg=\"部门信息不能为空\"/>";
          return result;
        }
      } else {
        // A root element with any other name than `departments` is rejected here.
        log.error("[接口调用异常][部门信息不能为空]");
        result = "<result type=\"fail\" msg=\"部门信息不能为空\"/>";
        return result;
      }
    }
    // The info, characteristics and roles collected above are saved together in one service call.
    TranUtil trUtil2 = new TranUtil();
    HashMap map = new HashMap();
    deptInfo.setModifyPerson(userId);
    map.put("deptInfo", deptInfo);
    map.put("teamCharacList", teamCharacList);
    map.put("deptRoleList", roleList);
    String serviceName = "";
    // A department id of 0 from the level lookup means the code is new, so `addDeptStructrue` is
    // used; any other id, such as 17, leads to `updateDeptStructrue`.
    if (deptInfo.getDepartmentID() == 0) {
      serviceName = "addDeptStructrue";
    } else {
      serviceName = "updateDeptStructrue";
    }

    CommandResponse response1 = null;
    try {
      response1 = trUtil2.doProcess(map, serviceName, "deptStructrueService", ui);
    } catch (Exception ex5) {
      log.error("[接口调用异常][" + ex5.getMessage() + "]");
      result = "<result type=\"fail\" msg=\"" + ex5.getMessage() + "\"/>";
      return result;
    }
    if (response1.getFailFlag()) {
      log.error("[接口调用异常][<result type=\"fail\" msg=\""
                + response1.getRetMsg() + "\"/>]");
      result = "<result type=\"fail\" msg=\"" + response1.getRetMsg() +
          "\"/>";
      return result;
    }
    else {
      // The service's return message is passed back inside a success result.
      result = "<result type=\"success\" msg=\"" + response1.getRetMsg() +
                     "\"/>";
          return result;
    }
    }

    /**
     * 根据部门CODE得到部门的所有信息
     * 包括
     *  1，部门的接入用户（主要是人员角色）
     *  2，部门的特征值
     *  3，部门的父部门信息，主要构成 parent code
     * @param departmentCode String
     * @return String
     */
    @Override
    public String getDepartment(String departmentCode) {
        // The requested code is logged at debug level.
        log.debug(departmentCode);
        //fixed userid = 1
        String userId = "1";

        String results = "";
        // A null or empty code is rejected before any service call.
        if (departmentCode == null || departmentCode.equals("")) {
          log.error("[接口调用错误][部门编号不能为空]");
          results = "<result type=\"fail\" msg=\"部门编号不能为空\"/>";
          return results;
        }
        TranUtil trUtil = new TranUtil();
        HashMap map = new HashMap();
        String departmentID = "";
        map.put("dptcode", departmentCode);
        UserInfo ui = new UserInfo();
        ui.setUserID(userId);
        CommandResponse response = null;
        try {
            // `getDepartmentid` resolves the code to a string id under "departmentid".
            response = trUtil.doProcess(map, "getDepartmentid","eisUtilsService", ui);
        } catch (Exception ex) {
            log.error("[接口调用异常][" + ex.getMessage() + "]");
            results = "<result type=\"fail\" msg=\"" + ex.getMessage() + "\"/>";
            return results;
        }
        if (response.getFailFlag()) {
            log.error("[接口调用异常][<result type=\"fail\" msg=\"" +
                      response.getRetMsg() + "\"/>]");
            results = "<result type=\"fail\" msg=\"" + response.getRetMsg() + "\"/>";
            return results;
        }
        departmentID = (String) response.getData().get("departmentid");
        // The id "0" means no department has this code.
        if (departmentID.equals("0")) {
            results = "<result type=\"fail\" msg=\"部门不存在\"/>";
            return results;
        }

        TranUtil trUtilD = new TranUtil();
        map = new HashMap();
        map.put("deptID", departmentID);
        response = null;
        try {
            // `getDeptInfo` returns the info VO under "deptInfo", the roles under "deptRoleInfo"
            // and the traits under "traitList1", all in one response.
            response = trUtilD.doProcess(map, "getDeptInfo",
                                         "deptStructrueService", ui);
        } catch (Exception ex2) {
            log.error("[接口调用异常][" + ex2.getMessage() + "]");
            results = "<result type=\"fail\" msg=\"" + ex2.getMessage() +
                "\"/>";
            return results;
        }

        if (response.getFailFlag()) {
            results = "<result type=\"fail\" msg=\"" + response.getRetMsg() +
                "\"/>";
            return results;
        }
        DeptInfoVO deptInfo = (DeptInfoVO) response.getData().get("deptInfo");
        List deptRoleList = (List) response.getData().get("deptRoleInfo");

        //result
        /**
         * <departments>
         *    <department code="">
         *      <parentDepartmentCode>部门所属部门代码</parentDepartmentCode>
         *      <departmentname>部门名称</departmentname>
         *      <description>部门描述</description>
         *      <accountcode>部门开户行</accountcode>
         *      <roles>
         *        <role rolename="" usercode=""/>
         *        <role rolename="" usercode=""/>
         *      </roles>
         *      <characs>
         *        <charac key="" value=""/>
         *      </characs>
         *    </department>
         * </departments>
         */
        Document document = DocumentHelper.createDocument();
        // The document uses the same element and attribute names that `updateDepartment` reads, so
        // its output can be sent back as input.
        Element elementDepartment = document.addElement("departments");
        Element departmentField = elementDepartment.addElement("department");
        departmentField.addAttribute("code", deptInfo.getDepartmentCode());
        // The four text fields become child elements rather than attributes, matching the input
        // format.
        departmentField.addElement("parentDepartmentCode").addText(
            deptInfo.getParentDepartmentCode());
        departmentField.addElement("departmentname").addText(deptInfo.getDepartmentName());
        departmentField.addElement("description").addText(deptInfo.getDescription());
        departmentField.addElement("accountcode").addText(deptInfo.getAccountCode());
        // roles
        Element rolesField= departmentField.addElement("roles");
        if (deptRoleList != null && deptRoleList.size() > 0) {
            for (int i = 0; i < deptRoleList.size(); i++) {
                DeptAccessVO access = (DeptAccessVO) deptRoleList.get(i);
                rolesField.addElement("role").addAttribute(
                    "rolename",access.getRoleName()).addAttribute("usercode", access.getUserCode());
            }
        }
        // Traits come from the same `getDeptInfo` response; each becomes a `charac` with its name
        // as `key` and its value as `value`.
        ArrayList traitList1 = (ArrayList) response.getData().get("traitList1");
        Element traitsField= departmentField.addElement("characs");
        if (traitList1 != null && traitList1.size() > 0) {
            for (int i = 0; i < traitList1.size(); i++) {
                TraitVO trait = (TraitVO) traitList1.get(i);
                traitsField.addElement("charac").addAttribute(
                    "key",trait.getName()).addAttribute("value",trait.getValue());
            }
        }
        // The serialized document is logged at debug level and returned as the result.
        String r = document.asXML();
        log.debug(r.toString());
        return r;
    }

}
