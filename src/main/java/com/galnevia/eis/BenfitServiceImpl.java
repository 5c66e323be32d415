package com.galnevia.eis;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

/**
 * Benefit-side entry point. Every call goes to a shared CostAndBenfitServiceImpl with type
 * "benfit". That type is also the root element name of the XML this class returns and accepts.
 */
public class BenfitServiceImpl {
    private static ILogger log = LoggerManager.getInstance().create(BenfitServiceImpl.class.getName());
    CostAndBenfitServiceImpl ci = new CostAndBenfitServiceImpl();
    /**
     * 根据projectCode，科目代码，获得对应的benfit帐户单元，返回benfit帐户单元列表XML
     * @param projectCode String
     * @param accountCode String
     * @param year String
     * @return String
     */
    public String getAccount(String projectCode, String accountCode, String year){
        // The literal "benfit" becomes the root element of the returned document, so it has to
        // stay in step with udpateAccount below.
        return ci.getAccount(projectCode,accountCode,year,"benfit");
    }
    /**
     * 根据xml格式的benfit帐户信息，修改帐户单元
     *
     * 格式：
     * <benfit> <--cost OR benfit-->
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
     * </benfit>
     *
     * @param sourceXml String
     * @return 处理结果xml字符串
     */
    public String udpateAccount(String sourceXml){
      // The input root must be <benfit>, because the project node is looked up at
      // "/benfit/project".
      return  ci.udpateAccount(sourceXml,"benfit");
    }
}
