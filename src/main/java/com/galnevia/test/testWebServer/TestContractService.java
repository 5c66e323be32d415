/*
 * Exercises ContractService through the inherited testService helper, whose String result is
 * parsed as XML. The update tests first read a contract or its incomings, edit the parsed dom4j
 * document and send the re-serialized XML back, so they depend on the fixed codes already existing
 * on the server. The add tests send literal XML. main runs only addContractIncoming.
 */
package com.galnevia.test.testWebServer;

import java.util.Date;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class TestContractService extends TestService {
	public void getContract(){
		testService("ContractService", "getContract",
				new String[]{"contractCode"},
				new String[]{"I8B308-001_update"});
	}
	
	public void updateContractInfo() throws DocumentException{
		String xml = testService("ContractService", "getContract",
				new String[]{"contractCode"},
				new String[]{"I8B308-001_update"});
		
		Document xmlDoc = DocumentHelper.parseText(xml);

		// selectSingleNode returns the first matching contract or null; a missing contract or a
		// missing sumFee attribute makes the next line throw NullPointerException.
		Element contract = (Element) xmlDoc
		.selectSingleNode("//contracts/contract");
		
		contract.attribute("sumFee").setValue("123456.12");
		
		testService("ContractService", "updateContract",
				new String[]{"xml"},
				new String[]{xmlDoc.asXML()});
	}
	
	public void addContractInfo() throws DocumentException{
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><contracts>" +
						"	<contract code=\"jkcsht2\" name=\"接口测试合同222\" subscribeDate=\"2008-04-14\" origialCapital=\"5000000.0\" currencyRate=\"1.0\" sumFee=\"123456.12\" partA=\"海关\" partB=\"示例科技有限公司\" description=\"\" departmentcode=\"TE01\" contractSort=\"\" moneyType=\"\" contractType=\"收入类\">" +
						"		<characs>" +
						"			<charac key=\"签约客户名称\" value=\"约客户名称\"/>" +
						"			<charac key=\"最终客户名称\" value=\"最终客户名称\"/>" +
						"			<charac key=\"收入确认方式\" value=\"到款\"/>" +
						"			<charac key=\"发票类型\" value=\"增值税普通发票88\"/>" +
						"			<charac key=\"不符点情况小结\" value=\"444\"/>" +
						"			<charac key=\"客户盖章日期\" value=\"2008-04-29\"/>" +
						"			<charac key=\"我方盖章日期\" value=\"2008-04-30\"/>" +
						"		</characs>" +
						"		<roles>" +
						"			<role rolename=\" 合同信息（可写）\" usercode=\"9999\"/>" +
						"			<role rolename=\"合同信息（只读）\" usercode=\"001\"/>" +
						"			<role rolename=\"印章管理倒萨大厦\" usercode=\"\"/>" +
						"			<role rolename=\"合同收款计划流程权限\" usercode=\"9999\"/>" +
						"		</roles>" +
						"	</contract></contracts>";
		// Parsing and re-serializing the literal checks that it is well-formed, throwing
		// DocumentException otherwise; the result goes to updateContract, the same operation the
		// edit test uses.
		Document xmlDoc = DocumentHelper.parseText(xml);
		testService("ContractService", "updateContract",
				new String[]{"xml"},
				new String[]{xmlDoc.asXML()});
	}
	
	public void getContractIncoming(){
		testService("ContractService", "getContractIncoming",
				new String[]{"contractCode"},
				new String[]{"TAA108-001"});
	}
	
	public void updateContractIncoming() throws DocumentException{
		String xml = testService("ContractService", "getContractIncoming",
				new String[]{"contractCode"},
				new String[]{"TAA108-001"});
		
		Document xmlDoc = DocumentHelper.parseText(xml);

		
		
		Element contractincomings = (Element) xmlDoc
		.selectSingleNode("//contractincomings");
		// Only the incoming whose name attribute equals this literal is picked; if none matches,
		// the clone call throws NullPointerException.
		Element contractincoming = (Element)xmlDoc.selectSingleNode("//contractincomings/contractincoming[@name='第二笔款']");
		
		// The deep copy has no parent, so it must be added to contractincomings below to be part
		// of the sent document.
		Element contractincomingCopy = (Element)contractincoming.clone();
		
		contractincoming.addAttribute("action", "del");
		
		contractincomingCopy.addAttribute("action", "add");
		// Appending the current Date gives the copy a different name on each run, so the request
		// pairs a delete of the old entry with an add of a newly named one.
		contractincomingCopy.setAttributeValue("name", contractincoming.attributeValue("name")+"_"+new Date());

		contractincomings.add(contractincomingCopy);
		
		testService("ContractService", "updateContractIncoming",
				new String[]{"xml"},
				new String[]{xmlDoc.asXML()});
	}
	
	public void addContractIncoming() throws DocumentException{
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
		"<contractincomings  contractcode=\"TAA108-001\">"+
		"<contractincoming action=\"add\" name=\"第三笔款\" " +
		"planDate=\"2008-04-30\" actualFee=\"0.0\" planFee=\"105.0\" " +
		"actualDate=\"\" description=\"尾款\" " +
		"actualPercent=\"0.0\" planPercent=\"70.0\"/>"+
		"</contractincomings>";
		
		
		// Unlike the other tests, this XML is sent exactly as written, without being parsed first.
		testService("ContractService", "updateContractIncoming",
				new String[]{"xml"},
				new String[]{xml});	
	}
	public static void main(String[] args) throws Exception {
		new TestContractService().addContractIncoming();

	}

}
