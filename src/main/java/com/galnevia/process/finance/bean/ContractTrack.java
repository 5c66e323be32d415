package com.galnevia.process.finance.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.finance.dao.ContractTrackDAO;

import java.text.DecimalFormat;
import java.util.Date;

public class ContractTrack {
	private ILogger log = LoggerManager.getInstance().create(ContractTrack.class.getName());
	
	public ContractTrack(){}
	/**
	 * 
	 * @param orign 原始数值字符串
	 * @Description:小数保留两位  
	 * @return 格式化后的字符串，转换失败时为null
	 */
	public String getDecimalFormat(String orign){
		// Groups thousands and always keeps two decimals, e.g. "1234567.5" gives "1,234,567.50"
		// and "0" gives "0.00".
		DecimalFormat myformat=new DecimalFormat("##,###,###,###,##0.00");
		String s = null;
		// Null or non-numeric input is logged and returns null instead of throwing.
		try {
			s = myformat.format(Double.parseDouble(orign));
		} catch (Exception e) {
			log.error("格式转换异常！",e);
		}
		return s;
	}
	/**修改滚动预测日期
	 * @param dbm 数据库管理器
	 * @param ObjecttID    对象id
	 * @param userid   用户id
	 * @param date      滚动预测日期
	 */
	public static final void changeContractForecastDateAndSendIncomeMsg(DBManager dbm,String ObjecttID,String userid,Date date) throws Exception{
		// A fresh DAO is built on the given DBManager for every call, so no state is kept between
		// calls.
		ContractTrackDAO ctd = new ContractTrackDAO(dbm);
		ctd.changeContractForecastDateAndSendIncomeMsg(ObjecttID,userid,date);
	}
	/**修改合同金额，并发送消息
	 * @param dbm  数据库管理器
	 * @param sumFee 合同总金额
	 * @param objectID 对象id
	 * @param contractID  合同id
	 * @param userid  用户id
	 */
	public static final void changeContractSumFeeSendMsg(DBManager dbm,String sumFee,int objectID,int contractID,int userid) throws Exception{
		ContractTrackDAO ctd = new ContractTrackDAO(dbm);
		ctd.changeContractSumFeeSendMsg(sumFee,objectID,contractID,userid);
	}
	

	

}
