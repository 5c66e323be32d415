package com.galnevia.business.utils.vn;

import com.galnevia.process.workitem.vo.WorkitemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * @ClassName: VNWorkitemDAO 
 * @Description:验证需求获取所有数据
 * 
 */
public interface VNWorkitemDAO {
     
	public ArrayList getData4VN(int projectID, //项目ID
			WorkitemView userInfo, //ViewBean
			int FromIndex, //初始行
			int gridpagesize,//每页显示记录数
			String sortColNo,//排序列序号
			String sortType, //排序方式(升降序)
			Hashtable keyValue, //SQL语句的搜索条件或引导页面条件Hash串
			Hashtable titlesHash, //列表页面的列表标题 Hashtable 序号做key //需求计划 存放需求计划信息 Hashtable的key表示1:增加项目名称;2:增加里程碑类型名称;
			Hashtable sysFields, //SQL语句的查询Field//固定字段
			HashMap extra,//SQL语句的From(如果单库查询，可以加上表名)与WHERE部分
			HashMap<String,Object> sysBeanMap) throws Exception;	
	
	public int getRowTotal();
	
}
