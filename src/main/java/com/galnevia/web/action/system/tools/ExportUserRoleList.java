/*
 * Exports every user and the names of that user's roles into an Excel workbook in a given folder.
 * exportList opens the connection in dbm, lists users by employee code, and calls getUserRoles
 * once per user on that same open connection. It then passes the built UserInfoVO list to
 * makeExcel, which lays out one row per user and returns the generated file name. getUserRoles
 * depends on dbm already being assigned, so it works only while exportList holds the connection
 * open.
 */
package com.galnevia.web.action.system.tools;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.process.org.vo.UserInfoVO;
import com.galnevia.web.utils.ExcelUtil;
import com.galnevia.web.utils.WebUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jxl.Workbook;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ExportUserRoleList {
	private DBManager dbm = null;

	public ExportUserRoleList() {}

	/**
	 * The connection is closed in finally only after makeExcel returns, because both the per-user
	 * role queries and the sheet writing run inside this try.
	 */
	public String exportList(String path)throws Exception{
		String fileName = "UserRoleList";
		List userInfoList = new ArrayList();
		StringBuffer sql = new StringBuffer();

		try{
			//打开连接
			dbm = new DBManager();
			dbm.newConnection();
			
			sql.append("select userid,EMPLOYEECODE,USERNAME from org_userinfo order by EMPLOYEECODE");
			Vector v = dbm.executeQueryVector3(sql.toString());
			Iterator iter = v.iterator();
			while(iter.hasNext()){
				UserInfoVO userInfo = new UserInfoVO();
				Hashtable h = (Hashtable)iter.next();
				userInfo.setEmployeeCode(h.get("EMPLOYEECODE".toUpperCase()).toString());
				userInfo.setUserName(h.get("USERNAME".toUpperCase()).toString());
				// userid must parse as an int. A non-numeric value throws NumberFormatException,
				// which is rethrown and ends the whole export.
				userInfo.setUserRole(this.getUserRoles(Integer.parseInt(h.get("userid".toUpperCase()).toString())));
				userInfoList.add(userInfo);
			}
			
			return makeExcel(userInfoList,path);
		} catch (SQLException sqlex) {
			sqlex.printStackTrace();
			throw sqlex;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
			dbm.closeConnection();
		}
	}

	/**
	 * The folder cleanup and file naming follow the same rule as the project export: files older
	 * than 100 minutes are deleted, and the name is millisecond time plus a random offset. The
	 * sheet has 22 columns: employee code, name, and 20 role columns.
	 */
	private String makeExcel(List userInfoList,String path)throws Exception{
		String objectFileName = "";
		DateUtil d = new DateUtil();
		
		WritableWorkbook wwb = null;
		try{
			//生成随机文件名
			WebUtil w = new WebUtil();
	        Date dt = new Date();
	        long l = dt.getTime() + w.getRandom(10000);
            File folder=new File(path);						//设置目标路径
            if(!folder.exists())						//若目标路径不存在，则生成新路径
            {
            	folder.mkdirs();
            }
            else
            {
            	File[] files=folder.listFiles();
            	dt.setMinutes(dt.getMinutes()-100);
            	for(int i=0;i<files.length;i++)
            	{
            		if(dt.getTime()>files[i].lastModified())
            		{
            			files[i].delete();
            		}
            	}
            }
	        //生成输出文件
			objectFileName = "UserRoleList" + l + ".xls";
			wwb = Workbook.createWorkbook(new File(path + "/" + objectFileName));
			WritableSheet wsPrjInfo = wwb.createSheet("用户", 0);
			ExcelUtil ex = new ExcelUtil();
			WritableCellFormat wcfCaption = ex.getFontStyle("宋体", 10);		//标题格式
	        wcfCaption.setBorder(Border.ALL, BorderLineStyle.THIN);
	        wcfCaption.getBackgroundColour();
	        wcfCaption.setBackground(Colour.GREY_25_PERCENT);
	        WritableCellFormat wcfF = ex.getFontStyle("宋体", 10); 				//非金额栏格式
	        wcfF.setBorder(Border.ALL, BorderLineStyle.THIN);

			int rowLocation = 0;
			ex.write(0, rowLocation, "员工编号", wsPrjInfo, wcfCaption);					//标题
			ex.write(1, rowLocation, "姓名", wsPrjInfo, wcfCaption);
			ex.write(2, rowLocation, "角色1", wsPrjInfo, wcfCaption);
			ex.write(3, rowLocation, "角色2", wsPrjInfo, wcfCaption);
			ex.write(4, rowLocation, "角色3", wsPrjInfo, wcfCaption);
			ex.write(5, rowLocation, "角色4", wsPrjInfo, wcfCaption);
			ex.write(6, rowLocation, "角色5", wsPrjInfo, wcfCaption);
			ex.write(7, rowLocation, "角色6", wsPrjInfo, wcfCaption);
			ex.write(8, rowLocation, "角色7", wsPrjInfo, wcfCaption);
			ex.write(9, rowLocation, "角色8", wsPrjInfo, wcfCaption);
			ex.write(10, rowLocation, "角色9", wsPrjInfo, wcfCaption);
			ex.write(11, rowLocation, "角色10", wsPrjInfo, wcfCaption);
			ex.write(12, rowLocation, "角色11", wsPrjInfo, wcfCaption);
			ex.write(13, rowLocation, "角色12", wsPrjInfo, wcfCaption);
			ex.write(14, rowLocation, "角色13", wsPrjInfo, wcfCaption);
			ex.write(15, rowLocation, "角色14", wsPrjInfo, wcfCaption);
			ex.write(16, rowLocation, "角色15", wsPrjInfo, wcfCaption);
			ex.write(17, rowLocation, "角色16", wsPrjInfo, wcfCaption);
			ex.write(18, rowLocation, "角色17", wsPrjInfo, wcfCaption);
			ex.write(19, rowLocation, "角色18", wsPrjInfo, wcfCaption);
			ex.write(20, rowLocation, "角色19", wsPrjInfo, wcfCaption);
			ex.write(21, rowLocation, "角色20", wsPrjInfo, wcfCaption);//用户角色

			// Covers columns 0 to 21, the two identity columns plus the 20 role headers.
			for(int i=0;i<22;i++) wsPrjInfo.setColumnView(i, 18);

			rowLocation++;

			for(int i=0;i<userInfoList.size();i++){
				
				UserInfoVO userInfo = (UserInfoVO) userInfoList.get(i);
				List roleList = userInfo.getUserRole();
				ex.write(0, rowLocation, userInfo.getEmployeeCode(), wsPrjInfo, wcfF);	//工号
				ex.write(1, rowLocation, userInfo.getUserName(), wsPrjInfo, wcfF);		//姓名
				// Role names fill columns from 2 onward in query order, and blank bordered cells
				// pad the rest up to column 21. For example, a user with 3 roles gets names in
				// columns 2 to 4 and 17 blanks in columns 5 to 21. With more than 20 roles, names
				// continue past column 21 under no header, and the padding loop runs zero times.
				for (int j = 0; j< roleList.size();j++){
					ex.write(j+2, rowLocation, ((ParaInfo)roleList.get(j)).name, wsPrjInfo, wcfF);//角色
				}
				for (int k = 0; k< (20 - roleList.size());k++){
					ex.write(k+2+roleList.size(), rowLocation, "", wsPrjInfo, wcfF);//角色
				}

				rowLocation++;
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw new Exception(ioe.getMessage());
		} catch (jxl.read.biff.BiffException be) {
			be.printStackTrace();
			throw new Exception(be.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception(ex.getMessage());
		} finally{
			// Written and closed even after a failure in the loop, so a partially filled file can
			// remain in the folder.
			if(wwb != null){
				wwb.write();
				wwb.close();
			}
		}

        //返回文件名
		return objectFileName;
	}
	
	/**
	 * 获取用户的角色列表
	 */
	public List getUserRoles(int userID)throws Exception{
		List list = new ArrayList();
		String sql = "select userid,ROLEID,(select rolename from ORG_ROLE where ROLEID=ORG_USERROLEINFO.ROLEID) rolename from ORG_USERROLEINFO where userid="+userID;
		try{
			Vector v = dbm.executeQueryVector3(sql);
			Iterator iter = v.iterator();
			while(iter.hasNext()){
				ParaInfo paraInfo = new ParaInfo();
				Hashtable h = (Hashtable)iter.next();
				paraInfo.value = h.get("ROLEID".toUpperCase()).toString();
				paraInfo.name = h.get("rolename".toUpperCase()).toString();
				list.add(paraInfo);
			}
		} catch (SQLException sqlex) {
			sqlex.printStackTrace();
			throw new Exception(sqlex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception(ex.getMessage());
		}
		return list;
	}
}
