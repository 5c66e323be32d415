/*
 * Data access for document management: it builds folder lists for the public library, projects,
 * contracts and lifecycle templates, and it lists, uploads, replaces, renames, deletes, checks out
 * and checks in files. It also works out the access level that decides whether a user sees or
 * removes a file. Folders live in cfg_folde and files in pj_fileinfo. Both are addressed by slash
 * paths: the third segment names the library (公共文档, 项目, 合同 or 生命周期模板) and the fourth holds the
 * owning object id. Several listing methods map each row into FIleInfoVO or FloderInfoVO and then
 * filter the rows through getDisplayFlag and SCMRelateService. Paged queries leave their totals in
 * instance fields, so getPageTotal and getRowTotal must be read on the same instance right after
 * the paged call.
 */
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
import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.utils.FileSearch;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.linkalm.scm.SCMManager;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.process.finance.dao.ContractBaseInfoDAO;
import com.galnevia.process.mywork.bean.InteractAddMsg;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.system.fileManage.FileACLService;
import com.galnevia.process.system.fileManage.SCMRelateService;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.wbs.project.dao.ProjectDAO;
import com.galnevia.process.wbs.project.vo.ProjectLevelVO;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import org.apache.struts.upload.FormFile;

/**
 * 文档管理业务处理类
 */

public class FileManageDAO {

    /**
     * Class-wide logger. The catch blocks below write the method label, the message and the
     * exception text here before they rethrow or return a fallback value.
     */
    private static ILogger log = LoggerManager.getInstance().create(FileManageDAO.class.getName());
    private List sqlBatch = new ArrayList();
    /**
     * Per-instance date helper. getTimeNow and convertDateToString give the current time as text,
     * and convertDate turns such text into the fragment that is spliced into the UPLOADTIME
     * filters and into the insert and update statements.
     */
    private DateUtil dateUtil = new DateUtil();
    /**
     * Page count left by the most recent setPageTotal call. getFolderfiles also reads it to cap
     * its page size, so interleaved paged calls on one instance overwrite each other's value.
     */
    private int pageTotal;
    /**
     * Row total left by the most recent setPageTotal call, exposed through getRowTotal.
     */
    private int rowTotla;


    /**
     * Meaningful only right after the paged getObjectfiles or getFolderfiles has run on this same
     * instance; before any such call it holds the int default 0.
     */
    public int getPageTotal() {
        return this.pageTotal;
    }

    /**
     * Records the total and hands the page arithmetic to CommonUtilFunction.getPageTotal. Both
     * fields keep these values until the next paged query on this instance.
     */
    private void setPageTotal(int rowTotla, int rowsPerPage) {
        this.rowTotla = rowTotla;
        this.pageTotal = CommonUtilFunction.getPageTotal(rowTotla, rowsPerPage);
    }

    /**
     * In the paged getObjectfiles this total has already been reduced by the rows that were hidden
     * for permission on the fetched page.
     */
    public int getRowTotal() {
        return this.rowTotla;
    }

    /**
     * folderType picks which lists are filled: "190" the public library, "191" projects, "192"
     * contracts, "193" lifecycle templates, "194" all four without filters, and any other value
     * the filtered search driven by the search map. All four lists are created empty first, so a
     * caller gets empty lists rather than null for libraries it didn't ask for. Failures are
     * logged and rethrown as a plain Exception that carries only the message.
     */
    public FIlePathVO getfolders(final DBManager manager, final String line, final String employeeId, final String folderType, final Map search) throws Exception {
        final FIlePathVO files = new FIlePathVO();
        files.setAllfoldersList(new ArrayList());
        files.setProjectfoldersList(new ArrayList());
        files.setMethodteList(new ArrayList());
        files.setContractlist(new ArrayList());
        try {
            // Public library: owner type 40 with object id 0, file counts taken from rows whose
            // RELATEOBJECTTYPE is 40, and no extra file condition.
            if (folderType.equals("190")) {
                final FolderManageDAO manageDAO = new FolderManageDAO();
                final ArrayList alltemp = manageDAO.getObjectfolders(manager, 40, 0, "", this.getfileMpCount(manager, " and RELATEOBJECTTYPE=40"));

                files.getAllfoldersList().addAll(alltemp);
            } else if (folderType.equals("191")) {

                // These helpers get an empty name, so every project, contract or template root the
                // employee can see is listed with its folders. Each helper logs and swallows its
                // own errors, so it may return a partial list.
                files.getProjectfoldersList().addAll(getProjectList(manager, employeeId, ""));
            } else if (folderType.equals("192")) {
                files.getContractlist().addAll(getContractList(manager, employeeId, ""));
            } else if (folderType.equals("193")) {
                files.getMethodteList().addAll(getMethodtemplatetList(manager, employeeId, ""));
            } else if (folderType.equals("194")) {
                // Combined view: the same calls as the four single-library branches, appended in
                // the order public, projects, contracts, templates.
                final FolderManageDAO manageDAO2 = new FolderManageDAO();
                final ArrayList alltemp2 = manageDAO2.getObjectfolders(manager, 40, 0, "", this.getfileMpCount(manager, " and RELATEOBJECTTYPE=40"));

                files.getAllfoldersList().addAll(alltemp2);

                files.getProjectfoldersList().addAll(getProjectList(manager, employeeId, ""));
                files.getContractlist().addAll(getContractList(manager, employeeId, ""));
                files.getMethodteList().addAll(getMethodtemplatetList(manager, employeeId, ""));
            } else {
                // SQL condition built from the search parameters
                String pt = "";

                // Library codes come from relateObj; for example "9,40" gives ["9","40"]. An empty
                // list switches on every library section below; otherwise a section runs only when
                // its code is present.
                final ArrayList dir = new ArrayList();
                String dirTemp = "";
                String foldername = "";
                dirTemp = ((search.get("relateObj") == null) ? "" : search.get("relateObj").toString());
                if (!dirTemp.equals("")) {
                    final String[] ptTemp = dirTemp.split(",");
                    for (int i = 0; i < ptTemp.length; ++i) {
                        dir.add(ptTemp[i]);
                    }
                }

                // objName narrows the project, contract and template roots by name. The public
                // library section below ignores it.
                foldername = ((search.get("objName") == null) ? "" : search.get("objName").toString());

                final String fileName = ((search.get("fileName") == null) ? "" : search.get("fileName").toString());

                if (!fileName.equals("")) {
                    // Substring match on the stored file name. Single quotes are doubled so the
                    // value stays inside the SQL literal.
                    pt = " and ORIGINALFILENAME like '%" + fileName.replace("'", "''") + "%'";
                }

                final String fileworktype = ((search.get("fileworktype") == null) ? "" : search.get("fileworktype").toString());
                if (!fileworktype.equals("")) {
                    // toNumberList accepts only comma-separated numbers; for example " 1, 2"
                    // becomes "1,2". Any other text throws IllegalArgumentException, and the catch
                    // below turns that into a failed call instead of a dropped filter.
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

                // Size bands in bytes: "1" keeps files up to 102400 (100 x 1024), "2" up to
                // 1048576 (1024 x 1024), "3" from 1048576 up, and "4" from the custom
                // fileSizeValue up. The default "0" adds no size condition.
                String fileSize = ((search.get("fileSize") == null) ? "0" : search.get("fileSize").toString());
                if (fileSize.equals("1")) {
                    pt += " and fileSize <=102400";
                } else if (fileSize.equals("2")) {
                    pt = pt + " and fileSize <=" + 1048576;
                } else if (fileSize.equals("3")) {
                    pt = pt + " and fileSize >=" + 1048576;
                } else if (fileSize.equals("4")) {
                    // For band "4" the custom value is checked by toNumberList; for example
                    // fileSizeValue "2048" yields " and fileSize >=2048". A missing value falls
                    // back to "0", which admits every size from 0 up.
                    fileSize = ((search.get("fileSizeValue") == null) ? "0" : search.get("fileSizeValue").toString());
                    pt = pt + " and fileSize >=" + toNumberList(fileSize);
                }

                String version = ((search.get("fileVersionflag") == null) ? "0" : search.get("fileVersionflag").toString());
                String cv2 = ((search.get("fileVersionValue") == null) ? "" : search.get("fileVersionValue").toString());
                // The version filter is an exact match on FILEVERSION2. It needs both
                // fileVersionflag "1" and a non-empty value; either one alone adds nothing.
                if (version.equals("1") && !cv2.equals("")) {
                    pt = pt + " and FILEVERSION2 ='" + cv2.replace("'", "''") + "'";
                }

                // Upload-date window: "1" is the last 7 days, "2" the last month and "3" the last
                // 12 months, each ending now, and "4" is the custom range from startModifyDate to
                // endModifyDate. Any other value leaves upload time unfiltered.
                String UpLoadTimeFalg = ((search.get("modifyDateType") == null) ? "0" : search.get("modifyDateType").toString());
                if (UpLoadTimeFalg.equals("1")) {
                    final String timeNow = DateUtil.getTimeNow(new Date());
                    String startdate = DateUtil.convertDateToString(DateUtil.addDays(DateUtil.convertStringToDate(timeNow), -7));
                    // Both sides are cut to whole days through to_char and to_date with the
                    // 'yyyy-MM-dd' mask, so a file uploaded late on the start day still falls
                    // inside the window.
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
                    // The custom bounds use the same day-level comparison, and both ends are
                    // inclusive because the clauses use >= and <=.
                    pt = pt + " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char(" + this.dateUtil.convertDate(startdate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                    pt = pt + " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char(" + this.dateUtil.convertDate(enddate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
                }

                String modifyflag = ((search.get("modifyPerson") == null) ? "0" : search.get("modifyPerson").toString());
                String modifyv = ((search.get("modifyPersonValue") == null) ? "" : search.get("modifyPersonValue").toString());
                // Mode "1" compares modifyPerson with a numeric id checked by toNumberList, so an
                // empty or non-numeric value makes the whole call fail. Mode "2" matches user
                // names by substring through org_userinfo and is skipped when the value is empty.
                if (modifyflag.equals("1")) {
                    pt = pt + " and modifyPerson =" + toNumberList(modifyv);
                } else if (modifyflag.equals("2") && !modifyv.equals("")) {
                    pt = pt + " and modifyPerson in (select userID from org_userinfo where delflag=0 and username like '%" + modifyv.replace("'", "''") + "%')";
                }

                // One grouped count query over every file that matches pt, keyed by parentpath.
                // The same map goes to each getObjectfolders call below, so the folder counts
                // reflect the active search.
                final HashMap filecount = this.getfileMpCount(manager, pt);

                //1、项目文档库

                if (dir.contains("0") || dir.contains("1") || dir.contains("3") || dir.contains("4") || dir.size() == 0) {
                    // Project types 0, 1, 3 and 4 are the project library codes. This section runs
                    // when any of them was requested or when no library was named.
                    final List temp = new ArrayList();
                    // foldername becomes the project-name substring filter, and getProjectLists
                    // already limits the list to projects the employee may access.
                    final List projects = getProjectLists(manager, employeeId, foldername);
                    for (int j = 0; j < projects.size(); ++j) {
                        final ProjectVO vo = (ProjectVO) projects.get(j);
                        // A project is shown when no library was named or when its own type code
                        // is among the requested codes.
                        if (dir.size() == 0 || dir.contains(String.valueOf(vo.type))) {
                            // Each object is emitted as a root entry with sequence key "0",
                            // followed directly by its folders. That flat order is what the
                            // callers read back.
                            final FloderInfoVO temp2 = new FloderInfoVO();
                            temp2.setFoldename(vo.projectname);
                            temp2.setSequencekey("0");
                            temp2.setObjectID((int) vo.projectid);
                            files.getProjectfoldersList().add(temp2);

                            final FolderManageDAO filemanageDAO2 = new FolderManageDAO(); //项目
                            // The project's type doubles as the folder owner type, which matches
                            // how insertfolder derives objecttype from pj_baseinfo.
                            final ArrayList alltemp3 = filemanageDAO2.getObjectfolders(manager, vo.type, (int) vo.projectid, pt, filecount);
                            files.getProjectfoldersList().addAll(alltemp3);
                        }
                    }
                }
                //2、合同文档库
                final MainPageDAO dao = new MainPageDAO();
                // The user's function list is loaded once and reused for both the contract check
                // and the template check.
                final AccessCheckerDAO acDAO = new AccessCheckerDAO(manager);
                final HashMap list = acDAO.getUserFuncList(Integer.parseInt(employeeId));
                // Contracts are owner code 9 in the relateObj list.
                if (dir.contains("9") || dir.size() == 0) {
                    // flag ends as the highest access level among function codes 80401 and 70101
                    // to 70105; entries missing from the user's list are skipped. The contract
                    // list is fetched only when some level above -1 was found.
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
                        // The contract list comes from MainPageDAO with the arguments "1" and the
                        // employee id. Without a qualifying level it stays empty and the loop
                        // below adds nothing.
                        contractlist = dao.getContractList(manager, "1", employeeId);
                    }
                    for (int i2 = 0; i2 < contractlist.size(); ++i2) {
                        final ContractBaseInfoVO vo2 = (ContractBaseInfoVO) contractlist.get(i2);
                        // The condition reduces to "skip when a name filter is set and the
                        // contract name doesn't contain it". For example, the filter "AB" keeps
                        // "XABY" and drops "XYZ".
                        if (!foldername.equals("") && (foldername.equals("") || vo2.getContractName().indexOf(foldername) < 0)) {
                            continue;
                        }
                        final FloderInfoVO vofloder = new FloderInfoVO();
                        vofloder.setFoldename(vo2.getContractName());
                        vofloder.setSequencekey("0");
                        vofloder.setObjectID(Integer.parseInt(vo2.getContractID()));
                        // Count key for files stored directly in the contract's root path. A path
                        // missing from the map means no matching file, so the count is 0.
                        final String contractPath = "/文档管理/合同/" + vo2.getContractID();
                        int tempcount = 0;
                        if (filecount.get(contractPath) != null) {
                            tempcount = Integer.parseInt(filecount.get(contractPath).toString());
                        }
                        vofloder.setFilecount(tempcount);
                        files.getContractlist().add(vofloder);
                        final ArrayList cc = new ArrayList();
                        final FolderManageDAO filemanageDAO3 = new FolderManageDAO();
                        // Contract folders use owner type 9 and the contract id, with the same
                        // search condition and counts map as the projects.
                        final ArrayList alltemp4 = filemanageDAO3.getObjectfolders(manager, 9, Integer.parseInt(vo2.getContractID()), pt, filecount);
                        files.getContractlist().addAll(alltemp4);
                    }
                }
                //3、方法模板文档库 模块代码 29
                if (dir.contains("29") || dir.size() == 0) {
                    // Template access rests on function code 10108 alone, with the same
                    // highest-level rule as the contract check.
                    int flag2 = -1;
                    if (list.get(String.valueOf(10108)) != null) {
                        final FunctionListItem item2 = (FunctionListItem) list.get(String.valueOf(10108));
                        if (item2.getAccessLevel() >= flag2) {
                            flag2 = item2.getAccessLevel();
                        }
                    }
                    if (flag2 != -1) {
                        // Only live templates of type 0 are listed.
                        final String sql = "select methodtemplateid,templatename,description from cfg_method where delflag=0 and type=0";
                        final Vector vcMethodtemplate = manager.executeQueryVector3(sql);
                        for (int k = 0; k < vcMethodtemplate.size(); ++k) {
                            final Hashtable h3 = (Hashtable) vcMethodtemplate.get(k);
                            final String tname = h3.get("templatename".toUpperCase()).toString();
                            // Same name rule as for contracts: when a filter is set, templates
                            // whose name doesn't contain it are skipped.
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
                            // The root count here comes from a separate getfileCount query on the
                            // template's root path, with the search condition, instead of from the
                            // counts map that the template's folders use.
                            vofloder2.setFilecount(this.getfileCount(manager, "/文档管理/生命周期模板/" + h3.get("methodtemplateid".toUpperCase()).toString(), pt));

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
                    // Public folders here are owner type 40 with object id 0 and aren't narrowed
                    // by objName.
                    final FolderManageDAO filemanageDAO10 = new FolderManageDAO();
                    final ArrayList alltemp6 = filemanageDAO10.getObjectfolders(manager, 40, 0, pt, filecount);
                    files.getAllfoldersList().addAll(alltemp6);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            FileManageDAO.log.error("getfolders() [message]:" + e.getMessage() + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
        return files;
    }

    /**
     * Normalises a comma-separated list of numbers for SQL in-lists. Each part is trimmed and must
     * be an optional minus sign, digits and an optional decimal fraction; for example " 1, -2
     * ,3.5" becomes "1,-2,3.5", and "1,a" throws IllegalArgumentException. An empty string or an
     * inner empty part such as "1,,2" also throws, while a trailing comma is dropped by split.
     */
    private static String toNumberList(final String value) {
        final String[] parts = value.split(",");
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; ++i) {
            final String p = parts[i].trim();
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

    /**
     * Version-display flag for a folder path. Segment 2 selects the library, because the leading
     * "/" leaves segment 0 empty and segment 1 is the root; for example "/文档管理/项目/12/项目文档库/a"
     * splits into ["","文档管理","项目","12","项目文档库","a"] and gives 3. Lifecycle templates give 0, the
     * public library and a project's 项目文档库 subtree give 3, and everything else gives 1. getfiles
     * loads version status only for 3.
     */
    private int getCLibDisplayFlag(final String foldName) {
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

    /**
     * Returns 1 only for a project path whose fifth segment is 其他附件, such as "/文档管理/项目/12/其他附件".
     * getfiles then lists the project's files outside 项目文档库 instead of one folder's files.
     */
    private int getObjFlag(final String foldName) {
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
	/**
	 * 获得某个目录下的文件
	 * @param dbmanager
	 * @param path
	 * @param projectfilepath
	 * @param userID
	 * @return
	 * @throws Exception
	 */
	public List getfiles(DBManager dbmanager,String path,String projectfilepath,int userID) throws Exception
	{	
		// Lists the files of one folder for userID. A path under a project's 其他附件 instead lists
		// every file of that project outside 项目文档库. The user's saved filter from getSearchSQL is
		// appended. Each row becomes a FIleInfoVO with its object label and, for
		// version-controlled libraries, its version state; files for which getDisplayFlag gives -1
		// are dropped at the end. projectfilepath is the storage root put in front of each stored
		// path.
		List filelist = new ArrayList();
		List resultfilelist = new ArrayList();
		int cLibDisplayFlag = getCLibDisplayFlag(path);
		int objFlag = getObjFlag(path);
		String commonpath = "";
		String[] pathArray = path.split("/");
		// commonpath is the project root; for example "/文档管理/项目/12/其他附件/x" gives "/文档管理/项目/12".
		// The test matches getObjFlag, so commonpath is set exactly when the like-branch below
		// runs.
		if (pathArray.length>2 && pathArray[2].equals("项目") && pathArray.length>4 && pathArray[4].equals("其他附件")){
			commonpath = "/文档管理/项目" + "/"  + pathArray[3] + "";
		}
		try {
			StringBuffer sql = new StringBuffer();
			// getSearchSQL receives userID as its second argument. It returns "" when no saved
			// filter applies, and the query then has no extra conditions.
			String searchcondition = getSearchSQL(dbmanager,userID);
			sql.append("select originalFileName,relateobjecttype,Remark,UploadTime,UploadUser,fileinfoid,FileVersion2").append(",FileTypeID,Stage,url,status,busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag,fileworktype,")
			   .append("(select username from org_userinfo where userid=a.UploadUser) as UploadUserName");
			if (objFlag == 0){
				// Exact parentpath match: only files stored directly in this folder are listed,
				// not those in its subfolders.
				sql.append(" from pj_fileinfo a where a.parentpath='"+path.replace("'", "''")+"' "+searchcondition);
			}	
			else{
				String commonpathSql = commonpath.replace("'", "''");
				// Prefix match over the whole project tree, leaving out the 项目文档库 subtree. If
				// commonpath stayed empty this becomes like '/%' and matches every parentpath not
				// starting with "/项目文档库".
				sql.append(" from pj_fileinfo a where a.parentpath like '"+commonpathSql+"/%' and a.parentpath not like '"+commonpathSql+"/项目文档库%'"+searchcondition);
			}	
	         
	           // Rows come back as Hashtables keyed by upper-case column names, which is why every
	           // lookup upper-cases its key.
	           Vector fileVector = dbmanager.executeQueryVector3(sql.toString()); 
	           Iterator it = fileVector.iterator();                              
	           while (it.hasNext()) {                                      
	        	   Hashtable fileInfo = (Hashtable)it.next(); 
	        	   FIleInfoVO file = new FIleInfoVO();
	        	   file.setOriginalFileName(fileInfo.get("originalFileName".toUpperCase()).toString());
	        	   file.setRelateobjecttype(Integer.parseInt(fileInfo.get("relateobjecttype".toUpperCase()).toString()));
	        	   file.setRemark(fileInfo.get("Remark".toUpperCase()).toString());
	        	   file.setUploadTime(fileInfo.get("UploadTime".toUpperCase()).toString());
	        	   file.setUploadUser(Integer.parseInt(fileInfo.get("UploadUser".toUpperCase()).toString()));
	        	   file.setUploadUserName(fileInfo.get("UploadUserName".toUpperCase()).toString());
		           file.setFileinfoid(Integer.parseInt(fileInfo.get("fileinfoid".toUpperCase()).toString()));
		           file.setFileVersion(fileInfo.get("FileVersion2".toUpperCase()).toString());
		           file.setCategoryID(Integer.parseInt(fileInfo.get("FileTypeID".toUpperCase()).toString()));
	        	   file.setStage(Integer.parseInt(fileInfo.get("Stage".toUpperCase()).toString()));
	        	   file.setUrl(fileInfo.get("url".toUpperCase()).toString());
		           file.setStatusID(Integer.parseInt(fileInfo.get("status".toUpperCase()).toString()));
		           file.setBusiobjectid(Integer.parseInt(fileInfo.get("busiobjectid".toUpperCase()).toString()));
		           file.setInfoobjectid(Integer.parseInt(fileInfo.get("infoobjectid".toUpperCase()).toString()));
		           file.setDetailobjectid(Integer.parseInt(fileInfo.get("detailobjectid".toUpperCase()).toString()));
		           // allpath is the location on disk. The displayed parentpath drops the storage
		           // root plus six characters, the length of "/文档管理/". For example, root
		           // "D:/share" and stored "/文档管理/公共文档/a" give allpath "D:/share/文档管理/公共文档/a" and
		           // parentpath "公共文档/a". A stored path shorter than six characters makes
		           // substring throw.
		           String path2 = projectfilepath +fileInfo.get("parentpath".toUpperCase()).toString();
		           file.setAllpath(path2);
		           file.setParentpath(path2.substring(projectfilepath.length()+6, path2.length()));
		           file.setFilesize(fileInfo.get("filesize".toUpperCase()).toString());
		           file.setCheckoutflag(Integer.parseInt(fileInfo.get("checkoutflag".toUpperCase()).toString()));
		 		   file.setFileworktype(Integer.parseInt(fileInfo.get("fileworktype".toUpperCase()).toString()));
		           if (fileInfo.get("relateobjecttype".toUpperCase()).toString().equals("1"))
		        	   {
		        	   }          
		           int infoobjectid = Integer.parseInt(fileInfo.get("infoobjectid".toUpperCase()).toString());
		           int detailobjectid = Integer.parseInt(fileInfo.get("detailobjectid".toUpperCase()).toString());
		           // getObjectName runs one to three lookups per file to build the business-object
		           // label.
		           file.setInfoobjectName(this.getObjectName(dbmanager, Integer.parseInt(fileInfo.get("relateobjecttype".toUpperCase()).toString()), Integer.parseInt(fileInfo.get("busiobjectid".toUpperCase()).toString()), infoobjectid, detailobjectid));
		           // Version status and the per-user operation state are loaded only for
		           // public-library and 项目文档库 paths (flag 3). That costs two more service calls
		           // per file.
		           if (cLibDisplayFlag == 3){
		        	   SCMRelateService scm = new SCMRelateService(dbmanager);
		        	   file.clibstatus = scm.getFileStat(0,file.getFileinfoid());
		        	   file.statvo = scm.getFileOperator(userID, 0, file.getFileinfoid());	        	   
		           }
	        	   filelist.add(file);
	           }
	           // Permission is checked in a second pass over the complete list: a displayFlag of
	           // -1 removes the file, and any other level keeps it.
	           for(int k=0;k<filelist.size();k++){
	        	   FIleInfoVO fileInfo = (FIleInfoVO) filelist.get(k);
	        	   int displayFlag = this.getDisplayFlag(dbmanager, fileInfo.getRelateobjecttype(), fileInfo.getBusiobjectid(), fileInfo.getInfoobjectid(), userID, fileInfo.getStatusID());
	        	   if (displayFlag != -1){
	        		   resultfilelist.add(fileInfo);
	        	   }
	           }
			return resultfilelist;
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("getfiles() [message]:"
					+ ex.getMessage() + " [String]:" + ex.toString());
			throw new Exception(ex.getMessage());
		} 
	}
	/**
	 * 插入文件夹
	 * @param dbmanager
	 * @param filepath
	 * @param folder
	 * @param id
	 * @param username
	 * @return
	 * @throws Exception
	 */
	public int insertfolder(DBManager dbmanager,String filepath,String folder,String id,String username)
	throws Exception{
		// Creates folder under parent folder id ("0" for a root) in the library named by filepath.
		// Returns -100 when a live folder with the same name already exists under that parent for
		// the same owner, 0 after rolling back on an SQLException, and otherwise the result of
		// dbmanager.insert. username must hold a numeric user id, stored as modifyPerson. A
		// non-numeric id or username fails before the transaction starts.
		try {
		       String parentid = "";
		       String[] path = filepath.split("/");
		       int parentFolderId = Integer.parseInt(id);
		       long modifyPersonId = Long.parseLong(username.trim());
			try {
				// The duplicate check, the key calculation and the insert share one transaction,
				// and each return path from this block restores auto-commit.
				dbmanager.setAutoCommit(false);
				// The owner comes from path segment 2: 公共文档 gives type 40 with object 0; 项目 gives
				// the project's type from pj_baseinfo with the id in segment 3; 合同 gives type 9
				// and 生命周期模板 type 29, both with the id in segment 3. Any other library keeps 40
				// and 0. deletefolder repeats this rule.
				int objecttype = 40;//公共文档目录
				int objectid = 0;
				String foldepath = "";
				if (path[2].equals("公共文档"))
				{
					objecttype = 40;
					// A root folder of the public library stores its bare name as foldepath. Every
					// other folder builds its foldepath from its parent's further down.
					if (id.equals("0"))
						foldepath = folder;
				}	
				else if (path[2].equals("项目")){
					objectid =Integer.parseInt(path[3]);
					objecttype = dbmanager.executeQueryInt("select type from pj_baseinfo where delflag=0 and projectid="+objectid);
				}	
				else if (path[2].equals("合同")){
					objecttype = 9;
					objectid = Integer.parseInt(path[3]);
				}	
				else if (path[2].equals("生命周期模板")){
					objecttype = 29;
					objectid = Integer.parseInt(path[3]);
				}	
				String folderSql = folder == null ? null : folder.replace("'", "''");
				// A non-zero result is read as an existing live folder with this name under the
				// same parent and owner.
				int count = dbmanager.executeQueryInt("select foldeid from cfg_folde where delflag=0 and objecttype="+objecttype+" and objectID="+objectid+" and parentfoldeID="+parentFolderId+""+" and foldename='"+folderSql+"'");
				if (count != 0) {
					// Auto-commit is restored before the early return, because the transaction was
					// opened above.
					dbmanager.setAutoCommit(true);
					return -100;
				}
				// Child path = parent foldepath + "/" + name; for example parent "docs" and folder
				// "api" give "docs/api". getFoldeID and getPjfolders match and build paths from
				// this text.
				if (foldepath.equals("")){
					String parentfolderpath = dbmanager.executeQueryString("select foldepath from cfg_folde where delflag=0 and objecttype="+objecttype+" and objectID="+objectid+" and foldeID="+parentFolderId+"");	
					foldepath = parentfolderpath + "/" + folder;
				}	
				Date now = new Date();
				String datestring = dateUtil.getTimeNow(now);	
				// The sequence key places the new folder after its live siblings under the same
				// parent and owner. newSequenceKey holds the four-digit scheme.
				String str = newSequenceKey(dbmanager, String.valueOf(id),objecttype ,objectid);
				StringBuffer sql = new StringBuffer();
				UIDGenerator uid = new UIDGenerator();
				// The id is drawn from UIDGenerator before the insert so the ACL call after the
				// commit can use it.
				long folderid = uid.getNewID(dbmanager, "foldeID");
				// Remark starts empty, ismantory and delflag start at 0, and modifyDate is the
				// current time in the form produced by convertDate.
				sql.append("insert into cfg_folde(foldeID,foldename").append(",remark,sequencekey,ismantory,delflag,parentfoldeID,objectID,modifyDate,modifyPerson,objecttype,foldepath) values(")
				   .append(folderid).append(",").append("'").append(folderSql).append("'").append(",")
				   .append("'").append("").append("'").append(",").append("'").append(str).append("'").append(",")
				   .append(0).append(",").append(0).append(",").append(parentFolderId)
				   .append(",").append(objectid).append(",").append("").append(dateUtil.convertDate(datestring)).append("").append(",")
				   .append(modifyPersonId).append(",").append(objecttype).append(",").append("'").append(foldepath.replace("'", "''")).append("'")
				   .append(")");
				// The commit and the return to auto-commit both happen before any ACL work.
				int result = dbmanager.insert(sql.toString());
				dbmanager.commit();
				dbmanager.setAutoCommit(true);	
				FileACLService faclservice = new FileACLService(dbmanager);
				// Copies the parent folder's access entries to the new folder through
				// FileACLService. This runs after the commit, so it isn't part of the folder
				// insert's transaction.
				faclservice.addInheritACL(1, Integer.parseInt(String.valueOf(folderid)), 1, Integer.parseInt(id));
				return result;
			} catch (SQLException e2) {
				try {
					dbmanager.rollback();
					dbmanager.setAutoCommit(true);
				} catch (Exception e) {
				}
				log.error("插入文件夹失败" + e2.toString());
		
				return 0;
			} catch (Exception e3) {
				try {
					dbmanager.rollback();
					dbmanager.setAutoCommit(true);
				} catch (Exception e) {
				}
				throw e3;
			} 
			} catch (Exception ex) {
				ex.printStackTrace();
				log.error("insertfolder() [message]:"
						+ ex.getMessage() + " [String]:" + ex.toString());
				throw new Exception(ex.getMessage());
			} 
	}
	/**
	 * @param dbmanager
	 * @param objecttype
	 * @param userId
	 * @return 获得某对象类型下的对象列表
	 * @throws Exception
	 */
	public List getObjectinfo(DBManager dbmanager,int objecttype,int userId) throws Exception
	{	
			// Builds name/value pairs for an object picker. objecttype 1, 4, 5 and 6 select
			// projects of type 1, 0, 3 and 4 from ProjectDAO, and 2 selects contracts. Any other
			// value lists live type-0 lifecycle templates when function 10108 gives a level above
			// -1. value carries the id as text and name carries the display name.
			List mainList = new ArrayList();
			try {
				if (objecttype == 1){
					// The project branches run the same ProjectDAO query and differ only in the
					// project type they keep.
					List projectlist = new ProjectDAO().getProjectList(dbmanager,userId,"allproject", "3");
					for(int i=0;i<projectlist.size();i++){
					ParaInfo item = new ParaInfo();
					ProjectVO projectvo = (ProjectVO) projectlist.get(i);
					if (projectvo.type == 1){
						item.value = projectvo.projectid + "";
						item.name = projectvo.projectname;
						mainList.add(item);
					}
					}
					}
				else if (objecttype == 4){
					List projectlist = new ProjectDAO().getProjectList(dbmanager,userId,"allproject", "3");
					for(int i=0;i<projectlist.size();i++){
					ParaInfo item = new ParaInfo();
					ProjectVO projectvo = (ProjectVO) projectlist.get(i);
					if (projectvo.type == 0){
						item.value = projectvo.projectid + "";
						item.name = projectvo.projectname;
						mainList.add(item);
					}
					}
					}
				else if (objecttype == 5){
					List projectlist = new ProjectDAO().getProjectList(dbmanager,userId,"allproject", "3");
					for(int i=0;i<projectlist.size();i++){
					ParaInfo item = new ParaInfo();
					ProjectVO projectvo = (ProjectVO) projectlist.get(i);
					if (projectvo.type == 3){
						item.value = projectvo.projectid + "";
						item.name = projectvo.projectname;
						mainList.add(item);
					}
					}
					}
				else if (objecttype == 6){                         
					List projectlist = new ProjectDAO().getProjectList(dbmanager,userId,"allproject", "3");
					for(int i=0;i<projectlist.size();i++){
					ParaInfo item = new ParaInfo();
					ProjectVO projectvo = (ProjectVO) projectlist.get(i);
					if (projectvo.type == 4){
						item.value = projectvo.projectid + "";
						item.name = projectvo.projectname;
						mainList.add(item);
					}
					}
					}
				else if (objecttype == 2)
				{
					// Contracts aren't filtered by type: each contract the DAO returns becomes an
					// entry.
					List contractList = new ContractBaseInfoDAO().getContractList(dbmanager, "1", String.valueOf(userId));
					for (int i=0;i<contractList.size();i++)
					{
						ParaInfo item = new ParaInfo();
						ContractBaseInfoVO contractvo = (ContractBaseInfoVO) contractList.get(i);
						item.value = contractvo.getContractID();
						item.name = contractvo.getContractName();
						mainList.add(item);
					}
				}
				else
				{
					// Same highest-level rule as getfolders, reduced to the single code 10108.
					// Without it the list stays empty.
					int accessLevel = -1;
					AccessCheckerDAO accessDAO = new AccessCheckerDAO(dbmanager);
					HashMap userfunclist = accessDAO.getUserFuncList(userId);
					FunctionListItem funcitem = (FunctionListItem)userfunclist.get(String.valueOf(10108));
					if (funcitem != null)
						if (funcitem.getAccessLevel() >= accessLevel)
							accessLevel = funcitem.getAccessLevel();		
					if (accessLevel != -1)
					{
						StringBuffer strqry = new StringBuffer();  
						strqry.append("select methodtemplateid,templatename from cfg_method where delflag=0 and type=0");
						Vector vector = dbmanager.executeQueryVector3(strqry.toString()); 
						Iterator it = vector.iterator();
						while(it.hasNext())
						{
						Hashtable membertable = (Hashtable)it.next();
						ParaInfo item = new ParaInfo();
						item.value =  membertable.get("methodtemplateid".toUpperCase()).toString();
						item.name = membertable.get("templatename".toUpperCase()).toString();
						mainList.add(item);
						}
					}
				}
				return mainList;
	
			} catch (Exception ex) {
				ex.printStackTrace();
				log.error("getfiles() [message]:"
						+ ex.getMessage() + " [String]:" + ex.toString());
				throw new Exception(ex.getMessage());
			} 
	}
	/**
	 * @param dbmanager
	 * @param objecttype
	 * @param userId
	 * @return 获得不同对象类型下的信息对象
	 * @throws Exception
	 */
	public List getInformationObject(DBManager dbmanager,int objecttype,int userId) throws Exception
	{	
			// Lists the attachable, live function components for one kind of object: objecttype 1,
			// 4, 5, 6 and 2 map to componenttype 4, 3, 9, 10 and 7. A component is kept only when
			// the user's function list holds an entry under its id with a level other than -1.
			List mainList = new ArrayList(); 
			try {
				StringBuffer sqlBuf = new StringBuffer();
				AccessCheckerDAO accessDAO = new AccessCheckerDAO(dbmanager);
				HashMap userfunclist = accessDAO.getUserFuncList(userId);
				if (objecttype == 1){
					sqlBuf.append("select componentid,componentname,description from ORG_FUNCTIONCOMPONENT where ifattach=1 and delflag=0 and componenttype=4");
				}
				else if (objecttype == 4){
					sqlBuf.append("select componentid,componentname,description from ORG_FUNCTIONCOMPONENT where ifattach=1 and delflag=0 and componenttype=3");
				}
				else if (objecttype == 5){
					sqlBuf.append("select componentid,componentname,description from ORG_FUNCTIONCOMPONENT where ifattach=1 and delflag=0 and componenttype=9");
				}
				else if (objecttype == 6){
					sqlBuf.append("select componentid,componentname,description from ORG_FUNCTIONCOMPONENT where ifattach=1 and delflag=0 and componenttype=10");
				}
				else if (objecttype == 2){
					sqlBuf.append("select componentid,componentname,description from ORG_FUNCTIONCOMPONENT where ifattach=1 and delflag=0 and componenttype=7");
				}
				Vector vector = dbmanager.executeQueryVector3(sqlBuf.toString()); 
				Iterator it = vector.iterator();
				while(it.hasNext())
				{
					Hashtable membertable = (Hashtable)it.next();
					ParaInfo item = new ParaInfo();
					item.value =  membertable.get("componentid".toUpperCase()).toString();
					item.name = membertable.get("componentname".toUpperCase()).toString();
					// Components are looked up in the user's function list by their id text, so a
					// missing entry leaves the component out just as level -1 does.
					FunctionListItem funcitem = (FunctionListItem)userfunclist.get(item.value);
					if (funcitem != null)
						if (funcitem.getAccessLevel() != -1)
							mainList.add(item);  
				}
				return mainList;
	
			} catch (Exception ex) {
				ex.printStackTrace();
				log.error("getfiles() [message]:"
						+ ex.getMessage() + " [String]:" + ex.toString());
				throw new Exception(ex.getMessage());
			} 
	}

	/**
	 * @param dbmanager
	 * @param objecttype
	 * @param objectid
	 * @param infodetail
	 * @param userid
	 * @return 获得不同对象类型下的信息子对象
	 * @throws Exception
	 */
	public List getInformationObjects(DBManager dbmanager,int objecttype,int objectid,int infodetail,int userid) throws Exception
	{	
			// Lists sub-objects. For objecttype 1, infodetail 40202 gives the project's live
			// phases and 40201 its live tasks. For objecttype 3 it gives the phases of method
			// template objectid that carry no projectid. Both use sequencekey order, and any other
			// combination returns an empty list.
			List mainList = new ArrayList();
			try {
				if (objecttype == 1){
					if (infodetail == 40202){
						StringBuffer strqry = new StringBuffer();  
						strqry.append("select phaseid,phasename from pj_phase where projectid=").append(objectid).append(" and delflag=0 order by sequencekey");
						Vector vector = dbmanager.executeQueryVector3(strqry.toString()); 
						Iterator it = vector.iterator();
						while(it.hasNext())
						{
						Hashtable membertable = (Hashtable)it.next();
						ParaInfo item = new ParaInfo();
						item.value =  membertable.get("phaseid".toUpperCase()).toString();
						item.name = membertable.get("phasename".toUpperCase()).toString();
						mainList.add(item);
						}
					}	
					else if (infodetail == 40201){
						StringBuffer strqry = new StringBuffer();  
						strqry.append("select taskid,taskname from tk_baseinfo where projectid=").append(objectid).append(" and delflag=0 order by sequencekey");
						Vector vector = dbmanager.executeQueryVector3(strqry.toString()); 
						Iterator it = vector.iterator();
						while(it.hasNext())
						{
						Hashtable membertable = (Hashtable)it.next();
						ParaInfo item = new ParaInfo();
						item.value =  membertable.get("taskid".toUpperCase()).toString();
						item.name = membertable.get("taskname".toUpperCase()).toString();
						mainList.add(item);
						}
					}	
				} 
				else if (objecttype == 3){
					StringBuffer strqry = new StringBuffer();  
					// Template phases are the rows with this methodtemplateid and a null
					// projectid.
					strqry.append("select phaseid,phasename from pj_phase where methodtemplateid =").append(objectid).append(" and projectid is null and delflag = 0 order by sequencekey ");
					Vector vector = dbmanager.executeQueryVector3(strqry.toString()); 
					Iterator it = vector.iterator();
					while(it.hasNext())
					{
						Hashtable membertable = (Hashtable)it.next();
						ParaInfo item = new ParaInfo();
						item.value =  membertable.get("phaseid".toUpperCase()).toString();
						item.name = membertable.get("phasename".toUpperCase()).toString();
						mainList.add(item);
					}
				}	
				return mainList;
	
			} catch (Exception ex) {
				ex.printStackTrace();
				log.error("getfiles() [message]:"
						+ ex.getMessage() + " [String]:" + ex.toString());
				throw new Exception(ex.getMessage());
			} 
	}
	/**
	 * 获得单个文件的信息
	 */
	public FIleInfoVO getfileinfo(DBManager dbmanager,String id,String projectfilepath,String userid) throws Exception
	{	
			// Loads one file row by id. The operation state from SCMRelateService is filled in for
			// userid, which must be numeric.
			FIleInfoVO file = new FIleInfoVO();
			try {
				StringBuffer sql = new StringBuffer();
				sql.append("select originalFileName,relateobjecttype,Remark,UploadTime,UploadUser,fileinfoid,FileVersion2").append(",FileTypeID,Stage,url,status,busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag,controlflag,fileworktype,FOLDEID,")
				   .append("(select username from org_userinfo where userid=a.UploadUser) as UploadUserName");
				// id is parsed as an int here, so non-numeric text fails before the query runs.
				sql.append(" from pj_fileinfo a where a.fileinfoid="+Integer.parseInt(id));
		         
		           Vector fileVector = dbmanager.executeQueryVector3(sql.toString()); 
		           Iterator it = fileVector.iterator();   
		           // Only the first row is read. With no row, the returned object keeps its
		           // defaults; it is not null.
		           if (it.hasNext()) {
		        	   Hashtable fileInfo = (Hashtable)it.next();
		        	   file.setOriginalFileName(fileInfo.get("originalFileName".toUpperCase()).toString());
		        	   file.setRelateobjecttype(Integer.parseInt(fileInfo.get("relateobjecttype".toUpperCase()).toString()));
		        	   file.setRemark(fileInfo.get("Remark".toUpperCase()).toString());
		        	   file.setUploadTime(fileInfo.get("UploadTime".toUpperCase()).toString());
		        	   file.setUploadUser(Integer.parseInt(fileInfo.get("UploadUser".toUpperCase()).toString()));
		        	   file.setUploadUserName(fileInfo.get("UploadUserName".toUpperCase()).toString());
			           file.setFileinfoid(Integer.parseInt(fileInfo.get("fileinfoid".toUpperCase()).toString()));
			           file.setFileVersion(fileInfo.get("FileVersion2".toUpperCase()).toString());
			           file.setCategoryID(Integer.parseInt(fileInfo.get("FileTypeID".toUpperCase()).toString()));
		        	   file.setStage(Integer.parseInt(fileInfo.get("Stage".toUpperCase()).toString()));
		        	   file.setUrl(fileInfo.get("url".toUpperCase()).toString());
			           file.setStatusID(Integer.parseInt(fileInfo.get("status".toUpperCase()).toString()));
			           file.setBusiobjectid(Integer.parseInt(fileInfo.get("busiobjectid".toUpperCase()).toString()));
			           file.setInfoobjectid(Integer.parseInt(fileInfo.get("infoobjectid".toUpperCase()).toString()));
			           file.setDetailobjectid(Integer.parseInt(fileInfo.get("detailobjectid".toUpperCase()).toString()));
			           file.setControlflag(Integer.parseInt(fileInfo.get("controlflag".toUpperCase()).toString()));
			           file.setFileworktype(Integer.parseInt(fileInfo.get("fileworktype".toUpperCase()).toString()));
			           String path2 = projectfilepath +fileInfo.get("parentpath".toUpperCase()).toString();
			           file.setAllpath(path2);
			           String parentpath = path2.substring(projectfilepath.length()+6, path2.length());
			           // Unlike getfiles, parentpath here keeps the stored path unchanged.
			           // updateFileName relies on this to rebuild disk paths and to check names
			           // within the same folder.
			           file.setParentpath(fileInfo.get("parentpath".toUpperCase()).toString());
			           file.setFilesize(fileInfo.get("filesize".toUpperCase()).toString());
			           file.setCheckoutflag(Integer.parseInt(fileInfo.get("checkoutflag".toUpperCase()).toString()));
			           file.setFoldeID(Integer.parseInt(fileInfo.get("FOLDEID".toUpperCase()).toString()));
			           int infoobjectid = Integer.parseInt(fileInfo.get("infoobjectid".toUpperCase()).toString());
			           int detailobjectid = Integer.parseInt(fileInfo.get("detailobjectid".toUpperCase()).toString());
			           file.setInfoobjectName(this.getObjectName(dbmanager, Integer.parseInt(fileInfo.get("relateobjecttype".toUpperCase()).toString()), Integer.parseInt(fileInfo.get("busiobjectid".toUpperCase()).toString()), infoobjectid, detailobjectid));
			    	   SCMRelateService scm = new SCMRelateService(dbmanager);
			    	   file.statvo = scm.getFileOperator(Integer.parseInt(userid), 0, file.getFileinfoid());
		           }
			return file;
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("getfiles() [message]:"
					+ ex.getMessage() + " [String]:" + ex.toString());
			throw new Exception(ex.getMessage());
		} 
	}
	/**
	 * 获得某个文件夹下所有的子文件夹
	 * @param dbmanager
	 * @param filepath
	 * @param projectfile
	 * @param type
	 * @return
	 * @throws Exception
	 */
    public List getfoldersList(DBManager dbmanager,String filepath,String projectfile,String type) throws Exception
    {
	       // Turns the File entries from getfolderlist into path strings that start at the point
	       // computed below.
	       List folderlist = new ArrayList();
	       try {
	    	   // filepath goes to getfolderlist as folderpath, projectfile as its listing type,
	    	   // and type as its user id.
	    	   List folderlist_temp = this.getfolderlist(dbmanager, filepath,projectfile,type);
	    	   for (int i=0;i<folderlist_temp.size();i++){
	    		   File file = (File) folderlist_temp.get(i);
        		   int temp = 0;
        		   // When the second-last segment is 项目文档, temp is the last segment's length plus
        		   // one, so the cut below also moves back over "/" and that segment. filepath
        		   // needs at least two segments, or the index goes negative.
        		   String[] path_split = filepath.split("/");
        		   if (path_split.length>0){
        			   if (path_split[path_split.length-2].equals("项目文档")){
        				   temp = path_split[path_split.length-1].length()+1;
         			   }
        		   }
	    		   // Start = filepath length - 4 - temp. For example, "/x/项目文档/P1" is 10
	    		   // characters with temp 3, so the start is 3, and an entry under it keeps
	    		   // "项目文档/P1...". With temp 0 the last four characters of filepath begin each
	    		   // result, such as a trailing 文档管理.
	    		   folderlist.add(file.getPath().substring(filepath.length()-4-temp,file.getPath().length()));
	    	   }
	    	   return folderlist;
				} catch (Exception ex) {
					ex.printStackTrace();
					log.error("getProtuctCostList() [message]:"
							+ ex.getMessage() + " [String]:" + ex.toString());
					throw new Exception(ex.getMessage());
				} 
     }
	/**
	 * 向数据库里插入文件
	 * @param dbmanager
	 * @param fileinfo_p
	 * @param file
	 * @param path
	 * @param userId
	 * @return
	 * @throws Exception
	 */
    public int insertfile(DBManager dbmanager,FIleInfoVO fileinfo_p, FormFile file,String path,String userId) throws Exception{
		// Delegates with path as the storage root, type "" (the path-derived branch) and a null
		// relatObjectID (no message). The six-argument form takes the uploader from fileinfo_p.
		return insertfile(dbmanager,fileinfo_p,file,path,"",null);
    }

    /**
     * :插入新文档
     * 
     */
    public int insertfile(DBManager db, FIleInfoVO file_vo, FormFile file,
            String filepath, String type, String relatObjectID) throws Exception
    {
        // Stores an uploaded file. fileinfoid 0 means a new record: its owner fields and folder id
        // come from parentpath, and a name clash in the same parentpath returns 100. Otherwise the
        // upload is written under filepath, followed by the pj_fileinfo row, the ACL entries and
        // the status entries. A non-zero fileinfoid replaces that record's content and refreshes
        // its metadata. Returns 0 on success; failures are logged and rethrown as a plain
        // Exception.
        int exsit_flag = 0;
        try
        {
            String workpath = file_vo.getParentpath();
            int exists_number = 0;
            if (file_vo.getFileinfoid() == 0)
            {

                // type "object" means the caller has already set relateobjecttype and
                // busiobjectid, so only the folder id is looked up. Any other type derives them
                // from parentpath.
                if (!type.equals("object")){
                    String[] paths = workpath.split("/");                
                    if (paths[2].equals("公共文档"))
                    {
                        file_vo.setRelateobjecttype(40);
                        // A five-character parentpath skips the lookup and keeps the incoming
                        // foldeID. Otherwise the folder is found by the text from index 6; for
                        // example "/文档管理/公共文档/sub" gives "公共文档/sub".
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
                        // Segment 3 holds the project id and segment 4 the first folder under the
                        // project. That folder name decides infoobjectid below.
                        String projectid = paths[3].toString();
                        String parentname = paths[4].toString();
                        String sql1 = "select type from pj_baseinfo where projectid="
                            + Integer.parseInt(projectid);
                        // The project type becomes relateobjecttype, so project files are stored
                        // with 0, 1, 3 or 4.
                        int pjstype = db.executeQueryInt(sql1);
                        file_vo.setBusiobjectid(Integer.parseInt(projectid));
                        file_vo.setRelateobjecttype(pjstype);
                        // Folder path inside the project: skip "/文档管理/项目/" (9 characters), the id
                        // and one "/", hence 10 plus the id length. For example
                        // "/文档管理/项目/12/项目文档库/a" gives "项目文档库/a".
                        int folderid = getFoldeID(db, String.valueOf(file_vo
                                .getRelateobjecttype()), projectid, file_vo
                                .getParentpath().substring((10 + projectid
                                        .length()), file_vo.getParentpath()
                                        .length()));
                        file_vo.setFoldeID(folderid);
                        // infoobjectid is a fixed component id chosen by the first folder name,
                        // with one table per project type. A name missing from the table leaves
                        // the incoming value, and 项目文档库 sets 0.
                        if (pjstype == 0)
                        {
                            // For type 0, 资源费用估算 is tested first and maps to 31301; the remaining
                            // names go through the chain below.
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
                            // Type 1 uses the 40xxx table, which lists more folder names than any
                            // other type's table.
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
                            // Type 3 recognises only 风险, 问题, 项目文档库 and 平衡记分; any other folder
                            // keeps the incoming infoobjectid.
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
                            // Any project type other than 0, 1 and 3 falls through to the 100xxx
                            // table.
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
                        // Contract files take owner type 9 and the id in segment 3, and they are
                        // stored with folder id 0.
                        file_vo.setRelateobjecttype(9);
                        file_vo.setBusiobjectid(Integer.parseInt(paths[3].toString()));
                        file_vo.setFoldeID(0);
                    }
                    else if (paths[2].equals("生命周期模板"))
                    {
                        // Lifecycle template files take owner type 29 and the id in segment 3, and
                        // they are also stored with folder id 0.
                        file_vo
                                .setRelateobjecttype(29);
                        file_vo.setBusiobjectid(Integer.parseInt(paths[3]
                                .toString()));
                    	
                        file_vo.setFoldeID(0);
                    }
                } else {
                    String[] paths = workpath.split("/");
                    if (paths[2].equals("公共文档")) {
                        // Here the public lookup cuts eleven characters (7 + 3 + 1), the length of
                        // "/文档管理/公共文档/", so "/文档管理/公共文档/sub" gives "sub". The path-derived branch
                        // above cuts six.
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

                // Name clash check on the exact parentpath and original file name, with quotes
                // doubled in both values.
                StringBuffer dateBuff = new StringBuffer();
                dateBuff
                        .append("select count(*) from pj_fileinfo ")
                        .append("	where parentpath='" + String.valueOf(file_vo.getParentpath()).replace("'", "''") + "'")
                        .append(" and originalFileName='"
                                + String.valueOf(file_vo.getOriginalFileName()).replace("'", "''") + "'");
                exists_number = db.executeQueryInt(dateBuff.toString());
                
                // When the name exists, nothing is written to disk or to the table, and the caller
                // gets 100.
                if (exists_number > 0)
                { //存在同名文件，则返回100
                    exsit_flag = 100;

                    return exsit_flag;
                }
                else
                {

                    // Status entries for the upload go through this service: a failure record if
                    // writing fails, and a success record after the insert.
                    SCMRelateService onlyScmsRelate = new SCMRelateService(db);
                    try
                    {
                        // With no upload object the row is still inserted, with filesize 0 and no
                        // file on disk.
                        if (file != null)
                        {

                            // The parentpath directory under the storage root is created on
                            // demand, including any missing parents.
                            File outFolderFile = new File(filepath
                                    + file_vo.getParentpath());
                            if (!outFolderFile.exists())
                            {
                                outFolderFile.mkdirs();
                            }
                            // The target keeps the original name, so FileOutputStream overwrites
                            // any disk file that already has that name.
                            File myFile = new File(filepath
                                    + file_vo.getParentpath() + "/"
                                    + file_vo.getOriginalFileName());
                            FileOutputStream outStream = new FileOutputStream(
                                    myFile);
                            InputStream ins = null;
                            try
                            {
                                ins = file.getInputStream();
                                file_vo.setFilesize(String.valueOf(file
                                        .getFileSize()));
                                int a;
                                // Copies one byte per read call until the end of the stream.
                                while ((a = ins.read()) != -1)
                                {
                                    outStream.write(a);
                                }
                            }
                            finally
                            {
                                // The nested finally closes the output stream even when closing
                                // the input throws.
                                try
                                {
                                    if (ins != null)
                                    {
                                        ins.close();
                                    }
                                }
                                finally
                                {
                                    outStream.close();
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        // The failure is recorded through addFileStat with the exception message
                        // and then rethrown, so no row is inserted.
                        onlyScmsRelate.addFileStat(file_vo.getUploadUser(), 0,
                                file_vo.getFileinfoid(), 1, e.getMessage());
                        throw e;
                    }

                    dateBuff = new StringBuffer();

                    UIDGenerator uid = new UIDGenerator();
                    
                	// The new id is assigned only after the disk write, if there is one, has
                	// succeeded.
                	file_vo.setFileinfoid((int)(uid.getNewID(db, "fileinfoid")));
                    // Column notes: url takes getModelparentpath, UploadTime is now, filesize is
                    // the quoted upload size or 0, and every text value has its quotes doubled.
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
                                (file == null ? 0 : file.getFileSize())).append("'").append(
                                ",").append(file_vo.getCheckoutflag()).append(
                                ",").append(file_vo.getFileworktype())
                        .append(",")
                        .append(file_vo.getFoldeID()).append(")")
						.toString();
           
                    db.insert(sql1);
					int isscm = 0;
					FileACLService aclService = new FileACLService(db);
					// The new file inherits the access entries of its folder; contract and
					// template files reach this point with folder id 0.
					aclService.addInheritACL(0, file_vo
							.getFileinfoid(), 1,
							file_vo.getFoldeID());
					// Version control applies to files under 公共文档 or under a project's 项目文档库.
					// deletefile, checkoutfile and updateFileName use the same test.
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
					// A new file goes under version control only when the caller asked for
					// controlflag 1, the path qualifies and SCMManager.getFlag agrees.
					if (isscm == 1) {
						if (file_vo.getControlflag() == 1) {
							SCMManager scm = new SCMManager();
							if (scm.getFlag(db, file_vo.getFileinfoid())) {
								scm.addControl(db,file_vo.getFileinfoid(), file_vo.getRemark(),file_vo.getUploadUser());
							}
						}
					}
					// A message goes out only for a real related object id; blank, "0" and the
					// text "null" are ignored. #{p} in the message template is filled with the
					// file name.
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
				// Replacement needs an upload with a non-empty file name. Otherwise this branch
				// changes nothing and 0 is returned.
				if (file != null && !file.getFileName().equals("")) {
					try {

						File outFolderFile = new File(filepath
								+ file_vo.getParentpath());
						if (!outFolderFile.exists()) {
							outFolderFile.mkdirs();
						}
						// 替换文件写入记录自己的文件名(下载按它读取)
						File myFile = new File(filepath + file_vo.getParentpath() + "/" + db.executeQueryString("select originalFileName from pj_fileinfo where fileinfoid=?", new Integer(file_vo.getFileinfoid())));
						FileOutputStream outStream = new FileOutputStream(myFile);
						InputStream ins = null;
						try {
							ins = file.getInputStream();
							file_vo.setFilesize(String.valueOf(file.getFileSize()));
							int a;
							while ((a = ins.read()) != -1) {
								outStream.write(a);
							}
						} finally {
							try {
								if (ins != null) {
									ins.close();
								}
							} finally {
								outStream.close();
							}
						}
					} catch (Exception e) {
						// A write failure is only printed. The database update below still runs
						// with the new size and time.
						e.printStackTrace();
					}
					// The replacement refreshes size, remark, upload time and uploader by
					// fileinfoid.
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
					// With controlflag 1 requested, the stored flag decides. A file not yet under
					// control is added to version control and marked controlflag=1; a file already
					// under control is checked in as a new version and marked checkoutflag=0.
					// Without the request only the base columns change.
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
        // Writes category, status and remark from file_vo and stamps the upload time and uploader.
        // The record is chosen by fileinfoid, and an id with no row updates nothing.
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
        // Deletes one file record. Returns 100 when the user's level for the file isn't 2 and type
        // isn't "mywork". Returns 0 after deleting, and also when no record has that id. This
        // method itself removes no file on disk.
        int exsit_flag = 0;
        try
        {
            // Parsing normalises the id, so " 007 " becomes "7", and rejects non-numeric text
            // before it reaches SQL.
            fileinfoid = String.valueOf(Integer.parseInt(fileinfoid.trim()));
            StringBuffer dateBuff = new StringBuffer();
            dateBuff
                    .append(
                            "select relateobjecttype,busiobjectid,infoobjectid,originalFileName,parentpath,status from pj_fileinfo a ")
                    .append(" where a.fileinfoid=" + fileinfoid);
            Collection files = db.executeQueryVector3(dateBuff.toString());
            Iterator file_it = files.iterator();
            // When no record matches, nothing is deleted and 0 comes back.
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
                // role_id is parsed as an int and passed to getDisplayFlag as the person id.
                int displayFlag = getDisplayFlag(db, relateobjectid,
                        BusiobjTypeID, infoobjectid, Integer.parseInt(role_id),
                        status);
                // Deletion needs exactly access level 2, and type "mywork" skips the check.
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
							// Bit 4 of the status from getFileStatInt sends the delete through
							// SCMManager.deleteFile with the remark "删除". Otherwise the row is
							// deleted directly, as for files outside version control or rejected
							// by getFlag.
							if ((temp & 4) == 4) {
								scm.deleteFile(db, Integer.parseInt(fileinfoid), "删除",Integer.parseInt(role_id));
							} else {
					            dateBuff = new StringBuffer();

					            // Oracle accepts DELETE without FROM.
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
        // Deletes several file records with the same checks as the single form. Direct deletes are
        // collected and run in one executeBatch at the end, while SCM deletions happen at once
        // inside the loop. Ids without a record are skipped.
        int exsit_flag = 0;
        try
        {
            ArrayList over_list = new ArrayList();
            for (int i = 0; i < list.size(); i++)
            {
                // Each id is trimmed and parsed, so one bad entry fails the whole call before the
                // batch runs.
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
						            // Direct deletes are only queued here; they run in the batch
						            // after the loop.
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
                        // The first refused file ends the call with 100. The queued direct deletes
                        // never run, while SCM deletions already made for earlier ids stay done.
                        exsit_flag = 100;
                        return exsit_flag;
                    }
                }

            }
            // All queued direct deletes run together here.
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

    /**
     * Removes the folder on disk through FileSearch.deleteFile; no table row changes.
     */
    public void deletefolder(DBManager myDBManager, String fullPath)
	    throws Exception {
	try {
	    FileSearch fSearch = new FileSearch();
	    fSearch.deleteFile(fullPath);
	} catch (Exception e) {
	    e.printStackTrace();
	    log.error("deletefolder() [message]:" + e.getMessage()
		    + " [String]:" + e.toString());
	    throw new Exception(e.getMessage());
	}
    }
   /* Returns -50 if the folder still has subfolders, -100 if it is mandatory, otherwise 1. */
    public int deletefolder(DBManager myDBManager,String foldeID,String parentPath)
    {
        // Soft-deletes a folder row. Only live subfolders of the same owner block it; files inside
        // the folder aren't checked here.
        StringBuffer sql=new StringBuffer();
        int rowcount=0;
        try{
        	long folderKey=Long.parseLong(foldeID.trim());
        	String[] paths=parentPath.split("/");
        	int objectType=40;
        	int objectId=0;
        	// Owner derivation matches insertfolder: type 40 with object 0 for 公共文档 and for
        	// unknown libraries, the project's type for 项目, 9 for 合同 and 29 for 生命周期模板, each of
        	// the last three with the id in segment 3.
        	if(paths[2].equals("公共文档"))
        	{
        		objectType=40;
        	}
        	else if(paths[2].equals("项目"))
        	{
        		objectId=Integer.parseInt(paths[3]);
        		objectType=myDBManager.executeQueryInt("select type from pj_baseinfo where delflag=0 and projectid="+objectId);
        	}
        	else if(paths[2].equals("合同"))
        	{
        		objectType=9;
        		objectId=Integer.parseInt(paths[3]);
        	}
        	else if(paths[2].equals("生命周期模板"))
        	{
        		objectType=29;
        		objectId=Integer.parseInt(paths[3]);
        	}
        	// Counts live children of this folder within the same owner; one or more returns -50.
        	sql.append("select count(foldeid) from cfg_folde where parentfoldeID=").append(folderKey)
        	.append(" and objecttype=" +objectType+ " and objectID="+objectId+" and delflag=0");
        	rowcount = myDBManager.executeQueryInt(sql.toString());
        	if (rowcount >= 1) {
        		return -50;
        	} else {
                // ISMANTORY 1 marks a folder that can't be removed. This lookup reuses rowcount.
                rowcount = myDBManager.executeQueryInt("select ISMANTORY from cfg_folde where FOLDEID="+folderKey);
                if(rowcount==1){
                    return -100;
                }else{
                    StringBuffer sqlUpdate=new StringBuffer();
                    // CommonUtilFunction handles the sibling sequence keys of the same owner
                    // first. The row then gets delflag 1 and a null sequence key, so it leaves the
                    // key space.
                    CommonUtilFunction.sequenceKeySqlForDelAction(myDBManager,"cfg_folde","foldeid",folderKey+"", " and delflag=0 and objectid ="+objectId+ " and objecttype="+objectType);
                    sqlUpdate.append("update  cfg_folde set delflag=1,sequencekey=null  where foldeid=").append(folderKey);
                    myDBManager.update(sqlUpdate.toString());
                }
            }
        }catch(Exception e){
        	// Any exception, including a bad id, is only logged together with the SQL text, and
        	// the method then returns 1.
        	log.error("deletefolder() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql.toString());
        }
        return 1;
    }
    /**
     *
     * 文件操作
     * @param myDBManager
     * @param loginUserId
     * @param fileInfoId
     * @param actionFlag 1 写入版本, 2 签出, 3 取消签出, 4 签入
     * @param filsAllPath
     * @return 0, or 300 when checking in a file uploaded by another user
     * @throws Exception
     */
    public int checkoutfile(DBManager myDBManager,int loginUserId,int fileInfoId,String actionFlag,String filsAllPath) throws Exception {
	// Applies one version action to a file and records it in pj_fileinfo. Check-in ("4") by anyone
	// other than the stored uploader returns 300 before anything changes. SCMManager is called
	// only for 公共文档 and 项目文档库 paths that getFlag accepts; for other paths only the row changes.
	// Each update stamps the upload time and sets UploadUser to the acting user.
	int rtn = 0;
    try{
        StringBuffer sql = new StringBuffer();
        Vector vFileNum = myDBManager
            .executeQueryVector3("select checkoutflag,UploadUser,controlflag,fileworktype,PARENTPATH from pj_fileinfo where fileinfoid="+ fileInfoId);

        Iterator itFileNum = vFileNum.iterator();

        String UploadUser="";
        String PARENTPATH="";
        if (itFileNum.hasNext()) {
            Hashtable hashRecord = (Hashtable) itFileNum.next();
            hashRecord.get("checkoutflag".toUpperCase()).toString();
            UploadUser=hashRecord.get("UploadUser".toUpperCase()).toString();
            hashRecord.get("controlflag".toUpperCase()).toString();
            PARENTPATH=hashRecord.get("PARENTPATH".toUpperCase()).toString();
            // Check-out stores the acting user as UploadUser. After a check-out this test
            // therefore admits only that user, unless another action has since changed UploadUser.
            // With no row the test is skipped and PARENTPATH stays empty.
            if(actionFlag.equals("4")&&loginUserId!=Integer.parseInt(UploadUser))
            {
            	return 300;
            }
        }
        SCMManager scmManager = new SCMManager();
        int SCMFlag=0;
        // SCMFlag is 1 for 公共文档 and for a project's 项目文档库 subtree; an empty or short path leaves
        // it 0.
        String[] paths=PARENTPATH.split("/");
        if(paths.length>2)
        {
	        if(paths[2].equals("公共文档"))
	    	{
	    		SCMFlag=1;
	    	}
	    	else if(paths[2].equals("项目")&&paths.length>4&&paths[4].equals("项目文档库"))
	    	{
	    		SCMFlag=1;
	    	}
        }
       // Action "1" puts the file under version control when the path qualifies.
       if (actionFlag.equals("1")) {//写入版本
            String  ir="";
            if(SCMFlag==1&&scmManager.getFlag(myDBManager, fileInfoId))
            {
            	ir=scmManager.addControl(myDBManager, fileInfoId, filsAllPath, loginUserId);//写入版本控制
            }
            // ir stays "" when version control doesn't apply, so controlflag is still set to 1.
            // Only a null or "error" reply from addControl keeps the update from being built.
            if (ir != null && !ir.equals("error")) {
                sql.append("update pj_fileinfo set controlflag=1,").append("UploadTime=")
                    .append(dateUtil.convertDate(dateUtil.convertDateToString(new Date())))
                        .append(",")
                        .append("UploadUser=").append(loginUserId).append(" where fileinfoid="+fileInfoId);
            }
        } else if (actionFlag.equals("2")) {//签出
        	// Check-out sets checkoutflag to 1 even when SCM isn't involved.
        	if(SCMFlag==1&&scmManager.getFlag(myDBManager, fileInfoId))
            {
            	scmManager.checkOut(myDBManager, fileInfoId, filsAllPath, loginUserId);
            }
        	sql.append("update pj_fileinfo set checkoutflag=1,").append("UploadTime=")
                .append(dateUtil.convertDate(dateUtil.convertDateToString(new Date())))
                    .append(",")
                    .append("UploadUser=").append(loginUserId).append(" where fileinfoid="+fileInfoId);
        } else if (actionFlag.equals("3")) {//取消签出
        	if(SCMFlag==1&&scmManager.getFlag(myDBManager, fileInfoId))
            {
            	scmManager.uncheckOut(myDBManager, fileInfoId, filsAllPath, loginUserId);
            }
            	// Cancel and check-in both clear checkoutflag; they differ only in which
            	// SCMManager call precedes the update.
            	sql.append("update pj_fileinfo set checkoutflag=0,").append("UploadTime=")
            	.append(dateUtil.convertDate(dateUtil.convertDateToString(new Date())))
            	.append(",")
            	.append("UploadUser=").append(loginUserId).append(" where fileinfoid="+fileInfoId);
        } else if (actionFlag.equals("4")) {//签入
        	if(SCMFlag==1&&scmManager.getFlag(myDBManager, fileInfoId))
            {
            	scmManager.checkIn(myDBManager, fileInfoId, filsAllPath, loginUserId);
            }
        	sql.append("update pj_fileinfo set checkoutflag=0,").append("UploadTime=")
            .append(dateUtil.convertDate(dateUtil.convertDateToString(new Date())))
            .append(",")
            .append("UploadUser=").append(loginUserId).append(" where fileinfoid="+fileInfoId);
       }
       myDBManager.update(sql.toString());
     }catch (Exception e) {
            e.printStackTrace();
            log.error("checkoutfile() [message]:" + e.getMessage()
                    + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
       return rtn;
    }

    public List getObjectfiles(DBManager myDBManager,String infoobjectid,String busiobjectid,String detailobjectid,String relateobjecttype,String sharepath,int userId,String opttype)
    throws Exception{
        // Lists the files attached to one business object, selected by the four ids. A file is
        // returned when getDisplayFlag isn't -1, or when opttype is "project" or "mywork".
        List rtn = new ArrayList();
        try
        {
           StringBuffer sql=new StringBuffer();
           // Each id is trimmed and parsed as an int before it enters SQL, so a non-numeric value
           // fails the call.
           sql.append("select originalFileName,relateobjecttype,Remark,UploadTime,UploadUser,fileinfoid,FileVersion2")
           .append(",FileTypeID,Stage,url,status,busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag,")
           .append("(select username from org_userinfo where userid=a.UploadUser) as UploadUserName")
           .append(" from pj_fileinfo a where a.relateobjecttype="+Integer.parseInt(relateobjecttype.trim())).append(" and infoobjectid="+Integer.parseInt(infoobjectid.trim()))
           .append(" and busiobjectid="+Integer.parseInt(busiobjectid.trim())).append(" and detailobjectid="+Integer.parseInt(detailobjectid.trim()));
           Vector vFileNum = myDBManager.executeQueryVector3(sql.toString());
           int SCMFlag=0;
                // Version status depends only on the arguments, so it is decided once for all
                // rows: project owner types 0, 1, 3 or 4 combined with component 40202, 31402,
                // 40201, 90201, 100201 or 0.
                if((relateobjecttype.equals("0")||relateobjecttype.equals("1")||relateobjecttype.equals("3")||relateobjecttype.equals("4"))&&(infoobjectid.equals("40202")||infoobjectid.equals("31402")||infoobjectid.equals("40201")||infoobjectid.equals("90201")||infoobjectid.equals("100201")||infoobjectid.equals("0")))
                {
                	SCMFlag=1;
                }
                Iterator itFileNum = vFileNum.iterator();
            while(itFileNum.hasNext()){
                Hashtable hashRecord = (Hashtable)itFileNum.next();
                FIleInfoVO objVO = new FIleInfoVO();
                objVO.setOriginalFileName(hashRecord.get("originalFileName".toUpperCase()).toString());
                objVO.setRelateobjecttype(Integer.parseInt(hashRecord.get("relateobjecttype".toUpperCase()).toString()));
                objVO.setRemark(hashRecord.get("Remark".toUpperCase()).toString());
                objVO.setUploadTime(hashRecord.get("UploadTime".toUpperCase()).toString());
                objVO.setUploadUser(Integer.parseInt(hashRecord.get("UploadUser".toUpperCase()).toString()));
                objVO.setUploadUserName(hashRecord.get("UploadUserName".toUpperCase()).toString());
                objVO.setFileinfoid(Integer.parseInt(hashRecord.get("fileinfoid".toUpperCase()).toString()));
                objVO.setFileVersion(hashRecord.get("FileVersion2".toUpperCase()).toString());
                objVO.setCategoryID(Integer.parseInt(hashRecord.get("FileTypeID".toUpperCase()).toString()));
                objVO.setStage(Integer.parseInt(hashRecord.get("Stage".toUpperCase()).toString()));
                objVO.setUrl(hashRecord.get("url".toUpperCase()).toString());
                objVO.setStatusID(Integer.parseInt(hashRecord.get("status".toUpperCase()).toString()));
                objVO.setBusiobjectid(Integer.parseInt(hashRecord.get("busiobjectid".toUpperCase()).toString()));
                objVO.setInfoobjectid(Integer.parseInt(hashRecord.get("infoobjectid".toUpperCase()).toString()));
                objVO.setDetailobjectid(Integer.parseInt(hashRecord.get("detailobjectid".toUpperCase()).toString()));
                String allpath=sharepath+hashRecord.get("parentpath".toUpperCase()).toString();
                objVO.setAllpath(allpath);
                // Same six-character cut as getfiles: the displayed parentpath starts after
                // "/文档管理/".
                objVO.setParentpath(allpath.substring(sharepath.length()+6,allpath.length()));
                objVO.setFilesize(hashRecord.get("filesize".toUpperCase()).toString());
                objVO.setCheckoutflag(Integer.parseInt(hashRecord.get("checkoutflag".toUpperCase()).toString()));
                // The label uses the method arguments. These equal each row's ids because the
                // query filters on them, so every file gets the same label.
                objVO.setInfoobjectName(getObjectName(myDBManager,Integer.parseInt(relateobjecttype),Integer.parseInt(busiobjectid),Integer.parseInt(infoobjectid),Integer.parseInt(detailobjectid)));
                if(SCMFlag==1)
                {
                	SCMRelateService scmAsist=new SCMRelateService(myDBManager);
                	objVO.clibstatus=scmAsist.getFileStat(0, objVO.getFileinfoid());//版本状态
                	objVO.statvo=scmAsist.getFileOperator(userId, 0, objVO.getFileinfoid());//操作选项按钮状态
                }
                // getDisplayFlag is evaluated first, so its permission queries run for every row
                // even when opttype alone would admit the file.
                if(getDisplayFlag(myDBManager,objVO.getRelateobjecttype(),objVO.getBusiobjectid(),objVO.getInfoobjectid(),userId,objVO.getStatusID())!=-1||(opttype.equals("project")||opttype.equals("mywork"))){
                    rtn.add(objVO);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getObjectfiles() [message]:" + e.getMessage()
                    + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
        return rtn;
    }
    /**
    * Paged variant; also updates the page total.
    * @param myDBManager
    * @param infoobjectid
    * @param busiobjectid
    * @param detailobjectid
    * @param relateobjecttype
    * @param sharepath
    * @param userId
    * @param opttype
    * @param pageStart
    * @param pageSize
    * @param sortFiled
    * @param sortDirection
    * @return
    * @throws Exception
    */
   public List getObjectfiles(DBManager myDBManager,String infoobjectid,String busiobjectid,String detailobjectid,String relateobjecttype,String sharepath,int userId,String opttype,int pageStart,int pageSize,String sortFiled,String sortDirection)
   throws Exception{
       // Paged form of the list above: the same filter and per-file work, plus ordering, a page
       // fetch through executeQueryVector4, and a page total left in the instance fields.
       List rtn = new ArrayList();
       try
       {
          StringBuffer sql=new StringBuffer();
          sql.append("select originalFileName,relateobjecttype,Remark,UploadTime,UploadUser,fileinfoid,FileVersion2")
          .append(",FileTypeID,Stage,url,status,busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag,")
          .append("(select username from org_userinfo where userid=a.UploadUser) as UploadUserName")
          .append(" from pj_fileinfo a where a.relateobjecttype="+Integer.parseInt(relateobjecttype.trim())).append(" and infoobjectid="+Integer.parseInt(infoobjectid.trim()))
          .append(" and busiobjectid="+Integer.parseInt(busiobjectid.trim())).append(" and detailobjectid="+Integer.parseInt(detailobjectid.trim()));
          // The sort column must be a plain identifier, optionally dotted, and the direction must
          // be asc or desc in any case. A rejected direction adds none, so the column sorts
          // ascending.
          if(!sortFiled.equals("")&&sortFiled.matches("[A-Za-z_][A-Za-z0-9_.]*")){
              sql.append(" order by ").append(sortFiled);
              if("asc".equalsIgnoreCase(sortDirection)||"desc".equalsIgnoreCase(sortDirection)){
                  sql.append(" " ).append(sortDirection);
              }
          }else{
              // An empty or rejected sort column falls back to UploadTime.
              sql.append(" order by UploadTime" );
          }
          // The page is fetched with pageStart and pageSize, and the count query below reuses this
          // same SQL text.
          Vector vFileNum = myDBManager.executeQueryVector4(sql.toString(),pageStart,pageSize);
          int SCMFlag=0;
          if((relateobjecttype.equals("0")||relateobjecttype.equals("1")||relateobjecttype.equals("3")||relateobjecttype.equals("4"))&&(infoobjectid.equals("40202")||infoobjectid.equals("31402")||infoobjectid.equals("40201")||infoobjectid.equals("90201")||infoobjectid.equals("100201")||infoobjectid.equals("0")))
          {
          	SCMFlag=1;
          }
          Iterator itFileNum = vFileNum.iterator();
          while(itFileNum.hasNext()){
              Hashtable hashRecord = (Hashtable)itFileNum.next();
              FIleInfoVO objVO = new FIleInfoVO();
              objVO.setOriginalFileName(hashRecord.get("originalFileName".toUpperCase()).toString());
              objVO.setRelateobjecttype(Integer.parseInt(hashRecord.get("relateobjecttype".toUpperCase()).toString()));
              objVO.setRemark(hashRecord.get("Remark".toUpperCase()).toString());
              objVO.setUploadTime(hashRecord.get("UploadTime".toUpperCase()).toString());
              objVO.setUploadUser(Integer.parseInt(hashRecord.get("UploadUser".toUpperCase()).toString()));
              objVO.setUploadUserName(hashRecord.get("UploadUserName".toUpperCase()).toString());
              objVO.setFileinfoid(Integer.parseInt(hashRecord.get("fileinfoid".toUpperCase()).toString()));
              objVO.setFileVersion(hashRecord.get("FileVersion2".toUpperCase()).toString());
              objVO.setCategoryID(Integer.parseInt(hashRecord.get("FileTypeID".toUpperCase()).toString()));
              objVO.setStage(Integer.parseInt(hashRecord.get("Stage".toUpperCase()).toString()));
              objVO.setUrl(hashRecord.get("url".toUpperCase()).toString());
              objVO.setStatusID(Integer.parseInt(hashRecord.get("status".toUpperCase()).toString()));
              objVO.setBusiobjectid(Integer.parseInt(hashRecord.get("busiobjectid".toUpperCase()).toString()));
              objVO.setInfoobjectid(Integer.parseInt(hashRecord.get("infoobjectid".toUpperCase()).toString()));
              objVO.setDetailobjectid(Integer.parseInt(hashRecord.get("detailobjectid".toUpperCase()).toString()));
              String allpath=sharepath+hashRecord.get("parentpath".toUpperCase()).toString();
              objVO.setAllpath(allpath);
              objVO.setParentpath(allpath.substring(sharepath.length()+6,allpath.length()));
              objVO.setFilesize(hashRecord.get("filesize".toUpperCase()).toString());
              objVO.setCheckoutflag(Integer.parseInt(hashRecord.get("checkoutflag".toUpperCase()).toString()));
              objVO.setInfoobjectName(getObjectName(myDBManager,Integer.parseInt(relateobjecttype),Integer.parseInt(busiobjectid),Integer.parseInt(infoobjectid),Integer.parseInt(detailobjectid)));
              if(SCMFlag==1)
              {
              	SCMRelateService scmAsist=new SCMRelateService(myDBManager);
              	objVO.clibstatus=scmAsist.getFileStat(0, objVO.getFileinfoid());//版本状态
              	objVO.statvo=scmAsist.getFileOperator(userId, 0, objVO.getFileinfoid());//操作选项按钮状态
              }
              if(getDisplayFlag(myDBManager,objVO.getRelateobjecttype(),objVO.getBusiobjectid(),objVO.getInfoobjectid(),userId,objVO.getStatusID())!=-1||(opttype.equals("project")||opttype.equals("mywork"))){
                  rtn.add(objVO);
              }
          }
         // The total counts the same query wrapped in a subselect, then subtracts the rows this
         // page dropped for permission.
         StringBuffer sql1=new StringBuffer();
         sql1.append("select count(*) as rowTotal from (");
         sql1.append(sql.toString());
         sql1.append(")");
         // For example, 25 matching rows with 2 of the 10 on this page hidden give 25 - (10 - 8) =
         // 23. Hidden rows on other pages are still counted.
         int rowTotal=myDBManager.executeQueryInt(sql1.toString())-(vFileNum.size()-rtn.size());
         setPageTotal(rowTotal,pageSize);
      } catch (Exception e) {
          e.printStackTrace();
          log.error("getObjectfiles() [message]:" + e.getMessage()
                  + " [String]:" + e.toString());
          throw new Exception(e.getMessage());
      }
      return rtn;
  }
    /**
     * Builds the label of a file's business object. It starts with the component name of
     * infoobjectid. On project owner types 0, 1, 3 and 4 it adds "/phase" for components 40202 and
     * 31402, or "/task" for 40201, 90201 and 100201, looked up by detailobjectid.
     */
    public String getObjectName(DBManager myDBManager,int relateobjecttype,int busiobjectid,int infoobjectid,int detailobjectid) throws Exception{
        String rtn = "";
        try{
            StringBuffer sql=new StringBuffer();
            rtn=myDBManager.executeQueryString("select componentname from ORG_FUNCTIONCOMPONENT where componentid="+infoobjectid);
            if(relateobjecttype==1||relateobjecttype==0||relateobjecttype==3||relateobjecttype==4){
                if(infoobjectid==40202||infoobjectid==31402){
                    String phasename=myDBManager.executeQueryString("select phasename from pj_phase where projectid="+busiobjectid
                            +" and delflag=0 and phaseid="+detailobjectid);
                    rtn=rtn+"/"+phasename;
                }
                if(infoobjectid==40201||infoobjectid==90201||infoobjectid==100201){
                    String taskname=myDBManager.executeQueryString("select taskname from tk_baseinfo where projectid="+busiobjectid
                            +" and delflag=0 and taskid="+detailobjectid);
                    rtn=rtn+"/"+taskname;
                }
            }else if(relateobjecttype==29){
                // For owner type 29 the label starts from component 10108's name instead, and the
                // phase is looked up by template id among phases without a project.
                String ObjectName2=myDBManager.executeQueryString("select componentname from ORG_FUNCTIONCOMPONENT where componentid=10108");
                String phasename=myDBManager.executeQueryString("select phasename from pj_phase where methodtemplateid="+busiobjectid
                        +" and delflag=0 and projectid is null and phaseid="+detailobjectid);
                rtn=ObjectName2+"/"+phasename;
             }
             if(rtn==null){
                 rtn="";
             }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getObjectName() [message]:" + e.getMessage()
                    + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
        return rtn;
    }

    public List getProjectLevel(DBManager myDBManager) throws Exception {

	// Lists every project row, with no delflag filter, as "name(code)" together with its depth.
	List ret = new ArrayList();

	List lstProjectLevel = new ArrayList();

	// Depth comes from the sequence key at four characters per level: length 4 gives 0, length 8
	// gives 1, length 12 gives 2.
	String sqlQueryProjectLevel = "select projectname,projectcode ,trunc(to_number(length(sequenceKey)/4-1)) as levela from pj_baseinfo order by parentprojectid";


	try {
	    Vector vProjectLevel = myDBManager.executeQueryVector3(sqlQueryProjectLevel);
	    for (Iterator it = vProjectLevel.iterator(); it.hasNext();) {
		ProjectLevelVO objProjectLevelVO = new ProjectLevelVO();
		Hashtable hRecord = (Hashtable) it.next();
		// The depth is cast to String, so the depth column must come back from the query as text.
		objProjectLevelVO.ID =(String) hRecord.get("PROJECTNAME")+"("+(String) hRecord.get("PROJECTCODE")+")";
		objProjectLevelVO.level=(String) hRecord.get("LEVELA");
		lstProjectLevel.add(objProjectLevelVO);
	    }
	} catch (SQLException e) {
	    log.error("getProjectLevel() [message]:" + e.getMessage()
		    + " [String]:" + e.toString() + " [sql]:"
		    + sqlQueryProjectLevel);
	    throw new Exception(e.getMessage());
	} catch (Exception e) {
	    log.error("getProjectLevel() [message]:" + e.getMessage()
		    + " [String]:" + e.toString() + " [sql]:"
		    + sqlQueryProjectLevel);
	    throw new Exception(e.getMessage());
	}
	ret = lstProjectLevel;
	return ret;

    }

	/**
	 * 查询文件夹列表。
	 * 
	 * 根据类型（项目文档、所有文档、其他）分别处理：
	 * 
	 * 1：电脑中实际存在的目录和文件。 2：数据库中的项目、合同，以及有权限时的模板目录，并加载其下的文件。
	 * 3：返回List list对象。
	 */
	public List getfolderlist(DBManager db, String folderpath, String type, String userid) throws Exception {

		// 创建一个新的列表。
		List removelist = new ArrayList();
		// Builds a flat list of java.io.File entries for a folder tree; getfoldersList casts each
		// entry to File. new File only forms a path, so directory entries are added whether or not
		// they exist on disk. The entries under each directory come from FileSearch.getAllFile.
		try {
			if (!type.equals("allfile")) {// 查询不是所有类型。

				// Each non-"allfile" listing starts with the folder itself.
				File folder = new File(folderpath);// 加载物理服务器路径
				removelist.add(folder);

				// 查询项目文档。
				if (type.equals("projectfile")) {

					List chilefilelist = new ArrayList();
					String[] path = folderpath.split("/");
					// Inside one project folder under 项目文档, only that folder's entries are listed.
					// folderpath needs at least two segments for this index.
					if (path.length > 0 && (path[path.length - 2]).equals("项目文档")) {
						FileSearch fileSearch = new FileSearch();
						chilefilelist = new ArrayList();
						fileSearch.getAllFile(folderpath, false);
						chilefilelist = fileSearch.getAllFile();
						for (int q = 0; q < chilefilelist.size(); q++) {
							removelist.add(chilefilelist.get(q));
						}
					} else {

						// 循环加载全部的项目文档
						ProjectDAO projectdao = new ProjectDAO();
						// Otherwise one "name(code)" directory is added per project visible to the
						// user, each followed by its FileSearch entries.
						List projectlist = projectdao.getProjectList(db, Integer.parseInt(userid), "allproject", "3");
						for (int i = 0; i < projectlist.size(); i++) {
							ProjectVO vo = (ProjectVO) projectlist.get(i);

							folder = new File(folderpath + "/" + vo.projectname + "(" + vo.projectcode + ")");
							removelist.add(folder);

							chilefilelist = new ArrayList();
							FileSearch fileSearch = new FileSearch();
							fileSearch.getAllFile(folderpath + "/" + vo.projectname + "(" + vo.projectcode + ")",
									false);
							chilefilelist = fileSearch.getAllFile();
							for (int q = 0; q < chilefilelist.size(); q++) {
								removelist.add(chilefilelist.get(q));
							}
						}

						// 查询出所有的合同信息和编号
						MainPageDAO mainPageDAO = new MainPageDAO();
						// Contracts are added as "name(code)" directories beside the projects,
						// taken from MainPageDAO with "1" and userid.
						List contractList = mainPageDAO.getContractList(db, "1", userid);

						for (int i = 0; i < contractList.size(); i++) {
							ContractBaseInfoVO vo = (ContractBaseInfoVO) contractList.get(i);

							folder = new File(
									folderpath + "/" + vo.getContractName() + "(" + vo.getContractCode() + ")");
							removelist.add(folder);

							chilefilelist = new ArrayList();
							FileSearch fileSearch = new FileSearch();
							fileSearch.getAllFile(folderpath + "/" + vo.getContractName() + "("
									+ vo.getContractCode() + ")", false);
							chilefilelist = fileSearch.getAllFile();
							for (int q = 0; q < chilefilelist.size(); q++) {
								removelist.add(chilefilelist.get(q));
							}
						}

						// 增加模版目录。
						int accessLevel = -1;
						AccessCheckerDAO checkeddao = new AccessCheckerDAO(db);
						HashMap userFuncList = checkeddao.getUserFuncList(Integer.parseInt(userid));
						Object obj = userFuncList.get(String.valueOf(10108));
						if (obj != null) {
							FunctionListItem authMenu = (FunctionListItem) obj;
							if (authMenu.getAccessLevel() >= accessLevel) {
								accessLevel = authMenu.getAccessLevel();
							}
						}
						// Template directories need a level above -1 on 10108. They are named by
						// template name alone, without a code.
						if (accessLevel != -1) {// 此处循环显示文件夹。==>必须加上权限。
							String sqlcondition = "select methodtemplateid,templatename,description from cfg_method where delflag=0 and type=0";
							Vector<Hashtable> result = db.executeQueryVector3(sqlcondition);
							for (Hashtable ht : result) {
								folder = new File(folderpath + "/" + ht.get("templatename".toUpperCase()).toString());
								removelist.add(folder);

								chilefilelist = new ArrayList();
								FileSearch fileSearch = new FileSearch();
								fileSearch.getAllFile(
										folderpath + "/" + ht.get("templatename".toUpperCase()).toString(), false);
								chilefilelist = fileSearch.getAllFile();
								for (int q = 0; q < chilefilelist.size(); q++) {
									removelist.add(chilefilelist.get(q));
								}
							}
						}
					}

				} else {// 查询其他类型，加载当前目录下的文件。

					// Any other type lists the folder and its FileSearch entries.
					List chilefilelist = new ArrayList();
					FileSearch fileSearch = new FileSearch();
					fileSearch.getAllFile(folderpath, false);
					chilefilelist = new ArrayList();
					chilefilelist = fileSearch.getAllFile();
					for (int q = 0; q < chilefilelist.size(); q++) {
						removelist.add(chilefilelist.get(q));
					}
				}
			} else {// 查询所有类型目录。

				// For "allfile" the last segment picks the view; a path that matches none of the
				// four cases returns an empty list.
				String[] path = folderpath.split("/");
				if (path.length > 0 && (path[path.length - 1]).equals("文档管理")) {
					List chilefilelist = new ArrayList();
					FileSearch fileSearch = new FileSearch();

					// 加载公共文档
					File folder = new File(folderpath + "/公共文档");
					// From the root 文档管理: 公共文档 first, then 项目文档, with the project, contract and
					// template directories placed under 项目文档.
					removelist.add(folder);

					fileSearch.getAllFile(folderpath + "/公共文档", false);
					chilefilelist = new ArrayList();
					chilefilelist = fileSearch.getAllFile();
					for (int q = 0; q < chilefilelist.size(); q++) {
						removelist.add(chilefilelist.get(q));
					}

					// 加载项目文档下的目录
					folder = new File(folderpath + "/项目文档");
					removelist.add(folder);

					// 循环加载全部的项目文档
					ProjectDAO projectdao = new ProjectDAO();
					chilefilelist = new ArrayList();
					List projectlist = projectdao.getProjectList(db, Integer.parseInt(userid), "allproject", "3");
					for (int i = 0; i < projectlist.size(); i++) {
						ProjectVO vo = (ProjectVO) projectlist.get(i);

						// In the root view each project directory sits under 项目文档 as "name(code)";
						// contracts and templates follow in the same place.
						folder = new File(folderpath + "/项目文档/" + vo.projectname + "(" + vo.projectcode + ")");
						removelist.add(folder);

						chilefilelist = new ArrayList();
						fileSearch = new FileSearch();
						fileSearch.getAllFile(folderpath + "/项目文档/" + vo.projectname + "(" + vo.projectcode + ")",
								false);
						chilefilelist = fileSearch.getAllFile();
						for (int q = 0; q < chilefilelist.size(); q++) {
							removelist.add(chilefilelist.get(q));
						}
					}

					// 查询出所有的合同信息和编号
					MainPageDAO mainPageDAO = new MainPageDAO();
					List contractList = mainPageDAO.getContractList(db, userid, "1");

					for (int i = 0; i < contractList.size(); i++) {
						ContractBaseInfoVO vo = (ContractBaseInfoVO) contractList.get(i);

						folder = new File(folderpath + "/项目文档/" + vo.getContractName() + "(" + vo.getContractCode() + ")");
						removelist.add(folder);

						chilefilelist = new ArrayList();
						fileSearch = new FileSearch();
						fileSearch.getAllFile(
								folderpath + "/项目文档/" + vo.getContractName() + "(" + vo.getContractCode() + ")", false);
						chilefilelist = fileSearch.getAllFile();
						for (int q = 0; q < chilefilelist.size(); q++) {
							removelist.add(chilefilelist.get(q));
						}
					}

					// 增加模版目录。
					int accessLevel = -1;
					AccessCheckerDAO checkeddao = new AccessCheckerDAO(db);
					HashMap userFuncList = checkeddao.getUserFuncList(Integer.parseInt(userid));
					Object obj = userFuncList.get(String.valueOf(10108));
					if (obj != null) {
						FunctionListItem authMenu = (FunctionListItem) obj;
						if (authMenu.getAccessLevel() >= accessLevel) {
							accessLevel = authMenu.getAccessLevel();
						}
					}
					if (accessLevel != -1) {// 此处循环显示文件夹。==>必须加上权限。
						String sqlcondition = "select methodtemplateid,templatename,description from cfg_method where delflag=0 and type=0";
						Vector<Hashtable> result = db.executeQueryVector3(sqlcondition);
						for (Hashtable ht : result) {
							folder = new File(folderpath + "/项目文档/" + ht.get("templatename".toUpperCase()).toString());
							removelist.add(folder);

							chilefilelist = new ArrayList();
							fileSearch = new FileSearch();
							fileSearch.getAllFile(
									folderpath + "/项目文档/" + ht.get("templatename".toUpperCase()).toString(), false);
							chilefilelist = fileSearch.getAllFile();
							for (int q = 0; q < chilefilelist.size(); q++) {
								removelist.add(chilefilelist.get(q));
							}
						}
					}

				} else if (path.length > 0 && (path[path.length - 1]).equals("公共文档")) {
					// 公共文档 on its own: the folder and its entries.
					List chilefilelist = new ArrayList();
					FileSearch fileSearch = new FileSearch();
					File folder = new File(folderpath);
					removelist.add(folder);
					fileSearch.getAllFile(folderpath, false);
					chilefilelist = new ArrayList();
					chilefilelist = fileSearch.getAllFile();
					for (int q = 0; q < chilefilelist.size(); q++) {
						removelist.add(chilefilelist.get(q));
					}
				} else if (path.length > 0 && (path[path.length - 1]).equals("项目文档")) {
					// 项目文档 itself gets the same project, contract and template directories as the
					// root view, placed directly under folderpath.
					File folder = new File(folderpath);
					removelist.add(folder);

					List chilefilelist = new ArrayList();

					// 循环加载全部的项目文档
					ProjectDAO projectdao = new ProjectDAO();
					chilefilelist = new ArrayList();
					List projectlist = projectdao.getProjectList(db, Integer.parseInt(userid), "allproject", "3");
					for (int i = 0; i < projectlist.size(); i++) {
						ProjectVO vo = (ProjectVO) projectlist.get(i);

						folder = new File(folderpath + "/" + vo.projectname + "(" + vo.projectcode + ")");
						removelist.add(folder);

						chilefilelist = new ArrayList();
						FileSearch fileSearch = new FileSearch();
						fileSearch.getAllFile(folderpath + "/" + vo.projectname + "(" + vo.projectcode + ")", false);
						chilefilelist = fileSearch.getAllFile();
						for (int q = 0; q < chilefilelist.size(); q++) {
							removelist.add(chilefilelist.get(q));
						}
					}

					// 查询出所有的合同信息和编号
					MainPageDAO mainPageDAO = new MainPageDAO();
					List contractList = mainPageDAO.getContractList(db, userid, "1");

					for (int i = 0; i < contractList.size(); i++) {
						ContractBaseInfoVO vo = (ContractBaseInfoVO) contractList.get(i);

						folder = new File(folderpath + "/" + vo.getContractName() + "(" + vo.getContractCode() + ")");
						removelist.add(folder);

						chilefilelist = new ArrayList();
						FileSearch fileSearch = new FileSearch();
						fileSearch.getAllFile(folderpath + "/" + vo.getContractName() + "(" + vo.getContractCode() + ")",
								false);
						chilefilelist = fileSearch.getAllFile();
						for (int q = 0; q < chilefilelist.size(); q++) {
							removelist.add(chilefilelist.get(q));
						}
					}

					// 增加模版目录。
					int accessLevel = -1;
					AccessCheckerDAO checkeddao = new AccessCheckerDAO(db);
					HashMap userFuncList = checkeddao.getUserFuncList(Integer.parseInt(userid));
					Object obj = userFuncList.get(String.valueOf(10108));
					if (obj != null) {
						FunctionListItem authMenu = (FunctionListItem) obj;
						if (authMenu.getAccessLevel() >= accessLevel) {
							accessLevel = authMenu.getAccessLevel();
						}
					}
					if (accessLevel != -1) {// 此处循环显示文件夹。==>必须加上权限。
						String sqlcondition = "select methodtemplateid,templatename,description from cfg_method where delflag=0 and type=0";
						Vector<Hashtable> result = db.executeQueryVector3(sqlcondition);
						for (Hashtable ht : result) {
							folder = new File(folderpath + "/" + ht.get("templatename".toUpperCase()).toString());
							removelist.add(folder);

							chilefilelist = new ArrayList();
							FileSearch fileSearch = new FileSearch();
							fileSearch.getAllFile(folderpath + "/" + ht.get("templatename".toUpperCase()).toString(),
									false);
							chilefilelist = fileSearch.getAllFile();
							for (int q = 0; q < chilefilelist.size(); q++) {
								removelist.add(chilefilelist.get(q));
							}
						}
					}

				} else if (path.length > 0 && (path[path.length - 2]).equals("项目文档")) {
					// A single directory under 项目文档: the folder and its entries.
					File folder = new File(folderpath);
					removelist.add(folder);

					List chilefilelist = new ArrayList();
					FileSearch fileSearch = new FileSearch();
					fileSearch.getAllFile(folderpath, false);
					chilefilelist = new ArrayList();
					chilefilelist = fileSearch.getAllFile();
					for (int q = 0; q < chilefilelist.size(); q++) {
						removelist.add(chilefilelist.get(q));
					}
				}
			}

			return removelist;// 将最初的列表返回去。
		} catch (Exception ex) {
			ex.printStackTrace();
			String errorString = "getProtuctCostList()";
			log.error(errorString + " [message]:" + ex.getMessage() + " [String]:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
	}

	
	/**
	 * 取得显示权限码
	 * 
	 * @param dbm
	 *            数据库管理器
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public int getDisplayFlag(DBManager dbm, int type, int id,
			int functionId, int personId, int fileStatus) throws Exception {
		// Returns the user's access level for a file, where -1 means none. type selects the
		// scheme: 1, 4, 5 and 6 check project functions against project id; 2 checks contract
		// functions against the "finance" key; 3 reads function 10108 from the user's list; any
		// other type reads function 20811. For project types a specific functionId is checked
		// directly, while 0 or the base code falls back to the status ladder.
		int flag = -1;
		try {
			// 业务对象
			AccessChecker accesschecker = AccessChecker.getInstance();
			// The checker from getInstance is given this DBManager on each call, before any
			// lookup.
			accesschecker.setDBM(dbm);
			if (type == 1) {
				// 查询项目权限
				if(functionId != 0 && functionId != 41811){
					// 41811 is the first rung of the type-1 ladder, so passing it also selects the
					// status-based lookup below.
					HashMap hashFuncInfo = new HashMap();
					hashFuncInfo.put("project", new Long(id));
					flag = accesschecker.getAccessLevel(personId, functionId,
						hashFuncInfo);
				}else{
					HashMap hashFuncInfo = new HashMap();
					hashFuncInfo.put("project", new Long(id));
					if (fileStatus != -1){
						// statusCode is the rank of fileStatus among the live CFG_FILE_STATUS
						// values, that is, the number of values not above it. For example, values
						// 0, 1, 2 and 5 with fileStatus 2 give 3, which checks 41813. Ranks 1 to
						// 10 select 41811 to 41820; rank 0 or a rank above 10 leaves -1.
						int statusCode = dbm.executeQueryInt("select count(paravalue) from CFG_DICTIONARYPARA where PARATYPENAME='CFG_FILE_STATUS' and delflag=0 and paravalue <= "+fileStatus +" ");
						if (statusCode == 1) {
							flag = accesschecker.getAccessLevel(personId, 41811, hashFuncInfo);
						} else if (statusCode == 2) {
							flag = accesschecker.getAccessLevel(personId, 41812, hashFuncInfo);
						} else if (statusCode == 3) {
							flag = accesschecker.getAccessLevel(personId, 41813, hashFuncInfo);
						} else if (statusCode == 4) {
							flag = accesschecker.getAccessLevel(personId, 41814, hashFuncInfo);
						} else if (statusCode == 5) {
							flag = accesschecker.getAccessLevel(personId, 41815, hashFuncInfo);
						} else if (statusCode == 6) {
							flag = accesschecker.getAccessLevel(personId, 41816, hashFuncInfo);
						} else if (statusCode == 7) {
							flag = accesschecker.getAccessLevel(personId, 41817, hashFuncInfo);
						} else if (statusCode == 8) {
							flag = accesschecker.getAccessLevel(personId, 41818, hashFuncInfo);
						} else if (statusCode == 9) {
							flag = accesschecker.getAccessLevel(personId, 41819, hashFuncInfo);
						} else if (statusCode == 10) {
							flag = accesschecker.getAccessLevel(personId, 41820, hashFuncInfo);
						}						
					}else{
						// With fileStatus -1 the level is the highest of all ten rungs.
						int f0 = accesschecker.getAccessLevel(personId, 41811, hashFuncInfo);
						int f1 = accesschecker.getAccessLevel(personId, 41812, hashFuncInfo);
						int f2 = accesschecker.getAccessLevel(personId, 41813, hashFuncInfo);
						int f3 = accesschecker.getAccessLevel(personId, 41814, hashFuncInfo);
						int f4 = accesschecker.getAccessLevel(personId, 41815, hashFuncInfo);
						int f5 = accesschecker.getAccessLevel(personId, 41816, hashFuncInfo);
						int f6 = accesschecker.getAccessLevel(personId, 41817, hashFuncInfo);
						int f7 = accesschecker.getAccessLevel(personId, 41818, hashFuncInfo);
						int f8 = accesschecker.getAccessLevel(personId, 41819, hashFuncInfo);
						int f9 = accesschecker.getAccessLevel(personId, 41820, hashFuncInfo);
						if (f0>flag) {
							flag = f0;
						}
						if (f1>flag) {
							flag = f1;
						}
						if (f2>flag) {
							flag = f2;
						}
						if (f3>flag) {
							flag = f3;
						}
						if (f4>flag) {
							flag = f4;
						}
						if (f5>flag) {
							flag = f5;
						}
						if (f6>flag) {
							flag = f6;
						}
						if (f7>flag) {
							flag = f7;
						}
						if (f8>flag) {
							flag = f8;
						}
						if (f9>flag) {
							flag = f9;
						}
					}
				}
				
			} else if (type == 2) {
				// 查询合同权限
				if(functionId != 0){
					// Contracts put the id under the "finance" key, and a specific functionId is
					// checked directly.
					HashMap hashFuncInfo = new HashMap();
					hashFuncInfo.put("finance", new Long(id));
					flag = accesschecker.getAccessLevel(personId, functionId,
							hashFuncInfo);
				}else{
					HashMap hashFuncInfo = new HashMap();
					hashFuncInfo.put("finance", new Long(id));
					// Otherwise the higher of the 70102 and 80401 levels wins; 80401 is looked up
					// a second time when it is the higher one.
					flag = accesschecker.getAccessLevel(personId, 70102,
							hashFuncInfo);
					int flag1= accesschecker.getAccessLevel(personId, 80401,
							hashFuncInfo);
					if (flag1>flag) {
						flag = accesschecker.getAccessLevel(personId, 80401,
								hashFuncInfo);
					}
				}
			} else if (type == 3) {
				// 查询公共
				AccessCheckerDAO accdao = new AccessCheckerDAO(dbm);
				// Type 3 ignores id and status and reads 10108 straight from the function list; a
				// missing entry keeps -1.
				HashMap funclist = accdao.getUserFuncList(personId);
				FunctionListItem flitem = (FunctionListItem) funclist.get(String.valueOf(10108));
				if (flitem != null) {
					if (flitem.getAccessLevel() >= flag) {
						flag = flitem.getAccessLevel();
					}
				}
			} else if (type == 4){
				// Type 4 repeats the type-1 scheme with the ladder 30412 to 30421.
				if(functionId != 0 && functionId != 30412){
					HashMap hashFuncInfo = new HashMap();
					hashFuncInfo.put("project", new Long(id));
					flag = accesschecker.getAccessLevel(personId, functionId,
						hashFuncInfo);
				}else{
					HashMap hashFuncInfo = new HashMap();
					hashFuncInfo.put("project", new Long(id));
					if (fileStatus != -1){
						int statusCode = dbm.executeQueryInt("select count(paravalue) from CFG_DICTIONARYPARA where PARATYPENAME='CFG_FILE_STATUS' and delflag=0 and paravalue <= "+fileStatus );
						if (statusCode == 1) {
							flag = accesschecker.getAccessLevel(personId, 30412, hashFuncInfo);
						} else if (statusCode == 2) {
							flag = accesschecker.getAccessLevel(personId, 30413, hashFuncInfo);
						} else if (statusCode == 3) {
							flag = accesschecker.getAccessLevel(personId, 30414, hashFuncInfo);
						} else if (statusCode == 4) {
							flag = accesschecker.getAccessLevel(personId, 30415, hashFuncInfo);
						} else if (statusCode == 5) {
							flag = accesschecker.getAccessLevel(personId, 30416, hashFuncInfo);
						} else if (statusCode == 6) {
							flag = accesschecker.getAccessLevel(personId, 30417, hashFuncInfo);
						} else if (statusCode == 7) {
							flag = accesschecker.getAccessLevel(personId, 30418, hashFuncInfo);
						} else if (statusCode == 8) {
							flag = accesschecker.getAccessLevel(personId, 30419, hashFuncInfo);
						} else if (statusCode == 9) {
							flag = accesschecker.getAccessLevel(personId, 30420, hashFuncInfo);
						} else if (statusCode == 10) {
							flag = accesschecker.getAccessLevel(personId, 30421, hashFuncInfo);
						}						
					}else{
						int f0 = accesschecker.getAccessLevel(personId, 30412, hashFuncInfo);
						int f1 = accesschecker.getAccessLevel(personId, 30413, hashFuncInfo);
						int f2 = accesschecker.getAccessLevel(personId, 30414, hashFuncInfo);
						int f3 = accesschecker.getAccessLevel(personId, 30415, hashFuncInfo);
						int f4 = accesschecker.getAccessLevel(personId, 30416, hashFuncInfo);
						int f5 = accesschecker.getAccessLevel(personId, 30417, hashFuncInfo);
						int f6 = accesschecker.getAccessLevel(personId, 30418, hashFuncInfo);
						int f7 = accesschecker.getAccessLevel(personId, 30419, hashFuncInfo);
						int f8 = accesschecker.getAccessLevel(personId, 30420, hashFuncInfo);
						int f9 = accesschecker.getAccessLevel(personId, 30421, hashFuncInfo);
						if (f0>flag) {
							flag = f0;
						}
						if (f1>flag) {
							flag = f1;
						}
						if (f2>flag) {
							flag = f2;
						}
						if (f3>flag) {
							flag = f3;
						}
						if (f4>flag) {
							flag = f4;
						}
						if (f5>flag) {
							flag = f5;
						}
						if (f6>flag) {
							flag = f6;
						}
						if (f7>flag) {
							flag = f7;
						}
						if (f8>flag) {
							flag = f8;
						}
						if (f9>flag) {
							flag = f9;
						}
					}
				}
				
			}else if (type == 5){
				// Type 5 repeats the scheme with the ladder 91811 to 91820.
				if(functionId != 0 && functionId != 91811){
					HashMap hashFuncInfo = new HashMap();
					hashFuncInfo.put("project", new Long(id));
					flag = accesschecker.getAccessLevel(personId, functionId,
						hashFuncInfo);
				}else{
					HashMap hashFuncInfo = new HashMap();
					hashFuncInfo.put("project", new Long(id));
					if (fileStatus != -1){
						int statusCode = dbm.executeQueryInt("select count(paravalue) from CFG_DICTIONARYPARA where PARATYPENAME='CFG_FILE_STATUS' and delflag=0 and paravalue <= "+fileStatus );
						if (statusCode == 1) {
							flag = accesschecker.getAccessLevel(personId, 91811, hashFuncInfo);
						} else if (statusCode == 2) {
							flag = accesschecker.getAccessLevel(personId, 91812, hashFuncInfo);
						} else if (statusCode == 3) {
							flag = accesschecker.getAccessLevel(personId, 91813, hashFuncInfo);
						} else if (statusCode == 4) {
							flag = accesschecker.getAccessLevel(personId, 91814, hashFuncInfo);
						} else if (statusCode == 5) {
							flag = accesschecker.getAccessLevel(personId, 91815, hashFuncInfo);
						} else if (statusCode == 6) {
							flag = accesschecker.getAccessLevel(personId, 91816, hashFuncInfo);
						} else if (statusCode == 7) {
							flag = accesschecker.getAccessLevel(personId, 91817, hashFuncInfo);
						} else if (statusCode == 8) {
							flag = accesschecker.getAccessLevel(personId, 91818, hashFuncInfo);
						} else if (statusCode == 9) {
							flag = accesschecker.getAccessLevel(personId, 91819, hashFuncInfo);
						} else if (statusCode == 10) {
							flag = accesschecker.getAccessLevel(personId, 91820, hashFuncInfo);
						}						
					}else{
						int f0 = accesschecker.getAccessLevel(personId, 91811, hashFuncInfo);
						int f1 = accesschecker.getAccessLevel(personId, 91812, hashFuncInfo);
						int f2 = accesschecker.getAccessLevel(personId, 91813, hashFuncInfo);
						int f3 = accesschecker.getAccessLevel(personId, 91814, hashFuncInfo);
						int f4 = accesschecker.getAccessLevel(personId, 91815, hashFuncInfo);
						int f5 = accesschecker.getAccessLevel(personId, 91816, hashFuncInfo);
						int f6 = accesschecker.getAccessLevel(personId, 91817, hashFuncInfo);
						int f7 = accesschecker.getAccessLevel(personId, 91818, hashFuncInfo);
						int f8 = accesschecker.getAccessLevel(personId, 91819, hashFuncInfo);
						int f9 = accesschecker.getAccessLevel(personId, 91820, hashFuncInfo);
						if (f0>flag) {
							flag = f0;
						}
						if (f1>flag) {
							flag = f1;
						}
						if (f2>flag) {
							flag = f2;
						}
						if (f3>flag) {
							flag = f3;
						}
						if (f4>flag) {
							flag = f4;
						}
						if (f5>flag) {
							flag = f5;
						}
						if (f6>flag) {
							flag = f6;
						}
						if (f7>flag) {
							flag = f7;
						}
						if (f8>flag) {
							flag = f8;
						}
						if (f9>flag) {
							flag = f9;
						}
					}
				}
				
			}else if (type == 6){
				// Type 6 repeats the scheme with the ladder 101811 to 101820.
				if(functionId != 0 && functionId != 101811){
					HashMap hashFuncInfo = new HashMap();
					hashFuncInfo.put("project", new Long(id));
					flag = accesschecker.getAccessLevel(personId, functionId,
						hashFuncInfo);
				}else{
					HashMap hashFuncInfo = new HashMap();
					hashFuncInfo.put("project", new Long(id));
					if (fileStatus != -1){
						int statusCode = dbm.executeQueryInt("select count(paravalue) from CFG_DICTIONARYPARA where PARATYPENAME='CFG_FILE_STATUS' and delflag=0 and paravalue <= "+fileStatus );
						if (statusCode == 1) {
							flag = accesschecker.getAccessLevel(personId, 101811, hashFuncInfo);
						} else if (statusCode == 2) {
							flag = accesschecker.getAccessLevel(personId, 101812, hashFuncInfo);
						} else if (statusCode == 3) {
							flag = accesschecker.getAccessLevel(personId, 101813, hashFuncInfo);
						} else if (statusCode == 4) {
							flag = accesschecker.getAccessLevel(personId, 101814, hashFuncInfo);
						} else if (statusCode == 5) {
							flag = accesschecker.getAccessLevel(personId, 101815, hashFuncInfo);
						} else if (statusCode == 6) {
							flag = accesschecker.getAccessLevel(personId, 101816, hashFuncInfo);
						} else if (statusCode == 7) {
							flag = accesschecker.getAccessLevel(personId, 101817, hashFuncInfo);
						} else if (statusCode == 8) {
							flag = accesschecker.getAccessLevel(personId, 101818, hashFuncInfo);
						} else if (statusCode == 9) {
							flag = accesschecker.getAccessLevel(personId, 101819, hashFuncInfo);
						} else if (statusCode == 10) {
							flag = accesschecker.getAccessLevel(personId, 101820, hashFuncInfo);
						}						
					}else{
						int f0 = accesschecker.getAccessLevel(personId, 101811, hashFuncInfo);
						int f1 = accesschecker.getAccessLevel(personId, 101812, hashFuncInfo);
						int f2 = accesschecker.getAccessLevel(personId, 101813, hashFuncInfo);
						int f3 = accesschecker.getAccessLevel(personId, 101814, hashFuncInfo);
						int f4 = accesschecker.getAccessLevel(personId, 101815, hashFuncInfo);
						int f5 = accesschecker.getAccessLevel(personId, 101816, hashFuncInfo);
						int f6 = accesschecker.getAccessLevel(personId, 101817, hashFuncInfo);
						int f7 = accesschecker.getAccessLevel(personId, 101818, hashFuncInfo);
						int f8 = accesschecker.getAccessLevel(personId, 101819, hashFuncInfo);
						int f9 = accesschecker.getAccessLevel(personId, 101820, hashFuncInfo);
						if (f0>flag) {
							flag = f0;
						}
						if (f1>flag) {
							flag = f1;
						}
						if (f2>flag) {
							flag = f2;
						}
						if (f3>flag) {
							flag = f3;
						}
						if (f4>flag) {
							flag = f4;
						}
						if (f5>flag) {
							flag = f5;
						}
						if (f6>flag) {
							flag = f6;
						}
						if (f7>flag) {
							flag = f7;
						}
						if (f8>flag) {
							flag = f8;
						}
						if (f9>flag) {
							flag = f9;
						}
					}
				}
				
			}else {
				// 查询公共
				AccessCheckerDAO accdao = new AccessCheckerDAO(dbm);
				// Every other type, including -1 from insertfolderFlag, reads function 20811 from
				// the list.
				HashMap funclist = accdao.getUserFuncList(personId);
				FunctionListItem flitem = (FunctionListItem) funclist.get(String.valueOf(20811));
				if (flitem != null) {
					if (flitem.getAccessLevel() >= flag) {
						flag = flitem.getAccessLevel();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getfiles() [message]:"+e.getMessage()
					+" [String]:"+e.toString());
			throw new Exception(e.getMessage());
		}
		return flag;
	}

	/**
	 * 判断用户是否拥有创建目录权限
	 * 
	 * @param dbm
	 *            数据库管理器
	 * @param personId
	 *            用户Id
	 * @return 权限级别
	 * @throws Exception
	 */
	public int insertfolderFlag(DBManager dbm, String pathName,
			String rootPath, int personId) throws Exception {
		// Decides the level for creating a folder below pathName. Segments are counted from the
		// end of rootPath: "/share" splits into 2 parts, so for "/share/文档管理/项目文档/P(01)" segment 3
		// is "项目文档" and segment 4 is "P(01)". The public library goes through getDisplayFlag. Any
		// other library takes segment root+2 as the "name(code)" of a contract, then of a project.
		int flag = 1; // 权限标记
		try {
			String[] path = pathName.split("/");
			String[] root = rootPath.split("/");

			Iterator enu;
			if (path[root.length+1].equals("公共文档")) {
				// Type -1 lands in getDisplayFlag's default branch, function 20811, where the
				// status argument 1 plays no part.
				flag = getDisplayFlag(dbm, -1, 0, 0, personId,1);
			} else {
				// 目录名中的单引号需转义后再拼入SQL
				String folderName = path[root.length+2].replace("'", "''");
				// A live contract whose name(code) equals the segment decides through the contract
				// scheme, with no specific function.
				String sql = "select contractID from (select CONTRACTNAME||'('||CONTRACTCODE||')' a,contractID from fin_cbs_baseInfo where delFlag=0) where a='"
						+ folderName + "'";
				enu = dbm.executeQueryVector3(sql).iterator();
				if (enu.hasNext()) {
					Hashtable hashtemp = (Hashtable) enu.next();
					flag = getDisplayFlag(dbm, 2, Integer.parseInt(hashtemp
							.get("contractID".toUpperCase()).toString()), 0,personId,-1);
				} else {
					// Otherwise live projects with ISOPITEM 0 or 1 are matched the same way. The
					// first row of type 0, 1, 3 or 4 returns at once, mapped to display types 4,
					// 1, 5 and 6; rows of other types are passed over.
					sql = "select projectid,type from (select projectname||'('||projectcode||')' a,projectid,type from pj_baseinfo where delFlag=0 and ISOPITEM in (0,1)) where a='"
							+ folderName + "'";
					enu = dbm.executeQueryVector3(sql).iterator();
					// 依次查找可识别类型的项目，未找到时按公共权限处理
					while (enu.hasNext()) {
						Hashtable hashtemp = (Hashtable) enu.next();
						String key = hashtemp.get("projectid".toUpperCase())
								.toString();
						String value = hashtemp.get("type".toUpperCase())
								.toString();
						if (Integer.parseInt(value) == 0) {
							return getDisplayFlag(dbm, 4, Integer
									.parseInt(String.valueOf(key)), 0, personId,-1);
						} else if (Integer.parseInt(value) == 1) {
							return getDisplayFlag(dbm, 1, Integer
									.parseInt(String.valueOf(key)), 0, personId,-1);
						}else if (Integer.parseInt(value) == 3) {
							return getDisplayFlag(dbm, 5, Integer
									.parseInt(String.valueOf(key)), 0, personId,-1);
						}else if (Integer.parseInt(value) == 4) {
							return getDisplayFlag(dbm, 6, Integer
									.parseInt(String.valueOf(key)), 0, personId,-1);
						}
					}
					// 查询公共
					AccessCheckerDAO accdao = new AccessCheckerDAO(dbm);
					// Fallback for names that matched nothing: flag starts at 1 and only rises, so
					// 10108 can raise the result but never lower it below 1.
					HashMap funclist = accdao.getUserFuncList(personId);
					FunctionListItem flitem = (FunctionListItem) funclist
							.get(String.valueOf(10108));
					if (flitem != null) {
						if (flitem.getAccessLevel() >= flag) {
							flag = flitem.getAccessLevel();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("insertfolder() [message]:"+e.getMessage()
					+" [String]:"+e.toString());
			throw new Exception(e.getMessage());
		}
		return flag;
	}

	public String getProjectType(DBManager dbm, String FormID, String projectType, String fileNum)
			throws Exception {
		// Maps a screen code to a function id. For fileNum "1" the project's type picks a table,
		// and the result gets "_" plus the type; for example, type 1 with code 10 gives "40202_1",
		// and an unlisted code gives "0_1". fileNum "9" uses the contract table without a suffix,
		// and any other fileNum gives "0". projectType must be numeric.
		String functionID = "";
		try {
			if (fileNum.equals("1")) {
				int typeCode = dbm
						.executeQueryInt("select type from pj_baseinfo where delflag=0 and projectID="
								+ Long.parseLong(FormID));
				if (typeCode == 1) {
					switch (Integer.parseInt(projectType)) {
					case 1:
						functionID = "40103";
						break;
					case 2:
						functionID = "40218";
						break;
					case 3:
						functionID = "40206";
						break;
					case 4:
						functionID = "40207";
						break;
					case 5:
						functionID = "40208";
						break;
					case 6:
						functionID = "40416";
						break;
					case 7:
						functionID = "40701";
						break;
					case 8:
						functionID = "40209";
						break;
					case 9:
						functionID = "40213";
						break;
					case 10:
						functionID = "40202";
						break;
					case 11:
						functionID = "40201";
						break;
					case 12:
						functionID = "40301";
						break;
					case 13:
						functionID = "40302";
						break;
					case 14:
						functionID = "40303";
						break;
					case 15:
						functionID = "40418";
						break;
					case 16:
						functionID = "40419";
						break;
					case 17:
						functionID = "40601";
						break;
					case 18:
						functionID = "40424";
						break;
					case 19:
						functionID = "40220";
						break;
					case 20:
						functionID = "40801";
						break;
					case 22:
						functionID = "41811";
						break;
					case 23:
						functionID = "40214";
						break;
					default:
						functionID = "0";
						break;
					}
				} else if (typeCode == 0) {
					switch (Integer.parseInt(projectType)) {
					case 5:
						functionID = "31202";
						break;
					case 6:
						functionID = "31203";
						break;
					case 7:
						functionID = "31204";
						break;
					case 8:
						functionID = "31301";
						break;
					case 9:
						functionID = "31302";
						break;
					case 10:
						functionID = "31402";
						break;
					case 12:
						functionID = "30201";
						break;
					case 13:
						functionID = "30202";
						break;
					case 14:
						functionID = "30203";
						break;
					case 15:
						functionID = "30501";
						break;
					case 16:
						functionID = "30502";
						break;
					case 17:
						functionID = "30512";
						break;	
					case 18:
						functionID = "30424";
						break;
					case 19:
						functionID = "30214";
						break;
					case 20:
						functionID = "31001";
						break;
					case 22:
						functionID = "30412";
						break;
					case 23:
						functionID = "30901";
						break;
					default:
						functionID = "0";
						break;
					}
				} else if (typeCode == 3) {
					switch (Integer.parseInt(projectType)) {
					case 11:
						functionID = "90201";
						break;
					case 15:
						functionID = "90418";
						break;
					case 16:
						functionID = "90419";
						break;
					case 20:
						functionID = "90801";
						break;
					case 22:
						functionID = "91811";
						break;
					default:
						functionID = "0";
						break;
					}
				} else if (typeCode == 4) {
					switch (Integer.parseInt(projectType)) {
					case 8:
						functionID = "100209";
						break;
					case 11:	
						functionID = "100201";
						break;
					case 12:
						functionID = "100301";
						break;
					case 13:
						functionID = "100302";
						break;
					case 14:
						functionID = "100303";
						break;
					case 15:
						functionID = "100418";
						break;
					case 16:
						functionID = "100419";
						break;
					case 20:
						functionID = "100801";
						break;
					case 22:
						functionID = "101811";
						break;
					default:
						functionID = "0";
						break;
					}
				}
				// A project type outside 0, 1, 3 and 4 leaves functionID empty, so the result is
				// just "_" and the type, for example "_2".
				functionID = functionID + "_" +typeCode;
			}else if (fileNum.equals("9")) {
				// Contract codes: 1 gives 70103, 2 gives 70102, and anything else gives "0".
				switch (Integer.parseInt(projectType)) {
				case 1:
					functionID = "70103";
					break;
				case 2:
					functionID = "70102";
					break;
				default:
					functionID = "0";
					break;
				}
			}else {
				functionID = "0";
			}

		} catch (Exception e) {
			e.printStackTrace();
			log.error("insertfolder() [message]:"+e.getMessage()
					+" [String]:"+e.toString());
			throw new Exception(e.getMessage());
		}
		return functionID;
	}
	public FIleInfoVO getfilebusiobject(DBManager dbm,String sequencekey,String allparentpath,String newparentpath,FIleInfoVO fvo,String relateobjecttype) throws Exception {
		Hashtable rktable = null;
		// Resolves the business object named in a file path and writes its id, name and
		// relateobjecttype into fvo, which is returned; when nothing matches, fvo comes back
		// unchanged. Input "2" looks up projects and maps their type 0, 1, 3 and 4 to 4, 1, 5 and
		// 6. Input "3" looks up contracts and gives 2, and input "4" looks up templates and gives
		// 3.
		try {
			String[] filepa = newparentpath.split("/");
			// The name sits in allparentpath at the segment two beyond newparentpath's segment
			// count; for example, newparentpath "/a" has 2 parts, so segment 4 is used.
			String comparepat = allparentpath.split("/")[filepa.length+2];
			String newname = "";
			String oldname = "";
			if(relateobjecttype.equals("2")||relateobjecttype.equals("3")){
				// A "name(code)" segment is split at the first "(" and its last character is
				// dropped: "Alpha(P-01)" gives name "Alpha" and code "P-01". A segment without "("
				// throws.
				int e = comparepat.indexOf("(");
				oldname = comparepat.substring(0, e);
				newname = comparepat.substring(e+1,comparepat.length()-1);
			}
			if(relateobjecttype.equals("3")){
				// Exact match on contract code and name, with quotes doubled.
				String rosql = "select contractid,contractcode,contractname from fin_cbs_baseInfo where contractcode='"+newname.replace("'", "''")+"' and contractname='"+oldname.replace("'", "''")+"'";
				Vector rvector =  dbm.executeQueryVector3(rosql);
				Iterator riter = rvector.iterator();
				if (riter.hasNext()) {
					rktable = (Hashtable) riter.next();
					String rantoname = rktable.get("contractname".toUpperCase()).toString();
					fvo.setBusiobjectid(Integer.parseInt(rktable.get("contractid".toUpperCase()).toString()));
					fvo.setBusiobjectName(rantoname);
					fvo.setRelateobjecttype(2);
				}
			}else if(relateobjecttype.equals("4")){
				// Template match on the whole segment as the name, among live type-0 templates.
				String rosql = "select methodtemplateid,templatename,description from cfg_method where delflag=0 and type=0 and templatename='"+comparepat.replace("'", "''")+"'";
				Vector rvector =  dbm.executeQueryVector3(rosql);
				Iterator riter = rvector.iterator();
				if (riter.hasNext()) {
					rktable = (Hashtable) riter.next();
					String rantoname = rktable.get("templatename".toUpperCase()).toString();
					fvo.setBusiobjectid(Integer.parseInt(rktable.get("methodtemplateid".toUpperCase()).toString()));
					fvo.setBusiobjectName(rantoname);
					fvo.setRelateobjecttype(3);
				}
			}else if(relateobjecttype.equals("2")){
				// Project match on exact code and name; the project's type picks the resulting
				// relateobjecttype.
				String rosql = "select projectid,projectName,projectCode,type from pj_baseinfo where projectCode='"+newname.replace("'", "''")+"' and projectName='"+oldname.replace("'", "''")+"'";
				Vector rvector =  dbm.executeQueryVector3(rosql);
				Iterator riter = rvector.iterator();
				if (riter.hasNext()) {
					rktable = (Hashtable) riter.next();
					String rantoname = rktable.get("projectName".toUpperCase()).toString();
					String rantoid = rktable.get("projectid".toUpperCase()).toString();
					String type = rktable.get("type".toUpperCase()).toString();
					fvo.setBusiobjectid(Integer.parseInt(rantoid));
					fvo.setBusiobjectName(rantoname);
					if(type.equals("0")){
						fvo.setRelateobjecttype(4);
					}else if(type.equals("1")){
						fvo.setRelateobjecttype(1);
					}else if(type.equals("3")){
						fvo.setRelateobjecttype(5);
					}else if(type.equals("4")){
						fvo.setRelateobjecttype(6);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getfiles() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return fvo;
	}
	public String newSequenceKey(DBManager dbm,String foldeID,int objecttype,int objectID)
	{
		// Computes the next sibling key: take the highest live sibling key under foldeID for this
		// owner and add one to its last four digits, padded to four. For example "10000003"
		// becomes "10000004", and "10009999" becomes "100010000", because 10000 no longer fits in
		// four digits and the key grows.
		String sql = "select max(sequenceKey) sequenceKey from cfg_folde where parentfoldeID="+foldeID+" and delflag=0 and objectID="+objectID+" and objecttype="+objecttype+" order by sequenceKey desc";
		String sequenceKey = "";
		try {
			Vector rvector =  dbm.executeQueryVector3(sql);
			Iterator riter = rvector.iterator();
			if(riter.hasNext())
			{
				Hashtable rtable = (Hashtable)riter.next();
				sequenceKey = rtable.get("sequenceKey".toUpperCase()).toString();
				int num = sequenceKey.length();
				// Keys shorter than four characters are kept as they are.
				if(num>3){
					int seqNum = Integer.parseInt(sequenceKey.substring(num-4));//取最后四位并转型int类型
					seqNum++;
					if(seqNum<10){
						sequenceKey = sequenceKey.substring(0,num-4)+"000"+seqNum;
					}else if(seqNum<100&&seqNum>=10){
						sequenceKey = sequenceKey.substring(0,num-4)+"00"+seqNum;
					}else if(seqNum<1000&&seqNum>=100){
						sequenceKey = sequenceKey.substring(0,num-4)+"0"+seqNum;
					}else{
						sequenceKey = sequenceKey.substring(0,num-4)+seqNum;
					}
				}
			}
			// With no sibling key, the parent's key plus "0001" is used, so "1000" gives
			// "10000001". When the parent row isn't found either, "1000" is used.
			if(sequenceKey.equals(""))
			{
				sql="select sequenceKey from cfg_folde where delflag=0 and objectID="+objectID+" and objecttype="+objecttype+" and foldeID="+foldeID;
				if(dbm.executeQueryString(sql)!=null)
				{
					sequenceKey=dbm.executeQueryString(sql)+"0001";
				}else
				{
					sequenceKey="1000";
				}
			}
		}catch (SQLException e) {
			// Errors are logged, and whatever key was built so far is returned, possibly "".
			log.error("newSequenceKey() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql );
		}catch (Exception e) {
			log.error("newSequenceKey() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql );
		}
		return String.valueOf(sequenceKey);
	}
	public int getfileCount(DBManager dbm,String allparentpath,String condition) throws Exception {
		int fileCount = 0;
		try {
			// Counts the files stored exactly at allparentpath, subfolders excluded. condition is
			// appended as raw SQL and must start with " and".
			String sql_main = "select count(*) from pj_fileinfo where parentpath='"+allparentpath+"' "+condition;
			fileCount = dbm.executeQueryInt(sql_main);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getfileCount() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return fileCount;
	}
	public HashMap getfileMpCount(DBManager dbm,String condition) throws Exception {
		HashMap map = new HashMap();
		try {
			// Groups matching files by parentpath into a map from path to count, with the count as
			// text that callers parse with Integer.parseInt. condition must start with " and"
			// because it follows 1=1. Counts cover each exact path only and aren't added into
			// parent paths.
			String sql_main = "select count(*) counts,parentpath from pj_fileinfo where 1=1 "+condition+" group by parentpath";
			Vector rvector =  dbm.executeQueryVector3(sql_main);
			Iterator riter = rvector.iterator();
			while (riter.hasNext()) {
				Hashtable rtable = (Hashtable) riter.next();
				String counts = rtable.get("counts".toUpperCase()).toString();
				String parentpath = rtable.get("parentpath".toUpperCase()).toString();
				// Rows with an empty parentpath are left out, so the map never holds an
				// empty-string key.
				if(parentpath!=null&&!parentpath.equals("")){
					map.put(parentpath, counts);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getfileCount() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return map;
	}
	/**
	 * 获取项目文件夹列表
	 * @param currentintype 为 mainpage 时只取 fileworktype=1 的文件
	 */
	public ArrayList getPjfolders(DBManager dbm,String allpart,String updateUser,String pjid,String morlsi,String foldeId,Map qmap,String currentintype,int page,int pageSet) throws Exception {
		// Lists a project's document library for the file view. With morlsi "tree", each folder of
		// the 项目文档库 subtree comes back with its files attached and its file count set to their
		// number. Otherwise the result is a flat, paged list of files under the whole subtree.
		// currentintype "mainpage" limits the files to fileworktype 1, and the qmap filters apply
		// to each file query.
		ArrayList fvect = new ArrayList();
		try {
			// Normalises pjid, so " 012" becomes "12", and rejects non-numeric text before it
			// reaches SQL.
			pjid = String.valueOf(Long.parseLong(pjid.trim()));
			int relateobjecttype = dbm.executeQueryInt("select type from pj_baseinfo where delflag=0 and projectid="+pjid);
			// This is the sequence key of the root 项目文档库 folder; its descendants share it as a
			// prefix.
			String sequencekey = dbm.executeQueryString("select sequencekey from cfg_folde where FOLDEPATH='项目文档库' and OBJECTID="+pjid+" and OBJECTTYPE="+relateobjecttype);
			String sql = "";
			int  isMian = 0;
			// isMian 1 makes getFolderfiles add the fileworktype=1 condition.
			if(currentintype.equals("mainpage")){
				isMian=1;
			}
			String pizd = "";
			String fileworktype = qmap.get("fileworktype")==null?"":qmap.get("fileworktype").toString();
			if(!fileworktype.equals("")){
				pizd+=" and fileworktype in ("+toIntList(fileworktype)+")";
			}
			String fileTypeID = qmap.get("fileTypeID")==null?"":qmap.get("fileTypeID").toString();
			if(!fileTypeID.equals("")){
				pizd+=" and fileTypeID in ("+toIntList(fileTypeID)+")";
			}
			String fileStatus = qmap.get("fileStatus")==null?"":qmap.get("fileStatus").toString();
			if(!fileStatus.equals("")){
				pizd+=" and status in ("+toIntList(fileStatus)+")";
			}
			String filecontrol = qmap.get("filecontrol")==null?"":qmap.get("filecontrol").toString();
			if(!filecontrol.equals("")){
				pizd+=" and controlflag in ("+toIntList(filecontrol)+")";
			}
			String checkoutflag = qmap.get("checkflag")==null?"":qmap.get("checkflag").toString();
			if(!checkoutflag.equals("")){
				pizd+=" and checkoutflag in ("+toIntList(checkoutflag)+")";
			}
			String fileName = qmap.get("fileName")==null?"":qmap.get("fileName").toString();
			// The name filter travels as a bind parameter and is passed down to getFolderfiles
			// with the SQL.
			Object[] args = fileName.equals("")?new Object[0]:new Object[]{"%"+fileName+"%"};
			if(!fileName.equals("")){
				pizd+=" and originalFileName like ?";
			}
			if(morlsi.equals("tree")){
				// A prefix match on the root key selects the root and its descendants, and key
				// order lists each folder before its children.
				sql = "select * from cfg_folde where OBJECTTYPE="+relateobjecttype+" and delflag=0 and objectid="+pjid+" and sequencekey like '"+sequencekey+"%' order by  sequencekey";
				Vector rvector =  dbm.executeQueryVector3(sql);
				Iterator riter = rvector.iterator();
				while (riter.hasNext()) {
					Hashtable rtable = (Hashtable) riter.next();
					FloderInfoVO fvo = new FloderInfoVO();
					fvo.setFoldeID(Integer.parseInt(rtable.get("foldeID".toUpperCase()).toString()));
					fvo.setRemark(rtable.get("Remark".toUpperCase()).toString());
					fvo.setFoldename(rtable.get("foldename".toUpperCase()).toString());
					fvo.setSequencekey(rtable.get("sequencekey".toUpperCase()).toString());
					fvo.setIsmantory(Integer.parseInt(rtable.get("ismantory".toUpperCase()).toString()));
					fvo.setObjectID(Integer.parseInt(rtable.get("objectID".toUpperCase()).toString()));
					fvo.setObjecttype(Integer.parseInt(rtable.get("objecttype".toUpperCase()).toString()));
					fvo.setParentID(Integer.parseInt(rtable.get("parentfoldeID".toUpperCase()).toString()));
					fvo.setFolderpath(rtable.get("foldepath".toUpperCase()).toString());
					String foldepath = "/文档管理/项目/"+pjid+"/"+fvo.getFolderpath();
					// foldepath is the stored path, allpart the storage root and type 0 the
					// exact-folder mode. Each call overwrites this instance's page total.
					ArrayList chilid = this.getFolderfiles(dbm,foldepath, allpart, 0,isMian,pizd,page,pageSet,updateUser,args);
					fvo.allChild = chilid;
					// In tree mode the count is the number of file rows that getFolderfiles
					// returned for the folder.
					fvo.setFilecount(fvo.allChild.size());
					fvect.add(fvo);
				}
			}else{
				// Flat mode: type 1 matches every path that starts with the library path, using
				// the requested page values.
				String foldepath = "/文档管理/项目/"+pjid+"/项目文档库";
				ArrayList ffvect = this.getFolderfiles(dbm,foldepath, allpart, 1,isMian,pizd,page,pageSet,updateUser,args);
				fvect.addAll(ffvect);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getPjfolders() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return fvect;
	}
	private static String toIntList(String values) {
		// Like toNumberList but for integers only: " 1, 2" gives "1,2". Decimals, empty inner
		// parts and other text throw NumberFormatException, which getPjfolders rewraps.
		StringBuffer sb = new StringBuffer();
		String[] parts = values.split(",");
		for (int i = 0; i < parts.length; i++) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(Integer.parseInt(parts[i].trim()));
		}
		return sb.toString();
	}
	/**
	 * 获取项目文件夹树
	 */
	public ArrayList getPjfolderTree(DBManager dbm,String allpart,String updateUser,String pjid) throws Exception {
		// Same folder walk as the tree mode of getPjfolders, without the files. pjid isn't
		// normalised here.
		ArrayList fvect = new ArrayList();
		try {
			int relateobjecttype = dbm.executeQueryInt("select type from pj_baseinfo where delflag=0 and projectid="+pjid);
			String sequencekey = dbm.executeQueryString("select sequencekey from cfg_folde where FOLDEPATH='项目文档库' and OBJECTID="+pjid+" and OBJECTTYPE="+relateobjecttype);
			String sql = "";
			sql = "select * from cfg_folde where OBJECTTYPE="+relateobjecttype+" and delflag=0 and objectid="+pjid+" and sequencekey like '"+sequencekey+"%' order by  sequencekey";
			Vector rvector =  dbm.executeQueryVector3(sql);
			Iterator riter = rvector.iterator();
			while (riter.hasNext()) {
				Hashtable rtable = (Hashtable) riter.next();
				FloderInfoVO fvo = new FloderInfoVO();
				fvo.setFoldeID(Integer.parseInt(rtable.get("foldeID".toUpperCase()).toString()));
				fvo.setRemark(rtable.get("Remark".toUpperCase()).toString());
				fvo.setFoldename(rtable.get("foldename".toUpperCase()).toString());
				fvo.setSequencekey(rtable.get("sequencekey".toUpperCase()).toString());
				fvo.setIsmantory(Integer.parseInt(rtable.get("ismantory".toUpperCase()).toString()));
				fvo.setObjectID(Integer.parseInt(rtable.get("objectID".toUpperCase()).toString()));
				fvo.setObjecttype(Integer.parseInt(rtable.get("objecttype".toUpperCase()).toString()));
				fvo.setParentID(Integer.parseInt(rtable.get("parentfoldeID".toUpperCase()).toString()));
				fvo.setFolderpath(rtable.get("foldepath".toUpperCase()).toString());
				String foldepath = "/文档管理/项目/"+pjid+"/"+fvo.getFolderpath();
				// No filter and no permission check: the count covers every file stored exactly at
				// the folder path.
				fvo.setFilecount(getfileCount(dbm, foldepath, ""));
				fvect.add(fvo);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getPjfolders() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return fvect;
	}
	public ArrayList getFolderfiles(DBManager dbManager,String allpart,String rootpath,int type,int isMainPage,String pizd,int pageN,int pageSize,String isone,Object... args) throws Exception {
		ArrayList fivect = new ArrayList();
		// Fetches a page of file rows for a folder path: type 1 matches the path as a prefix, and
		// anything else matches it exactly. The same condition runs once as a count and once as
		// the data query, both with args bound. Each row gets its object label and the operation
		// state for the user id in isone.
		try {
		StringBuffer sbc = new StringBuffer();
		StringBuffer sbc2 = new StringBuffer();
		String contition = " ";
		// Main-page listings keep only files with fileworktype 1; this condition is appended
		// before pizd.
		if(isMainPage==1){
			contition = " and fileworktype=1 ";
		}
		sbc.append("select originalFileName,relateobjecttype,Remark,UploadTime,UploadUser,fileinfoid,FileVersion2,foldeid,FileTypeID,Stage,url,status,busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag,CONTROLFLAG,fileworktype,")
		.append("(select username from org_userinfo where userid=a.UploadUser) as UploadUserName");
		// Prefix mode uses LIKE with a trailing %, so "/a/b" matches "/a/b/x" and also "/a/bc".
		if(type==1){
			sbc.append(" from pj_fileinfo a where  a.parentpath like '"+allpart+"%'"+contition+pizd);
		}else{
			sbc.append(" from pj_fileinfo a where  a.parentpath='"+allpart+"'"+contition+pizd);
		}
		sbc2.append("select count(*)");
		if(type==1){
			sbc2.append(" from pj_fileinfo a where  a.parentpath like '"+allpart+"%'"+contition+pizd);
		}else{
			sbc2.append(" from pj_fileinfo a where  a.parentpath='"+allpart+"'"+contition+pizd);
		}
		int num = 0;
		// The count query gets the same bind values as the data query, so the name filter's ? is
		// filled in both.
		num = dbManager.executeQueryInt(sbc2.toString(), args);
		// The count is stored with pageN as the per-page figure, and pageSize is then capped at
		// the resulting page total.
		setPageTotal(num, pageN);
		if(pageSize>pageTotal){
			pageSize=pageTotal;
		}
		// Exact-folder mode hands 1 and the full count num to executeQueryVector4 in place of the
		// caller's paging values.
		if(type==0){
			pageN=num;
			pageSize=1;
		}
		Vector vector = dbManager.executeQueryVector4(sbc.toString(), pageSize, pageN, args);
		Iterator iter = vector.iterator();
		while (iter.hasNext()) {
			Hashtable  table = (Hashtable) iter.next();
			FIleInfoVO fvo = new FIleInfoVO();
			fvo.setOriginalFileName(table.get("originalFileName".toUpperCase()).toString());
			fvo.setRelateobjecttype(Integer.parseInt(table.get("relateobjecttype".toUpperCase()).toString()));
			fvo.setRemark(table.get("Remark".toUpperCase()).toString());
			fvo.setUploadTime(table.get("UploadTime".toUpperCase()).toString());
			fvo.setUploadUser(Integer.parseInt(table.get("UploadUser".toUpperCase()).toString()));
			fvo.setUploadUserName(table.get("UploadUserName".toUpperCase()).toString());
			fvo.setFileinfoid(Integer.parseInt(table.get("FileInfoId".toUpperCase()).toString()));
			fvo.setFileVersion(table.get("FileVersion2".toUpperCase()).toString());
			fvo.setCategoryID(Integer.parseInt(table.get("FileTypeID".toUpperCase()).toString()));
			fvo.setStage(Integer.parseInt(table.get("Stage".toUpperCase()).toString()));
			fvo.setUrl(table.get("url".toUpperCase()).toString());
			fvo.setStatusID(Integer.parseInt(table.get("status".toUpperCase()).toString()));
			fvo.setBusiobjectid(Integer.parseInt(table.get("busiobjectid".toUpperCase()).toString()));
			fvo.setInfoobjectid(Integer.parseInt(table.get("infoobjectid".toUpperCase()).toString()));
			fvo.setDetailobjectid(Integer.parseInt(table.get("detailobjectid".toUpperCase()).toString()));
			fvo.setFileworktype(Integer.parseInt(table.get("fileworktype".toUpperCase()).toString()));
			// For example, rootpath "D:/share" and stored "/文档管理/项目/12/项目文档库" give allpath
			// "D:/share/文档管理/项目/12/项目文档库" and parentpath "项目/12/项目文档库".
			String fileallparent = rootpath+table.get("parentpath".toUpperCase()).toString();
			fvo.setAllpath(fileallparent);
			// 去掉根路径及其后的 6 个字符
			fvo.setParentpath(fileallparent.substring(rootpath.length()+6,fileallparent.length()));
			fvo.setFilesize(table.get("filesize".toUpperCase()).toString());
			fvo.setCheckoutflag(Integer.parseInt(table.get("checkoutflag".toUpperCase()).toString()));
			fvo.setControlflag(Integer.parseInt(table.get("CONTROLFLAG".toUpperCase()).toString()));
			String instnamme  = getObjectName(dbManager, fvo.getRelateobjecttype(), fvo.getBusiobjectid(), fvo.getInfoobjectid(), fvo.getDetailobjectid());
			fvo.setInfoobjectName(instnamme);
			// isone carries the user id as text and is parsed for each row, so a non-numeric value
			// fails on the first file.
			fvo.statvo = new SCMRelateService(dbManager).getFileOperator(Integer.parseInt(isone),0,fvo.getFileinfoid());
			int fid = 0;
			// A null or non-numeric folder id becomes 0; the cast still expects the value to be a
			// String.
			String strId = (String)table.get("foldeid".toUpperCase());
			try{
			fid = Integer.parseInt(strId);
			}catch(Exception e){}
			fvo.setFoldeID(fid);
			fivect.add(fvo);
		}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getFolderfiles() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return fivect;
	}
	public int getFoldeID(DBManager dbManager,String businessobjecttype,String businessobjectid,String foldepath) {
		// Looks up a live folder by owner type, owner id and exact foldepath. Errors are logged
		// and 0 is returned, so insertfile then stores the file with folder 0.
		int foldeid = 0;
		try {
			String sql = "select FOLDEID from cfg_folde where OBJECTTYPE="+businessobjecttype+" and OBJECTID="+businessobjectid+" and delflag=0 and  FOLDEPATH='"+foldepath.replace("'", "''")+"'";
			foldeid = dbManager.executeQueryInt(sql);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getFoldeID() [message]:" + e.getMessage() + " [String]:" + e.toString());
		}
		return foldeid;
	}
	public String getFilePath(DBManager dbManager,String fileinfoid) {
		// Returns a file's stored PARENTPATH, or "" after logging when the id is bad or the query
		// fails.
		String allparentpath = "";
		try {
			String sql = "select PARENTPATH "
					+ " from pj_fileinfo where FILEINFOID="+Integer.parseInt(fileinfoid.trim());
			allparentpath = dbManager.executeQueryString(sql);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getFilePath() [message]:" + e.getMessage() + " [String]:" + e.toString());
		}
		return allparentpath;
	}
	public String getFileVersionPath(DBManager dbManager,String fileinfoid,String verison) {
		// Version "0" means the current copy and returns its stored path. Any other version asks
		// SCMManager.getFileVersion, with null mapped to "".
		String allparentpath = "";
		try {
			if(verison.equals("0")){
				String sql = "select PARENTPATH " + " from pj_fileinfo where FILEINFOID="+Integer.parseInt(fileinfoid.trim());
				allparentpath = dbManager.executeQueryString(sql);
			}else{
				SCMManager scm = new SCMManager();
				allparentpath = scm.getFileVersion(dbManager,Integer.parseInt(fileinfoid), verison);
				if(allparentpath==null){
					allparentpath = "";
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getFilePath() [message]:" + e.getMessage() + " [String]:" + e.toString());
		}
		return allparentpath;
	}
	public ArrayList getProjectList(DBManager dbManager,String userID,String stype) {
		// Builds the project root entries and their folders for the picker; stype is the
		// project-name substring filter. Errors are logged, and the entries built so far are
		// returned.
		ArrayList fvect = new ArrayList();
		try {
			ArrayList vt = new ArrayList();
			// One count map for project file types 0, 1, 3 and 4 is built up front and shared by
			// the folders of each project.
			HashMap map= this.getfileMpCount(dbManager, " and RELATEOBJECTTYPE in (0,1,3,4) ");
			List li =getProjectLists(dbManager, userID,stype);
			FloderInfoVO fvo = null;
			for(int k=0;k<li.size();k++){
				ProjectVO pvo = (ProjectVO)li.get(k);
				fvo = new FloderInfoVO();
				fvo.setFoldename(pvo.projectname);
				fvo.setSequencekey("0");
				fvo.setObjectID((int)pvo.projectid);
				fvect.add(fvo);
				vt = new ArrayList();
				// Folders come from getObjectfolders2, with the project's type as the owner type.
				vt= new FolderManageDAO().getObjectfolders2(dbManager, pvo.type, (int)pvo.projectid, "",map);
				fvect.addAll(vt);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getProjectList() [message]:" + e.getMessage() + " [String]:" + e.toString());
		}
		return fvect;
	}

	public ArrayList getContractList(DBManager aDBM, String aUserID, String aContractName) {
		// Contract roots and their folders, for users with a level above -1 on 80401 or on 70101
		// to 70105, the same rule as getfolders. When aContractName is set, it must equal the
		// contract name exactly, unlike the substring match in getfolders. Errors are logged and
		// the partial list is returned.
		ArrayList datArrLst = new ArrayList();
		String basePath = "";
		try {
			MainPageDAO mainpageDao = new MainPageDAO();
			FolderManageDAO folderDao = new FolderManageDAO();
			AccessCheckerDAO xAC = new AccessCheckerDAO(aDBM);
			HashMap xFunList = xAC.getUserFuncList(Integer.parseInt(aUserID));
			FunctionListItem item;
			List xMyContractList = null;
			int result = -1;

			Object xObj = xFunList.get(String.valueOf(80401));
			if (xObj != null) {
				item = (FunctionListItem) xObj;
				if (item.getAccessLevel() >= result) {
					result = item.getAccessLevel();
				}
			}
			Object xObj1 = xFunList.get(String.valueOf(70101));
			if (xObj1 != null) {
				item = (FunctionListItem) xObj1;
				if (item.getAccessLevel() >= result) {
					result = item.getAccessLevel();
				}
			}
			Object xObj2 = xFunList.get(String.valueOf(70102));
			if (xObj2 != null) {
				item = (FunctionListItem) xObj2;
				if (item.getAccessLevel() >= result) {
					result = item.getAccessLevel();
				}
			}
			Object xObj3 = xFunList.get(String.valueOf(70103));
			if (xObj3 != null) {
				item = (FunctionListItem) xObj3;
				if (item.getAccessLevel() >= result) {
					result = item.getAccessLevel();
				}
			}
			Object xObj4 = xFunList.get(String.valueOf(70104));
			if (xObj4 != null) {
				item = (FunctionListItem) xObj4;
				if (item.getAccessLevel() >= result) {
					result = item.getAccessLevel();
				}
			}
			Object xObj5 = xFunList.get(String.valueOf(70105));
			if (xObj5 != null) {
				item = (FunctionListItem) xObj5;
				if (item.getAccessLevel() >= result) {
					result = item.getAccessLevel();
				}
			}
			
			// Without a qualifying level no contract is fetched, and only an empty list comes
			// back.
			if (result != -1) {
				xMyContractList = mainpageDao.getContractList(aDBM, "1", aUserID);
			} else {
				xMyContractList = new ArrayList();
			}
			
			// One count map for owner type 9 serves both the root counts and the folder counts.
			HashMap mapCount=getfileMpCount(aDBM, " and RELATEOBJECTTYPE=9");
			
			for (int i = 0; i < xMyContractList.size(); i++) {
				ContractBaseInfoVO infoVO = (ContractBaseInfoVO) xMyContractList
						.get(i);
				if (!aContractName.equals("") && !infoVO.getContractName().equals(aContractName)) {
					continue;
				}
				FloderInfoVO floderInfoVO = new FloderInfoVO();
				floderInfoVO.setFoldename(infoVO.getContractName());
				floderInfoVO.setSequencekey("0");
				floderInfoVO.setObjectID(Integer.parseInt(infoVO.getContractID()));
				basePath="/文档管理/合同/"+infoVO.getContractID();
				floderInfoVO.setFilecount((mapCount.get(basePath)==null?0:Integer.parseInt(mapCount.get(basePath).toString())));
				datArrLst.add(floderInfoVO);

				ArrayList folderArrLst = folderDao.getObjectfolders(aDBM, 9,
						Integer.parseInt(infoVO.getContractID()), "", mapCount);

				datArrLst.addAll(folderArrLst);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getContractList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
		}
		return datArrLst;
	}

	public ArrayList getMethodtemplatetList(DBManager aDBM, String aUserID, String aFolderName) {
		// Template roots and their folders, when 10108 gives a level above -1; aFolderName keeps
		// only templates whose name contains it. Errors are logged and the partial list is
		// returned.
		ArrayList datArrLst = new ArrayList();
		String sql = "";
		Hashtable<String, String> hs;
		try {
			FolderManageDAO folderDao = new FolderManageDAO();
			AccessCheckerDAO xAC = new AccessCheckerDAO(aDBM);
			HashMap xFunList = xAC.getUserFuncList(Integer.parseInt(aUserID));
			FunctionListItem item;
			int result = -1;
			Object xObj = xFunList.get(String.valueOf(10108));
			if (xObj != null) {
				item = (FunctionListItem) xObj;
				if (item.getAccessLevel() >= result) {
					result = item.getAccessLevel();
				}
			}
			if(result!=-1){
				sql = "select methodtemplateid,templatename,description from cfg_method where delflag=0 and type=0";
				// The count map for owner type 29 is built once before the loop and is used for
				// both the root counts and the folder counts.
				HashMap mapCount=getfileMpCount(aDBM, " and RELATEOBJECTTYPE=29");
				Vector<Hashtable> mVecTable = aDBM.executeQueryVector3(sql);
				String mTempName="";
				for(int i=0;i<mVecTable.size();i++){
					hs=mVecTable.get(i);
					mTempName=hs.get("templatename".toUpperCase()).toString();
					if(!aFolderName.equals("")){
						if(mTempName.indexOf(aFolderName)>=0){
						}else{
							continue;
						}
					}
					FloderInfoVO floderInfoVO = new FloderInfoVO();
					floderInfoVO.setFoldename(hs.get("templatename".toUpperCase()).toString());
					floderInfoVO.setSequencekey("0");
					floderInfoVO.setObjectID(Integer.parseInt(hs.get("methodtemplateid".toUpperCase()).toString()));
					String basePath="/文档管理/生命周期模板/"+hs.get("methodtemplateid".toUpperCase()).toString();
					floderInfoVO.setFilecount((mapCount.get(basePath)==null?0:Integer.parseInt(mapCount.get(basePath).toString())));
					datArrLst.add(floderInfoVO);
					ArrayList folderArrLst = folderDao.getObjectfolders(aDBM, 29, Integer.parseInt(hs.get("methodtemplateid".toUpperCase()).toString()), "", mapCount);
					datArrLst.addAll(folderArrLst);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getMethodtemplatetList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
		}
		return datArrLst;
	}
	public String getSearchSQL(DBManager aDBM, int aPublicFlag) {
		// Builds extra pj_fileinfo conditions from the user's last-used saved filter with code
		// 190. The clauses mirror the search branch of getfolders but are lenient: an invalid id
		// list drops only its own clause through toNumberListOrEmpty.
		String scrSql = "";
		try {
			Map filtercondMap = null;
			UserFilter filter = new UserFilter();
			// aPublicFlag goes to UserFilter unchanged; getfiles passes the user id here.
			String filterId = filter.getLastaccessedUserFilter(aDBM, aPublicFlag,
					190);

			// Ids up to 500 aren't read as saved filters, so the result stays "".
			if (Integer.parseInt(filterId) > 500) {
				filtercondMap = filter.getFiltercondMapList(aDBM, Integer
						.parseInt(filterId));
				String fileName = filtercondMap.get("fileName") == null ? ""
						: filtercondMap.get("fileName").toString();

				if (!fileName.equals("")) {
					scrSql = " and ORIGINALFILENAME like '%" + fileName.replace("'", "''") + "%'";
				}

				// List values pass through toNumberListOrEmpty, so an invalid list drops its
				// clause instead of failing the call.
				String fileworktype = filtercondMap.get("fileworktype") == null ? ""
						: toNumberListOrEmpty(filtercondMap.get("fileworktype").toString());

				if (!fileworktype.equals("")) {
					scrSql = scrSql + " and fileworktype in (" + fileworktype + ")";
				}

				String fileTypeId = filtercondMap.get("fileTypeID") == null ? ""
						: toNumberListOrEmpty(filtercondMap.get("fileTypeID").toString());

				if (!fileTypeId.equals("")) {
					scrSql = scrSql + " and fileTypeID in (" + fileTypeId + ")";
				}

				String fileStatus = filtercondMap.get("fileStatus") == null ? ""
						: toNumberListOrEmpty(filtercondMap.get("fileStatus").toString());

				if (!fileStatus.equals("")) {
					scrSql = scrSql + " and status in (" + fileStatus + ")";
				}

				String filecondition = filtercondMap.get("filecontrol") == null ? ""
						: toNumberListOrEmpty(filtercondMap.get("filecontrol").toString());

				if (!filecondition.equals("")) {
					scrSql = scrSql + " and controlflag in (" + filecondition + ")";
				}

				String checkflag = filtercondMap.get("checkflag") == null ? ""
						: toNumberListOrEmpty(filtercondMap.get("checkflag").toString());

				if (!checkflag.equals("")) {
					scrSql = scrSql + " and checkoutflag in (" + checkflag + ")";
				}

				// 文件大小
				String fileSize = filtercondMap.get("fileSize") == null ? "0"
						: filtercondMap.get("fileSize").toString();

				if (fileSize.equals("1")) {
					scrSql = scrSql + " and fileSize <=" + 100 * 1024;
				} else if (fileSize.equals("2")) {
					scrSql = scrSql + " and fileSize <=" + 1024 * 1024;
				} else if (fileSize.equals("3")) {
					scrSql = scrSql + " and fileSize >=" + 1024 * 1024;
				} else if (fileSize.equals("4")) {
					String fileSizeValue = filtercondMap.get("fileSizeValue") == null ? "0"
							: filtercondMap.get("fileSizeValue").toString();
					// The custom size goes through BigDecimal, so "2048" gives 2048 and "1e3"
					// gives 1000. A non-number throws into the catch below.
					scrSql = scrSql + " and fileSize >=" + new BigDecimal(fileSizeValue.trim()).toPlainString();
				}
				String versionflag = filtercondMap.get("fileVersionflag") == null ? "0"
						: filtercondMap.get("fileVersionflag").toString();
				String versionvalue = filtercondMap.get("fileVersionValue") == null ? ""
						: filtercondMap.get("fileVersionValue").toString();
				if (versionflag.equals("1") && !versionvalue.equals("")) {
					scrSql = scrSql + " and FILEVERSION2 ='" + versionvalue.replace("'", "''") + "'";
				}

				// 修改日期
				String modifyDateType = filtercondMap
						.get("modifyDateType") == null ? "0"
						: filtercondMap.get("modifyDateType").toString();

				if (modifyDateType.equals("1")) { // 最近7天
					String timeNow = dateUtil.getTimeNow(new Date());
					String flagDate = dateUtil.convertDateToString(dateUtil
							.addDays(dateUtil.convertStringToDate(timeNow), -7));

					scrSql = scrSql+ " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
							+ dateUtil.convertDate(flagDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
					scrSql = scrSql+ " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
							+ dateUtil.convertDate(timeNow) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				} else if (modifyDateType.equals("2")) { // 最近1个月
					String timeNow = dateUtil.getTimeNow(new Date());
					String flagDate = dateUtil.convertDateToString(dateUtil
							.addMonths(dateUtil.convertStringToDate(timeNow), -1));

					scrSql = scrSql+ " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
							+ dateUtil.convertDate(flagDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
					scrSql = scrSql+ " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
							+ dateUtil.convertDate(timeNow) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				} else if (modifyDateType.equals("3")) { // 最近12个月
					String timeNow = dateUtil.getTimeNow(new Date());
					String flagDate = dateUtil.convertDateToString(dateUtil
							.addMonths(dateUtil.convertStringToDate(timeNow), -12));
					scrSql = scrSql+ " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
							+ dateUtil.convertDate(flagDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
					scrSql = scrSql+ " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
							+ dateUtil.convertDate(timeNow) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				} else if (modifyDateType.equals("4")) { // 自定义
					String startModifyDate = filtercondMap.get("startModifyDate") == null ? ""
							: filtercondMap.get("startModifyDate").toString();
					String endModifyDate = filtercondMap.get("endModifyDate") == null ? ""
							: filtercondMap.get("endModifyDate").toString();

					scrSql = scrSql+ " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
							+ dateUtil.convertDate(startModifyDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
					scrSql = scrSql+ " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
							+ dateUtil.convertDate(endModifyDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
				}
				String fileModifyType = filtercondMap
						.get("modifyPerson") == null ? "0" : filtercondMap
						.get("modifyPerson").toString();

				String modifyPersonValue = filtercondMap.get("modifyPersonValue") == null ? ""
						: filtercondMap.get("modifyPersonValue").toString();

				if (fileModifyType.equals("1")) {
					// The person id must parse as a long; otherwise the catch ends the clause
					// building.
					scrSql = scrSql+ " and modifyPerson =" + Long.parseLong(modifyPersonValue.trim());
				} else if (fileModifyType.equals("2") && !modifyPersonValue.equals("")) {
					scrSql = scrSql+ " and modifyPerson in ("
							+ "select userID from org_userinfo where delflag=0 and "
							+ "username like '%" + modifyPersonValue.replace("'", "''") + "%')";
				}
			}
		} catch (Exception e) {
			// Any exception is logged, and the clauses added before it are still returned, so a
			// bad value drops only the clauses that come after it.
			e.printStackTrace();
			log.error("getSearchSQL() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
		}
		return scrSql;
	}

	private String toNumberListOrEmpty(String aValue) {
		// Lenient list check: parts are trimmed, empty parts are skipped, and each part must parse
		// as a long. For example " 3, ,007" gives "3,7". A single bad part such as "1.5" or "x"
		// makes the whole result "", which callers treat as no filter.
		StringBuilder buf = new StringBuilder();
		for (String part : aValue.split(",")) {
			String item = part.trim();
			if (item.equals("")) {
				continue;
			}
			long number;
			try {
				number = Long.parseLong(item);
			} catch (NumberFormatException e) {
				return "";
			}
			if (buf.length() > 0) {
				buf.append(",");
			}
			buf.append(number);
		}
		return buf.toString();
	}

	public ArrayList getPjfolders2(DBManager aDBM, String aUserID, String aRole,String aProjectId) throws Exception {
		// Lists project folders with their paths. Project id "0" reads the rows with objecttype
		// -1, puts a pseudo root named 项目文档库 first, and builds each path from its parent's path.
		// Any other id reads the project's live 项目文档库 subtree with its stored foldepath values.
		ArrayList projectfolderList=new ArrayList();
		try {
			int objType=aDBM.executeQueryInt("select type from pj_baseinfo where delflag=0 and projectid="+aProjectId);
			StringBuffer sql = new StringBuffer();
			HashMap pathmap=new HashMap();
			// The pseudo root has no folder id, and its path and name are both 项目文档库; map key "0"
			// points to it.
			if(aProjectId.equals("0")){
				int result = -1;
				sql.append("select * from cfg_folde where objecttype=-1 and delflag=0 order by sequencekey");
				FloderInfoVO floderInfoVO = new FloderInfoVO();
				floderInfoVO.setFolderpath("项目文档库");
				floderInfoVO.setFoldename("项目文档库");
				projectfolderList.add(floderInfoVO);
				pathmap.put("0", "项目文档库");
			}else{
				// Any other id selects the subtree by the root folder's key prefix, as
				// getPjfolders does.
				String sequncekey=aDBM.executeQueryString("select sequencekey from cfg_folde where FOLDEPATH='项目文档库' and OBJECTID="+aProjectId+" and OBJECTTYPE="+objType);
				sql.append("select * from cfg_folde where OBJECTTYPE="+objType+" and delflag=0 and objectid="+aProjectId+" and sequencekey like '"+sequncekey+"%' order by  sequencekey");
			}

			Vector<Hashtable> mVecTable = aDBM.executeQueryVector3(sql
					.toString());
			Hashtable<String, String> hs;
			FloderInfoVO floderInfoVO;
			for (int i = 0; i < mVecTable.size(); i++) {
				hs = mVecTable.get(i);
				floderInfoVO = new FloderInfoVO();
				floderInfoVO.setFoldeID(Integer.parseInt(hs
						.get("foldeID".toUpperCase()).toString()));
				floderInfoVO.setRemark(hs.get("Remark".toUpperCase())
						.toString());
				floderInfoVO.setFoldename(hs.get("foldename".toUpperCase())
						.toString());
				floderInfoVO.setSequencekey(hs.get("sequencekey".toUpperCase())
						.toString());
				floderInfoVO.setIsmantory(Integer.parseInt(hs
						.get("ismantory".toUpperCase()).toString()));
				floderInfoVO.setObjectID(Integer.parseInt(hs.get(
						"objectID".toUpperCase()).toString()));
				floderInfoVO.setObjecttype(Integer.parseInt(hs.get(
						"objecttype".toUpperCase()).toString()));
				floderInfoVO.setParentID(Integer.parseInt(hs.get(
						"parentfoldeID".toUpperCase()).toString()));
				
				
				String path=hs.get("foldepath".toUpperCase()).toString();
				// Paths are composed in sequence-key order: parent id "0" maps to the pseudo root,
				// and each row records its own path for its children. A parent missing from the
				// map, for example one that sorts after its child, throws, and the exception is
				// rewrapped.
				if(aProjectId.equals("0")){
					String parentpath=pathmap.get(hs.get("parentfoldeID".toUpperCase()).toString()).toString();
					path=parentpath+"/"+hs.get("foldename".toUpperCase()).toString();
					pathmap.put(hs.get("foldeID".toUpperCase()).toString(), path);
				}
				floderInfoVO.setFolderpath(path);
				projectfolderList.add(floderInfoVO);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getPjfolders() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return projectfolderList;
	}
	public void updateFileName(DBManager aDBM, String parentPath, String aFileID,String aFileName,int aExtType) throws Exception {  
		// Renames a file but keeps its extension, after checking for a name clash in the same
		// folder. A file not under version control is copied to the new name on disk, the old copy
		// is deleted, and SCMManager.changeFileName records the change. A controlled file in a
		// qualifying path is renamed only through SCMManager.
		StringBuffer buff=new StringBuffer();
		// The record is loaded through getfileinfo with user "1", and parentPath serves as its
		// storage root.
		FIleInfoVO infovo=getfileinfo(aDBM, aFileID, parentPath, "1");
		// 无扩展名时不追加后缀
		int extIndex = infovo.getOriginalFileName().lastIndexOf(".");
		// For example, "report.docx" renamed to "final" gives "final.docx", and a name without "."
		// gets no suffix. Only the text after the last dot is kept, so "a.tar.gz" gives
		// "final.gz".
		String FileName = aFileName+ (extIndex < 0 ? "" : infovo.getOriginalFileName().substring(extIndex,infovo.getOriginalFileName().length()));
		// Any other file in the same stored folder with the final name blocks the rename; the
		// record itself is excluded by its id.
		int flagCount=aDBM.executeQueryInt("select fileinfoid from pj_fileinfo where fileinfoid!="+aFileID+" and parentpath='"+infovo.getParentpath()+"' and originalFileName='"+FileName.replace("'", "''")+"'");
		if (flagCount>0){
			throw new Exception("文件名重复,无法修改");
		}
		SCMManager sCManager =new SCMManager();
		int xFlag=0;
		// xFlag uses the usual 公共文档 / 项目文档库 test; only the controlled-file branch reads it.
		String pathstr[]=infovo.getParentpath().split("/");
		if(pathstr.length>2){
			if(pathstr[2].equals("公共文档")){
				xFlag=1;
			}else if(pathstr[2].equals("项目")&&pathstr.length>4){
				if(pathstr[4].equals("项目文档库")){
					xFlag=1;
				}
			}
		}
		// controlflag 0: the copy on disk is renamed here, and changeFileName receives both the
		// new name and the old name.
		if(infovo.getControlflag()==0){
			FileSearch fSearch=new FileSearch();
			// 名字未变时不复制也不删除(复制到自身会清空文件, 随后又把它删掉)
			if(!FileName.equals(infovo.getOriginalFileName())){
			fSearch.copyFile(parentPath+"/"+infovo.getParentpath()+"/"+infovo.getOriginalFileName(), parentPath+"/"+infovo.getParentpath()+"/"+FileName);
			fSearch.deleteFile(parentPath+"/"+infovo.getParentpath()+"/"+infovo.getOriginalFileName());
			}
			sCManager.changeFileName(aDBM, Integer.parseInt(aFileID),FileName,infovo.getOriginalFileName());
		}else{
			// Controlled files are renamed only when the path qualifies and getFlag agrees;
			// otherwise nothing changes.
			if(xFlag==1){
				if(sCManager.getFlag(aDBM, Integer.parseInt(aFileID))){
					sCManager.changeFileName(aDBM, Integer.parseInt(aFileID),FileName,aExtType);
				}
			}
		}
	}

	public ArrayList getProjectLists(DBManager aDBM, String aUserID, String projectName) throws Exception {
		// Returns the live projects with ISOPITEM 0 or 1 that the user can access, as ProjectVO
		// objects in sequencekey order, optionally narrowed by a name substring.
		ArrayList projectinfoArrayList=new ArrayList();
		try {
			AccessChecker accesscheck = AccessChecker.getInstance();
			accesscheck.setDBM(aDBM);
			List projectlist = accesscheck.getAllCol(aDBM,
					Integer.parseInt(aUserID), "project", true);
			String projectid = "";
			for (int i = 0; i < projectlist.size(); i++) {
				if (projectid.equals("")) {
					projectid = projectlist.get(i).toString();
				} else {
					projectid = projectid + "," + projectlist.get(i).toString();
				}
			}
			// No accessible project turns into the id list "0", so the in-condition is never
			// empty.
			if (projectid.equals("")) {
				projectid = "0";
			}

			SQLUtils aSQL = new SQLUtils();

			// SQLUtils.convertInStatement builds the PROJECTID condition from the comma-separated
			// id list.
			String pidStr = aSQL.convertInStatement("PROJECTID", projectid);
			StringBuffer sql = new StringBuffer();

			Vector<Hashtable> mVecTable;
			Hashtable<String, String> hs;

			HashMap folderfilecount = new HashMap();
			
			String filter="";
			if(!projectName.equals("")){
				filter=" and projectname like '%"+projectName.replace("'", "''")+"%'";
			}
			sql.append("select * from pj_baseinfo where delflag=0 and ISOPITEM in (0,1) and "+ pidStr+filter+" order by  sequencekey");
			mVecTable = aDBM.executeQueryVector3(sql.toString());
			for (int i = 0; i < mVecTable.size(); i++) {
				hs = mVecTable.get(i);
				ProjectVO outprojectVO = new ProjectVO();
				outprojectVO.type = Integer.parseInt(hs.get("type".toUpperCase())
						.toString());
				outprojectVO.projectid = Long.parseLong(hs
						.get("projectid".toUpperCase()).toString());
				outprojectVO.projectcode = hs.get("projectcode".toUpperCase())
						.toString();
				outprojectVO.projectname = hs.get("projectname".toUpperCase())
						.toString();
				outprojectVO.sequencekey = hs.get("sequencekey".toUpperCase())
						.toString();
				projectinfoArrayList.add(outprojectVO);
			}

		} catch (Exception e) {
			e.printStackTrace();
			log.error("getProjectLists() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return projectinfoArrayList;
	}
}
