package com.galnevia.process.system.fileManage.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.linkalm.scm.SCMManager;
import com.galnevia.process.mywork.bean.InteractAddMsg;
import com.galnevia.process.system.fileManage.FileACLService;
import com.galnevia.process.system.fileManage.SCMRelateService;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.struts.upload.FormFile;

public class FileManageDAO
{

    private static ILogger log = LoggerManager.getInstance().create(
            FileManageDAO.class.getName());
    private DateUtil dateUtil = new DateUtil();

    /**
     * :插入新文档
     * 
     */
    public int insertfile(DBManager db, FIleInfoVO file_vo, FormFile file,
            String filepath, String type, String relatObjectID) throws Exception
    {
        int exsit_flag = 0;
        try
        {
            String workpath = file_vo.getParentpath();
            int exists_number = 0;
            if (file_vo.getFileinfoid() == 0)
            {

                if (!type.equals("object")){
                    String[] paths = workpath.split("/");                
                    if (paths[2].equals("公共文档"))
                    {
                        file_vo.setRelateobjecttype(40);
                        if (workpath.length() != 5)
                        {
                            int folderid = getFoldeID(db, String.valueOf(file_vo
                                    .getRelateobjecttype()), "0", file_vo
                                    .getParentpath().substring(6,
                                            file_vo.getParentpath().length()));
                            file_vo.setFoldeID(folderid);
                        }
                    }
                    else if (paths[2].equals("项目"))
                    {
                        String projectid = paths[3].toString();
                        String parentname = paths[4].toString();
                        String sql1 = "select type from pj_baseinfo where projectid="
                            + Integer.parseInt(projectid);
                        int pjstype = db.executeQueryInt(sql1);
                        file_vo.setBusiobjectid(Integer.parseInt(projectid));
                        file_vo.setRelateobjecttype(pjstype);
                        int folderid = getFoldeID(db, String.valueOf(file_vo
                                .getRelateobjecttype()), projectid, file_vo
                                .getParentpath().substring((10 + projectid
                                        .length()), file_vo.getParentpath()
                                        .length()));
                        file_vo.setFoldeID(folderid);
                        if (pjstype == 0)
                        {
                            if (!parentname.equals("资源费用估算")) {
								if (parentname.equals("风险评估")) {
									file_vo
											.setInfoobjectid(31302);
								} else if (parentname.equals("范围矩阵")) {
									file_vo
											.setInfoobjectid(31202);
								} else if (parentname.equals("成本")) {
									file_vo
											.setInfoobjectid(30201);
								} else if (parentname.equals("收益")) {
									file_vo
											.setInfoobjectid(30202);
								} else if (parentname.equals("人头")) {
									file_vo
											.setInfoobjectid(30203);
								} else if (parentname.equals("风险")) {
									file_vo
											.setInfoobjectid(30501);
								} else if (parentname.equals("问题")) {
									file_vo
											.setInfoobjectid(30502);
								} else if (parentname.equals("质量不符合项")) {
									file_vo
											.setInfoobjectid(30512);
								} else if (parentname.equals("过程审计"))
									file_vo
											.setInfoobjectid(30424);
								else if (parentname.equals("项目文档库")) {
									file_vo
											.setInfoobjectid(0);
								} else if (parentname.equals("平衡记分")) {
                                    file_vo
                                            .setInfoobjectid(31001);
                                }
							}
                            else
                            {
                                file_vo
                                        .setInfoobjectid(31301);
                            }
                        }
                        
                        else if (pjstype == 1)
                        {
                            if (parentname.equals("背景及定义"))
                            {
                                file_vo
                                        .setInfoobjectid(40103);
                            }
                            else if (parentname.equals("组织结构"))
                            {
                                file_vo
                                        .setInfoobjectid(40218);
                            }
                            else if (parentname.equals("干系人期待"))
                            {
                                file_vo
                                        .setInfoobjectid(40206);
                            }
                            else if (parentname.equals("项目假设"))
                            {
                                file_vo
                                        .setInfoobjectid(40207);
                            }
                            else if (parentname.equals("资源费用估算"))
                            {
                                file_vo
                                        .setInfoobjectid(40209);
                            }
                            else if (parentname.equals("风险评估"))
                            {
                                file_vo
                                        .setInfoobjectid(40213);
                            }
                            else if (parentname.equals("范围矩阵"))
                            {
                                file_vo
                                        .setInfoobjectid(40208);
                            }
                            else if (parentname.equals("成本"))
                            {
                                file_vo
                                        .setInfoobjectid(40301);
                            }
                            else if (parentname.equals("收益"))
                            {
                                file_vo
                                        .setInfoobjectid(40302);
                            }
                            else if (parentname.equals("人头"))
                            {
                                file_vo
                                        .setInfoobjectid(40303);
                            }
                            else if (parentname.equals("风险"))
                            {
                                file_vo
                                        .setInfoobjectid(40418);
                            }
                            else if (parentname.equals("问题"))
                            {
                                file_vo
                                        .setInfoobjectid(40419);
                            }
                            else if (parentname.equals("质量不符合项"))
                            {
                                file_vo
                                        .setInfoobjectid(40601);
                            }
                            else if (parentname.equals("过程审计"))
                            {
                                file_vo
                                        .setInfoobjectid(40424);
                            }
                            else if (parentname.equals("项目文档库"))
                            {
                                file_vo
                                        .setInfoobjectid(0);
                            }else if (parentname.equals("平衡记分")) {
                                file_vo
                                        .setInfoobjectid(40801);
                            }
                        }
                        else if (pjstype == 3)
                        {
                            if (parentname.equals("风险"))
                            {
                                file_vo
                                        .setInfoobjectid(90418);
                            }
                            else if (parentname.equals("问题"))
                            {
                                file_vo
                                        .setInfoobjectid(90419);
                            }else if (parentname.equals("项目文档库"))
                            {
                                file_vo
                                        .setInfoobjectid(0);
                            }else if (parentname.equals("平衡记分")) {
                                file_vo
                                        .setInfoobjectid(90801);
                            }
                        }
                        else
                        {
                            if (parentname.equals("资源费用估算"))
                            {
                                file_vo.setInfoobjectid(100209);
                            }
                            else if (parentname.equals("成本"))
                            {
                                file_vo.setInfoobjectid(100301);
                            }
                            else if (parentname.equals("收益"))
                            {
                                file_vo.setInfoobjectid(100302);
                            }
                            else if (parentname.equals("人头"))
                            {
                                file_vo.setInfoobjectid(100303);
                            }
                            else if (parentname.equals("风险"))
                            {
                                file_vo.setInfoobjectid(100418);
                            }
                            else if (parentname.equals("问题"))
                            {
                                file_vo.setInfoobjectid(100419);
                            }
                            else if (parentname.equals("项目文档库"))
                            {
                                file_vo.setInfoobjectid(0);
                            }else if (parentname.equals("平衡记分")) {
                                file_vo
                                        .setInfoobjectid(100801);
                            }
                        }
                    }
                    else if (paths[2].equals("合同"))
                    {
                        file_vo.setRelateobjecttype(9);
                        file_vo.setBusiobjectid(Integer.parseInt(paths[3].toString()));
                        file_vo.setFoldeID(0);
                    }
                    else if (paths[2].equals("生命周期模板"))
                    {
                        file_vo
                                .setRelateobjecttype(29);
                        file_vo.setBusiobjectid(Integer.parseInt(paths[3]
                                .toString()));
                    	
                        file_vo.setFoldeID(0);
                    }
                } else {
                    String[] paths = workpath.split("/");
                    if (paths[2].equals("公共文档")) {
                        int folderid = getFoldeID(db, String.valueOf(file_vo
                                .getRelateobjecttype()), "0", file_vo
                                .getParentpath().substring(7 + 3 + 1,
                                        file_vo.getParentpath().length()));
                        file_vo.setFoldeID(folderid);
                    } else if (paths[2].equals("项目")) {
                        String projectid = paths[3].toString();
                        int folderid = getFoldeID(db, String.valueOf(file_vo
                                .getRelateobjecttype()), projectid, file_vo
                                .getParentpath().substring((10 + projectid
                                        .length()), file_vo.getParentpath()
                                        .length()));
                        file_vo.setFoldeID(folderid);
                    } else if (paths[2].equals("合同")) {
                        file_vo.setFoldeID(0);
                    } else if (paths[2].equals("生命周期模板")) {
                        file_vo.setFoldeID(0);
                    }
                }

                StringBuffer dateBuff = new StringBuffer();
                dateBuff
                        .append("select count(*) from pj_fileinfo ")
                        .append("	where parentpath='" + String.valueOf(file_vo.getParentpath()).replace("'", "''") + "'")
                        .append(" and originalFileName='"
                                + String.valueOf(file_vo.getOriginalFileName()).replace("'", "''") + "'");
                exists_number = db.executeQueryInt(dateBuff.toString());
                
                if (exists_number > 0)
                { //存在同名文件，则返回100
                    exsit_flag = 100;

                    return exsit_flag;
                }
                else
                {

                    SCMRelateService onlyScmsRelate = new SCMRelateService(db);
                    try
                    {
                        if (file != null)
                        {

                            File outFolderFile = new File(filepath
                                    + file_vo.getParentpath());
                            if (!outFolderFile.exists())
                            {
                                outFolderFile.mkdirs();
                            }
                            File myFile = new File(filepath
                                    + file_vo.getParentpath() + "/"
                                    + file_vo.getOriginalFileName());
                            FileOutputStream outStream = new FileOutputStream(
                                    myFile);
                            InputStream ins = file.getInputStream();
                            file_vo.setFilesize(String.valueOf(file
                                    .getFileSize()));
                            int a;
                            while ((a = ins.read()) != -1)
                            {
                                outStream.write(a);
                            }
                            ins.close();
                            outStream.close();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        onlyScmsRelate.addFileStat(file_vo.getUploadUser(), 0,
                                file_vo.getFileinfoid(), 1, e.getMessage());
                    }

                    dateBuff = new StringBuffer();

                    UIDGenerator uid = new UIDGenerator();
                    
                	file_vo.setFileinfoid((int)(uid.getNewID(db, "fileinfoid")));
                    String sql1=dateBuff
                        .append(
                                "insert into pj_fileinfo(originalFileName,relateobjecttype,Remark,UploadTime,"
                                        + "UploadUser,fileinfoid,FileVersion2,")
                        .append(
                                "FileTypeID,Stage,url,status,busiobjectid,infoobjectid,"
                                        + "detailobjectid,parentpath,filesize,checkoutflag,fileworktype,foldeID)")
                        .append("values(").append("'").append(
                                String.valueOf(file_vo.getOriginalFileName()).replace("'", "''")).append("'")
                        .append(",").append(file_vo.getRelateobjecttype())
                        .append(",").append("'").append(String.valueOf(file_vo.getRemark()).replace("'", "''"))
                        .append("'").append(",").append(
                                dateUtil.convertDate(dateUtil
                                                .convertDateToString(new Date())))
                        .append(",").append(file_vo.getUploadUser()).append(
                                ",").append(file_vo.getFileinfoid()).append(
                                ",").append("'").append(String.valueOf(file_vo.getFileVersion()).replace("'", "''")).append("'")
                        .append(",").append(
                                file_vo.getCategoryID()).append(",").append(
                                file_vo.getStage()).append(",").append("'")
                        .append(String.valueOf(file_vo.getModelparentpath()).replace("'", "''")).append("',")
                        .append(file_vo.getStatusID()).append(",").append(
                                file_vo.getBusiobjectid()).append(",").append(
                                file_vo.getInfoobjectid()).append(",").append(
                                file_vo.getDetailobjectid()).append(",")
                        .append("'").append(String.valueOf(file_vo.getParentpath()).replace("'", "''"))
                        .append("'").append(",").append("'").append(
                                file.getFileSize()).append("'").append(
                                ",").append(file_vo.getCheckoutflag()).append(
                                ",").append(file_vo.getFileworktype())
                        .append(",")
                        .append(file_vo.getFoldeID()).append(")")
						.toString();
           
                    db.insert(sql1);
					int isscm = 0;
					FileACLService aclService = new FileACLService(db);
					aclService.addInheritACL(0, file_vo
							.getFileinfoid(), 1,
							file_vo.getFoldeID());
					String[] paths = workpath.split("/");
					if (paths.length > 2) {
						if (paths[2].equals("公共文档")) {
							isscm = 1;
						} else if (paths[2].equals("项目") && paths.length > 4) {
							if (paths[4].equals("项目文档库")) {
								isscm = 1;
							}
						}
					}
                    onlyScmsRelate.addFileStat(file_vo.getUploadUser(), 0, file_vo
                            .getFileinfoid(), 1, "");
					if (isscm == 1) {
						if (file_vo.getControlflag() == 1) {
							SCMManager scm = new SCMManager();
							if (scm.getFlag(db, file_vo.getFileinfoid())) {
								scm.addControl(db,file_vo.getFileinfoid(), file_vo.getRemark(),file_vo.getUploadUser());
							}
						}
					}
					if(relatObjectID!=null&&relatObjectID.trim().length()!=0&&!"0".equals(relatObjectID)&&!"null".equals(relatObjectID)){
						InteractAddMsg addMsg=new InteractAddMsg(10);
						addMsg.setSender(file_vo.getUploadUser());
						addMsg.setObjectID(Integer.parseInt(relatObjectID),file_vo.getDetailobjectid());
						addMsg.addAutotext("#{p}",file_vo.getOriginalFileName() );
						addMsg.sendMsg(db);
					}
                }
            }
            else
            {
				if (file != null && !file.getFileName().equals("")) {
					try {

						File outFolderFile = new File(filepath
								+ file_vo.getParentpath());
						if (!outFolderFile.exists()) {
							outFolderFile.mkdirs();
						}
						File myFile = new File(filepath + file_vo.getParentpath() + "/" + file_vo.getOriginalFileName());
						FileOutputStream outStream = new FileOutputStream(myFile);
						InputStream ins = file.getInputStream();
						file_vo.setFilesize(String.valueOf(file.getFileSize()));
						int a;
						while ((a = ins.read()) != -1) {
							outStream.write(a);
						}
						ins.close();
						outStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					StringBuffer tempstate = new StringBuffer();
					tempstate
							.append("update pj_fileinfo set ")
							.append("filesize='" + file.getFileSize() + "',")
							.append("Remark='" + String.valueOf(file_vo.getRemark()).replace("'", "''") + "',")
							.append("UploadTime=").append(
									dateUtil.convertDate(dateUtil
											.convertDateToString(new Date())))
							.append(",").append(
									"UploadUser=" + file_vo.getUploadUser());
					if (file_vo.getControlflag() == 1) {
						int ControlFlag = db
								.executeQueryInt("select controlflag from pj_fileinfo where fileinfoid="
										+ file_vo.getFileinfoid());
						int isscm = 0;
						String[] paths = workpath.split("/");
						if (paths.length > 2) {
							if (paths[2].equals("公共文档")) {
								isscm = 1;
							} else if (paths[2].equals("项目") && paths.length > 4) {
								if (paths[4].equals("项目文档库")) {
									isscm = 1;
								}
							}
						}
						if (ControlFlag == 0) {
							if (isscm == 1) {
								SCMManager scm = new SCMManager();
								if (scm.getFlag(db, file_vo.getFileinfoid())) {
									scm.addControl(db,file_vo
											.getFileinfoid(), file_vo
											.getRemark(), file_vo
											.getUploadUser());
								}
							}
							tempstate.append(",").append("controlflag=1");
						} else {
							if (isscm == 1) {
								SCMManager scm = new SCMManager();
								if (scm.getFlag(db, file_vo.getFileinfoid())) {
									scm.checkIn(db, file_vo.getFileinfoid(),
											file_vo.getRemark(), file_vo
													.getUploadUser());
								}
							}
							tempstate.append(",").append("checkoutflag=0");
						}
					}
					tempstate.append(" where fileinfoid="
							+ file_vo.getFileinfoid());
					db.insert(tempstate.toString());
				}
            }

            return exsit_flag;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.error("insertfile() [message]:" + e.getMessage() + " [String]:"
                    + e.toString());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * :将修改的文档更新到数据库中
     */
    public void updatefile(DBManager db, FIleInfoVO file_vo) throws Exception
    {
        try
        {
            StringBuffer dateBuff = new StringBuffer();

            dateBuff
                    .append("update pj_fileinfo set FileTypeID=").append(
                            file_vo.getCategoryID()).append(",")
                    .append("status=").append(file_vo.getStatusID()).append(
                            ",").append("Remark='").append(
                            String.valueOf(file_vo.getRemark()).replace("'", "''")).append("',").append(
                            "UploadTime=").append(
                            dateUtil.convertDate(dateUtil
                                            .convertDateToString(new Date()))).append(
                            ",").append("UploadUser=").append(
                            file_vo.getUploadUser()).append(
                            " where fileinfoid=" + file_vo.getFileinfoid());
            db.insert(dateBuff.toString());

        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.error("updatefile() [message]:" + e.getMessage() + " [String]:"
                    + e.toString());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * :删除单个文档
     * 
     */
    public int deletefile(DBManager db, String fileinfoid, String role_id, String type) throws Exception
    {
        int exsit_flag = 0;
        try
        {
            fileinfoid = String.valueOf(Integer.parseInt(fileinfoid.trim()));
            StringBuffer dateBuff = new StringBuffer();
            dateBuff
                    .append(
                            "select relateobjecttype,busiobjectid,infoobjectid,originalFileName,parentpath,status from pj_fileinfo a ")
                    .append(" where a.fileinfoid=" + fileinfoid);
            Collection files = db.executeQueryVector3(dateBuff.toString());
            Iterator file_it = files.iterator();
            if (file_it.hasNext())
            {
                Hashtable fileInfo = (Hashtable) file_it.next();
                int relateobjectid = Integer.parseInt(((fileInfo
                        .get("relateobjecttype".toUpperCase())).toString()));
                int BusiobjTypeID = Integer.parseInt(((fileInfo
                        .get("busiobjectid".toUpperCase())).toString()));
                int infoobjectid = Integer.parseInt(((fileInfo
                        .get("infoobjectid".toUpperCase())).toString()));
                int status = Integer.parseInt(((fileInfo
                        .get("status".toUpperCase())).toString()));
                int displayFlag = getDisplayFlag(db, relateobjectid,
                        BusiobjTypeID, infoobjectid, Integer.parseInt(role_id),
                        status);
                if (displayFlag == 2 || type.equals("mywork"))
                {
                    (fileInfo
                            .get("originalFileName".toUpperCase())).toString();
                    String parentpath = ((fileInfo
                            .get("parentpath".toUpperCase())).toString());
                    int isscm = 0;
                    String[] paths = parentpath.split("/");
                    if (paths.length > 2) {
                        if (paths[2].equals("公共文档")) {
                            isscm = 1;
                        } else if (paths[2].equals("项目") && paths.length > 4) {
                            if (paths[4].equals("项目文档库")) {
                                isscm = 1;
                            }
                        }
                    }
					if (isscm == 1) {
						SCMManager scm = new SCMManager();
						if (scm.getFlag(db, Integer.parseInt(fileinfoid))) {
							SCMRelateService onlyScmsRelate = new SCMRelateService(
									db);
							int temp = onlyScmsRelate.getFileStatInt(0,
									Integer.parseInt(fileinfoid));
							if ((temp & 4) == 4) {
								scm.deleteFile(db, Integer.parseInt(fileinfoid), "删除",Integer.parseInt(role_id));
							} else {
					            dateBuff = new StringBuffer();

					            dateBuff.append("delete pj_fileinfo where fileinfoid=").append(fileinfoid);
								db.delete(dateBuff.toString());
							}
						} else {
				            dateBuff = new StringBuffer();

				            dateBuff.append("delete pj_fileinfo where fileinfoid=").append(fileinfoid);
							db.delete(dateBuff.toString());
						}
					} else {
			            dateBuff = new StringBuffer();

			            dateBuff.append("delete pj_fileinfo where fileinfoid=").append(fileinfoid);
						db.delete(dateBuff.toString());
					}
                }
                else
                {
                    exsit_flag = 100;
                }
            }
            return exsit_flag;

        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.error("deletefile() [message]:" + e.getMessage() + " [String]:"
                    + e.toString());
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 
     * 功能 ：批量删除文档
     * 
     * 
     */
    public int deletefile(DBManager db, ArrayList list, String role_id, String type) throws Exception
    {
        int exsit_flag = 0;
        try
        {
            ArrayList over_list = new ArrayList();
            for (int i = 0; i < list.size(); i++)
            {
                String fileinfoid = String.valueOf(Integer.parseInt((list.get(i)).toString().trim()));
                StringBuffer dateBuff = new StringBuffer();
                dateBuff
                        .append(
                                "select relateobjecttype,busiobjectid,infoobjectid,originalFileName,parentpath,status from pj_fileinfo a ")
                        .append(" where a.fileinfoid=" + fileinfoid);
                Collection files = db.executeQueryVector3(dateBuff.toString());
                Iterator file_it = files.iterator();
                if (file_it.hasNext())
                {
                    Hashtable fileInfo = (Hashtable) file_it.next();
                    int relateobjectid = Integer.parseInt(((fileInfo
                            .get("relateobjecttype".toUpperCase())).toString()));
                    int BusiobjTypeID = Integer.parseInt(((fileInfo
                            .get("busiobjectid".toUpperCase())).toString()));
                    int infoobjectid = Integer.parseInt(((fileInfo
                            .get("infoobjectid".toUpperCase())).toString()));
                    int status = Integer.parseInt(((fileInfo
                            .get("status".toUpperCase())).toString()));
                    int displayFlag = getDisplayFlag(db, relateobjectid,
                            BusiobjTypeID, infoobjectid, Integer
                                    .parseInt(role_id), status);
                    if (displayFlag == 2 || type.equals("mywork"))
                    {
                        (fileInfo
                                .get("originalFileName".toUpperCase()))
                                .toString();
                        String parentpath = ((fileInfo
                                .get("parentpath".toUpperCase())).toString());
                        int isscm = 0;
                        String[] paths = parentpath.split("/");
                        if (paths.length > 2) {
                            if (paths[2].equals("公共文档")) {
                                isscm = 1;
                            } else if (paths[2].equals("项目") && paths.length > 4) {
                                if (paths[4].equals("项目文档库")) {
                                    isscm = 1;
                                }
                            }
                        }
						if (isscm == 1) {
							SCMManager scm = new SCMManager();
							if (scm.getFlag(db, Integer.parseInt(fileinfoid))) {
								SCMRelateService onlyScmsRelate = new SCMRelateService(
										db);
								int temp = onlyScmsRelate.getFileStatInt(0,
										Integer.parseInt(fileinfoid));
								if ((temp & 4) == 4) {
									scm.deleteFile(db, Integer.parseInt(fileinfoid), "删除",Integer.parseInt(role_id));
								} else {
						            dateBuff = new StringBuffer();
						            dateBuff.append("delete pj_fileinfo where fileinfoid=").append(fileinfoid);
						            over_list.add(dateBuff.toString());
								}
							} else {
					            dateBuff = new StringBuffer();
					            dateBuff.append("delete pj_fileinfo where fileinfoid=").append(fileinfoid);
					            over_list.add(dateBuff.toString());
							}
						} else {
				            dateBuff = new StringBuffer();
				            dateBuff.append("delete pj_fileinfo where fileinfoid=").append(fileinfoid);
                            over_list.add(dateBuff.toString());
						}
                    }
                    else
                    {
                        exsit_flag = 100;
                        return exsit_flag;
                    }
                }

            }
            db.executeBatch(over_list);
            return exsit_flag;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.error("deletefile() [message]:" + e.getMessage() + " [String]:"
                    + e.toString());
            throw new Exception(e.getMessage());
        }
    }

}
