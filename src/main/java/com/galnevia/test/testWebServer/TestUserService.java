/*
 * Three standalone SOAP calls written out in full rather than through TestService. Each call
 * builds an Axis Call with the same credentials, declares one IN xsd:string parameter and a string
 * return, and invokes it with one argument. It prints the reply, or on error prints the exception
 * to stderr and returns nothing. testGetUsers looks up one employee code, testaddUsers posts a
 * user record as XML, and testTouchUsers calls getS on a separate host and service. main runs only
 * the last.
 */
package com.galnevia.test.testWebServer;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

public class TestUserService {
    public void testGetUsers(){
       try {
            String url ="http://localhost:8080/project/services/UserService?wsdl";
            Service svce=new Service();
            Call call=(Call)svce.createCall();
            call.setTargetEndpointAddress( new URL(url) );
            call.getMessageContext().setUsername( "axisuser" );
            call.getMessageContext().setPassword( "PASSWORD" );
            call.addParameter("employeeCode", Constants.XSD_STRING, ParameterMode.IN);
            call.setReturnType(Constants.XSD_STRING);
            // The namespace here is the services path with no trailing slash, which differs from
            // the base url TestService uses.
            call.setOperationName(new QName("http://localhost:8080/project/services","getUsers"));          
            // The argument array must hold one value, matching the single parameter declared
            // above.
            String msg =(String) call.invoke( new Object[] { "9996" } );
            System.out.println(msg);
        } catch (Exception ex) {
            System.err.println(ex.toString()); 
        }
    } 
    
    /**
     * Sends a single user row with login name, resource type, department, one role and one work
     * code. Blank fields such as password, rank and remark go as empty elements.
     */
    public void testaddUsers(){
        try {
            String url ="http://localhost:8080/project/services/UserService?wsdl";
            Service svce=new Service();
            Call call=(Call)svce.createCall();
            call.setTargetEndpointAddress( new URL(url) );
            call.getMessageContext().setUsername( "axisuser" );
            call.getMessageContext().setPassword( "PASSWORD" );
            call.addParameter("inputStr", Constants.XSD_STRING, ParameterMode.IN);
            call.setReturnType(Constants.XSD_STRING);
            call.setOperationName(new QName("http://localhost:8080/project/services","addUsers"));   
            StringBuffer str=new StringBuffer();
            str.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            str.append("<userinfo>")
            .append("<row>")
            .append("<username>administrator1</username>")
            .append("<password></password>")
            .append("<resourcetypename>项目经理</resourcetypename>") 
            .append("<employeecode>9996</employeecode>")  
            .append("<loginname>admin1</loginname>")
            .append("<email>mail</email>")
            .append("<inside>内部</inside>")
            .append("<departmentfrom>(1111)vp3.82测试</departmentfrom>")
            .append("<rank></rank>")
            .append("<remark></remark>")
            .append("<isSelfManage>否</isSelfManage>")
            .append("<offlineusr>f</offlineusr>")
            .append("<phonenumber></phonenumber>")            
            .append("<characs/>")
            .append("<userroles>")
            .append("<role>(管理)管理用户</role>")
            .append("</userroles>")
            .append("<works>")
            .append("<workcode>1111</workcode>")
            .append("</works>")
            .append("</row>")
            .append("</userinfo>");
            // The whole document travels as the one inputStr string argument.
            String msg =(String) call.invoke( new Object[] {str.toString()} );
            System.out.println(msg);
        } catch (Exception ex) {
            System.err.println(ex.toString()); 
        }
    }    
    
    public void testTouchUsers(){
        try {
            // Points to a different host, port and service path from the other two methods.
            String url ="http://192.168.1.78:8888/webser/services/Test?wsdl";
            Service svce=new Service();
            Call call=(Call)svce.createCall();
            call.setTargetEndpointAddress( new URL(url) );
            call.getMessageContext().setUsername( "axisuser" );
            call.getMessageContext().setPassword( "PASSWORD" );
            call.addParameter("msg", Constants.XSD_STRING, ParameterMode.IN);
            call.setReturnType(Constants.XSD_STRING);
            // The namespace again drops the service name and reuses the host's services path.
            call.setOperationName(new QName("http://192.168.1.78:8888/webser/services","getS"));          
            String msg =(String) call.invoke( new Object[] { "demouser" } );
            System.out.println(msg);
        } catch (Exception ex) {
            System.err.println(ex.toString()); 
        }
    }    
    
    /**
     * Only testTouchUsers runs, so the other two calls need a change here to be exercised.
     */
    public static void main(String[] args) {
        TestUserService test=new TestUserService();
        test.testTouchUsers();
    }
}
