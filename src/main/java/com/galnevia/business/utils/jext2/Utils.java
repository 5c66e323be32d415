/*
 * Keeps a menu tree in the classpath resource Menu.xml (Navigation, then Module, Panel and Node
 * elements) and edits it or renders it for a tree view. Each edit method reads the whole file as
 * gb2312 text, parses it, finds elements by UID through selectByAttribute, changes the in-memory
 * document and writes the whole document back only when the change succeeded. Client ids carry a
 * one-letter prefix, "p" for Panel and "n" for Node, which is stripped before matching the stored
 * UID. The JSON builders add that prefix back, so their ids can be passed straight to getNode and
 * the edit methods.
 */
package com.galnevia.business.utils.jext2;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.dom4j.tree.DefaultElement;

public class Utils {

	/**
	 * Reads the menu file from the context class loader; the finally block closes the stream even
	 * when decoding fails.
	 */
	public static String readXmlFromFile4Menus() throws IOException {
		InputStream in = Thread.currentThread().getContextClassLoader().getResource("Menu.xml").openStream();
		try{
    	    return IOUtils.toString(in, "gb2312");
    	}finally {
    	    IOUtils.closeQuietly(in);
    	}
	}

	/**
	 * Overwrites the file behind the Menu.xml resource URL with a pretty-printed gb2312 copy of
	 * doc, so the resource must be a plain file on disk. It always returns 0, which callers pass
	 * on as their success code.
	 */
	public static int writeXml2File4Menus(Document doc) throws IOException {
		int re = 0;
		URL url1 = Thread.currentThread().getContextClassLoader().getResource("Menu.xml");
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("gb2312");
        format.setLineSeparator(System.getProperty("line.separator"));
        XMLWriter output = new XMLWriter(new FileOutputStream(FileUtils.toFile(url1)), format);
        output.write(doc);
        output.close();

		return re;
	}

	//moveNode
	public static int moveNode(String uid,String oldParent,String newParent) throws DocumentException, IOException {
        int re = 0;

        //get xml
        Document doc = DocumentHelper.parseText(readXmlFromFile4Menus());
        //node need to move
        Element node = null;
        //pass 1 get node
        List nodeTmp = selectByAttribute(doc, "Panel", "UID", oldParent.substring(1));
        // Zero or several panels with that UID count as not found, because selectByAttribute
        // searches the whole document.
        if (nodeTmp.size() == 1) {
        	Element panel = (Element) nodeTmp.get(0);

        	// Only direct Node children of the old panel are searched.
        	Iterator it = panel.elementIterator("Node");
        	while (it.hasNext()) {
        		Element tmp = (Element) it.next();
        		String tmpStr = tmp.attribute("UID").getText();
        		if(tmpStr.equals(uid.substring(1))){
        			node = tmp;
        			break;
        		}
        	}
        	// The node is already detached here, but if the new panel is missing re stays 0 and
        	// nothing is written, so the file keeps the node in its old place.
        	if (node != null) {
        		panel.remove(node);

        		//pass 2 set node
        		nodeTmp = selectByAttribute(doc, "Panel", "UID", newParent.substring(1));
        		if (nodeTmp.size() == 1) {
        			Element toPanelNode = (Element) nodeTmp.get(0);
        			toPanelNode.add(node);
        			re++;
        		}
        	}
        }else{
        	System.err.println("oldParent=" + oldParent + ",size=" + nodeTmp.size());
        }

        if(re > 0){
        	re = writeXml2File4Menus(doc);
        }else{
        	re = 11;
        }
		return re;
	}

	//addNode
	public static int addNode(Node node,String parent) throws DocumentException, IOException {
        int re = 0;

        //get xml
        Document doc = DocumentHelper.parseText(readXmlFromFile4Menus());

        //Chk Exists
        String flg = "Panel";
        if(parent.matches("p\\d\\d\\d\\d"))
        	flg = "Node";
        // The duplicate check covers every element of the new element's type anywhere in the
        // document, not only the siblings under parent.
        List nodeTmp = selectByAttribute(doc, flg, "UID", node.UID.substring(1));
        if(nodeTmp.size() > 0) return 21;

        //pass 1 get toParant
        if(parent.matches("p\\d\\d\\d\\d"))
        	nodeTmp = selectByAttribute(doc, "Panel", "UID", parent.substring(1));
        else
        	nodeTmp = selectByAttribute(doc, "Module", "name", parent);
        if (nodeTmp.size() == 1) {
        	Element panel = (Element) nodeTmp.get(0);
        	Element newNode = new DefaultElement(flg)
        	                    .addAttribute("UID", node.UID.substring(1))
        	                    .addAttribute("ID", node.ID)
        	                    .addAttribute("URL", node.URL)
        	                    .addAttribute("Caption", node.Caption);
            // Each Param stores the separator that goes before it in the URL: "?" for the first
            // one when the URL has no query yet, then "&". For example, URL "list.jsp" with params
            // [a, b] gives a with "?" and b with "&", while "list.jsp?x=1" gives "&" to both.
            Iterator it = node.Param.iterator();
        	String delim = "&";
        	if(node.URL.indexOf("?")<0) delim = "?";
            while(it.hasNext()){
            	Element newParam = new DefaultElement("Param")
                .addAttribute("name", (String) it.next())
                .addAttribute("delim", delim);
                if(delim.equals("?")) delim = "&";

            	newNode.add(newParam);
            }
        	
        	panel.add(newNode);
        	re++;
        }else{
        	System.err.println("parent=" + parent + ",size=" + nodeTmp.size());
        }

        if(re > 0){
        	re = writeXml2File4Menus(doc);
        }else{
        	re = 11;
        }
		return re;
	}
	
	//modifyNode
	public static int modifyNode(Node node) throws DocumentException, IOException {
        int re = 0;
        
        //get xml
        Document doc = DocumentHelper.parseText(readXmlFromFile4Menus());
        
        //pass 1 get node
        String flg = node.UID.substring(0, 1);
        String node_flg = "Node";
        if(flg.equals("p")){
        	node_flg = "Panel";
        }
        List nodeTmp = selectByAttribute(doc, node_flg, "UID", node.UID.substring(1));
        if (nodeTmp.size() == 1) {
        	Element targetNode = (Element) nodeTmp.get(0);
        	// setValue is called on existing attributes, so the target must already have all four.
        	targetNode.attribute("UID").setValue(node.UID.substring(1));
        	targetNode.attribute("ID").setValue(node.ID);
        	targetNode.attribute("URL").setValue(node.URL);
        	targetNode.attribute("Caption").setValue(node.Caption);
        	
        	//remove Param
        	List params = targetNode.elements("Param");
        	for(int ivl = 0; ivl < params.size(); ivl ++){
        		Element param = (Element) params.get(ivl);
        		targetNode.remove(param);
        	}
        	
        	//add param
        	List paramList = node.Param;
        	// A null or empty Param list leaves the element with no Param children.
        	if(paramList != null && paramList.size() > 0){
        		Iterator itParam = paramList.iterator();
        		String delim = "&";
        		if(node.URL.indexOf("?")<0) delim = "?";
                while(itParam.hasNext()){
                	String paramNode = (String) itParam.next();
                	Element newParam = new DefaultElement("Param")
                    .addAttribute("name", paramNode)
                    .addAttribute("delim", delim);
                    if(delim.equals("?")) delim = "&";

                    targetNode.add(newParam);
                }
        	}
        	re++;
        }else{
        	System.err.println("node=" + node.UID + ",size=" + nodeTmp.size());
        }
        
        if(re > 0){
        	re = writeXml2File4Menus(doc);
        }else{
        	re = 11;
        }
		return re;
	}
	
	//deleteNode
	public static String deleteNode(String node) throws DocumentException, IOException {
        int re = 0;
        String reStr = "";
        //get xml
        Document doc = DocumentHelper.parseText(readXmlFromFile4Menus());
        
        //pass 1 get node
        String flg = node.substring(0, 1);
        String node_flg = "Node";
        if(flg.equals("p")){
        	node_flg = "Panel";
        }
        List nodeTmp = selectByAttribute(doc, node_flg, "UID", node.substring(1));
        if (nodeTmp.size() == 1) {
        	Element targetNode = (Element) nodeTmp.get(0);
        	if(flg.equals("p")){
        		Iterator it = targetNode.elementIterator("Node");
        		// Returns before any write, so a refused delete leaves the file unchanged.
        		if(it.hasNext()){
        			reStr = "has-child";
        			return reStr;
        		}
        	}
        	Element parentNode = targetNode.getParent();
        	reStr = node;
        	parentNode.remove(targetNode);
        	re++;
        }else{
        	System.err.println("node=" + node + ",size=" + nodeTmp.size());
        }
        
        if(re > 0){
        	re = writeXml2File4Menus(doc);
        }
		return reStr;
	}
	

    //get Menu
	public static Element getNode(String uid) throws DocumentException, IOException {
        //get xml
        Document doc = DocumentHelper.parseText(readXmlFromFile4Menus());

        //pass 1 get node
        XPath xpath = null;
        if (uid.equals("Navigation")) {
        	xpath = DocumentHelper.createXPath("//Navigation");
        }else if (uid.equals("portfolio")){
        	xpath = DocumentHelper.createXPath("//Module[@name=\"portfolio\"]");
        }else if (uid.equals("project")){
        	xpath = DocumentHelper.createXPath("//Module[@name=\"project\"]");
        }else if (uid.equals("subproject")){
        	xpath = DocumentHelper.createXPath("//Module[@name=\"subproject\"]");
        }else if (uid.equals("operationalproject")){
        	xpath = DocumentHelper.createXPath("//Module[@name=\"operationalproject\"]");
        }else if (uid.equals("report")){
        	xpath = DocumentHelper.createXPath("//Module[@name=\"report\"]");
        }else if (uid.matches("p\\d\\d\\d\\d")){
        	xpath = DocumentHelper.createXPath("//Panel[@UID=\""+uid.substring(1)+"\"]");
        }else if (uid.matches("n\\d\\d\\d\\d")){
        	xpath = DocumentHelper.createXPath("//Node[@UID=\""+uid.substring(1)+"\"]");
        }else
        	return null;

        List nodeTmp = xpath.selectNodes(doc);
        Element targetNode = null;
        if (nodeTmp.size() == 1) {
        	targetNode = (Element) nodeTmp.get(0);
        }else{
        	System.err.println("uid=" + uid + ",size=" + nodeTmp.size());
        }

        return targetNode;
	}
	
	//transNode2json
	public static String transNode2json(Element node){
		
		String flg = node.getName();

		StringBuffer sb = new StringBuffer();
		sb.append("{'success':true,'items':[{");
		
		sb.append("'type':'").append(flg).append("',");
		
		String uid = node.attribute("UID").getText();
		sb.append("'UID':'").append(esc(uid)).append("',");
		
		String caption = node.attribute("Caption")==null?"":node.attribute("Caption").getText();
		sb.append("'Caption':'").append(esc(caption)).append("',");
		
		String ID = node.attribute("ID").getText();
		sb.append("'ID':'").append(esc(ID)).append("',");
		
		String url = node.attribute("URL").getText();
		sb.append("'URL':'").append(esc(url)).append("'");
		
		int ivl = 0;
		// All Param names are joined into one comma-separated value, e.g. params a and b give
		// 'Param':'a,b'. The key is left out when there are none.
		Iterator it = node.elementIterator("Param");
		while (it.hasNext()) {
			String pstr = ((Element) it.next()).attribute("name").getText();
			if(ivl == 0){
				sb.append(",'Param':'").append(esc(pstr));
			}else{
				sb.append(",").append(esc(pstr));
			}
			ivl ++;
		}
		if(ivl > 0){
			sb.append("'");
		}
		
		sb.append("}]}");
		
		return sb.toString();
		
	}
	
	//transMenuNode2json
	public static String transMenuNode2json(Element node){
		if(node == null) return "";

		StringBuffer sb = new StringBuffer();
		
		String flg = node.getName();
		boolean begin = true;
		Iterator nodes = null;
		if(flg.equals("Panel")||flg.equals("Module")){
			sb.append("[");
			if(flg.equals("Panel")){
				nodes = node.elementIterator("Node");
			}else{
				nodes = node.elementIterator("Panel");
			}
			while (nodes.hasNext()) {
                Element tmp = (Element) nodes.next();
                // nodeBreak opens each child object and puts a comma before every child except the
                // first.
                begin = Utils.nodeBreak(sb, begin);

                sb.append(tmp.attribute("Caption")==null?"":esc(tmp.attribute("Caption").getText())).append("',")
                .append("'id':'");
                if(flg.equals("Panel")){
                	sb.append("n").append(esc(tmp.attribute("UID").getText())).append("',")
                	.append("'leaf':true,'cls':'file'}");
                }else
                	sb.append("p").append(esc(tmp.attribute("UID").getText())).append("',")
                	.append("'draggable':false,'cls':'folder'}");

            }
			sb.append("]");
		}else if(flg.equals("Navigation")){
			sb.append("[");
			nodes = node.elementIterator("Module");
			while (nodes.hasNext()) {
                Element tmp = (Element) nodes.next();
                begin = Utils.nodeBreak(sb, begin);
                
                sb.append(esc(tmp.attribute("Caption").getText())).append("',")
                .append("'id':'").append(esc(tmp.attribute("name").getText())).append("',")
                .append("'draggable':false,'cls':'folder'}");
                
            }
			sb.append("]");
		}
		
		return sb.toString();
		
	}
	
	private static String esc(String s){
		StringBuffer b = new StringBuffer();
		for(int i = 0; i < s.length(); i++){
			char c = s.charAt(i);
			switch(c){
			case '\\': b.append("\\\\"); break;
			case '\'': b.append("\\'"); break;
			case '"': b.append("\\\""); break;
			case '\n': b.append("\\n"); break;
			case '\r': b.append("\\r"); break;
			default:
				if(c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029'){
					b.append(String.format("\\u%04x", (int) c));
				}else{
					b.append(c);
				}
			}
		}
		return b.toString();
	}

	/**
	 * begin is passed by value, so the updated flag is returned and the caller must store it for
	 * the next call.
	 */
	private static boolean nodeBreak(StringBuffer sb,boolean begin){
		if(begin){
			sb.append("{'text':'");
			begin = false;
		}else{
			sb.append(",{'text':'");
		}
		return begin;
	}
	
	/**
	 * Matches the attribute by exact string equality across the whole document. A null value, or
	 * an element that lacks the attribute, never matches, so an empty list is returned in those
	 * cases.
	 */
	private static List selectByAttribute(Document doc, String elementName, String attrName, String value){
		List result = new ArrayList();
		Iterator it = DocumentHelper.createXPath("//" + elementName).selectNodes(doc).iterator();
		while (it.hasNext()) {
			Element tmp = (Element) it.next();
			if (value != null && value.equals(tmp.attributeValue(attrName))) {
				result.add(tmp);
			}
		}
		return result;
	}
	
}
