/*
 * Reads key=value lines from a file into the public entrys map and answers lookups from it. Each
 * call to load adds to the same map, and a repeated key keeps its last value.
 */
package com.galnevia.business.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

/**
 * 一个最简单的设置类，为了代替jdk的根据文件手工写入数据的Properties类
 */
public class Properties {

	public HashMap<String, String> entrys=new HashMap<String, String>();

	/**
	 * Ini文件的装载方法
	 * 文件格式：key=value
	 * @param filename	文件的路径
	 */
	public void load(String filename) throws IOException{
		BufferedReader brd=null;
		try{
			brd=new BufferedReader(new FileReader(filename));
			String line=null;
			while((line=brd.readLine())!=null){
				if(line.startsWith("#"))
					continue;
				// The split is at the first "=", so "a=b=c" gives key "a" and value "b=c". Lines
				// with no "=" or starting with "=" are skipped, and nothing is trimmed.
				int pos=line.indexOf("=");
				if(pos>0){
					entrys.put(line.substring(0,pos),line.substring(pos+1,line.length()));
				}
			}			
		}finally{
			if(brd!=null)
				brd.close();
		}
	}
		
	/**
	 * 获取指定字段内容
	 * @param name	字段变量，格式为字符串
	 * @return value 字段的值，不存在时为null
	 */
	public String getProperty(String name){
		return entrys.get(name);
	}
	
	public Set<String> keySet(){
		return entrys.keySet();
	}
}
