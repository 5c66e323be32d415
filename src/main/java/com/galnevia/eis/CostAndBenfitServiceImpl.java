/*
 * Reads and writes yearly cost or benefit account units for a project, exchanging them as XML
 * strings. `getAccount` resolves the project code to an id, asks the project cost service for all
 * accounts of one category and year, and renders each positive monthly amount as an `accountitem`.
 * `udpateAccount` parses an XML document of the same shape, resolves the project, turns every
 * `accountitem` into a `ProjectFinanceVO`, maps the account codes through the utility service and
 * then stores them with `addAccount`. Both methods run backend calls through `TranUtil` as a fixed
 * user "1" and report any failure as a `<result type="fail" .../>` string instead of throwing.
 */
package com.galnevia.eis;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import com.galnevia.process.wbs.project.vo.ProjectFinanceVO;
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

public class CostAndBenfitServiceImpl {
    /**
     * One logger shared by both methods; each backend exception or fail flag is logged here before
     * the fail result is returned.
     */
    private static ILogger log = LoggerManager.getInstance().create(CostAndBenfitServiceImpl.class.getName());

    // 解析外部传入的XML，禁止DOCTYPE声明
    private static Document parseXml(String text) throws DocumentException {
        SAXReader reader = new SAXReader();
        try {
            // With DOCTYPE declarations disallowed, any input that contains one fails in `read`,
            // and callers turn that into a fail result.
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (SAXException e) {
            // Wrapping the `SAXException` lets callers catch one exception type, and the parse
            // stops rather than going on without the feature when the parser rejects it.
            throw new DocumentException(e.getMessage(), e);
        }
        return reader.read(new StringReader(text));
    }
    
    /**
     * 根据projectCode，科目代码，获得对应的帐户单元，返回帐户单元列表XML
     * @param projectCode String
     * @param accountType String
     * @param year String
     * @param type String cost或benfit
     * @return String
     */
    public String getAccount(String projectCode, String accountType, String year,String type){
        //fixed userid = 1
        String userId="1";
        String retsult;
        log.info("[接口输入参数][udpateCostAccount][" + projectCode + "," + accountType + "," + year + "]");
        //check args
        if (   null == projectCode
            || projectCode.equals("")
            || null == accountType
            || accountType.equals("")
            || !year.matches("\\d\\d\\d\\d")) {
            // Both codes must be non-empty and the year exactly four digits: "2004" passes, while
            // "04" or "2004a" lead here.
            retsult ="<result type=\"fail\" msg=\"参数有误:"+projectCode+","+accountType+","+year+"\"/>";
            return retsult;
        }        
        HashMap hs = new HashMap();
        // Every backend call goes through `doProcess` with a parameter map, an operation name, a
        // service name and the user info built below.
        TranUtil tr = new TranUtil();
        UserInfo info = new UserInfo();
        info.setUserID(userId);
        CommandResponse resp = null;
        // 取得项目ID
        hs = new HashMap();
        hs.put("projectcode", projectCode);
        try {
            // `getProjectid` on `eisUtilsService` looks the project up by code and returns its id
            // as the string entry "projectid".
            resp = tr.doProcess(hs, "getProjectid", "eisUtilsService", info);
        }
        catch (CommandException ex) {
            log.error("[接口调用异常][" + ex.getMessage() + "]");
            retsult= "<result type=\"fail\" msg=\"exception:" + ex.getMessage() + "\"/>";
            return retsult;
        }
        String projectid = (String) (resp.getData().get("projectid") == null ?
                                     null : resp.getData().get("projectid"));
        // A missing id and the id "0" are both treated as an unknown project.
        if(projectid == null || projectid.trim().equals("0")){
            log.error("[接口调用异常][项目不存在][" + projectCode + "]");
            retsult = "<result type=\"fail\" msg=\"error；[项目不存在][" + projectCode + "]\"/>";
            return retsult;
        }
        // 选择所有该年度有值的科目
        hs = new HashMap();
        hs.put("projectID", projectid);
        // "cost" selects 成本, and any other type value, including "benfit", selects 收益.
        hs.put("costtype", type.equals("cost")?"成本":"收益");
        // If `accountType` has no entry in `EisUtils.costTypes`, the category id "0" is sent.
        String categoryId="0";
        if (EisUtils.costTypes.get(accountType) != null){
            categoryId=(String)EisUtils.costTypes.get(accountType);
        }
        hs.put("categoryid", categoryId);
        hs.put("currentyear", year);
        hs.put("wbstype", "true");
        try {
            resp = tr.doProcess(hs, "getAccount", "projectCostService", info);
        }
        catch (CommandException ex1) {
            log.error("[接口调用异常][" + ex1.getMessage() + "]");
            retsult="<result type=\"fail\" msg=\"exception:" + ex1.getMessage() + "\"/>";
            return retsult;
        }
        // A response with its fail flag set is turned into a fail result that carries the
        // service's own message.
        if (resp != null && resp.getFailFlag()) {
          log.error("[接口调用错误][" + resp.getRetMsg() + "]");
          retsult=  "<result type=\"fail\" msg=\"error:" + resp.getRetMsg() +
                    "\"/>";
          return retsult;
        }
        // Each element of "allAccountList" is cast to `ProjectCostVO`, one per account of the
        // category.
        List list =(List)resp.getData().get("allAccountList");
        // 格式化帐户表
        Document document = DocumentHelper.createDocument();
        /**
         * 格式：
          <cost> <--cost OR benfit-->
             <project projectcode="">
                 <accounts type="">
                   <account name="" code="">
                       <accountitem id="1" fiscalYear="2004" fiscalMonth="2" money="456.0"/>
         */
        Element elementr = document.addElement(type);
        // The root element is named after `type`, so the output starts with `<cost>` or `<benfit>`
        // and holds a single project.
        Element element1 = elementr.addElement("project");
        element1.addAttribute("projectcode", projectCode);
        // The item id counter is not reset per account, so ids are unique across the whole
        // document.
        int accountItemIndex = 1;

        Element element2 = element1.addElement("accounts").addAttribute("type",
                accountType);
        // Each account gets an `account` element even if none of its amounts is positive.
        for (int i = 0; i < list.size(); i++) {
          ProjectCostVO costVO = (ProjectCostVO) list.get(i);
          Element element3 = element2.addElement("account");
          element3.addAttribute("name", costVO.financeTypeName).
              addAttribute("code", costVO.financeTypeCode);
          // The array index becomes `fiscalMonth`, and only amounts above zero are written. For
          // example, [0, 5.0, 0, 3.0] for one account followed by [2.0] for the next gives ids 1
          // (month 1), 2 (month 3) and 3 (month 0).
          double[] allNum = costVO.financeNumberValue;
          for (int s = 0; s < allNum.length; s++) {
            if (allNum[s] > 0) {
              element3.addElement("accountitem").
                  addAttribute("id", Integer.toString(accountItemIndex++)).
                  addAttribute("fiscalYear", year).
                  addAttribute("fiscalMonth", Integer.toString(s)).
                  addAttribute("money", Double.toString(allNum[s]));
            }
          }

        }
        // The whole document, including the XML declaration that dom4j writes, is returned as the
        // result string.
        retsult = document.asXML();
        return retsult;
    }
    /**
     * 根据xml格式的帐户信息，修改帐户单元
     *
     * 格式：
     * <cost> <--cost OR benfit-->
     *    <project projectcode="projectCode">
     *        <accounts type="accounttype">
     *          <account name="accountname" code="accountcode">
     *              <accountitem id="1" fiscalYear="2004" fiscalMonth="1" money="456.0"/>
     *              <accountitem id="2" fiscalYear="2004" fiscalMonth="2" money="456.0"/>
     *                 ....
     *          </account>
     *          <account name="accountname" code="accountcode">
     *              <accountitem id="1" fiscalYear="2004" fiscalMonth="1" money="456.0"/>
     *              <accountitem id="2" fiscalYear="2004" fiscalMonth="2" money="456.0"/>
     *                 ....
     *          </account>
     *          ....
     *        </accounts>
     *    </project>
     * </cost>
     *
     * @param sourceXml String
     * @param type String cost或benfit
     * @return 处理结果xml字符串
     */
    public String udpateAccount(String sourceXml,String type) {
        // The raw input is logged at debug level before it is parsed.
        log.debug("udpateCostAccount:" + sourceXml);

        //fixed userid = 1
        String userId="1";

        String result = "";
        TranUtil trUtil = new TranUtil();
        HashMap context = new HashMap();
        UserInfo ui = new UserInfo();
        ui.setUserID(userId);
        CommandResponse response = null;

        Document doc = null;
        try {
            // Parsing goes through `parseXml`, so a DOCTYPE or malformed XML ends in the catch
            // below.
            doc = parseXml(sourceXml);
        }
        catch (DocumentException ex) {
            log.error(ex.fillInStackTrace());
            // This result is built through dom4j, so the exception message is escaped as an
            // attribute value.
            result = DocumentHelper.createElement("result").addAttribute("type", "fail")
                .addAttribute("msg", "exception:" + ex.getMessage()).asXML();
            return result;
        }

        List costAccountList = new ArrayList();

        // The XPath uses `type` as the root name, so a `<cost>` document is only found when `type`
        // is "cost".
        Element rootElement = (Element) doc.selectSingleNode("/"+type+"/project");
        if (rootElement == null) {
            log.error("[接口调用异常][XML格式错误:project不存在]");
            result = "<result type=\"fail\" msg=\"XML格式错误:[project不存在]\"/>";
            return result;
        }
        String projectCode = rootElement.attributeValue("projectcode");
        // 取得项目ID
        context.put("projectcode", projectCode);
        try {
          // Same project lookup as in `getAccount`. `context` keeps the "projectcode" entry and is
          // reused for the `accountCode2id` call further down.
          response = trUtil.doProcess(context, "getProjectid",
                                      "eisUtilsService", ui);
        }
        catch (CommandException ex1) {
          log.error("[接口调用异常][" + ex1.getMessage() + "]");
          result = "<result type=\"fail\" msg=\"exception:" + ex1.getMessage() +
              "\"/>";
          return result;
    }
    String projectid = (String) response.getData().get("projectid");
    // A missing id or the id "0" stops processing before any account is read.
    if (projectid == null || projectid.trim().equals("0")) {
      log.error("[接口调用异常][项目不存在][" + projectCode + "]");
      result = "<result type=\"fail\" msg=\"exception:[项目不存在][" + projectCode +
          "]\"/>";
      return result;
    }
    //checknode

    Element aaccounts = rootElement.element("accounts");

    if(aaccounts==null){
      log.error("[接口调用异常][XML格式错误:accounts不存在][" + projectCode +
          "]");
      result = "<result type=\"fail\" msg=\"XML格式错误:[accounts不存在][" + projectCode +
          "]\"/>";
      return result;
    }

    // The `type` attribute of `accounts` is the key looked up in `EisUtils.costTypes` to choose
    // the category id.
    String  accountCode = aaccounts.attribute("type").getText();

    // All `account` elements are read in document order. Items that fail number parsing stop the
    // whole update, and nothing is stored.
    Iterator iaccount = aaccounts.elementIterator("account");
    while (iaccount.hasNext()) {
      Element account = ( (Element) iaccount.next());
      Iterator iaccountItem = account.elementIterator("accountitem");

      // One ProjectFinanceVO is built per accountitem. The id attribute is not read, and
      // fiscalMonth is stored as fiscalnumber. A non-numeric year, month or money gives a
      // fail result.
      while (iaccountItem.hasNext()) {
        Element accountItem = ( (Element) iaccountItem.next());
        // 组成科目VO放入list
        ProjectFinanceVO vo = new ProjectFinanceVO();
        try {
        // The project id string from the lookup is parsed once per item and stored as a long.
        vo.projectid = Long.parseLong(projectid);
        vo.financetypename = account.attribute("name").getText();
        vo.financetypecode = account.attribute("code").getText();
        vo.fiscalyear = Integer.parseInt(accountItem.attribute("fiscalYear")
                                         .getText());
        vo.fiscalnumber = Integer.parseInt(accountItem.attribute("fiscalMonth")
                                           .getText());
        vo.planbudget = Double.parseDouble(accountItem.attribute("money").
                                           getText());
        }
        catch (NumberFormatException ex) {
          log.error("[接口调用异常][" + ex.getMessage() + "]");
          result = DocumentHelper.createElement("result").addAttribute("type", "fail")
              .addAttribute("msg", "exception:" + ex.getMessage()).asXML();
          return result;
        }
        // Only fully parsed items reach the list; the catch above returns before this line.
        costAccountList.add(vo);
      }
    }

    /** 找科目在DB中的序号 **/
    HashMap hs = new HashMap();
    // `hs` holds the parameters for the final `addAccount` call, using the same project, cost type
    // and category rules as `getAccount`.
    hs.put("projectID", projectid);
    hs.put("costtype",type.equals("cost")?"成本":"收益");
    String categoryId="0";
    if (EisUtils.costTypes.get(accountCode) != null){
        categoryId=(String)EisUtils.costTypes.get(accountCode);
    }
    hs.put("categoryid", categoryId);
    // `context` now carries the project code, the list of parsed VOs and `paraid`.
    context.put("accountList", costAccountList);
    // `paraid` is 0 for "cost" and 1 for any other type.
    context.put("paraid", new Integer(type.equals("cost")?"0":"1"));
    try {
        // `addAccount` receives the "accountList" that this call returns, not `costAccountList`
        // itself.
        response = trUtil.doProcess(context, "accountCode2id",
                                    "eisUtilsService", ui);
      }
      catch (CommandException ex1) {
        log.error("[接口调用异常][" + ex1.getMessage() + "]");
        result = "<result type=\"fail\" msg=\"exception:" + ex1.getMessage() +
            "\"/>";
        return result;
      }
      if (response != null && response.getFailFlag()) {
        log.error("[接口调用错误][" + response.getRetMsg() + "]");
        result = "<result type=\"fail\" msg=\"error:" + response.getRetMsg() +
            "\"/>";
        return result;
      }
      hs.put("accountList",response.getData().get("accountList"));
      hs.put("wbstype","true");
        Object resp1 = null;
        CommandResponse resp;
        try {
            // Any exception here, not only `CommandException`, is caught and reported as a fail
            // result.
            resp = trUtil.doProcess(hs, "addAccount", "projectCostService", ui);
        }
        catch (Exception ex1) {
            log.error("[接口调用异常][" + ex1.getMessage() + "]");
            result = "<result type=\"fail\" msg=\"exception:" + ex1.getMessage() + "\"/>";
            return result;
        }
        if (resp != null && resp.getFailFlag()) {
            log.error("[接口调用错误][" + resp.getRetMsg() + "]");
            result = "<result type=\"fail\" msg=\"error:" + resp.getRetMsg() + "\"/>";
            return result;
        }

        else {
            // On success the service's return message is passed back inside a success result.
            result = "<result type=\"success\" msg=\"" + resp.getRetMsg() + "\"/>";
        }
        return result;
    }

}
