/*
 * Calls DepartmentService over SOAP with the Axis 1 client API directly, without the shared test
 * helper. Every method builds a new Service and Call, then sets the endpoint, credentials on the
 * message context, one string input parameter and a string return type. It invokes the operation
 * and prints the reply; any exception is printed to standard error and swallowed.
 * testTouchDepartment chains a read, an edit of the parsed dom4j document and a write on a single
 * Call. main runs only that method.
 */
package com.galnevia.test.testWebServer;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 测试部门的接口，测试 调用axis的wsdl服务
 */
public class TestDepartmentService
{
	public void testGetDepartment()
	{
		try
		{
			String endpoint = "http://localhost:8080/project/services/DepartmentService?wsdl";

			Service service = new Service();
			Call call = (Call) service.createCall();
			call.setTargetEndpointAddress(new URL(endpoint));
			call.getMessageContext().setUsername("axisuser");
			call.getMessageContext().setPassword("pass");
			call.addParameter("departmentcode", Constants.XSD_STRING, ParameterMode.IN);
			call.setReturnType(Constants.XSD_STRING);
			call.setOperationName(new QName("http://localhost:8080/project/services", "getDepartment"));
			// The one-element array supplies the value for the single parameter registered above.
			String ret = (String) call.invoke(new Object[]
			{ "一组" });

			System.out.println(ret);

		}
		catch (Exception e)
		{
			System.err.println(e.toString());
		}
	}

	public void testGetnull()
	{
		try
		{
			// This method targets a different port from the others, in both the endpoint and the
			// operation namespace.
			String endpoint = "http://localhost:7777/project/services/DepartmentService?wsdl";

			Service service = new Service();
			Call call = (Call) service.createCall();
			call.setTargetEndpointAddress(new URL(endpoint));
			call.getMessageContext().setUsername("axisuser");
			call.getMessageContext().setPassword("pass");
			call.addParameter("departmentcode", Constants.XSD_STRING, ParameterMode.IN);
			call.setReturnType(Constants.XSD_STRING);
			call.setOperationName(new QName("http://localhost:7777/project/services", "getDepartment"));
			// Passes null as the department code; whatever the service returns is printed, and any
			// fault it raises goes to the catch.
			String ret = (String) call.invoke(new Object[] 
			{ null});

			System.out.println(ret);

		}
		catch (Exception e)
		{
			System.err.println(e.toString());
		}
	}

	public void testUpdateDepartment()
	{
		try
		{
			String endpoint = "http://localhost:8080/project/services/DepartmentService?wsdl";

			Service service = new Service();
			Call call = (Call) service.createCall();
			call.setTargetEndpointAddress(new URL(endpoint));
			call.getMessageContext().setUsername("axisuser");
			call.getMessageContext().setPassword("pass");
			// The parameter is named inputStr here, while testGetDepartment and testGetnull name
			// it departmentcode.
			call.addParameter("inputStr", Constants.XSD_STRING, ParameterMode.IN);
			call.setReturnType(Constants.XSD_STRING);

			String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><departments><department code=\"一组\"><parentDepartmentCode>11</parentDepartmentCode><departmentname>一组</departmentname><description></description><accountcode>AS123</accountcode><roles><role rolename=\"部门用户\" usercode=\"9999\"/><role rolename=\"www\" usercode=\"\"/></roles><characs><charac key=\"部门\" value=\"当时的时代的\"/><charac key=\"部门日期\"/></characs></department></departments>";
			call.setOperationName(new QName("http://localhost:8080/project/services", "updateDepartment"));
			String ret = (String) call.invoke(new Object[]
			{ xml });

			System.out.println(ret);

		}
		catch (Exception e)
		{
			System.err.println(e.toString());
		}
	}
	public void testTouchDepartment(){
		try
		{
			String endpoint = "http://localhost:8080/project/services/DepartmentService?wsdl";

			Service service = new Service();
			Call call = (Call) service.createCall();
			call.setTargetEndpointAddress(new URL(endpoint));
			call.getMessageContext().setUsername("axisuser");
			call.getMessageContext().setPassword("pass");
			call.addParameter("inputStr", Constants.XSD_STRING, ParameterMode.IN);
			call.setReturnType(Constants.XSD_STRING);
			call.setOperationName(new QName("http://localhost:8080/project/services", "getDepartment"));
			String ret = (String) call.invoke(new Object[]
			{ "一组" });

			System.out.println(ret);
			
			Document xmlDoc = DocumentHelper.parseText(ret);
			// If the reply has no department element, this is null and the next line throws; the
			// catch below prints that exception.
			Element department = (Element) xmlDoc
					.selectSingleNode("//departments/department");

			// Dropping the characs element means the update sends the department without its
			// characteristics.
			department.remove(department.element("characs"));
			System.out.println(xmlDoc.asXML());
			
			// The same Call is reused and only the operation name changes, so the endpoint,
			// credentials and inputStr parameter set up above still apply.
			call.setOperationName(new QName("http://localhost:8080/project/services", "updateDepartment"));
			String ret2 = (String) call.invoke(new Object[]
			{ xmlDoc.asXML() });
			System.out.println(ret2);
		}catch (Exception e)
		{
			System.err.println(e.toString());
		}
	}

	public static void main(String[] args)
	{
		
		new TestDepartmentService().testTouchDepartment();
	}

}
