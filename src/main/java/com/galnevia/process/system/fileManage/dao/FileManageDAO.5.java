package com.galnevia.process.system.fileManage.dao;
import com.galnevia.business.accessctl.AccessCheckerDAO;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.FileSearch;
import com.galnevia.process.finance.vo.ContractBaseInfoVO;
import com.galnevia.process.mywork.dao.MainPageDAO;
import com.galnevia.process.wbs.project.dao.ProjectDAO;
import com.galnevia.process.wbs.project.vo.ProjectVO;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class FileManageDAO {

	private static ILogger log = LoggerManager.getInstance().create(FileManageDAO.class.getName());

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
		try {
			if (!type.equals("allfile")) {// 查询不是所有类型。

				File folder = new File(folderpath);// 加载物理服务器路径
				removelist.add(folder);

				// 查询项目文档。
				if (type.equals("projectfile")) {

					List chilefilelist = new ArrayList();
					String[] path = folderpath.split("/");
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
						List contractList = mainPageDAO.getContractList(db, userid, "1");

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
						Hashtable userFuncList = checkeddao.getUserFuncList(Integer.parseInt(userid));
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

				String[] path = folderpath.split("/");
				if (path.length > 0 && (path[path.length - 1]).equals("文档管理")) {
					List chilefilelist = new ArrayList();
					FileSearch fileSearch = new FileSearch();

					// 加载公共文档
					File folder = new File(folderpath + "/公共文档");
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
					Hashtable userFuncList = checkeddao.getUserFuncList(Integer.parseInt(userid));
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
					Hashtable userFuncList = checkeddao.getUserFuncList(Integer.parseInt(userid));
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

}
