/*
 * Public fields describe one menu entry; Param holds parameter name strings.
 */
package com.galnevia.business.utils.jext2;

import java.util.List;

public class Node {
	 public String UID; //XML节点UID值
	 public String ID;  //URL的功能值
	 public String Caption; //XML节点Caption值
	 public String URL;     //URL值
	 public List Param;

}
