package com.galnevia.eis;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

/**
 * Cost-side counterpart of BenfitServiceImpl. Every call passes "cost", so the XML root is <cost>,
 * the back end gets the cost label, and paraid is 0.
 */
public class CostServiceImpl {
    private static ILogger log = LoggerManager.getInstance().create(CostServiceImpl.class.getName());
    CostAndBenfitServiceImpl ci = new CostAndBenfitServiceImpl();

    /**
     * 根据projectCode，科目代码，获得对应的cost帐户单元，返回cost帐户单元列表XML
     * @param projectCode String
     * @param accountCode String
     * @param year String
     * @return String
     */
    public String getAccount(String projectCode, String accountCode, String year) {
        // The returned document has a <cost> root.
        return ci.getAccount(projectCode, accountCode, year, "cost");
    }

    /**
     * 根据xml格式的cost帐户信息，修改帐户单元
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
     * @return 处理结果xml字符串
     */
    public String udpateAccount(String sourceXml) {
        // The input root must be <cost>, since the project is looked up at "/cost/project".
        return ci.udpateAccount(sourceXml, "cost");
    }
}
