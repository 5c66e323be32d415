package com.galnevia.process.system.fileManage.dao;
import com.galnevia.business.accessctl.AccessCheckerDAO;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.finance.vo.ContractBaseInfoVO;
import com.galnevia.process.mywork.dao.MainPageDAO;
import com.galnevia.process.system.fileManage.vo.FIlePathVO;
import com.galnevia.process.system.fileManage.vo.FloderInfoVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class FileManageDAO {

    private static ILogger log = LoggerManager.getInstance().create(FileManageDAO.class.getName());
    private List sqlBatch = new ArrayList();
    private DateUtil dateUtil = new DateUtil();
    private int pageTotal;
    private int rowTotla;


    public int getPageTotal() {
        return this.pageTotal;
    }

    /**
     * This stores the row total and derives the page count from it. getRowTotal and getPageTotal
     * only return what was last set here.
     */
    private void setPageTotal(int rowTotla, int rowsPerPage) {
        this.rowTotla = rowTotla;
        this.pageTotal = CommonUtilFunction.getPageTotal(rowTotla, rowsPerPage);
    }

    public int getRowTotal() {
        return this.rowTotla;
    }

    public FIlePathVO getfolders(final DBManager manager, final String line, final String employeeId, final String folderType, final Map search) throws Exception {
        final FIlePathVO files = new FIlePathVO();
        // All four lists start empty, so a caller never gets null for a library that the chosen
        // branch does not fill.
        files.setAllfoldersList(new ArrayList());
        files.setProjectfoldersList(new ArrayList());
        files.setMethodteList(new ArrayList());
        files.setContractlist(new ArrayList());
        try {
            // A null folderType throws here. The exception surfaces through the handler below as a
            // plain Exception.
            if (folderType.equals("190")) {
                final FolderManageDAO manageDAO = new FolderManageDAO();
                // The fixed codes 190 to 194 list libraries without any search condition. Code 194
                // fills all four lists, and any other code runs the filtered search.
                final ArrayList alltemp = manageDAO.getObjectfolders(manager, 40, 0, "", this.getfileMpCount(manager, " and RELATEOBJECTTYPE=40"));

                files.getAllfoldersList().addAll(alltemp);
            } else if (folderType.equals("191")) {

                files.getProjectfoldersList().addAll(getProjectList(manager, employeeId, ""));
            } else if (folderType.equals("192")) {
                files.getContractlist().addAll(getContractList(manager, employeeId, ""));
            } else if (folderType.equals("193")) {
                files.getMethodteList().addAll(getMethodtemplatetList(manager, employeeId, ""));
            } else if (folderType.equals("194")) {
                final FolderManageDAO manageDAO2 = new FolderManageDAO();
                final ArrayList alltemp2 = manageDAO2.getObjectfolders(manager, 40, 0, "", this.getfileMpCount(manager, " and RELATEOBJECTTYPE=40"));

                files.getAllfoldersList().addAll(alltemp2);

                files.getProjectfoldersList().addAll(getProjectList(manager, employeeId, ""));
                files.getContractlist().addAll(getContractList(manager, employeeId, ""));
                files.getMethodteList().addAll(getMethodtemplatetList(manager, employeeId, ""));
            } else {
                // SQL condition built from the search parameters
                String pt = "";

                final ArrayList dir = new ArrayList();
                String dirTemp = "";
                String foldername = "";
                // relateObj is a comma-separated list of library codes. It is kept as strings and
                // compared with contains(), so "09" would not match "9".
                dirTemp = ((search.get("relateObj") == null) ? "" : search.get("relateObj").toString());
                if (!dirTemp.equals("")) {
                    final String[] ptTemp = dirTemp.split(",");
                    for (int i = 0; i < ptTemp.length; ++i) {
                        dir.add(ptTemp[i]);
                    }
                }

                foldername = ((search.get("objName") == null) ? "" : search.get("objName").toString());

                final String fileName = ((search.get("fileName") == null) ? "" : search.get("fileName").toString());

                if (!fileName.equals("")) {
                    // Single quotes are doubled so the value stays inside the SQL literal. Any %
                    // or _ in the file name still acts as a LIKE wildcard.
                    pt = " and ORIGINALFILENAME like '%" + fileName.replace("'", "''") + "%'";
                }

                final String fileworktype = ((search.get("fileworktype") == null) ? "" : search.get("fileworktype").toString());
                if (!fileworktype.equals("")) {
                    pt = pt + " and fileworktype in (" + toNumberList(fileworktype) + ")";
                }

                final String fileTypeID = ((search.get("fileTypeID") == null) ? "" : search.get("fileTypeID").toString());
                if (!fileTypeID.equals("")) {
                    pt = pt + " and fileTypeID in (" + toNumberList(fileTypeID) + ")";
                }

                final String fileStatus = ((search.get("fileStatus") == null) ? "" : search.get("fileStatus").toString());
                if (!fileStatus.equals("")) {
                    pt = pt + " and status in (" + toNumberList(fileStatus) + ")";
                }

                final String filecontrol = ((search.get("filecontrol") == null) ? "" : search.get("filecontrol").toString());
                if (!filecontrol.equals("")) {
                    pt = pt + " and controlflag in (" + toNumberList(filecontrol) + ")";
                }

                final String checkflag = ((search.get("checkflag") == null) ? "" : search.get("checkflag").toString());
                if (!checkflag.equals("")) {
                    pt = pt + " and checkoutflag in (" + toNumberList(checkflag) + ")";
                }

                String fileSize = ((search.get("fileSize") == null) ? "0" : search.get("fileSize").toString());
                // The size codes map to bytes: 1 is at most 102400 (100 × 1024), 2 is at most
                // 1048576 (1024 × 1024), 3 is at least 1048576, and 4 uses fileSizeValue. A
                // missing or unknown code adds no size filter.
                if (fileSize.equals("1")) {
                    pt += " and fileSize <=102400";
                } else if (fileSize.equals("2")) {
                    pt = pt + " and fileSize <=" + 1048576;
                } else if (fileSize.equals("3")) {
                    pt = pt + " and fileSize >=" + 1048576;
                } else if (fileSize.equals("4")) {
                    fileSize = ((search.get("fileSizeValue") == null) ? "0" : search.get("fileSizeValue").toString());
                    // fileSizeValue must pass toNumberList. A missing value defaults to "0", which
                    // makes the bound fileSize >= 0.
                    pt = pt + " and fileSize >=" + toNumberList(fileSize);
                }

                String version = ((search.get("fileVersionflag") == null) ? "0" : search.get("fileVersionflag").toString());
                String cv2 = ((search.get("fileVersionValue") == null) ? "" : search.get("fileVersionValue").toString());
                // The version filter applies only when the flag is "1" and a value was supplied.
                if (version.equals("1") && !cv2.equals("")) {
                    pt = pt + " and FILEVERSION2 ='" + cv2.replace("'", "''") + "'";
                }

                String UpLoadTimeFalg = ((search.get("modifyDateType") == null) ? "0" : search.get("modifyDateType").toString());
                // Both sides are truncated to whole days, so the window is inclusive from the
                // start date through today. Code 1 starts 7 days back, 2 one month back, 3 twelve
                // months back, and 4 uses the supplied start and end dates.
                if (UpLoadTimeFalg.equals("1")) {
                    final String timeNow = DateUtil.getTimeNow(new Date());
                    String startdate = DateUtil.convertDateToString(DateUtil.addDays(DateUtil.convertStringToDate(timeNow), -7));
                    pt = pt + " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char(" + this.dateUtil.convertDate(startdate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                    pt = pt + " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char(" + this.dateUtil.convertDate(timeNow) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                } else if (UpLoadTimeFalg.equals("2")) {
                    final String timeNow = DateUtil.getTimeNow(new Date());
                    String startdate = DateUtil.convertDateToString(DateUtil.addMonths(DateUtil.convertStringToDate(timeNow), -1));
                    pt = pt + " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char(" + this.dateUtil.convertDate(startdate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                    pt = pt + " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char(" + this.dateUtil.convertDate(timeNow) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                } else if (UpLoadTimeFalg.equals("3")) {
                    final String timeNow = DateUtil.getTimeNow(new Date());
                    String startdate = DateUtil.convertDateToString(DateUtil.addMonths(DateUtil.convertStringToDate(timeNow), -12));
                    pt = pt + " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char(" + this.dateUtil.convertDate(startdate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                    pt = pt + " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char(" + this.dateUtil.convertDate(timeNow) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                } else if (UpLoadTimeFalg.equals("4")) {
                    String startdate = ((search.get("startModifyDate") == null) ? "" : search.get("startModifyDate").toString());
                    String enddate = ((search.get("endModifyDate") == null) ? "" : search.get("endModifyDate").toString());
                    pt = pt + " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char(" + this.dateUtil.convertDate(startdate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                    pt = pt + " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char(" + this.dateUtil.convertDate(enddate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                }

                String modifyflag = ((search.get("modifyPerson") == null) ? "0" : search.get("modifyPerson").toString());
                String modifyv = ((search.get("modifyPersonValue") == null) ? "" : search.get("modifyPersonValue").toString());
                // Mode 1 expects a numeric user ID, and an empty value makes toNumberList throw.
                // Mode 2 matches a name substring against users with delflag=0 and is skipped when
                // the value is empty.
                if (modifyflag.equals("1")) {
                    pt = pt + " and modifyPerson =" + toNumberList(modifyv);
                } else if (modifyflag.equals("2") && !modifyv.equals("")) {
                    pt = pt + " and modifyPerson in (select userID from org_userinfo where delflag=0 and username like '%" + modifyv.replace("'", "''") + "%')";
                }

                // The counts are fetched once, with the finished condition, and shared by every
                // library below. That is why all filters must be appended to pt before this line.
                final HashMap filecount = this.getfileMpCount(manager, pt);

                //1、项目文档库

                if (dir.contains("0") || dir.contains("1") || dir.contains("3") || dir.contains("4") || dir.size() == 0) {
                    final List temp = new ArrayList();
                    final List projects = getProjectLists(manager, employeeId, foldername);
                    for (int j = 0; j < projects.size(); ++j) {
                        final ProjectVO vo = (ProjectVO) projects.get(j);
                        // Within the project library, each project is kept only if its own type
                        // code is among the requested codes, or if nothing was requested.
                        if (dir.size() == 0 || dir.contains(String.valueOf(vo.type))) {
                            final FloderInfoVO temp2 = new FloderInfoVO();
                            temp2.setFoldename(vo.projectname);
                            temp2.setSequencekey("0");
                            temp2.setObjectID((int) vo.projectid);
                            files.getProjectfoldersList().add(temp2);

                            final FolderManageDAO filemanageDAO2 = new FolderManageDAO(); //项目
                            final ArrayList alltemp3 = filemanageDAO2.getObjectfolders(manager, vo.type, (int) vo.projectid, pt, filecount);
                            files.getProjectfoldersList().addAll(alltemp3);
                        }
                    }
                }
                //2、合同文档库
                final MainPageDAO dao = new MainPageDAO();
                final AccessCheckerDAO acDAO = new AccessCheckerDAO(manager);
                // A non-numeric employeeId makes parseInt throw. The handler below then rethrows
                // it as a plain Exception.
                final HashMap list = acDAO.getUserFuncList(Integer.parseInt(employeeId));
                if (dir.contains("9") || dir.size() == 0) {
                    // The flag ends as the highest access level among the listed function entries,
                    // never below -1. Contracts load only if that result is not -1.
                    int flag = -1;

                    if (list.get(String.valueOf(80401)) != null) {
                        final FunctionListItem item = (FunctionListItem) list.get(String.valueOf(80401));
                        if (item.getAccessLevel() >= flag) {
                            flag = item.getAccessLevel();
                        }
                    }
                    if (list.get(String.valueOf(70101)) != null) {
                        final FunctionListItem item = (FunctionListItem) list.get(String.valueOf(70101));
                        if (item.getAccessLevel() >= flag) {
                            flag = item.getAccessLevel();
                        }
                    }
                    if (list.get(String.valueOf(70102)) != null) {
                        final FunctionListItem item = (FunctionListItem) list.get(String.valueOf(70102));
                        if (item.getAccessLevel() >= flag) {
                            flag = item.getAccessLevel();
                        }
                    }
                    if (list.get(String.valueOf(70103)) != null) {
                        final FunctionListItem item = (FunctionListItem) list.get(String.valueOf(70103));
                        if (item.getAccessLevel() >= flag) {
                            flag = item.getAccessLevel();
                        }
                    }
                    if (list.get(String.valueOf(70104)) != null) {
                        final FunctionListItem item = (FunctionListItem) list.get(String.valueOf(70104));
                        if (item.getAccessLevel() >= flag) {
                            flag = item.getAccessLevel();
                        }
                    }
                    if (list.get(String.valueOf(70105)) != null) {
                        final FunctionListItem item = (FunctionListItem) list.get(String.valueOf(70105));
                        if (item.getAccessLevel() >= flag) {
                            flag = item.getAccessLevel();
                        }
                    }
                    List contractlist = new ArrayList();
                    if (flag != -1) {
                        contractlist = dao.getContractList(manager, "1", employeeId);
                    }
                    for (int i2 = 0; i2 < contractlist.size(); ++i2) {
                        final ContractBaseInfoVO vo2 = (ContractBaseInfoVO) contractlist.get(i2);
                        // This skips a contract only when a name filter is given and the contract
                        // name does not contain it. An empty filter keeps every contract.
                        if (!foldername.equals("") && (foldername.equals("") || vo2.getContractName().indexOf(foldername) < 0)) {
                            continue;
                        }
                        final FloderInfoVO vofloder = new FloderInfoVO();
                        vofloder.setFoldename(vo2.getContractName());
                        vofloder.setSequencekey("0");
                        vofloder.setObjectID(Integer.parseInt(vo2.getContractID()));
                        // This key must match the path form used in the filecount map. A contract
                        // with no entry shows 0 files.
                        final String pttt = "/文档管理/合同/" + vo2.getContractID();
                        int tempcount = 0;
                        if (filecount.get(pttt) != null) {
                            tempcount = Integer.parseInt(filecount.get(pttt).toString());
                        }
                        vofloder.setFilecount(tempcount);
                        files.getContractlist().add(vofloder);
                        final ArrayList cc = new ArrayList();
                        final FolderManageDAO filemanageDAO3 = new FolderManageDAO();
                        final ArrayList alltemp4 = filemanageDAO3.getObjectfolders(manager, 9, Integer.parseInt(vo2.getContractID()), pt, filecount);
                        files.getContractlist().addAll(alltemp4);
                    }
                }
                //3、方法模板文档库 模块代码 29
                if (dir.contains("29") || dir.size() == 0) {
                    // The method template library is listed only when the user's function list
                    // gives entry 10108 a level other than -1.
                    int flag2 = -1;
                    if (list.get(String.valueOf(10108)) != null) {
                        final FunctionListItem item2 = (FunctionListItem) list.get(String.valueOf(10108));
                        if (item2.getAccessLevel() >= flag2) {
                            flag2 = item2.getAccessLevel();
                        }
                    }
                    if (flag2 != -1) {
                        final String sql = "select methodtemplateid,templatename,description from cfg_method where delflag=0 and type=0";
                        final Vector vcMethodtemplate = (Vector) manager.executeQueryVector3(sql);
                        for (int k = 0; k < vcMethodtemplate.size(); ++k) {
                            final Hashtable h3 = (Hashtable) vcMethodtemplate.get(k);
                            final String tname = h3.get("templatename".toUpperCase()).toString();
                            // As for contracts, a template is skipped only when the name filter is
                            // non-empty and the template name does not contain it.
                            if (!foldername.equals("")) {
                                if (foldername.equals("")) {
                                    continue;
                                }
                                if (tname.indexOf(foldername) < 0) {
                                    continue;
                                }
                            }
                            final FloderInfoVO vofloder2 = new FloderInfoVO();
                            vofloder2.setFoldename(h3.get("templatename".toUpperCase()).toString());
                            vofloder2.setSequencekey("0");
                            vofloder2.setObjectID(Integer.parseInt(h3.get("methodtemplateid".toUpperCase()).toString()));
                            // Unlike contracts, this count comes from a separate query that gets
                            // an empty condition instead of pt. It is not looked up in filecount.
                            vofloder2.setFilecount(this.getfileCount(manager, "/文档管理/生命周期模板/" + h3.get("methodtemplateid".toUpperCase()).toString(), ""));

                            files.getMethodteList().add(vofloder2);
                            final ArrayList cc2 = new ArrayList();
                            final FolderManageDAO filemanageDAO4 = new FolderManageDAO();
                            final ArrayList alltemp5 = filemanageDAO4.getObjectfolders(manager, 29, Integer.parseInt(h3.get("methodtemplateid".toUpperCase()).toString()), pt, filecount);
                            files.getMethodteList().addAll(alltemp5);
                        }
                    }
                }
                //4、公共文档
                if (dir.contains("40") || dir.size() == 0) {
                    final FolderManageDAO filemanageDAO10 = new FolderManageDAO();
                    final ArrayList alltemp6 = filemanageDAO10.getObjectfolders(manager, 40, 0, pt, filecount);
                    files.getAllfoldersList().addAll(alltemp6);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileManageDAO.log.error("getfolders() [message]:" + e.getMessage() + " [String]:" + e.toString());
            // Only the message is carried over. The original exception type and stack trace are
            // not chained, although both are logged above.
            throw new Exception(e.getMessage());
        }
        return files;
    }

    private static String toNumberList(final String value) {
        final String[] parts = value.split(",");
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; ++i) {
            final String p = parts[i].trim();
            // Each comma-separated part must be a plain integer or decimal with an optional
            // leading minus, after trimming, or this throws. An empty value splits to one empty
            // part and also throws. For example " 3, 5" becomes "3,5", while "3;5" throws.
            if (!p.matches("-?\\d+(\\.\\d+)?")) {
                throw new IllegalArgumentException("invalid number: " + p);
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(p);
        }
        return sb.toString();
    }

    private int getCLibDisplayFlag(final String foldName) {
        // The path begins with "/", so tt[0] is empty and tt[2] is the second segment. For example
        // "/文档管理/公共文档/a" gives tt[2] = "公共文档" and flag 3. "/文档管理/项目/12/项目文档库" also gives 3,
        // "生命周期模板" gives 0, and anything else gives 1.
        final String[] tt = foldName.split("/");
        int flag = 1;
        if (tt.length > 2) {
            if (tt[2].equals("生命周期模板")) {
                flag = 0;
            } else if (tt[2].equals("公共文档")) {
                flag = 3;
            } else if (tt[2].equals("项目") && tt.length > 4 && tt[4].equals("项目文档库")) {
                flag = 3;
            }
        }
        return flag;
    }

    private int getObjFlag(final String foldName) {
        // This uses the same segment layout as getCLibDisplayFlag. Only a path like
        // "/文档管理/项目/<id>/其他附件" yields 1; every other path yields 0.
        final String[] tt = foldName.split("/");
        int flag = 0;
        if (tt.length > 2) {
            if (!tt[2].equals("生命周期模板")) {
                if (!tt[2].equals("公共文档")) {
                    if (tt[2].equals("项目") && tt.length > 4 && tt[4].equals("其他附件")) {
                        flag = 1;
                    }
                }
            }
        }
        return flag;
    }
}
