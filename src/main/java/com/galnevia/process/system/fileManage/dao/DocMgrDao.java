/*
 * Builds the document-management folder tree and file listings from the pj_fileinfo, pj_baseinfo,
 * cfg_folde and cfg_method tables. getfolders is the entry point for the tree: a catalog code
 * picks which groups to load, and each group combines a path-to-count map from getfileMpCount with
 * folder nodes from FolderManageDAO or getObjectfolders2, keyed by paths under "/文档管理/".
 * phaseCondition turns a search-criteria map into an SQL fragment starting with " and"; the count
 * queries and listFiles both append it to their WHERE clauses, so counts and listings use the same
 * filters. listFiles reads the files of one folder path and drops those that
 * FileManageDAO.getDisplayFlag rejects for the user. Every method uses the caller's DBManager and
 * builds SQL by concatenation, doubling single quotes in text values and reparsing numeric lists
 * through numberList.
 */
package com.galnevia.process.system.fileManage.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.AccessCheckerDAO;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.process.finance.vo.ContractBaseInfoVO;
import com.galnevia.process.mywork.dao.MainPageDAO;
import com.galnevia.process.system.fileManage.SCMRelateService;
import com.galnevia.process.system.fileManage.bean.DocMgrTools;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.fileManage.vo.FIlePathVO;
import com.galnevia.process.system.fileManage.vo.FloderInfoVO;
import com.galnevia.process.wbs.project.vo.ProjectVO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * 类描述：文档管理
 */
public class DocMgrDao {

	/**
	 * Used in every catch block here to log the message and string form of the exception before it
	 * is rethrown or swallowed.
	 */
	private static ILogger log = LoggerManager.getInstance().create(DocMgrDao.class.getName());

	public DocMgrDao() {

	}

	/**
	 * Fills a FIlePathVO according to the filecatalog code. filecatalog must be non-null because
	 * equals is called on it, and map must be non-null for the search branch because that branch
	 * reads it directly. Exceptions from the loaders that throw are logged and rethrown;
	 * getProjectList and getContractList swallow their own failures, so those lists may come back
	 * short instead.
	 */
	public FIlePathVO getfolders(DBManager db, String fpath, String userid,
								 String filecatalog, Map map) throws Exception {
		// Every list starts empty, so each branch can addAll into it and the caller never gets a
		// null list, even for a code that loads nothing.
		FIlePathVO fpvo = new FIlePathVO();
		fpvo.setAllfoldersList(new ArrayList());
		fpvo.setProjectfoldersList(new ArrayList());
		fpvo.setMethodteList(new ArrayList());
		fpvo.setContractlist(new ArrayList());
		FolderManageDAO manageDAO = new FolderManageDAO();
		try {
			// The fixed codes load groups without search filters: RELATEOBJECTTYPE=40 folders,
			// project folders, contract folders, or all three. Empty name, phase and condition
			// arguments mean no narrowing.
			if (filecatalog.equals("190")) {
				String sql2 = " and RELATEOBJECTTYPE=40";
				HashMap fileMap = getfileMpCount(db, sql2);
				ArrayList fplist = manageDAO.getObjectfolders(db,
						40, 0, "", fileMap);
				fpvo.getAllfoldersList().addAll(fplist);
			} else if (filecatalog.equals("191")) {
				// 加载项目文档
				ArrayList fplist = getProjectList(db, userid, "", "", "");
				fpvo.getProjectfoldersList().addAll(fplist);

			} else if (filecatalog.equals("192")) {
				// 加载合同文档
				ArrayList fplist = getContractList(db, userid, "", "");
				fpvo.getContractlist().addAll(fplist);

			} else if (filecatalog.equals("193")) {

			} else if (filecatalog.equals("194")) {
				// 加载所有文档
				String sql2 = " and RELATEOBJECTTYPE=40";
				HashMap fileMap = getfileMpCount(db, sql2);
				ArrayList fplist = manageDAO.getObjectfolders(db,
						40, 0, "", fileMap);
				fpvo.getAllfoldersList().addAll(fplist);

				// 项目
				ArrayList fplist2 = getProjectList(db, userid, "", "", "");
				fpvo.getProjectfoldersList().addAll(fplist2);

				// 合同
				ArrayList fplist1 = getContractList(db, userid, "", "");
				fpvo.getContractlist().addAll(fplist1);
			} else {
				// Any other code is a search. phase is applied both to the file counts and to each
				// loader, so folder counts reflect only matching files.
				String phase = phaseCondition(map);
				String objName = (map.get("objName") == null ? ""
						: map.get("objName").toString());
				ArrayList typeBox = new ArrayList();
				String relateObj = (map.get("relateObj") == null ? ""
						: map.get("relateObj").toString());

				// relateObj is a comma list of chosen object types. An empty list leaves typeBox
				// empty, and every check below treats an empty typeBox as "load all".
				if (!relateObj.equals("")) {
					String[] rel = relateObj.split(",");
					for (int i = 0; i < rel.length; i++) {
						typeBox.add(rel[i]);
					}
				}
				// This map is used only by the type 40 loader; the project and contract loaders
				// build their own count maps with their own RELATEOBJECTTYPE filters.
				HashMap fileMap = getfileMpCount(db, phase);
				if (typeBox.contains("40") || typeBox.size() == 0) {
					ArrayList fplist = manageDAO.getObjectfolders(db,
							40, 0, phase, fileMap);
					fpvo.getAllfoldersList().addAll(fplist);
				}

				// Project types 0, 1, 3 and 4 share this branch. When types were chosen, the whole
				// relateObj list becomes the type filter, so relateObj "1,9" gives rel " and type
				// in (1,9) ", and the contract branch below also runs.
				if (typeBox.contains("0") || typeBox.contains("1")
						|| typeBox.contains("3") || typeBox.contains("4")
						|| typeBox.size() == 0) {
					// 加载项目文档
					String rel = "";
					if (typeBox.size() != 0) {
						rel = " and type in (" + numberList(relateObj) + ") ";
					}

					ArrayList fplist2 = getProjectList(db, userid, objName,
							phase, rel);
					fpvo.getProjectfoldersList().addAll(fplist2);

				}

				// 获取合同
				new MainPageDAO();
				// The rights lookup parses userid as an int, so a non-numeric userid throws here
				// and the whole call fails.
				HashMap funcAccessMap = new AccessCheckerDAO(db)
						.getUserFuncList(Integer.parseInt(userid));
				// 权限控制
				int level = getAccessLevel(DocMgrTools.componentSet_Contract,
						funcAccessMap);

				// Contracts load only when type 9 was chosen or no type was, and only when the
				// user's level on the contract component set is above 0. objName is passed as the
				// contract name, which getContractList matches exactly.
				if (typeBox.contains("9") || typeBox.size() == 0) {
					if (level > 0) {
						ArrayList fplist1 = getContractList(db, userid, objName, phase);
						fpvo.getContractlist().addAll(fplist1);
					}
				}
			}

		} catch (Exception e) {
            e.printStackTrace();
            log.error("getfolders() [message]:" + e.getMessage() + " [String]:"
                    + e.toString());
            throw e;
        }
        return fpvo;

    }

    /**
     * Returns the visible files under one folder key fpath as FIleInfoVO objects. filepath is a
     * storage root that is prefixed to each stored parentpath to form allpath. map holds the same
     * search criteria that getfolders uses. Files are built in one pass and then filtered in a
     * second pass, so the result may be shorter than the query.
     */
    public List listFiles(DBManager db, String fpath, String filepath,
                          int userid, Map map) throws Exception {
        List listFile = new ArrayList();
        List listtemp = new ArrayList();
        int displayflag = getCLibDisplayFlag(fpath);
        int objflag = getObjFlag(fpath);
        String objPath = "";
        String path[] = fpath.split("/");
        // Splitting a key with a leading slash yields an empty first element. "/文档管理/项目/12/其他附件"
        // gives path[2]="项目", path[3]="12" and path[4]="其他附件".
        if (path.length > 2) {
            if (path[2].equals("项目")) {
                if (path.length > 4) {
                    if (path[4].equals("其他附件")) {
                        // For a project's "其他附件" folder the query covers the whole project tree,
                        // e.g. "/文档管理/项目/12/%", minus the "项目文档库" branch. This matches how
                        // getObjectfolders2 builds the count of that entry.
                        objPath = "/文档管理/项目/" + path[3] + "";
                    }
                }
            }
        }

        try {
            FileManageDAO fmdao = new FileManageDAO();
            StringBuffer sqlbuffer = new StringBuffer();
            String phase = phaseCondition(map);
            sqlbuffer
                    .append(
                            "select originalFileName,relateobjecttype,Remark,UploadTime,UploadUser,fileinfoid,FileVersion2")
                    .append(
                            ",FileTypeID,Stage,url,status,busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag,fileworktype,")
                    .append(
                            "(select username from org_userinfo where userid=a.UploadUser) as UploadUserName");
            // objflag 0 matches one folder exactly. objflag 1 is set under the same conditions
            // that fill objPath, so the LIKE pattern never collapses to "/%".
            if (objflag == 0) {
                sqlbuffer.append(" from pj_fileinfo a where a.parentpath='"
                        + fpath.replace("'", "''") + "' " + phase);
            } else {
                sqlbuffer
                        .append(" from pj_fileinfo a where a.parentpath like '"
                                + objPath.replace("'", "''") + "/%'")
                        .append(
                                " and a.parentpath not like '" + objPath.replace("'", "''")
                                        + "/项目文档库%'").append(phase);
            }
            // Each row is read by upper-cased column or alias name. A key missing from a row
            // returns null, and its toString then throws, which fails the whole listing through
            // the catch block.
            Vector fileV = db.executeQueryVector3(sqlbuffer.toString());
            Hashtable fileHt;

            for (int i = 0; i < fileV.size(); i++) {
                FIleInfoVO fdvo = new FIleInfoVO();
                fileHt = (Hashtable) fileV.get(i);
                fdvo.setOriginalFileName(fileHt.get(
                        "originalFileName".toUpperCase()).toString());
                // Numeric columns go through Integer.parseInt, so a non-numeric value throws
                // NumberFormatException and aborts the method.
                fdvo.setRelateobjecttype(Integer.parseInt(fileHt.get(
                        "relateobjecttype".toUpperCase()).toString()));
                fdvo.setRemark(fileHt.get("Remark".toUpperCase()).toString());
                fdvo.setUploadTime(fileHt.get("UploadTime".toUpperCase())
                        .toString());
                fdvo.setUploadUser(Integer.parseInt(fileHt.get(
                        "UploadUser".toUpperCase()).toString()));
                fdvo.setUploadUserName(fileHt.get("UploadUserName".toUpperCase())
                        .toString());
                fdvo.setFileinfoid(Integer.parseInt(fileHt.get(
                        "fileinfoid".toUpperCase()).toString()));
                fdvo.setFileVersion(fileHt.get("FileVersion2".toUpperCase())
                        .toString());
                fdvo.setCategoryID(Integer.parseInt(fileHt.get(
                        "FileTypeID".toUpperCase()).toString()));
                fdvo
                        .setStage(Integer.parseInt(fileHt.get("Stage".toUpperCase())
                                .toString()));
                fdvo.setUrl(fileHt.get("url".toUpperCase()).toString());
                fdvo.setStatusID(Integer.parseInt(fileHt.get(
                        "status".toUpperCase()).toString()));
                fdvo.setBusiobjectid(Integer.parseInt(fileHt.get(
                        "busiobjectid".toUpperCase()).toString()));
                fdvo.setInfoobjectid(Integer.parseInt(fileHt.get(
                        "infoobjectid".toUpperCase()).toString()));
                fdvo.setDetailobjectid(Integer.parseInt(fileHt.get(
                        "detailobjectid".toUpperCase()).toString()));
                // parentpath removes the root and the six characters of "/文档管理/". With filepath
                // "D:/f" and a stored path "/文档管理/项目/12/其他附件", allpath is "D:/f/文档管理/项目/12/其他附件"
                // and parentpath is "项目/12/其他附件". A stored path that does not start with that
                // prefix gives a wrong or failing substring.
                String allpath = filepath
                        + fileHt.get("parentpath".toUpperCase()).toString();
                fdvo.setAllpath(allpath);
                String parentpath = allpath.substring(
                        filepath.length() + "/文档管理/".length(), allpath.length());
                fdvo.setParentpath(parentpath);
                fdvo.setFilesize(fileHt.get("filesize".toUpperCase())
                        .toString());
                fdvo.setCheckoutflag(Integer.parseInt(fileHt.get(
                        "checkoutflag".toUpperCase()).toString()));
                fdvo.setFileworktype(Integer.parseInt(fileHt
                        .get("fileworktype".toUpperCase()).toString()));

                if (fileHt.get("relateobjecttype".toUpperCase()).toString()
                        .equals("1")) {
                }
                // The relate type, business, info and detail object ids let
                // FileManageDAO.getObjectName resolve the name of the object that owns the file.
                // This costs one lookup per row.
                int sequnceID = Integer.parseInt(fileHt.get("infoobjectid".toUpperCase()).toString());
                int detailID = Integer.parseInt(fileHt.get("detailobjectid".toUpperCase()).toString());
                String objectName = fmdao.getObjectName(db, Integer.parseInt(fileHt
                                .get("relateobjecttype".toUpperCase()).toString()), Integer
                                .parseInt(fileHt.get("busiobjectid".toUpperCase())
                                        .toString()), sequnceID, detailID);
                fdvo.setInfoobjectName(objectName);

                // Only file-library folders (displayflag 3) get the library status and the
                // operations this user may perform, with a new SCMRelateService for each file. In
                // other folders clibstatus and statvo are not assigned here.
                if (displayflag == 3) {
                    SCMRelateService scmser = new SCMRelateService(db);
                    // 取得文件状态
                    fdvo.clibstatus = scmser.getFileStat(0, fdvo.getFileinfoid());
                    // 取得可用操作
                    fdvo.statvo = scmser.getFileOperator(userid, 0, fdvo.getFileinfoid());
                }
                listFile.add(fdvo);
            }
            // getDisplayFlag decides for each file whether the user may see it, from its relate
            // type, business and info ids and status. -1 drops the file; any other value keeps it,
            // in query order.
            for (int i = 0; i < listFile.size(); i++) {
                FIleInfoVO fdvo = (FIleInfoVO) listFile.get(i);
                int displayf = fmdao.getDisplayFlag(db, fdvo
                        .getRelateobjecttype(), fdvo.getBusiobjectid(), fdvo
                        .getInfoobjectid(), userid, fdvo.getStatusID());
                if (displayf == -1) {

                } else {
                    listtemp.add(fdvo);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            log.error("listFiles() [message]:" + e.getMessage() + " [String]:"
                    + e.toString());
            throw e;
        }
        return listtemp;
    }

    // 取得文件库显示标志
    private int getCLibDisplayFlag(String folderKey) {
        String[] path = folderKey.split("/");
        int displayflag = 1;
		if (path.length>2) {
			if (path[2].equals("生命周期模板")) {
				displayflag=0;
			} else if (path[2].equals("公共文档")) {
				displayflag=3;
			} else if (path[2].equals("项目")) {
				if (path.length>4&&path[4].equals("项目文档库")) {
					displayflag=3;
				}
			}
		}
        return displayflag;
    }

    // 是否为项目其他附件
    private int getObjFlag(String folderKey) {
        String[] path = folderKey.split("/");
        int objflag = 0;
        if (path.length > 2) {
            if (!path[2].equals("生命周期模板") && !path[2].equals("公共文档")) {
                if (path[2].equals("项目")) {
                    if (path.length > 4) {
                        if (path[4].equals("其他附件")) {
                            objflag = 1;
                        }
                    }
                }
            }
        }
        return objflag;
    }

    /**
     * Each part starts with " and", so the result can be appended to any WHERE clause; a null or
     * empty map yields "". Text values have single quotes doubled, and numbers go through
     * numberList, BigDecimal or Long, so malformed numbers throw instead of reaching the SQL. For
     * example, fileName "a'b", fileStatus "1, 2" and fileSize "1" give " and ORIGINALFILENAME like
     * '%a''b%' and status in (1,2) and fileSize <=102400".
     */
    public String phaseCondition(Map map)
            throws Exception {
        String sel = "";
        if (map == null || map.size() == 0) {
            return sel;
        }
        new DateUtil();
        String objName = (map.get("objName") == null ? "" : map.get("objName")
                .toString());
        String fileName = (map.get("fileName") == null ? "" : map.get("fileName")
                .toString());
        if (!fileName.equals("")) {
            sel = " and ORIGINALFILENAME like '%" + fileName.replace("'", "''") + "%'";
        }
        String workType = (map.get("fileworktype") == null ? "" : map.get(
                "fileworktype").toString());
        if (!workType.equals("")) {
            sel += " and fileworktype in (" + numberList(workType) + ")";
        }
        String workType1 = (map.get("fileTypeID") == null ? "" : map.get(
                "fileTypeID").toString());
        if (!workType1.equals("")) {
            sel += " and fileTypeID in (" + numberList(workType1) + ")";
        }
        String fileStatus = (map.get("fileStatus") == null ? "" : map.get(
                "fileStatus").toString());
        if (!fileStatus.equals("")) {
            sel += " and status in (" + numberList(fileStatus) + ")";
        }
        String fileControlflag = (map.get("filecontrol") == null ? "" : map.get(
                "filecontrol").toString());
        if (!fileControlflag.equals("")) {
            sel += " and controlflag in (" + numberList(fileControlflag) + ")";
        }
        String fileCheckFlag = (map.get("checkflag") == null ? "" : map.get(
                "checkflag").toString());
        if (!fileCheckFlag.equals("")) {
            sel += " and checkoutflag in (" + numberList(fileCheckFlag) + ")";
        }
        // Size codes: 1 means at most 102400 bytes, 2 at most 1048576, 3 at least 1048576, and 4
        // at least fileSizeValue. Any other value, including the default "0", adds no size filter.
        String filesize = (map.get("fileSize") == null ? "0" : map.get("fileSize")
                .toString());
        if (filesize.equals("1")) {
            sel += " and fileSize <=" + 100 * 1024;
        } else if (filesize.equals("2")) {
            sel += " and fileSize <=" + 1024 * 1024;
        } else if (filesize.equals("3")) {
            sel += " and fileSize >=" + 1024 * 1024;
        } else if (filesize.equals("4")) {
            String filesize1 = (map.get("fileSizeValue") == null ? "0" : map
                    .get("fileSizeValue").toString());
            // toPlainString keeps the number out of exponent form, so "1E+3" is written as 1000. A
            // blank or non-numeric fileSizeValue throws NumberFormatException.
            sel += " and fileSize >=" + new BigDecimal(filesize1.trim()).toPlainString();
        }
        String fileVersionflag = (map.get("fileVersionflag") == null ? "0" : map
                .get("fileVersionflag").toString());
        String fileVersionValue = (map.get("fileVersionValue") == null ? ""
                : map.get("fileVersionValue").toString());
        if (fileVersionflag.equals("1") && !fileVersionValue.equals("")) {
            sel += " and FILEVERSION2 ='" + fileVersionValue.replace("'", "''") + "'";
        }
        String modifyDayType = (map.get("modifyDateType") == null ? "0" : map
                .get("modifyDateType").toString());
        // Codes 1, 2 and 3 look back 7 days, one month and 12 months from now; code 4 uses the
        // given start and end dates. Both sides of each comparison pass through to_char and
        // to_date with yyyy-MM-dd, so the comparison is by whole day and both end days are
        // included.
        if (modifyDayType.equals("1")) {
            String curdate = DateUtil.getTimeNow(new Date());
            Date date = DateUtil.convertStringToDate(curdate);
            Date day = DateUtil.addDays(date, -7);

            String startSql = DateUtil.convertDateToString(day);
            sel += " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') >=";
            sel += " to_date(to_char("
                    + DateUtil.convertDate(startSql)
                    + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
            sel += " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') <=";
            sel += " to_date(to_char("
                    + DateUtil.convertDate(curdate)
                    + ",'yyyy-MM-dd'),'yyyy-MM-dd')";

        } else if (modifyDayType.equals("2")) {
            String curdate = DateUtil.getTimeNow(new Date());
            Date date = DateUtil.convertStringToDate(curdate);
            Date day = DateUtil.addMonths(date, -1);
            String startSql = DateUtil.convertDateToString(day);
            sel += " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') >=";
            sel += " to_date(to_char("
                    + DateUtil.convertDate(startSql)
                    + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
            sel += " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') <=";
            sel += " to_date(to_char("
                    + DateUtil.convertDate(curdate)
                    + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
        } else if (modifyDayType.equals("3")) {
            String curdate = DateUtil.getTimeNow(new Date());
            Date date = DateUtil.convertStringToDate(curdate);
            Date day = DateUtil.addMonths(date, -12);
            String startSql = DateUtil.convertDateToString(day);
            sel += " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') >=";
            sel += " to_date(to_char("
                    + DateUtil.convertDate(startSql)
                    + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
            sel += " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') <=";
            sel += " to_date(to_char("
                    + DateUtil.convertDate(curdate)
                    + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
        } else if (modifyDayType.equals("4")) {
            // Missing dates become empty strings and are still passed to DateUtil.convertDate, so
            // this case depends on both dates being supplied.
            String startModifyDate = (map.get("startModifyDate") == null ? ""
                    : map.get("startModifyDate").toString());
            String endModifyDate = (map.get("endModifyDate") == null ? "" : map
                    .get("endModifyDate").toString());
            sel += " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') >=";
            sel += " to_date(to_char("
                    + DateUtil.convertDate(startModifyDate)
                    + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
            sel += " and to_date(to_char(UPLOADTIME,'yyyy-MM-dd'),'yyyy-MM-dd') <=";
            sel += " to_date(to_char("
                    + DateUtil.convertDate(endModifyDate)
                    + ",'yyyy-MM-dd'),'yyyy-MM-dd')";
        }
        String modifyPerson = (map.get("modifyPerson") == null ? "0" : map.get(
                "modifyPerson").toString());
        String modifyPersonValue = (map.get("modifyPersonValue") == null ? ""
                : map.get("modifyPersonValue").toString());
        // Code 1 filters by an exact user id, so modifyPersonValue must be numeric, and a blank
        // value throws. Code 2 matches users not deleted (delflag 0) whose name contains the text,
        // and it is skipped when the text is blank.
        if (modifyPerson.equals("1")) {
            sel += " and modifyPerson =" + Long.parseLong(modifyPersonValue.trim());
        } else if (modifyPerson.equals("2") && !modifyPersonValue.equals("")) {
            sel += " and modifyPerson in (select userID from org_userinfo where delflag=0 and username like '%"
                    + modifyPersonValue.replace("'", "''") + "%')";
        }
        return sel;
    }

    // 将逗号分隔的数字列表规范化
    private static String numberList(String value) {
        String[] items = value.split(",");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(",");
            }
            sb.append(Long.parseLong(items[i].trim()));
        }
        return sb.toString();
    }

    // 获取用户权限
    public int getAccessLevel(Set componentIDSet,
                              Map funcAcessMap) {
        int level = 0;
        for (Iterator iter = componentIDSet.iterator(); iter.hasNext(); ) {
            Integer compoid = (Integer) iter.next();
            FunctionListItem functionItem = (FunctionListItem) funcAcessMap
                    .get(String.valueOf(compoid.intValue()));
            if (functionItem != null) {
                if (functionItem.getAccessLevel() >= level) {
                    level = functionItem.getAccessLevel();
                    if (level >= 2) {
                        break;
                    }
                }
            }
        }
        return level;
    }

    /**
     * 获取项目文档目录
     */
    public ArrayList getProjectList(DBManager db, String userid, String objName,
                                    String phase, String condition) {
        ArrayList projectList = new ArrayList();

        try {
            ArrayList flist = new ArrayList();
            HashMap fileMap = getfileMpCount(db, " and RELATEOBJECTTYPE in (0,1,3,4) "
                    + phase);
            List plinst = getProjectLists(db, userid, objName, condition);
            for (int i = 0; i < plinst.size(); i++) {
                ProjectVO project = (ProjectVO) plinst.get(i);
                // 一级目录
                FloderInfoVO fpvo = new FloderInfoVO();
                fpvo.setFoldename(project.projectname);
                fpvo.setSequencekey(DocMgrTools.SEQUENCEKEY_SPICAL_PROJECT);
                fpvo.setObjectID((int) project.projectid);
                fpvo.setObjecttype(project.type);
                projectList.add(fpvo);
                ArrayList flist2 = new ArrayList();

                flist2 = this.getObjectfolders2(db,
                        project.type, (int) project.projectid, "", fileMap);
                projectList.addAll(flist2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getProjectList() [message]:" + e.getMessage()
                    + " [String]:" + e.toString());
        }
        return projectList;
    }

    /**
     * 取得各目录的文件数目
     */
    public HashMap getfileMpCount(DBManager db, String phase) throws Exception {
        HashMap map = new HashMap();
        try {
            String sql = "select count(*) counts,parentpath from pj_fileinfo where 1=1 "
                    + phase + " group by parentpath";
            Vector vector = db.executeQueryVector3(sql);
            for (int i = 0; i < vector.size(); i++) {
                Hashtable hash = new Hashtable();
                hash = (Hashtable) vector.get(i);
                String count = hash.get("counts".toUpperCase()).toString();
                String parentpath = (hash.get("parentpath".toUpperCase())
                        .toString());
                if (parentpath != null && !parentpath.equals("")) {
                    map.put(parentpath, count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getfileCount() [message]:" + e.getMessage()
                    + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
        return map;
    }

    /**
     * 获取有权限的项目信息
     */
    public ArrayList getProjectLists(DBManager db, String userid,
                                     String projectname, String extCondition)
            throws Exception {
        ArrayList projectList = new ArrayList();
        try {
            AccessChecker ac = AccessChecker.getInstance();
            ac.setDBM(db);
            // 取得有权限的项目列表
            List result_project = ac.getAllCol(db, Integer.parseInt(userid),
                    "project", true);
            // The ids are joined with commas, so [5, 9] gives "5,9". An empty list becomes "0", so
            // the IN condition from convertInStatement always has a value.
            String strP = "";
            for (int i = 0; i < result_project.size(); i++) {
                if (strP.equals("")) {
                    strP = result_project.get(i).toString();
                } else {
                    strP += "," + result_project.get(i).toString();
                }
            }
            if (strP.equals("")) {
                strP = "0";
            }
            SQLUtils sqlutils = new SQLUtils();
            String condition = sqlutils.convertInStatement("PROJECTID", strP);

            StringBuffer sqlbuffer = new StringBuffer();
            Hashtable hash;
            String like = "";
            if (!projectname.equals("")) {
                like = " and projectname like '%" + projectname.replace("'", "''") + "%'";
            }
            // 取得项目列表
            sqlbuffer
                    .append(
                            "select * from pj_baseinfo where delflag=0 and ISOPITEM in (0,1) and ")
                    .append(condition + like + extCondition)
                    .append(" order by  sequencekey");

            Vector vector = db.executeQueryVector3(sqlbuffer.toString());
            for (int i = 0; i < vector.size(); i++) {
                ProjectVO project = new ProjectVO();
                hash = (Hashtable) vector.get(i);
                project.type = Integer.parseInt(hash
                        .get("type".toUpperCase()).toString());
                project.projectid = Long.parseLong(hash.get(
                        "projectid".toUpperCase()).toString());
                project.projectcode = hash.get("projectcode"
                        .toUpperCase()).toString();
                project.projectname = hash.get("projectname"
                        .toUpperCase()).toString();
                project.sequencekey = hash.get("sequencekey"
                        .toUpperCase()).toString();
                projectList.add(project);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getProjectLists() [message]:" + e.getMessage()
                    + " [String]:" + e.toString());
            throw new Exception(e.getMessage());
        }
        return projectList;
    }

    /**
     * Builds a flat list: for each contract from MainPageDAO, a top-level node whose count is the
     * files stored directly at "/文档管理/合同/<id>", followed by its type 9 folders from
     * FolderManageDAO. contname keeps only contracts whose name equals it exactly, case included;
     * an empty contname keeps all. Counts cover files with RELATEOBJECTTYPE 9 under phase.
     * Exceptions are logged and swallowed.
     */
    public ArrayList getContractList(DBManager db, String userid,
                                     String contname, String phase) {
        ArrayList contractList = new ArrayList();
        List contracts = new ArrayList();
        try {

            MainPageDAO dao = new MainPageDAO();
            HashMap funcAccessMap = new AccessCheckerDAO(db)
                    .getUserFuncList(Integer.parseInt(userid));
            int level = getAccessLevel(DocMgrTools.componentSet_Contract,
                    funcAccessMap);
            if (level != -1) {
                contracts = dao.getContractList(db, "1", userid);
            }
            HashMap fileMap = getfileMpCount(db, " and RELATEOBJECTTYPE=9 "
                    + phase);
            for (int i = 0; i < contracts.size(); i++) {
                ContractBaseInfoVO contract = (ContractBaseInfoVO) contracts
                        .get(i);
                if (contname.equals("")
                        || contract.getContractName().equals(contname)) {
                    // 一级目录
                    FloderInfoVO fpvo = new FloderInfoVO();
                    fpvo.setFoldename(contract.getContractName());
                    fpvo.setSequencekey(DocMgrTools.SEQUENCEKEY_SPICAL_CONTRACT);
                    // Contract ids arrive as strings and are parsed with Integer.parseInt, so a
                    // non-numeric id ends the loop through the catch block.
                    fpvo.setObjectID(Integer.parseInt(contract.getContractID()));
                    String prepath = "/文档管理/合同/" + contract.getContractID();
                    int aa = fileMap.get(prepath) == null ? 0 : Integer
                            .parseInt(fileMap.get(prepath).toString());
                    fpvo.setFilecount(aa);
                    contractList.add(fpvo);

                    ArrayList clist2 = new ArrayList();
                    int objtype = 9;
                    clist2 = new FolderManageDAO().getObjectfolders(db, objtype,
                            Integer.parseInt(contract.getContractID()), "",
                            fileMap);
                    contractList.addAll(clist2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getContractList() [message]:" + e.getMessage()
                    + " [String]:" + e.toString());
        }
        return contractList;
    }

    /**
     * Builds the same node-then-folders list for method templates in cfg_method with delflag 0 and
     * type 0. It loads nothing unless the user's function list has an entry for 10108 with a level
     * other than -1, because level starts at -1. objName keeps templates whose name contains it.
     * Counts cover RELATEOBJECTTYPE 29, and each top node is counted at "/文档管理/生命周期模板/<id>".
     */
    public ArrayList getMethodtemplatetList(DBManager db, String userid,
                                            String objName, String phase) {
        ArrayList methodList = new ArrayList();
        try {
            FunctionListItem functionItem;
            int level = -1;
            functionItem = (FunctionListItem) new AccessCheckerDAO(db)
                    .getUserFuncList(Integer.parseInt(userid)).get(
                            String.valueOf(10108));
            if (functionItem != null) {
                if (functionItem.getAccessLevel() >= level) {
                    level = functionItem.getAccessLevel();
                }
            }
            if (level != -1) {
                String sql = "select methodtemplateid,templatename,description from cfg_method where delflag=0 and type=0";
                HashMap fileMap = getfileMpCount(db, " and RELATEOBJECTTYPE=29 "
                        + phase);
                Vector vector = db.executeQueryVector3(sql);
                for (int i = 0; i < vector.size(); i++) {
                    Hashtable hash = new Hashtable();
                    hash = (Hashtable) vector.get(i);
                    String tname = hash.get("templatename".toUpperCase())
                            .toString();
                    if (objName.equals("") || tname.indexOf(objName) >= 0) {
                        FloderInfoVO fpvo = new FloderInfoVO();
                        // 一级目录
                        fpvo.setFoldename(hash.get("templatename".toUpperCase())
                                .toString());
                        fpvo
                                .setSequencekey(DocMgrTools.SEQUENCEKEY_SPICAL_METHOD);
                        fpvo.setObjectID(Integer.parseInt((hash.get(
                                "methodtemplateid".toUpperCase()).toString())));
                        String prepath = "/文档管理/生命周期模板/"
                                + (hash.get("methodtemplateid".toUpperCase())
                                .toString());
                        int aa = fileMap.get(prepath) == null ? 0
                                : Integer.parseInt(fileMap.get(prepath)
                                .toString());
                        fpvo.setFilecount(aa);
                        methodList.add(fpvo);
                        ArrayList clist2 = new ArrayList();
                        int objtype = 29;
                        clist2 = new FolderManageDAO().getObjectfolders(db,
                                objtype, Integer.parseInt((hash.get(
                                "methodtemplateid".toUpperCase()).toString())),
                                "", fileMap);
                        methodList.addAll(clist2);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getMethodtemplatetList() [message]:" + e.getMessage()
                    + " [String]:" + e.toString());
        }
        return methodList;
    }

    /**
     * Reads one object's cfg_folde folders ordered by sequencekey and gives each a count from
     * fileMap at its full path. The path prefix depends on objecttype: project types 0, 1, 3 and 4
     * use "/文档管理/项目/<id>/", 9 uses the contract prefix, 29 the template prefix, and 40 only
     * "/文档管理/". Other types get no count here. Only folders whose path starts with 项目文档库 are
     * returned, followed by one 其他附件 node whose count is the sum of the other folders' counts.
     */
    public ArrayList getObjectfolders2(DBManager db, int objecttype,
                                       int objectID, String keyword, HashMap fileMap)
            throws Exception {
        ArrayList folderlist = new ArrayList();
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("select * from cfg_folde where delflag=0 and objecttype="
                    + objecttype + " and objectID=" + objectID
                    + " order by sequencekey");
            Vector v = db.executeQueryVector3(sb.toString());
            int filecount = 0;
            for (Iterator itr = v.iterator(); itr.hasNext(); ) {
                Hashtable temp = (Hashtable) itr.next();
                FloderInfoVO fpvo = new FloderInfoVO();
                fpvo.setFoldeID(Integer.parseInt(temp.get("foldeID"
                        .toUpperCase()).toString()));
                fpvo.setRemark(temp.get("Remark".toUpperCase()).toString());
                fpvo.setFoldename(temp.get("foldename".toUpperCase())
                        .toString());
                fpvo.setSequencekey(temp.get("sequencekey".toUpperCase())
                        .toString());
                fpvo.setIsmantory(Integer.parseInt(temp.get(
                        "ismantory".toUpperCase()).toString()));
                fpvo.setObjectID(Integer.parseInt(temp.get(
                        "objectID".toUpperCase()).toString()));
                fpvo.setObjecttype(Integer.parseInt(temp.get(
                        "objecttype".toUpperCase()).toString()));
                fpvo.setParentID(Integer.parseInt(temp.get(
                        "parentfoldeID".toUpperCase()).toString()));
                fpvo.setFolderpath((temp.get("foldepath".toUpperCase())
                        .toString()));
                if (objecttype == 0
                        || objecttype == 1
                        || objecttype == 3
                        || objecttype == 4) {
                    String prepath = "/文档管理/项目/" + fpvo.getObjectID() + "/"
                            + fpvo.getFolderpath();
                    int a = fileMap.get(prepath) == null ? 0 : Integer
                            .parseInt(fileMap.get(prepath).toString());
                    fpvo.setFilecount(a);
                } else if (objecttype == 9) {
                    String prepath = "/文档管理/合同/" + fpvo.getObjectID() + "/"
                            + fpvo.getFolderpath();
                    int a = fileMap.get(prepath) == null ? 0 : Integer
                            .parseInt(fileMap.get(prepath).toString());
                    fpvo.setFilecount(a);
                } else if (objecttype == 29) {
                    String prepath = "/文档管理/生命周期模板/" + fpvo.getObjectID() + "/"
                            + fpvo.getFolderpath();
                    int a = fileMap.get(prepath) == null ? 0 : Integer
                            .parseInt(fileMap.get(prepath).toString());
                    fpvo.setFilecount(a);
                } else if (objecttype == 40) {
                    String prepath = "/文档管理/" + fpvo.getFolderpath();
                    int a = fileMap.get(prepath) == null ? 0 : Integer
                            .parseInt(fileMap.get(prepath).toString());
                    fpvo.setFilecount(a);
                }

                // 项目文档库以外目录的文件计入“其他附件”
                if (fpvo.getFolderpath().startsWith("项目文档库")) {
                    folderlist.add(fpvo);
                } else {
                    filecount += fpvo.getFilecount();
                }
            }
            // The 其他附件 node is appended even when no folders exist, then with a count of 0. Its
            // foldeID is the negated objectID (-12 for project 12), its parentID is 0, and its
            // folderpath is 其他附件, the segment that getObjFlag and listFiles look for in a project
            // key.
            FloderInfoVO fpvo = new FloderInfoVO();
            fpvo.setFoldeID(-objectID);
            fpvo.setRemark("");
            fpvo.setFoldename("其他附件");
            fpvo.setSequencekey(DocMgrTools.SEQUENCEKEY_SPICAL_OTHERS);
            fpvo.setIsmantory(0);
            fpvo.setObjectID(objectID);
            fpvo.setObjecttype(objecttype);
            fpvo.setParentID(0);
            fpvo.setFolderpath("其他附件");
            fpvo.setFilecount(filecount);
            folderlist.add(fpvo);
        } catch (Exception e) {
            e.printStackTrace();
            log.error("getfolders() [message]:" + e.getMessage() + " [String]:"
                    + e.toString());
            throw new Exception(e.getMessage());

        }
        return folderlist;
    }
}
