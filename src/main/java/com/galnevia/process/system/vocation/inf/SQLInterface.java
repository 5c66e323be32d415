package com.galnevia.process.system.vocation.inf;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.vocation.vo.VocationVO;

/**
 * SQl接口类<br>
 * 用于提供SQL转换器以及转换的类型方法
 */

public interface SQLInterface {
	public final static String READ_FROM_EXCEL = "FROM_EXCEL";

	public final static String READ_FROM_EXPORT = "FROM_EXPORT";
	/**
	 * 解析SQL语句
	 * @param FileName--SQL语句所在的文件名
	 * @param dbm--数据库连接
	 * @param vocationid--行业id
	 * @param vo--行业组件对象
	 * @return
	 */
	public boolean readSQL(String FileName,DBManager dbm,String vocationid,VocationVO vo);


}
