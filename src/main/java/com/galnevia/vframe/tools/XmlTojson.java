/*
 * Converts an XML string to JSON text with json-lib, then deletes every "@" from the result.
 */
package com.galnevia.vframe.tools;

import net.sf.json.JSONObject;
import net.sf.json.xml.XMLSerializer;

public class XmlTojson {
	public String toJson(String xml){
		JSONObject jsonobject=new JSONObject();
		XMLSerializer serializer=new XMLSerializer();
		jsonobject=(JSONObject)serializer.read(xml);
		xml=jsonobject.toString().replaceAll("@", "");
		return xml;
	}
}
