package com.galnevia.process.demand;

/**
 * 执行和协办类，包括额外信息，阶段信息
 */
public class DemandDealer {

		public int statid;   //该阶段对应的编号
		
		public String statname = ""; //该阶段对应的名字
		
		public int statflag = 0;   //协办是否有权限查询流转记录等(1表示有权限，0表示无权限)
		
		public int principalid = -1;  //执行人对应id
		
		public String principal = "";   //执行人名字
		
		public int fixflag = 0; //是否固定分配
		
		public int index = 0;      //第几个任务	
		
		
}
