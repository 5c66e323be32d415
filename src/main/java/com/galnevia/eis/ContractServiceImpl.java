/*
 * Handles contract records and their incoming-payment (回款) entries through four public operations
 * that take or return XML strings, moving values between XML attributes and value objects and
 * delegating storage to named commands run through TranUtil.doProcess. Each public method creates
 * its own TranUtil and a UserInfo whose user ID is "1", resolves the contract code to an ID with a
 * private lookup, and then calls one or more commands. The private lookups return either a
 * digit-only ID or a ready `<result type="fail" .../>` string, and callers tell the two apart with
 * matches("\\d*"). Command and parse failures come back as such result strings rather than as
 * exceptions. Updates answer `<result type="success" msg=""/>`, and reads answer the built XML
 * document.
 */
package com.galnevia.eis;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.finance.vo.ContractBaseInfoVO;
import com.galnevia.process.finance.vo.ContractIncomeVO;
import com.galnevia.process.finance.vo.RoleAccessVO;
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
 * 合同服务实现
 */
public class ContractServiceImpl implements IContractService {
	//日志
	private static ILogger log = LoggerManager.getInstance().create(ContractServiceImpl.class.getName());	

	//解析XML，禁止外部实体
	private static Document parseXml(String xml) throws DocumentException {
		// Turns off external general entities, external parameter entities and external DTD
		// loading before reading, so entity references in the incoming string are not resolved
		// from outside sources.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// A parser that rejects one of these features throws SAXException; wrapping it lets
			// callers handle a single DocumentException type for both setup and parse errors.
			throw new DocumentException(e.getMessage(), e);
		}
		return reader.read(new StringReader(xml));
	}

	/**
	 *  更新合同
	 *  @return
	 */
	public String updateContract(String contractXml) {
		
		// Fixed operator ID, used as the user for every command in this call and, parsed as an
		// int, as the modify person of each characteristic.
		String opUserCode = "1";  //操作员
		// Null or blank input is rejected before parsing, and the raw value is echoed in the
		// message, so null input gives "参数错误:null".
		if(contractXml==null||contractXml.trim().equals(""))
			return "<result type=\"fail\" msg=\"参数错误:"+contractXml+"\"/>";
		
		TranUtil util = new TranUtil();
	    UserInfo  user = new UserInfo();
	    user.setUserID(opUserCode); 
		
		//得到XML的对象
	    Document doc = null;
	    try{
			// On a parse error the fail result is built with dom4j rather than by concatenation,
			// so the exception text is escaped as an attribute value. String.valueOf turns a null
			// message into "null".
			doc = parseXml(contractXml);			
	    }catch(DocumentException e){
	    	e.printStackTrace();
	    	log.error("[接口调用异常]["+e.getMessage()+"]");
	    	return DocumentHelper.createElement("result").addAttribute("type", "fail")
	    		.addAttribute("msg", String.valueOf(e.getMessage())).asXML();
	    }
		
		log.debug("updateContract:"+contractXml);
		// The XPath matches contract elements under a contracts element anywhere in the document,
		// and only the first match is processed, so one call handles one contract.
		Element contractNode =  (Element)doc.selectSingleNode("//contracts/contract");
		if(contractNode==null) {
			log.error("[XML格式错误][没有contract节点]");
			return "<result type=\"fail\" msg=\"[XML格式错误][没有contract节点]\"/>";
		}
		
		String code = contractNode.attributeValue("code");
		// The lenient lookup returns "0" for an unknown code instead of an error. That "0" later
		// selects addContractInfo rather than updateContractInfo.
		String contractid = getContractIdByCode1(code,util,user);//是否已存在添加合同
		// An ID such as "0" or "125" passes, and a result XML string from the lookup is returned
		// unchanged. An empty string would also pass this pattern.
		if(!contractid.matches("\\d*")) {
			return contractid;
		}
		
		//插入合同
		ContractBaseInfoVO contract = new ContractBaseInfoVO();
		contract.setContractID(contractid);
		contract.setContractName(EisUtils.legalVpStr(contractNode.attributeValue("name")));
		contract.setContractCode(code);
		
		//获得合同类别id
		DictionaryPara dic = (DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara");
		// The dictionary entry is cast to a List of ParaInfo, and each entry's name is compared
		// with the contractSort attribute. A match stores the entry's value as the sort ID.
		// Without a match the sort ID stays unset, and if several names match, the last one wins,
		// because the loop never breaks.
		Object obj = dic.getValue("FIN_CONTRACT_SORT");
		
		Iterator it = null;
		ParaInfo info = null;
		String tmp;
		
		for (int i=0 ;i <((List)obj).size();i++){
			info = (ParaInfo)((List)obj).get(i);
			tmp =info.name;
			if (contractNode.attributeValue("contractSort")!=null&&contractNode.attributeValue("contractSort").equals(tmp))
				contract.setContractSortID(info.value);
	
		}
		//获取资金类型
		obj = dic.getValue("CFG_MONEY_TYPE");
		// Same name-to-value translation for the moneyType attribute against CFG_MONEY_TYPE, with
		// the matched value stored through setTotalCurrent.
		for (int i=0 ;i <((List)obj).size();i++){
			info = (ParaInfo)((List)obj).get(i);
			tmp =info.name;
			if (contractNode.attributeValue("moneyType")!=null&&contractNode.attributeValue("moneyType").equals(tmp))
				contract.setTotalCurrent(info.value);
	
		}			
		// Only the exact text "收入类" (maps to "0") or "支出类" (maps to "1") is accepted. Anything
		// else, including a missing attribute, ends the call with a fail result. getContract maps
		// these IDs back to the same words.
		if(contractNode.attributeValue("contractType")!=null&&contractNode.attributeValue("contractType").equals("收入类"))
			contract.setContractTypeID("0");
		else if(contractNode.attributeValue("contractType")!=null&&contractNode.attributeValue("contractType").equals("支出类"))
			contract.setContractTypeID("1");
		else{
			return "<result type=\"fail\" msg=\"contractType错误，请正确填写“收入类”或“支出类”\"/>";
		}
			
	
		// Missing text attributes are stored as empty strings rather than null.
		contract.setPartA(contractNode.attributeValue("partA")==null?"":contractNode.attributeValue("partA"));
		contract.setPartB(contractNode.attributeValue("partB")==null?"":contractNode.attributeValue("partB"));
		contract.setSubscribeDate(contractNode.attributeValue("subscribeDate")==null?"":contractNode.attributeValue("subscribeDate"));
		try {
			// A missing numeric attribute becomes "", which parseDouble or parseFloat rejects, so
			// origialCapital, currencyRate and sumFee are in effect required. Commas are not
			// stripped here, so "1,000" also fails, while "1000" gives 1000.0. The first bad value
			// ends the call with a fail result.
			contract.setOrigialCapital(Double.parseDouble(contractNode.attributeValue("origialCapital")==null?"":contractNode.attributeValue("origialCapital")));
			contract.setCurrencyRate(Float.parseFloat(contractNode.attributeValue("currencyRate")==null?"":contractNode.attributeValue("currencyRate")));		
			contract.setSumFee(Double.parseDouble(contractNode.attributeValue("sumFee")==null?"":contractNode.attributeValue("sumFee")));
		} catch (NumberFormatException e) {
			return "<result type=\"fail\" msg=\"[数值格式错误]["+e.getMessage()+"]\"/>";
		}
		contract.setDescription(EisUtils.legalVpStr((contractNode.attributeValue("description")==null?"":contractNode.attributeValue("description"))));
		contract.setRemark(contractNode.attributeValue("remark")==null?"":contractNode.attributeValue("remark"));
		// New and updated contracts are always stored with parent contract ID "0".
		contract.setParentContractID("0");
		
		//部门ID
		String depId = getDepartmentIdByCode(contractNode.attributeValue("departmentcode"),util,user);
		// The department code must resolve to an ID. A missing code or an ID of "0" makes the
		// lookup return a fail result, which is passed back here.
		if(!depId.matches("\\d*")) {
			return depId;
		}
		contract.setDepartmentID(depId);
		
		/*合同特性*/
		HashMap paras = new HashMap();

		Element npara = null;
		ArrayList  characList= null;
		
		// The characs element is optional. Without it the characteristic list sent for validation
		// is empty.
		Element chars = contractNode.element("characs");//合同特征节点
		List teamCharacList = new ArrayList();
		TeamCharacVO tt = null ;
		if(chars!=null) {
			// Each charac element gives a key and a string value. Elements without a value
			// attribute are skipped, and the partly filled object is discarded.
			for ( it = chars.elementIterator("charac"); it.hasNext();) {
						npara =  (Element) it.next();
						tt = new TeamCharacVO();
						
							tt.setName(npara.attributeValue("key"));
							String tmp1 = npara.attributeValue("value");
							if(tmp1==null)
							{
								continue;
							}
						tt.setStringValue(tmp1);//目标为stringvalue
						tt.setModifyPerson(Integer.parseInt(opUserCode));
						teamCharacList.add(tt);//存到列表中
			}
		}
			
		//调用接口，验证合同特征
		TranUtil tranUtil = new TranUtil();

		// A fresh map is used, so the validation command receives only the characteristic list and
		// the module name.
		paras = new HashMap();
		paras.put("teamCharacList", teamCharacList);
		paras.put("modulename", "CONTRACT");
		CommandResponse rsp = null;
		try{
			// getCharacList validates the characteristics for module CONTRACT. Its data is
			// expected to carry an errorList and a converted characList, and that characList is
			// what gets saved with the contract.
			rsp = tranUtil.doProcess(paras, "getCharacList",
					"eisUtilsService", user);
		}catch(Exception ce){
					log.error("[接口调用异常]["+ce.getMessage()+"]");
					return "<result type=\"fail\" msg=\""+ce.getMessage()+"\"/>";
		}
		
		// A fail flag ends the call with the command's own message. The data map is read only
		// after this check.
		if (rsp!=null&&rsp.getFailFlag()){
					log.error("[接口调用错误]["+rsp.getRetMsg()+"]");
					return "<result type=\"fail\" msg=\"error:"+rsp.getRetMsg()+"\"/>";
					}
		HashMap oAjaxRet = rsp.getData();
		ArrayList teamCharacErrorList = (ArrayList)oAjaxRet.get("errorList");
		characList = (ArrayList)oAjaxRet.get("characList");
		
		// Only the first validation error is reported, even when several are returned.
		if(teamCharacErrorList!=null && teamCharacErrorList.size()> 0){
			log.error("[接口调用异常]["+"<result type=\"fail\" msg=\""+teamCharacErrorList.get(0).toString()+"\"/>]");
			return "<result type=\"fail\" msg=\""+teamCharacErrorList.get(0).toString()+"\"/>";
		}
		
		/*合同参与者*/
		
		Element roleNode = contractNode.element("roles");//合同角色节点
		
		List contractRoleList = new ArrayList();
		RoleAccessVO role = null ;
		if(roleNode!=null) {
			// Roles with a blank usercode or usercode "0" are skipped. The rolename is copied as
			// given, even when absent.
			for ( it = roleNode.elementIterator("role"); it.hasNext();) {
				npara = (Element) it.next();
				String rolecode = npara.attributeValue("usercode");
				if(rolecode==null||rolecode.trim().equals(""))
					continue;
				if(rolecode.equals("0"))
					continue;//为0时无用，越过
				
				role = new RoleAccessVO();
				
				role.setRoleName(npara.attributeValue("rolename"));
				role.setUsercode(rolecode);
						
				contractRoleList.add(role);//存到列表中
		    }
		}
		//翻译合同参与者
		ArrayList contractRoleList1 = null;
		// The role translation command runs only when at least one role survived the filter.
		// Otherwise the contract is saved with an empty role list.
		if(contractRoleList.size()>0){
			tranUtil = new TranUtil();

			// The map is replaced again, so from here on paras holds roleList and roletypeid "7"
			// instead of the characteristic keys.
			paras = new HashMap();
			paras.put("roleList", contractRoleList);
			paras.put("roletypeid", "7");
			CommandResponse rsp1 = null;
			try{
				rsp1 = tranUtil.doProcess(paras, "getRoleID",
						"eisUtilsService", user);
			}catch(Exception ce){
				log.error("[接口调用异常]["+ce.getMessage()+"]");
				return "<result type=\"fail\" msg=\""+ce.getMessage()+"\"/>";
			}
				// As for characteristics, a fail flag or a non-empty errorList stops the call, and
				// only the first error is reported.
				if (rsp1!=null&&rsp1.getFailFlag()){
					log.error("[接口调用错误]["+rsp1.getRetMsg()+"]");
					return "<result type=\"fail\" msg=\"error:"+rsp1.getRetMsg()+"\"/>";
				}
				
				oAjaxRet = rsp1.getData();
				ArrayList roleErrorList = (ArrayList)oAjaxRet.get("errorList");
				contractRoleList1 = (ArrayList)oAjaxRet.get("roleList");
				
				if(roleErrorList!=null&&roleErrorList.size()>0){
					log.error("[接口调用异常]["+"<result type=\"fail\" msg=\""+roleErrorList.get(0).toString()+"\"/>]");
					return "<result type=\"fail\" msg=\""+roleErrorList.get(0).toString()+"\"/>";
				}
		}
		
		// The contract data is added to whichever map was last assigned. When roles were
		// translated, that is the role map; otherwise it is the characteristic map, so its earlier
		// keys are also sent to the save command.
		paras.put("contractInfo", contract);//准备合同信息
		
		// The raw contractTypeID, contractSortID and departmentcode attributes are passed along as
		// well as the values resolved into the contract object.
		paras.put("contractTypeID",contractNode.attributeValue("contractTypeID"));
		paras.put("contractSortID",contractNode.attributeValue("contractSortID"));
		paras.put("departmentcode",contractNode.attributeValue("departmentcode"));
		paras.put("characList", characList);
		// The save command always gets a list, empty when no roles were given.
		if(contractRoleList1==null)
			contractRoleList1 = new ArrayList();
		paras.put("contractRoleList", contractRoleList1);
		
		String command = null;
		// The lenient lookup's "0" means no contract has this code yet, so it is added. Any other
		// ID updates that contract.
		if(contractid.equals("0"))//合同不存在
			command = "addContractInfo";
		else
			command = "updateContractInfo";
		
		try{
			// The command runs on the most recently created TranUtil instance, not on util.
			CommandResponse response = tranUtil.doProcess(paras, command, "contractBaseInfoService", user);
			if (response!=null&&response.getFailFlag()){
				log.error("[接口调用错误]["+response.getRetMsg()+"]");
				return "<result type=\"fail\" msg=\"error:"+response.getRetMsg()+"\"/>";
			}
		}catch(CommandException e)
		{
			log.error("[接口调用异常]["+e.getMessage()+"]");
			return "<result type=\"fail\" msg=\"exception:"+e.getMessage()+"\"/>";
		}				  
		return "<result type=\"success\" msg=\"\"/>";
	}

	/**
	 * 更新合同回款信息
	 * @param contractIncomingXml  回款信息XML
	 * @return
	 */
	public String updateContractIncoming(String contractIncomingXml) {
		// Same fixed operator and blank-input check as updateContract.
		String opUserCode = "1";  //操作员
		if(contractIncomingXml==null||contractIncomingXml.trim().equals(""))
			return "<result type=\"fail\" msg=\"参数错误:"+contractIncomingXml+"\"/>";
		
		HashMap paras = new HashMap();
		TranUtil util = new TranUtil();
	    UserInfo  user = new UserInfo();
	    user.setUserID(opUserCode);
		
		//得到XML的对象
	    Document doc = null;
	    try{
	    	doc = parseXml(contractIncomingXml);	
	    	
	    }catch(DocumentException e){
	    	e.printStackTrace();
	    	log.error("[接口调用异常]["+e.getMessage()+"]");
	    	return DocumentHelper.createElement("result").addAttribute("type", "fail")
	    		.addAttribute("msg", String.valueOf(e.getMessage())).asXML();
	    }
	    //log
	    log.debug("updateContractIncoming:"+contractIncomingXml);
	    
	    // The root contractincomings element is expected to carry the contractcode attribute that
	    // identifies the contract.
	    Element contract = (Element)doc.selectSingleNode("//contractincomings");
	    
	    //合同号
	    String contractcode = contract.attributeValue("contractcode");
	    // The strict lookup treats "0" as not found, so incomings can only be changed for a
	    // contract that already exists.
	    String contractID = this.getContractIdByCode(contractcode,util,user);    
	    if(!contractID.matches("\\d*")) {
			return contractID;  //含有错误
		}
	    
	    // The numeric ID is recorded on util before any command is run, and the same util runs
	    // every command below.
	    util.setContractId(Integer.parseInt(contractID));
	    
	  //删除标注为删除的回款信息
	    List deleteList = doc.selectNodes("//contractincomings/contractincoming[@action='del']");
	    Element element = null;//回款节点
	    List deletedList = new ArrayList();//存放id
	    for(int i=0;i<deleteList.size();i++){
	    	element = (Element)deleteList.get(i);
	    	String name = element.attributeValue("name");
	    	String planDate = element.attributeValue("planDate");
	    	String contractIncomingID = this.getIncomingIdByName(name,planDate,util,user);
	    	// An entry that cannot be found by name and planDate is logged inside the lookup and
	    	// left out of the deletion list without failing the call.
	    	if(contractIncomingID!=null)
	    		deletedList.add(contractIncomingID);//收入id 
	    }
	    
	    // The delete command is sent even when the list of IDs is empty.
	    paras.put("contractIncomeID", deletedList);
		// contractID stays in the same map for the add commands below, and each add only replaces
		// the contractIncomeInfo entry.
		paras.put("contractID", contractID);
		
		try{
			
			CommandResponse response = util.doProcess(paras, "deleteContractIncomeInfo", 
								"contractIncomeService", user);
			if (response!=null&&response.getFailFlag()){
				log.error("[接口调用错误]["+response.getRetMsg()+"]");
				return "<result type=\"fail\" msg=\"error:"+response.getRetMsg()+"\"/>";
			}							  
		}catch(CommandException e)
		{
			log.error("[接口调用异常]["+e.getMessage()+"]");
			return "<result type=\"fail\" msg=\"exception:"+e.getMessage()+"\"/>";
		}	
		
	  //增加标注为add的回款信息
		List addList = doc.selectNodes("//contractincomings/contractincoming[@action='add']");
		// Each entry is added by a separate command. A failure returns at once, and the deletions
		// and earlier additions already made stay in place.
		for(int i=0;i<addList.size();i++) {
			element = (Element)addList.get(i);
			String   EventName = element.attributeValue("name");
			String   PlanDate = element.attributeValue("planDate");
			
			ContractIncomeVO contractIncome = new ContractIncomeVO();
			
			contractIncome.setContractID(contractID);
			contractIncome.setModifyPerson(user.getUserID());
			// Added entries always carry event ID "0" and take their modify person from the fixed
			// operator.
			contractIncome.setEventID("0");
			contractIncome.setEventName(EventName);
			contractIncome.setDescription(element.attributeValue("description"));
			contractIncome.setPlanDate(PlanDate);
			
			// A missing planFee defaults to "0", and thousands separators are removed before
			// parsing, so "1,250,000.50" becomes 1250000.5. A NumberFormatException from these
			// parses is not caught in this method.
			String planFee = element.attributeValue("planFee", "0").replaceAll(",", "");
			contractIncome.setPlanFee(Double.parseDouble(planFee));
			// Percent values get the same "0" default but no comma removal.
			contractIncome.setPlanPercent(Float.parseFloat(element.attributeValue("planPercent", "0")));					
			contractIncome.setActualDate(element.attributeValue("actualDate"));
			
			String actualFee = element.attributeValue("actualFee", "0").replaceAll(",", "");
			contractIncome.setActualFee(Double.parseDouble(actualFee));
			contractIncome.setActualPercent(Float.parseFloat(element.attributeValue("actualPercent", "0")));
			paras.put("contractIncomeInfo", contractIncome);
			
			try
			{

				CommandResponse response = util.doProcess(paras, "addContractIncomeInfo", 
				"contractIncomeService", user);
				if (response!=null&&response.getFailFlag()){
					log.error("[接口调用错误]["+response.getRetMsg()+"]");
					return "<result type=\"fail\" msg=\"error:"+response.getRetMsg()+"\"/>";
				}  
			}catch(CommandException e)
			{
				log.error("[接口调用异常]["+e.getMessage()+"]");
				return "<result type=\"fail\" msg=\"exception:"+e.getMessage()+"\"/>";
			}
	    	
	    }
		return "<result type=\"success\" msg=\"\"/>";
	}
	
	//根据回款名称和日期查询回款ID
	private String getIncomingIdByName(String incomingName,String date,TranUtil util,UserInfo user)
	{
		// Looks up an incoming entry by name and plan date. The method returns null when the ID is
		// missing, is "0", or the command throws, and the caller then skips that entry.
		HashMap paras = new HashMap();
		
		paras.put("name", incomingName);
		paras.put("planDate", date);
		try{
			CommandResponse response = util.doProcess(paras, "getIncomingIdByName", "eisUtilsService", user);
			String id = (String)(response.getData().get("id")==null?null:response.getData().get("id"));
			if(id==null||id.trim().equals("0")){
				log.error("[接口调用异常][ContractIncoming不存在]["+incomingName+"]["+date+"]");
				return null;
			}
			return id;
			
		}catch(CommandException ce){
				log.error("[接口调用异常]["+ce.getMessage()+"]");
				return null;
		}

	}

	/**
	 * 获得合同信息
	 * @param contractCode 合同代号
	 * @return
	 */
	public String getContract(String contractCode) {
		// Same fixed operator and blank-code check as the other entry points. The strict lookup
		// below rejects an unknown code or an ID of "0".
		String opUserCode = "1";  //操作员
		if(contractCode==null||contractCode.trim().equals("")) {
			return "<result type=\"fail\" msg=\"参数错误:"+contractCode+"\"/>";
		}
		//log
		log.debug("getContract:"+contractCode);		
		
		HashMap paras = new HashMap();
		TranUtil util = new TranUtil();
	    UserInfo  user = new UserInfo();
	    user.setUserID(opUserCode);  
	    
	    String contractID = getContractIdByCode(contractCode,util,user);//获取合同ID 
	    
	    if(!contractID.matches("\\d*")) {
			return contractID;  //含有错误
		}
		    
		paras.put("contractID", contractID);
		// The numeric ID is recorded on util before getContractInfo runs.
		util.setContractId(Integer.parseInt(contractID));
		try
		{
			CommandResponse response = util.doProcess(paras, "getContractInfo", 
										"contractBaseInfoService", user);
			if (response!=null&&response.getFailFlag()){
				log.error("[接口调用错误]["+response.getRetMsg()+"]");
				return "<result type=\"fail\" msg=\"error:"+response.getRetMsg()+"\"/>";
			}
			
			HashMap rs = response.getData();
			ContractBaseInfoVO contractBaseInfo = (ContractBaseInfoVO)rs.get("contractInfo");
			
			
			// A returned contract object with a null name is treated as no such contract.
			if(contractBaseInfo.getContractName()==null) {
				return "<result type=\"fail\" msg=\"错误:合同不存在\"/>";
			}else {
				
				Document doc = DocumentHelper.createDocument();
				Element contractNode = doc.addElement("contracts");
				// The code attribute echoes the requested code rather than a stored value.
				Element contract = contractNode.addElement("contract").addAttribute("code", contractCode);
				contract.addAttribute("name", contractBaseInfo.getContractName());
				contract.addAttribute("subscribeDate", contractBaseInfo.getSubscribeDate());
				// Numbers are written with Double.toString and Float.toString, so 1000.0 becomes
				// "1000.0" and 12000000.0 becomes "1.2E7".
				contract.addAttribute("origialCapital", Double.toString(contractBaseInfo.getOrigialCapital()));
				contract.addAttribute("currencyRate",Float.toString(contractBaseInfo.getCurrencyRate()));
				contract.addAttribute("sumFee", Double.toString(contractBaseInfo.getSumFee()));
				contract.addAttribute("partA", contractBaseInfo.getPartA());
				contract.addAttribute("partB", contractBaseInfo.getPartB());
				contract.addAttribute("description", contractBaseInfo.getDescription());
				contract.addAttribute("remark", contractBaseInfo.getRemark());
				contract.addAttribute("departmentcode", contractBaseInfo.getDepartmentcode());
				//合同特性
				List teamCharacInfo = (List)rs.get("traitInfoList");
				// The characs and roles elements are always added, even when they stay empty.
				Element characNode = contract.addElement("characs");
				if(teamCharacInfo!=null && teamCharacInfo.size() > 0){
					for(int i=0;i<teamCharacInfo.size();i++){
						TraitVO teamCharac = (TraitVO) teamCharacInfo.get(i);
						characNode.addElement("charac").addAttribute("key",teamCharac.getName())
								  .addAttribute("value",teamCharac.getValue());
					}
				}			
				//合同参与者
				Element roleNode = contract.addElement("roles");
				List roles = (List)rs.get("contractRoleInfo");
				if(roles!=null && roles.size()>0){
					for(int i=0;i<roles.size();i++){
						RoleAccessVO role_ = (RoleAccessVO) roles.get(i);
						// Roles without a role name are omitted from the output.
						if( role_.getRoleName()!=null)
						{
							roleNode.addElement("role").addAttribute("rolename",role_.getRoleName())
								    .addAttribute("usercode",role_.getUsercode());
						}
					}				
				}
				//获取合同类别名称
				DictionaryPara dic = (DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara");
				// This is the reverse of updateContract's translation: the stored sort ID is
				// matched against each entry's value and the entry's name is written out. When
				// nothing matches, an empty contractSort attribute is added so that it is always
				// present.
				Object s = dic.getValue("FIN_CONTRACT_SORT");
				ParaInfo info = null;
				String tmp;
				for (int i=0 ;i <((List)s).size();i++){
					info = (ParaInfo)((List)s).get(i);
					tmp =info.value;
					if (contractBaseInfo.getContractSortID().equals(tmp))
						contract.addAttribute("contractSort",info.name);
				}
				if(contract.attributeValue("contractSort")==null)
					contract.addAttribute("contractSort","");
				//获取资金类型
				Object obj = dic.getValue("CFG_MONEY_TYPE");
				for (int i=0 ;i <((List)obj).size();i++){
					info = (ParaInfo)((List)obj).get(i);
					tmp =info.value;
					if (contractBaseInfo.getTotalCurrent().equals(tmp))
						contract.addAttribute("moneyType",info.name);
				}
				if(contract.attributeValue("moneyType")==null)
					contract.addAttribute("moneyType","");
				
				//合同类别：收入类／支出类
				if(contractBaseInfo.getContractTypeID().equals("0"))
					contract.addAttribute("contractType","收入类");
				else if(contractBaseInfo.getContractTypeID().equals("1"))
					contract.addAttribute("contractType","支出类");
				else
					contract.addAttribute("contractType","["+contractBaseInfo.getContractTypeID()+"]未定义");

				return doc.asXML();
			}
			
		}catch(CommandException e)
		{
			log.error("[接口调用异常]["+e.getMessage()+"]");
			return "<result type=\"fail\" msg=\"exception:"+e.getMessage()+"\"/>";
		}			
	}
	
	//由合同code 返回合同id
	private String getContractIdByCode(String contractCode,TranUtil util,UserInfo user){
		
		// Strict lookup through getContractid. The method returns the ID when it is present and
		// not "0". Otherwise it logs and returns a fail result string, and on a CommandException
		// it returns an exception result. Callers detect those results because they contain
		// non-digits.
		HashMap paras = new HashMap();
		paras.put("contractcode", contractCode);
		try{
			CommandResponse response = util.doProcess(paras, "getContractid", "eisUtilsService", user);
			String contractid = (String)(response.getData().get("contractid") ==null
					?null:response.getData().get("contractid"));
			if(contractid==null||contractid.trim().equals("0")) {
				log.error("[接口调用异常][合同不存在]["+contractCode+"]");
				return "<result type=\"fail\" msg=\"error；[合同不存在]["+contractCode+"]\"/>";  //合同不存在
			}
			return contractid;
			
		}catch(CommandException e){
			log.error("[接口调用异常]["+e.getMessage()+"]");
			return "<result type=\"fail\" msg=\"exception:"+e.getMessage()+"\"/>";
		}
	}
	
	//由合同code 返回合同id，id为0时照常返回
	private String getContractIdByCode1(String contractCode,TranUtil util,UserInfo user){
		
		// Same lookup, but only a missing ID is an error, so "0" is returned as is and
		// updateContract reads it as "add a new contract".
		HashMap paras = new HashMap();
		paras.put("contractcode", contractCode);
		try{
			CommandResponse response = util.doProcess(paras, "getContractid", "eisUtilsService", user);
			String contractid = (String)(response.getData().get("contractid") ==null
					?null:response.getData().get("contractid"));
			if(contractid==null) {
				
				log.error("[接口调用异常][合同不存在]["+contractCode+"]");
				return "<result type=\"fail\" msg=\"error；[合同不存在]["+contractCode+"]\"/>";  //合同不存在
			
			}
			return contractid;
			
		}catch(CommandException e){
			log.error("[接口调用异常]["+e.getMessage()+"]");
			return "<result type=\"fail\" msg=\"exception:"+e.getMessage()+"\"/>";
		}
	}
	
	
	//由部门Code 返回部门id
	private String getDepartmentIdByCode(String deptCode,TranUtil util,UserInfo user){
		
		// Resolves a department code through getDepartmentid, using the request key "dptcode". A
		// missing ID or "0" becomes a fail result, as in the strict contract lookup.
		HashMap paras = new HashMap();
		paras.put("dptcode", deptCode);
		try{
			CommandResponse response = util.doProcess(paras, "getDepartmentid", "eisUtilsService", user);
			String departmentid = (String)(response.getData().get("departmentid") ==null
					?null:response.getData().get("departmentid"));
			if(departmentid==null||departmentid.trim().equals("0")) {
				log.error("[接口调用异常][部门不存在]["+deptCode+"]");
				return "<result type=\"fail\" msg=\"error；[部门不存在]["+deptCode+"]\"/>";  //部门不存在
			}
			return departmentid;
			
		}catch(CommandException e){
			log.error("[接口调用异常]["+e.getMessage()+"]");
			return "<result type=\"fail\" msg=\"exception:"+e.getMessage()+"\"/>";
		}
	}
	
	/** 获得合同回款信息
	 * @param contractCode 合同代号
	 * @return
	 */
	public String getContractIncoming(String contractCode){
		// Fixed operator as in the other methods, and a blank code is rejected before any lookup.
		String opUserCode = "1";  //操作员
		
		if(contractCode==null||contractCode.trim().equals("")) {
			return "<result type=\"fail\" msg=\"参数错误:"+contractCode+"\"/>";
		}
		//log
		log.debug("getContractIncoming:"+contractCode);		
		
		HashMap paras = new HashMap();
		TranUtil util = new TranUtil();
	    UserInfo  user = new UserInfo();
	    user.setUserID(opUserCode);
	    
	    // The strict lookup rejects unknown codes and ID "0" before the list command runs.
	    String contractID = getContractIdByCode(contractCode,util,user);
	    if(!contractID.matches("\\d*")) {
			return contractID;  //含有错误
		}
	    //合同ID存在
	    paras.put("contractID", contractID);
	    util.setContractId(Integer.parseInt(contractID));
	    // The list request passes type "3" together with the contract ID.
	    paras.put("type","3");
	    
	    //回款列表
		CommandResponse response = null;
		try
		{
			response = util.doProcess(paras, "getContractIncomeList", "contractIncomeService", user);			  
			
        }catch(CommandException e)
		{
			log.error("[接口调用异常]["+e.getMessage()+"]");
			return "<result type=\"fail\" msg=\"exception:"+e.getMessage()+"\"/>";
		}				  
		// The contractIncomeList entry in the response data is expected to be a non-null list.
		List contractIncomingList = (List)response.getData().get("contractIncomeList");
		
		Document doc = DocumentHelper.createDocument();
		
		Element contractNode = doc.addElement("contractincomings");
		contractNode.addAttribute("contractcode", contractCode);
		// Each incoming entry becomes one contractincoming element, with fees written by
		// Double.toString and percents by Float.toString, so 5000 becomes "5000.0".
		for(int i=0;i<contractIncomingList.size();i++) {
			ContractIncomeVO contractIncome = (ContractIncomeVO)contractIncomingList.get(i);
			contractNode.addElement("contractincoming").addAttribute("name",contractIncome.getEventName())
						   .addAttribute("planDate",contractIncome.getPlanDate())
						   .addAttribute("actualFee",Double.toString(contractIncome.getActualFee()))
						   .addAttribute("planFee",Double.toString(contractIncome.getPlanFee()))
						   .addAttribute("actualDate",contractIncome.getActualDate())
						   .addAttribute("description",contractIncome.getDescription())
						   .addAttribute("actualPercent",Float.toString(contractIncome.getActualPercent()))
						   .addAttribute("planPercent",Float.toString(contractIncome.getPlanPercent()));
		}
		
		return doc.asXML();
	}
}
