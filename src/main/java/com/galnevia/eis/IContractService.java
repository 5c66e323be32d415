package com.galnevia.eis;

/**
 * getContract and getContractIncoming take the same input shape: a dataquerieslist whose query
 * elements carry the project code in a code attribute.
 */
public interface IContractService {
	/**
	 * 提供根据项目编号查询合同信息的服务
	 * @param xmlStr String
	 * @return String
	 *""""""""""""""""""""""""""示例""""""""""""""""""""""""""""""""""""""""""
	 *<?xml version="1.0" encoding="gb2312"?>
 * <dataquerieslist>
 *   <query code="XT10012006060001"></query>
 *</dataquerieslist>
 *""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
	 */
	public String getContract(String xmlStr);
    /**
     * 提供根据项目编号查询合同入账信息的服务
     * @param xmlStr String
     * @return String
     *""""""""""""""""""""""""""示例""""""""""""""""""""""""""""""""""""""""""
     *<?xml version="1.0" encoding="gb2312"?>
 * <dataquerieslist>
 *   <query code="XT10012006060001"></query>
 *</dataquerieslist>
 *""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
     */
	public String getContractIncoming(String xmlStr);
	/**
	 * 提供填报合同相关信息的服务
	 * 添加或者修改合同接口
	     <?xml version="1.0" encoding="GB2312" ?>
		 <contracts>
		  <contract code="HT20001" walletNumber="FY20001" flowNumber="LC20001">
		   <contractinfo>
		    <taskCode>X0008</taskCode>
		    <name>采购药材合同</name>
		    <description>采销商主合同</description>
		    <amount>1000</amount>
		    <companyName>公司名称</companyName>
		    <companyAddress>公司地址</companyAddress>
		    <companyTel>公司电话</companyTel>
		    <companyFax>公司传真</companyFax>
		    <companyContact>
		     <contact contactName="联系人" contactTel="联系电话" contactMobile="手机" contactEmail="邮箱" contactfax="传真"></contact>
		    </companyContact>
		    <property>0</property>
		    <auditOpinion>该协议合同经过研究</auditOpinion>
		   </contractinfo>
		   <enclosures>
		    <enclosure enclosurename="协议样本" enclosurepath="/test/test.txt"></enclosure>
		   </enclosures>
		  </contract>
		  <contract code="HT20002" walletNumber="FY20002" flowNumber="LC20002">
		   <contractinfo>
		    <taskCode>YZ0004</taskCode>
		    <name>采购药材合同</name>
		    <description>采销商主合同</description>
		    <amount>1000</amount>
		    <companyName>公司名称</companyName>
		    <companyAddress>公司地址</companyAddress>
		    <companyTel>公司电话</companyTel>
		    <companyFax>公司传真</companyFax>
		    <companyContact>
		     <contact contactName="联系人" contactTel="联系电话" contactMobile="手机" contactEmail="邮箱" contactfax="传真"></contact>
		    </companyContact>
		    <property>1</property>
		    <auditOpinion>该协议合同经过研究</auditOpinion>
		   </contractinfo>
		   <enclosures>
		    <enclosure enclosurename="协议样本" enclosurepath="/test/test.txt"></enclosure>
		   </enclosures>
		  </contract>
		 </contracts>
	 * @param xmlStr String
	 * @return String
	 */
	public String updateContract(String xmlStr);
	/**
	 * 更新合同入账
	 """"""""""""""""""""""""""""""""""""""""""""""举例"""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
	 <?xml version="1.0" encoding="GB2312" ?>
<contractincomings>
	    <contractincoming walletNumber="FY20001" flowNumber="LC20001">
	        <flag>0</flag>
	        <auditOpinion>同意正式入账</auditOpinion>
	        <amount>1000</amount>
            <fiscalyearmonth>2008-01</fiscalyearmonth>
            <description>xxxxxxx</description>
	        <contractincomingassorts>
	            <contractincomingassort>
	              <channel>XF</channel>
	              <contractincomingschedules>
	                  <contractincomingschedule planCode="XTPN0001">
	                    <accounts>
	                      <account fiscalyearmonth="2007-11" amount="100.01" contractprofit="1.01" />
	                      <account fiscalyearmonth="2007-12" amount="200.02" contractprofit="2.02"/>
	                    </accounts>
	                  </contractincomingschedule>
	              </contractincomingschedules>
	           </contractincomingassort>
	           <contractincomingassort>
	              <channel>SJ</channel>
	              <contractincomingschedules>
	                 <contractincomingschedule planCode="XTPN0002">
	                    <accounts>
	                       <account fiscalyearmonth="2007-10" amount="100.01" contractprofit="2.03"/>
	                    </accounts>
	                  </contractincomingschedule>
	             </contractincomingschedules>
	           </contractincomingassort>
	        </contractincomingassorts>
	        <referer>提交人</referer>
	        <referdate>2008-01-01</referdate>
	    </contractincoming>

	    <contractincoming walletNumber="FY20002" flowNumber="LC20002">
	        <flag>1</flag>
	        <auditOpinion>请修改入账信息</auditOpinion>
	        <amount>1000</amount>
            <fiscalyearmonth>2008-01</fiscalyearmonth>
            <description>xxxxxxx</description>
	        <contractincomingassorts>
	            <contractincomingassort>
	              <channel>XF</channel>
	              <contractincomingschedules>
	                   <contractincomingschedule planCode="XTPN0001">
	                    <accounts>
	                      <account fiscalyearmonth="2007-11" amount="101.01" contractprofit="10.01" />
	                      <account fiscalyearmonth="2007-12" amount="202.02" contractprofit="20.02"/>
	                    </accounts>
	                  </contractincomingschedule>
	              </contractincomingschedules>
	           </contractincomingassort>
	           <contractincomingassort>
	              <channel>SJ</channel>
	              <contractincomingschedules>
	                   <contractincomingschedule planCode="S0001">
	                    <accounts>
	                       <account fiscalyearmonth="2007-10" amount="100.01" contractprofit="10.03"/>
	                    </accounts>
	                  </contractincomingschedule>
	             </contractincomingschedules>
	           </contractincomingassort>
	        </contractincomingassorts>
	        <referer>提交人</referer>
	        <referdate>2008-01-02</referdate>
	    </contractincoming>
</contractincomings>
	 """"""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
	 * @param xmlStr String
	 * @return String
	 */
	public String updateContractIncoming(String xmlStr);
}
