/*
 * Runs as a scheduled task that emails weekly project reports. It makes sure an attachment folder
 * exists under FileManagerPath, then reads the pending rows (iflag 0) of cdm_pjweek_sendeeuser
 * with each project's name, report week and manager name. For each row, WeeklyExcel writes an
 * attachment into that folder, and a mail goes to muserid with a copy to cuserid, using sender
 * settings from MailInfoService. A row is set to iflag 1 only when sending reports success, so
 * unsent rows are picked up again on the next run.
 */
package com.galnevia.vocation.schedule;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.mail.MailHandler;
import com.galnevia.process.schedule.beans.ScheduleTask;
import com.galnevia.process.schedule.beans.TaskResponse;
import com.galnevia.process.schedule.exception.TaskProcessException;
import com.galnevia.second.mail.MailInfoService;
import com.galnevia.second.mail.MailSenderInfo;
import com.galnevia.second.mail.SimpleMailSender;
import com.galnevia.second.report.pjweek.dao.WeeklyExcel;

import java.io.File;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

public class PjWeekMail implements ScheduleTask {
	private static ILogger log = LoggerManager.getInstance().create("Schedule");

	public TaskResponse process(DBManager db) throws TaskProcessException { 
		log.info("PjWeekMail begin...");
		//读取Excel文件路径
		String fileDir = "";
		try {
			 // If the setting can't be read, fileDir stays "" and the isNotBlank check below skips
			 // all work.
			 fileDir = Environment.getInstance().getParameter("FileManagerPath").getValue()+"/文档管理/邮件附件/";
			 initFilePath(fileDir,"");
		} catch (Exception e1) {
			log.error(e1.getMessage());
		} 
		if(StringUtils.isNotBlank(fileDir)){
		
		// The pmname subquery takes the user who holds the role with roletypeid 4 and principal 1
		// on the project. As a scalar subquery it must match at most one row, or the whole query
		// fails.
		String tempStr = "select a.rptid,b.projectid,b.projectname,to_char(c.dbegin,'yyyy.mm.dd') dbegin, " +
		" to_char(c.dend,'yyyy.mm.dd') dend, a.muserid,a.cuserid," +
		" (select username from org_userinfo where userid=" +
		"(select userid from pj_projectaccess  where roleid=(select roleid from org_role where roletypeid=4 and principal=1) and projectid=a.projectid)) pmname " +
		" from cdm_pjweek_sendeeuser a " +
		" left outer join pj_baseinfo b on a.projectid=b.projectid " +
		" left outer join cdm_rpt_weeks c on a.rptid=c.iid " +
		" where iflag=0";
		
		Vector<Hashtable<String,Object>> vt = new Vector<Hashtable<String,Object>>();
		try {
			vt = db.executeQueryVector3LowerCase(tempStr);
		} catch (SQLException e1) {
			log.error(e1.getMessage());
		} catch (Exception e1) {
			log.error(e1.getMessage());
		}
		if(vt!=null){
			for(int i=0;i<vt.size();i++){
				Hashtable<String, Object> hs = vt.get(i);
				// The week range reads dbegin-dend, both in yyyy.mm.dd form.
				String date = hs.get("dbegin") + "-" + hs.get("dend");
				
				WeeklyExcel w =new WeeklyExcel();
				// projectid and rptid are cast to String and parsed. A null or non-numeric value
				// throws an exception that is not caught in this loop, so it leaves process.
				String text = w.attachment(Integer.valueOf(((String) hs.get("projectid")).toString()), Integer.valueOf(((String) hs.get("rptid")).toString()), date, fileDir);
			
				if(StringUtils.isNotBlank(text)){
					MailHandler mail = MailInfoService.getInstance().getMailInfo();
					// The attachment text must hold a comma with the attachment path after it.
					// Text without a comma throws ArrayIndexOutOfBoundsException.
					String attachName = text.split(",")[1];
					MailSenderInfo mailInfo = new MailSenderInfo();
					mailInfo.setAttachFileNames(attachName); // 设置邮件附件        
			        mailInfo.setSubject(hs.get("projectname")+ date +"周报"); // 设置邮件主题        
			        mailInfo.setFromAddress(mail.getFromaddr()); // 设置发送邮件邮箱地址        
			        // Recipient addresses are looked up by user id; muserid is the recipient and
			        // cuserid gets the copy.
			        mailInfo.setToAddress(MailInfoService.getInstance().getUserEmail((String)hs.get("muserid"))); 
			        mailInfo.setCcAddress(MailInfoService.getInstance().getUserEmail((String)hs.get("cuserid")));
			        mailInfo.setPassword(mail.getPswd());  // 设置发送邮箱密码        
			        mailInfo.setUserName(mail.getUsername());   //设置发送者用户名称                      
			        mailInfo.setMailServerHost(mail.getMail_smtp_host());// 设置邮箱主机地址        
			        mailInfo.setMailServerPort(mail.getMail_smtp_port());// 设置邮箱端口地址 
			        mailInfo.setValidate(Boolean.parseBoolean(mail.getMail_smtp_auth())); // 是否需要服务器验证        
			        mailInfo.setContent(new StringBuilder()        
			           .append("主    题：")        
			           .append(hs.get("projectname"))        
			           .append(date)        
			           .append("周报")
			           .append("<br>") 
			           .append("发送人：")        
			           .append(hs.get("pmname"))  
			           .append("<br>")
			           .toString());
			        SimpleMailSender sms = new SimpleMailSender();        
			        boolean b=sms.sendTextMail(mailInfo); // 发送文体格式
			        if(b){
			        	try {
							// Both keys are added unquoted, so the flag update relies on them
							// being numeric. The pair projectid and rptid picks the row.
							db.update("update cdm_pjweek_sendeeuser set iflag=1 where projectid="+ hs.get("projectid") + " and rptid="+hs.get("rptid"));
						} catch (SQLException e) {
							log.error(e.getMessage());
						}
			        }
				}
			}
		}
		
		
		}
		
		// No TaskResponse is built; the caller always receives null.
		return null;
	}
	
	 /**
	  * A separator is added to base if it lacks one. A relative path is appended to base and an
	  * absolute path is returned as is, so on Unix ("/data", "x") gives "/data/x" and ("/data",
	  * "/tmp") gives "/tmp".
	  */
	 public static String getDir(String base, String path)
	  {
	    if (!base.endsWith(File.separator))
	    {
	      base = base + File.separator;
	    }

	    File file = new File(path);

	    String filePath = null;

	    if (!file.isAbsolute())
	    {
	      filePath = base + path;
	    }
	    else
	    {
	      filePath = path;
	    }

	    return filePath;
	  }

	  /**
	   * mkdirs returns false both when the folder already exists and when it can't be created, so
	   * false alone does not mean failure.
	   */
	  public static boolean createDirectory(String base, String path)
	  {
	    boolean flag = false;
	    path = getDir(base, path);
	    File file = new File(path);
	    flag = file.mkdirs();

	    return flag;
	  }

	 /**
	  * On Linux the whole path is made at once. Otherwise base/path is split on "/", and each
	  * prefix is created in turn with mkdir, skipping the first token. "D:/files/docs/" thus
	  * creates "D:/files/" and then "D:/files/docs/". Empty tokens from double slashes are
	  * ignored.
	  */
	 public void initFilePath(String base,String path) {
		try {
			if (System.getProperty("os.name").equals("Linux")) {
				createDirectory(base, path);
			} else {
				StringTokenizer st = null;
				String tmptxt = "";
				// 目录创建
				st = new StringTokenizer(base+"/"+path, "/");
				int num = 0;
				while (st.hasMoreTokens()) {
					tmptxt += st.nextToken().trim() + "/";
					if (num != 0) {
						File f = new File(tmptxt);
						if (!f.exists())
							f.mkdir(); // 建立目录
					}
					num++;
				}
			}

		} catch (Exception e) {
			// Errors are only printed to standard output. The caller goes on, and a missing folder
			// shows up only when the attachment is written.
			System.out.println("err:" + e);
		}
	}
}
