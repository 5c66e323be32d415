/*
 * JUnit 3 tests that run Utils against the real Menu.xml resource; several only print results,
 * while the move, add and modify tests rewrite that file, so their outcome depends on its current
 * contents and repeated runs can differ.
 */
package com.galnevia.business.utils.jext2;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class UtilsTest extends TestCase {
	
	public void testGetClassPath() {
		URL tmp = Thread.currentThread().getContextClassLoader().getResource("");
		String path = tmp.getPath().substring(1);
		String url = tmp.toString();
	}
	
	public void testReadXmlFromFile4Menus() throws Exception{
		try{
			System.out.println(Utils.readXmlFromFile4Menus());
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	public void testGetNodeMenu() throws Exception{
		System.out.println(Utils.transMenuNode2json(Utils.getNode("Navigation")));
		System.out.println(Utils.transMenuNode2json(Utils.getNode("portfolio")));
		System.out.println(Utils.transMenuNode2json(Utils.getNode("p2100")));
	}
	
	public void testGetNode() throws Exception{
		System.out.println(Utils.transNode2json(Utils.getNode("p2100")));
	}
	
	/**
	 * Passes only while Node 2102 sits under Panel 2100; after a successful run the same call
	 * returns 11.
	 */
	public void testMoveNode() throws Exception{
		int re = Utils.moveNode("n2102","p2100","p2200");
		assertEquals(0, re);
	}
	
	/**
	 * A second run returns 21, since Node 2902 then already exists.
	 */
	public void testAddNode() throws Exception{
		Node tmp = new Node();
		tmp.ID = "80101";
		tmp.UID = "n2902";
		tmp.Caption = "测试";
		tmp.URL = "http://www.g.cn";
		List paramTmp = new ArrayList();
		paramTmp.add("projectID");
		paramTmp.add("typeID");
		tmp.Param = paramTmp;
		int re = Utils.addNode(tmp,"p2900");
		assertEquals(0, re);
	}
	
	/**
	 * The 'u' prefix is not 'p', so modifyNode treats this as Node 2102.
	 */
	public void testModifyNode() throws Exception{
		Node tmp = new Node();
		tmp.ID = "80101";
		tmp.UID = "u2102";
		tmp.Caption = "测试";
		tmp.URL = "http://www.google.cn";
		List paramTmp = new ArrayList();
		paramTmp.add("projectID");
		paramTmp.add("typeID");
		tmp.Param = paramTmp;
		int re = Utils.modifyNode(tmp);
		assertEquals(0, re);
	}
	
}
