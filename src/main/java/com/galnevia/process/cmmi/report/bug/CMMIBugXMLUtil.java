/*
 * Parses an XML string and keeps the Condition1 to Condition7 children of its root as public
 * elements. Callers can then list each condition's name, or its keywords, as CMMIBugBaseInfo id
 * and name pairs. If parsing throws, the exception is swallowed and all seven fields stay null.
 * JDOM's getChild also gives null for a missing child.
 */
package com.galnevia.process.cmmi.report.bug;

import com.galnevia.business.utils.XMLUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 //条件１－深刻度
 //条件２－モジュール
 //条件３－問題種類
 //条件４－不具合種類
 //条件５－原因
 //条件６－発見者
 //条件７－状態
 */
public class CMMIBugXMLUtil {
	private XMLUtils util = new XMLUtils();
	public Element serious;
	public Element module;
	public Element question;
	public Element bugtype;
	public Element sysbugtype;
	public Element find;
	public Element stat;

	public CMMIBugXMLUtil(String p_xml) {
		try {
			Document doc = util.createDocument(p_xml);
			Element root = util.getRootElement(doc);
			serious = root.getChild("Condition1");
			module = root.getChild("Condition2");
			question = root.getChild("Condition3");
			bugtype = root.getChild("Condition4");
			sysbugtype = root.getChild("Condition5");
			find = root.getChild("Condition6");
			stat = root.getChild("Condition7");
		} catch (Exception e) {
		}
	}

	private CMMIBugBaseInfo newInfo(int id, String name) {
		CMMIBugBaseInfo info = new CMMIBugBaseInfo();
		info.id = id;
		info.name = name;
		return info;
	}

	private void addNameInfo(ArrayList list, int id, Element ele) {
		// A null element yields an empty name, so addNameInfo always adds seven entries with ids 1
		// to 7.
		list.add(newInfo(id, ele == null ? "" : ele.getChildText("Name")));
	}

	public void addNameInfo(ArrayList list) {
		addNameInfo(list, 1, serious);//条件１－深刻度
		addNameInfo(list, 2, module);//条件２－モジュール
		addNameInfo(list, 3, question);//条件３－問題種類
		addNameInfo(list, 4, bugtype);//条件４－不具合種類
		addNameInfo(list, 5, sysbugtype);//条件５－原因
		addNameInfo(list, 6, find);//条件６－発見者
		addNameInfo(list, 7, stat);//条件７－状態
	}

	/**
	 * Only children named Keyword, in any letter case, become entries; a null element adds
	 * nothing.
	 */
	public void addInfo(ArrayList list, Element ele) {
		if (ele == null)
			return;
		int id = 0;
		List lst = ele.getChildren();
		Iterator iter = lst.iterator();
		while (iter.hasNext()) {
			Element sub = (Element) iter.next();
			if (sub.getName().equalsIgnoreCase("Keyword")) {
				String str = sub.getAttributeValue("id");
				// A missing or empty id attribute gives the previous id plus one. An explicit id
				// resets the counter, so ids of empty, 5, empty give 1, 5, 6. A non-numeric id
				// makes new Integer throw NumberFormatException.
				if (str == null || str.equalsIgnoreCase(""))
					id++;
				else
					id = new Integer(sub.getAttributeValue("id")).intValue();
				list.add(newInfo(id, sub.getText()));
			}
		}
	}
}
