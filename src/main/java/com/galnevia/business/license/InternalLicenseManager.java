/*
 * Applies a component license to the database. loadInternalLicense decodes and validates the
 * license file, then loadlic marks entities and function components as active or deleted according
 * to the licensed IDs. When the file is missing, too short or invalid, only the placeholder -1
 * counts as licensed, so every ID in the default list is disabled. Both methods return an error
 * message, or an empty string on success.
 */
package com.galnevia.business.license;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class InternalLicenseManager {
	private static ILogger log=LoggerManager.getInstance().create("LicenseManager");
	
	private static boolean validFile(File f){
		// A file counts only if it exists and holds at least five bytes.
		if(!f.exists()) return false;if((f.length()>=5))	return true;
		return false;
	}
	
	
	public static String loadInternalLicense(String licfile){
		String err="";
		File flic=new File(licfile);
		String ids="";
		// Default entity IDs under license control, used when the file is absent or invalid; a
		// valid license replaces them with its own list.
		String allids="2001,2002,2003,2004,2005,2006,2007,2008,2009,2010";
		if(validFile(flic)){
			try{
				// The file holds Base64 text that decodes to the license XML.
				String licxml=decodeToXml(new FileReader(flic));
				InternalLicense lic=new InternalLicense(licxml);			
				if(!lic.validate()){
					err="无效的自定义对象授权文件"+"["+licfile+"]";
					log.error(err);
					// Components are still disabled before returning, so a bad license leaves only
					// -1 active; the error from loadlic is discarded in favour of the license
					// message.
					loadlic("-1",allids);
					return err;
				}else{
					ids=lic.getIDString();
					allids=lic.getAllIDString();
				}
			}catch(Exception e){
				err="无效的自定义对象授权文件"+"["+licfile+"]";
				log.error(err);
				loadlic("-1",allids);
				return err;
			}			
		}	
		// An empty ID list becomes -1 so that the IN lists below are never left empty.
		if(ids.length()<=0)ids="-1";
		return loadlic(ids,allids);
	}
	
	private static String loadlic(String ids,String allids){
		String err="";
		DBManager dbmgr=new DBManager();
		try{
			dbmgr.newConnection();
			List sqllst=new ArrayList();
			
			String sql="";
			// -1 is always in the kept set, and only IDs inside allids are changed, so entities
			// outside that list keep their flags. The history tables get the same three updates
			// below.
			sql="update entity_info set delflag=1 where entityid not in (-1,"+ids+") and entityid in ("+allids+")";
			sqllst.add(sql);
			
			sql="update entity_info set delflag=0 where entityid in (-1,"+ids+") and entityid in ("+allids+")";
			sqllst.add(sql);
			
			sql="update entity_stat set openstat=0 where entityid not in (-1,"+ids+") and entityid in ("+allids+")";
			sqllst.add(sql);
			
			sql="update entity_info_his set delflag=1 where entityid not in (-1,"+ids+") and entityid in ("+allids+")";
			sqllst.add(sql);
			
			sql="update entity_info_his set delflag=0 where entityid in (-1,"+ids+") and entityid in ("+allids+")";
			sqllst.add(sql);
			
			sql="update entity_stat_his set openstat=0 where entityid not in (-1,"+ids+") and entityid in ("+allids+")";
			sqllst.add(sql);
			
			StringBuffer holdid=new StringBuffer();
			// Each entity ID expands to seven component IDs: 8, then the ID, then 01 to 06 or 08.
			// For 2001 these are 8200101 to 8200106 and 8200108.
			String[] idints=ids.split(",");
			for(int i=0;i<idints.length;i++){
				if(holdid.length()>0) holdid.append(",");
				holdid.append("8"+idints[i]+"01").append(",8"+idints[i]+"02").append(",8"+idints[i]+"03")
				.append(",8"+idints[i]+"04").append(",8"+idints[i]+"05").append(",8"+idints[i]+"06").append(",8"+idints[i]+"08") ;
			}
			StringBuffer allholdid=new StringBuffer();
			String[] allidints=allids.split(",");
			for(int i=0;i<allidints.length;i++){
				if(allholdid.length()>0) allholdid.append(",");
				allholdid.append("8"+allidints[i]+"01").append(",8"+allidints[i]+"02").append(",8"+allidints[i]+"03")
				.append(",8"+allidints[i]+"04").append(",8"+allidints[i]+"05").append(",8"+allidints[i]+"06").append(",8"+allidints[i]+"08") ;
			}
			
			// The component updates mirror the entity ones: derived IDs of licensed entities are
			// kept, and the rest of the IDs derived from allids are deleted.
			sql="update org_FunctionComponent set delflag=0 where ComponentID in (-1,"+holdid.toString()+") and ComponentID in ("+allholdid+")";
			sqllst.add(sql);
			sql="update org_FunctionComponent set delflag=1 where ComponentID not in (-1,"+holdid.toString()+") and ComponentID in ("+allholdid+")";
			sqllst.add(sql);
			
			// All eight statements are sent together through executeBatch; an exception is logged
			// and its message returned.
			dbmgr.executeBatch(sqllst);
		}catch (Exception ce){			
			err=ce.getMessage();
			log.error(err);
		}finally{
			// The connection is closed in finally, on success and on failure alike.
			dbmgr.closeConnection();
		}
		return err;
	}
	
	private static String decodeToXml(Reader r) throws IOException {
		StringBuffer sb=new StringBuffer();
		int len;
		char[] buffer=new char[20480];
		// Keeps only letters, digits, +, / and =, which drops line breaks and any other characters
		// before Base64 decoding.
		while ((len=r.read(buffer))>=0) {
			for (int i=0; i<len; i++) {
				char data=buffer[i];
				if (Character.isLetter(data)||Character.isDigit(data)
						||data=='+'||data=='/'||data=='=') {
					sb.append(data);
				}
			}
		}
		r.close();
		Base64 b=new Base64();
		// The decoded bytes are read as GB2312 to form the XML string.
		return new String(b.decode(sb.toString().getBytes()), "GB2312");
	}
}
