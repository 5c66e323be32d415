package com.galnevia.process.share;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.share.vo.PublishVO;

import java.sql.SQLException;

/**
 * 取得各对象
 * 
 */
public interface PublishInterface {
	
	/**
	 * 根据计划Code号匹配项目ID
	 * @param dbm
	 * @param cCode
	 * @return
	 * @throws Exception
	 */
	public PublishVO getPublishByCode(DBManager dbm,String cCode)throws SQLException, Exception;
	
	/**
	 * 根据计划ID匹配项目ID
	 * @param dbm
	 * @param cID
	 * @return
	 * @throws Exception
	 */
	public PublishVO getPublishById(DBManager dbm,String cID)throws SQLException, Exception;

}
