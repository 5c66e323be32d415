package com.galnevia.business.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SQLUtils {
	
	public SQLUtils() {
		
	}
	
	/** convert the IN clause large than 1000.
	 * @param col column name
	 * @param str IN str
	 * @return convert to IN (" id in (x,x,x) ")  or IN (" (col in(x,x,x) or col in (x,x,x)) ")
	 */
	public String convertInStatement(String col, String str) {
		StringTokenizer st = new StringTokenizer(str, ",");
		String instr = "";
		List idList = new ArrayList();
		while(st.hasMoreElements()) {
			String token = (String) st.nextElement();
			if(token == null || token.equals("")) continue;
			idList.add(token.trim());
		}
		int idsize = idList.size();
		int gsize = 1000;
		int gnum = idsize / gsize;
		int lnum = idsize % gsize;
		int countNum = 0;
		
		if(gnum > 0) {
			if(lnum == 0)
				countNum = gnum;
			else
				countNum = gnum + 1;
		}
		else{
			countNum = 1;
		}
					
		if(countNum > 1) {
			// it will be large than 1000.
			instr = " ( 2=1 ";
			for(int i = 0; i < countNum; i ++) {
				List tmpList = null;
				if(i < countNum - 1) {
					tmpList = idList.subList(i * gsize, (i + 1) * gsize);
				}
				else{
					tmpList = idList.subList(i * gsize, idList.size());
				}
				
				String tmpStr = tmpList.toString().substring(1, tmpList.toString().length() -1);
				instr += " or " + col +" in (" + tmpStr + ")"; 
			}
			instr += " ) ";
		}
		else{
			// valid to use the IN clause
			instr = " " + col + " in (" + str + ")";
		}
		
		return instr;
	}
	
	public static void main(String[] args) {
		SQLUtils sql = new SQLUtils();
		
		String tmp = "1";
		for(int i = 10; i > 0; i --) {
			tmp += ", " + String.valueOf(i);
		}
		
		System.out.println("a:" + tmp);
		
		tmp = sql.convertInStatement("projectid", tmp);
		System.out.println("b:" + tmp);
	}
	
}
