/*
 * Makes one SOAP call to a named service through Apache Axis's dynamic Call API. Every parameter
 * is declared as an IN xsd:string in the order given, and the reply is read as a string.
 * Subclasses supply the service, the operation and parallel name and value arrays.
 */
package com.galnevia.test.testWebServer;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.Constants;
import org.apache.axis.client.Call;
import org.apache.axis.client.Service;

public class TestService {
    public String url="http://localhost:8080/project/services/"; 
    /**
     * invoke passes values by position, so values[i] fills parames[i]. On any exception it prints
     * to stderr and returns ex.toString() instead of throwing, so the result is a string in both
     * cases.
     */
    public String testService(String service,String operation,
            String[] parames,String[] values){
        try {
            
            String endpoint=url+service+"?wsdl";
            Service svce=new Service();
            Call call=(Call)svce.createCall();
            call.setTargetEndpointAddress( new URL(endpoint) );
            // Credentials set on the message context are used by Axis's HTTP transport for basic
            // authentication.
            call.getMessageContext().setUsername( "axisuser" );
            call.getMessageContext().setPassword( "PASSWORD" );
            for(int i=0;i<parames.length;i++){
                call.addParameter(parames[i], Constants.XSD_STRING, ParameterMode.IN);
            }
            call.setReturnType(Constants.XSD_STRING);
            // The operation's namespace is the base url itself.
            call.setOperationName(new QName(url,operation));          
            String msg =(String) call.invoke( values );
            System.out.println(msg);
            return msg; 
        } catch (Exception ex) {
            System.err.println(ex.fillInStackTrace()); 
            return ex.toString();
        }  
    }
}
