package com.galnevia.eis;

/**
 * getAppointedResource takes a single dataquery element with no list root. The reply wraps each
 * dataoutput in outponts and dataoutputs, and status and description give the decision.
 */
public interface IProjectService {
	public String getProjects(String xmlStr);
	public String updateProjects(String xmlStr);

	/**
	 * 根据项目总包部门和子项目编号获取外部资源分配是否通过
	 * @param xmlStr String
	 * @return String

	 <dataquery projectDeptid="123" projectCode="Test0001" projectName="name" projectPersion="13"></dataquery>

	 """"""""""""""""""""""""""""""""""返回结果""""""""""""""""""""""""""""""""""""""""""""""""

	    <?xml version="1.0" encoding="GB2312" ?>
	    <outponts>
	           <dataoutputs>
	           <dataoutput childProjectCode="Test0001" childProjectName="项目001" status="2" description="同意该申请"></dataoutput>
	           </dataoutputs>
	   </outponts>

	 """""""""""""""""""""""""""""""""""""""
	 */
	public String getAppointedResource(String xmlStr);
    /**
     * 填报子项目外部资源申请
  * @param xmlStr String
  * @return String
     * """""""""""""""""""""""""举例""""""""""""""""""""""""""""""""
    <?xml version="1.0" encoding="GB2312" ?>
     <childCooperations>
      <childCooperation childProjectCode="子项目编号">
    <dutyDepartmentCode>责任部门编号</dutyDepartmentCode>
    <costAttribute>费用属性</costAttribute>
    <financeCode>账号202020</financeCode>
    <businessType>计费号段类型</businessType>
    <incomeType>收入分配账号类型</incomeType>
    <dutyProjectCode>费用落地父项目编号</dutyProjectCode>
    <periodCosts>
      <periodCost  startfm="开始执行年月" endfm="结束执行年月"  price="价格"/>
    </periodCosts>
    <boyantCooperator></boyantCooperator>
    <dutyReferer>责任人</dutyReferer>
    <intervalDate>计费时间/拖延天数（如: 延24小时）</intervalDate>
    <description>外部资源申请的态度</description>
    <!---物件信息--->
    <resourceMaterials>
     <resourceMaterial resourceMaterialCode="物件标识编号或返还物件唯一性编号" materialType="物件名称"/>
     <resourceMaterial resourceMaterialCode="物件标识编号或返还物件唯一性编号" materialType="物件名称"/>
    </resourceMaterials>
    <!---设备信息--->
    <equipments>
     <equipment equipmentcode="外部资源分配编号">
      <startdate>启用时间</startdate>
      <finishdate>结束时间</finishdate>
      <generalTime>一般资源执行时间</generalTime>
      <idleTime>一般资源闲置时间</idleTime>
      <inputTime>配赞条件</inputTime>
      <price>合同金额</price>
      <generalPrice>一般资源合同金额</generalPrice>
      <location>设备存放位置</location>
     </equipment>
     <equipment equipmentcode="外部资源分配编号">
      <startdate>启用时间</startdate>
      <finishdate>结束时间</finishdate>
      <generalTime>一般资源执行时间</generalTime>
      <idleTime>一般资源闲置时间</idleTime>
      <inputTime>配赞条件</inputTime>
      <price>合同金额</price>
      <generalPrice>一般资源合同金额</generalPrice>
      <location>设备存放位置</location>
     </equipment>
    </equipments>
    <abilityrequires>
     <abilityrequire characCode="特征代码01" value="输入或选择的值">
        <startfm>申请的开始执行时间</startfm>
        <endfm>申请的结束执行时间</endfm>
      </abilityrequire>
     <abilityrequire characCode="特征代码02" value="输入或选择的值">
        <startfm>申请的开始执行时间</startfm>
        <endfm>申请的结束执行时间</endfm>
      </abilityrequire>
    </abilityrequires>
      </childCooperation>
     </childCooperations>
     *""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
     <?xml version="1.0" encoding="GB2312" ?>
     <childCooperations>
      <childCooperation childProjectCode="子项目编号">
    <dutyDepartmentCode>某责任部门(总包部门)</dutyDepartmentCode>
    <costAttribute>9</costAttribute>
    <financeCode>责任部门核算号码</financeCode>
   <businessType>计费号段类型 （业务类型 1 单一业务  2混合类 3 海外）</businessType>
   <incomeType>收入分配账号类型 （0 工时账号 1 实际费用类）</incomeType>
   <dutyProjectCode>费用落地子项目编号</dutyProjectCode>
    <periodCosts>
      <periodCost  startfm="开始执行年月" endfm="结束执行年月"  price="价格"/>
    </periodCosts>
    <boyantCooperator>Referer</boyantCooperator>
    <dutyReferer>重大紧急协作者（可为空）</dutyReferer>
    <intervalDate>计费时间/拖延天数（如: 延24小时）</intervalDate>
    <description>week28随MM调整</description>
    <resource>
     <abilityrequires>
      <abilityrequire characCode="SA000075" value="1" startfm="某开始时间" endfm="某结束时间"></abilityrequire>
     </abilityrequires>
    </resource>
    </childCooperation>
    <childCooperation childProjectCode="子项目编号">
    <dutyDepartmentCode>某责任部门(总包部门)</dutyDepartmentCode>
    <costAttribute>9</costAttribute>
    <financeCode>责任部门核算号码</financeCode>
   <businessType>计费号段类型 （业务类型 1 单一业务  2混合类 3 海外）</businessType>
   <incomeType>收入分配账号类型 （0 工时账号 1 实际费用类）</incomeType>
   <dutyProjectCode>费用落地子项目编号</dutyProjectCode>
    <periodCosts>
      <periodCost  startfm="开始执行年月" endfm="结束执行年月"  price="价格"/>
    </periodCosts>
    <boyantCooperator>Referer</boyantCooperator>
    <dutyReferer>重大紧急协作者（可为空）</dutyReferer>
    <intervalDate>计费时间/拖延天数（如: 延24小时）</intervalDate>
    <description>week28随MM调整</description>
    <resource>
     <abilityrequires>
      <abilityrequire characCode="SA000075" value="1" startfm="某开始时间" endfm="某结束时间"></abilityrequire>
     </abilityrequires>
    </resource>
    </childCooperation>
</childCooperations>
     */
	public String appointedResource(String xmlStr);
}
