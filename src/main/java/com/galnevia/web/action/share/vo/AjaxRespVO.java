/*
 * Builds the JSON text of an Ajax reply in one of two shapes: the three-argument constructor gives
 * a simple reply with data, and the four-argument one gives a list reply with a total and row
 * array. respType fixes the shape, and toString writes the keys for it.
 */
package com.galnevia.web.action.share.vo;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class AjaxRespVO {
    //common tag
    private boolean successProperty=false;    
    //list tag
    private int totalProperty=0;
    private JSONArray root=null;
    //single tag
    private Object data=null;
    //common tag
    private String msg="";
    
    //simple response : 1
    //standard list response : 2
    private int respType=1;
    
   public AjaxRespVO(boolean successProperty,Object data,String msg)
   {
       this.successProperty=successProperty;
       this.data=data;
       this.setMsg(msg);
       this.respType=1;
   }
    
   public AjaxRespVO(boolean successProperty,int totalProperty,JSONArray root,String msg)
   {
       this.successProperty=successProperty;
       this.totalProperty=totalProperty;
       this.root=root;
       this.setMsg(msg);
       this.respType=2;
   }
   
   public String toString()
   {
       JSONObject json=new JSONObject(); 
       
       //simple response
       if(this.respType==1){
           json.element("successProperty",this.successProperty);
           // The payload is stored as its toString() text, and a null payload becomes the string
           // "null".
           json.element("data",(this.data==null ? "null" : this.data.toString()));
           json.element("message",this.msg);
       }
       //standard list response
       else{
           //succeed
           if(this.successProperty){
               json.element("successProperty",this.successProperty);
               json.element("totalProperty",this.totalProperty);
               json.element("root",(this.root==null ? "[]" :this.root.toString()));
               json.element("message",this.msg);
           }
           //failed
           else{
               json.element("successProperty",this.successProperty);
               json.element("totalProperty",this.totalProperty);
               // A failed list reply has no "message" key; the message goes inside the root text,
               // so msg "x" gives root "{_errorMessage:x}".
               json.element("root","{_errorMessage:"+this.msg+"}");
           }          
       }                            
       return json.toString();
   }
   
   //the message can not be null or "null"
   private void setMsg(String msg){
	   // Both constructors pass through here, so msg is never null, and the literal text "null" is
	   // also replaced by the fixed default message.
	   if(msg==null||"null".equals(msg)){
		   this.msg="未知错误！";
	   }
	   else{
		   this.msg=msg;
	   }
   }
}
