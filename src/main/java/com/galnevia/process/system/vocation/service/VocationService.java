/*
 * Handles vocation component commands by action name: paged listing, package install, stopping and
 * uninstalling installs, log lookup, license load and unload, and data export and import. For an
 * install, the uploaded archive is unpacked next to itself and its package.xml is read and checked
 * against the install or update mode. Version dependencies and entity ids are then checked, a
 * record is created, and an InstallVocation thread is started. The static fields
 * GlobalVariable.vocationComponentInstalling and vocationComponentUserid are shared state that
 * block a second install while one is running, and the install path sets them under a class lock.
 * Exceptions raised while an action is dispatched become a response carrying the exception message
 * and the fail flag, rather than being thrown to the caller.
 */
package com.galnevia.process.system.vocation.service;

import com.galnevia.business.license.VocationLicenseManager;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.myzip.MyZipEntry;
import com.galnevia.business.utils.myzip.MyZipInputStream;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.system.tools.dao.VocationToolsDAO;
import com.galnevia.process.system.tools.vo.VocationVO;
import com.galnevia.process.system.vocation.dao.LogDAO;
import com.galnevia.process.system.vocation.dao.VocationDAO;
import com.galnevia.process.system.vocation.factory.ConfigFactory;
import com.galnevia.process.system.vocation.util.PackageXMLReader;
import com.galnevia.process.system.vocation.vo.VocationEntityVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.springframework.util.FileCopyUtils;

/**
 * One instance serves commands through service; install and uninstall work runs on separate
 * threads, so the request returns as soon as the job is started.
 */
public class VocationService extends AbstractService {
    private static ILogger log = LoggerManager.getInstance().create(VocationService.class
            .getName());
    /**
     * Config directory cached for the whole class by getConfigPath; it stays null until the first
     * successful lookup, after which the system property is not read again.
     */
    private static String configPath = null;

    @Override
    public CommandResponse service(Command cmd) throws CommandException {
        CommandRequest request = (CommandRequest) cmd;
        CommandResponse response = new CommandResponse();
        String action = request.getActionName();// 获取ACTION
        // A null or empty action returns at once with the fail flag, before the user id is parsed.
        if (action == null || action.equals("")) {
            log.debug(action + "命令不存在");
            response.setRetMsg("此命令不存在");
            response.setFailFlag(true);
            return response;
        }
        // Parsed outside the try block, so a non-numeric user id propagates as
        // NumberFormatException instead of producing a failed response.
        int userId = Integer.parseInt(request.getUserInfo()
                .getUserID());
        HashMap datas = request.getData();
        VocationDAO vocationDAO = null;
        try {
            vocationDAO = new VocationDAO();
            //根据筛选条件查询行业组件
            if (action.equals("getVocationListData")) {
                // All four paging keys must be present; a missing key throws NullPointerException,
                // which the outer catch turns into a failed response.
                String sortName = datas.get("sortName").toString();
                String sortDir = datas.get("sortDir").toString();
                int pageNo = Integer.parseInt(datas.get("pageNo").toString());
                int pageSize = Integer.parseInt(datas.get("pageSize").toString());
                ArrayList result = vocationDAO.getVocationViewListData(pageNo, pageSize, sortName, sortDir, dbm);
                HashMap m = new HashMap();
                m.put("list", result);
                // The total is read from the same DAO instance after the page query has run.
                m.put("totalNum",vocationDAO.getRowTotal());
                response.setData(m);
                return response;
            } else if (action.equals("installVocation")) {//安装行业组建

                //行业组件安装和更新时
                if (GlobalVariable.vocationComponentInstalling) {
                    throw new Exception("系统正在安装/或更新组件，不能同时安装/更新两个组件，请稍后再试！");
                }
                try {
                    //检查行业组件配置文件是否可写
                    this.checkXMLWriteAble();
                } catch (Exception e) {
                    throw e;
                }
                // Any value other than "update" is treated as a fresh install by xmlReader.
                String systemType = datas.get("fromType").toString();// 来源类型（update表示升级）
                String filepath = datas.get("filePath").toString();// 文件路径
                String filename = datas.get("fileName").toString();
                String filetype = filepath.lastIndexOf(".") < 0 ? "" : filepath.substring(filepath.lastIndexOf("."));// 文件类型
                // The unpack target is the archive path minus its last four characters, e.g.
                // "/up/pkg.jar" becomes "/up/pkg", which fits a four-character extension such as
                // ".jar".
                String unzipPath = filepath.substring(0, filepath.length() - 4);
                // unZip reports failure by returning false rather than throwing, hence the
                // explicit check below.
                boolean state = unZip(filepath, unzipPath, "GBK");
                if (state) {
                    //解压后解析文件，检查文件的正确性和封装相关的参数到VO对象里面
                    com.galnevia.process.system.vocation.vo.VocationVO vocationVO = this.xmlReader(unzipPath, systemType, vocationDAO);
                    // Returns once the install thread has been started; the response only carries
                    // an empty map.
                    this.vocationVersionChecker(vocationVO, userId, unzipPath, vocationDAO);
                    response.setData(new HashMap());
                } else {
                    throw new Exception("解压安装文件失败，请确认是否正确打包为一个JAR文件");
                }
            } else if ("getVocationLog".equals(action)) {
                String vocationId = datas.get("id").toString();
                List convertData = new LogDAO().getLog(vocationId, dbm);
                HashMap map = new HashMap();
                map.put("list", convertData);
                response.setData(map);

            } else if ("getStopInstallVocation".equals(action)) {
                // id 拼入SQL，只接受数字
                String id = String.valueOf(Long.parseLong(datas.get("id").toString()));
                String istat = dbm.executeQueryString("select installStat from vocation_info_rec where id=" + id);
                HashMap map = new HashMap();
                // Stopping is accepted only from states "0" and "3": the shared flag and user id
                // are cleared and the record is set to state 2, and flag "0" is returned; any
                // other state returns flag "1" and changes nothing.
                if ("0".equals(istat) || "3".equals(istat)) {
                    GlobalVariable.vocationComponentInstalling = false;
                    GlobalVariable.vocationComponentUserid = "";
                    dbm.update("update vocation_info_rec set installStat = 2 where id=" + id);
                    map.put("flag", "0");
                } else {
                    map.put("flag", "1");
                }
                response.setData(map);
            } else if ("getUnInstallVocation".equals(action)) {
                HashMap map = new HashMap();
                try {
                    //删除前检查客户配置文件
                    this.checkXMLWriteAble();
                } catch (Exception e) {
                    // Flag "3" reports a missing or read-only config file; this path returns with
                    // the exception flag set rather than the fail flag.
                    map.put("flag", "3");
                    response.setData(map);
                    response.setIsException(true);
                    return response;
                }
                // id 拼入SQL，只接受数字
                String id = String.valueOf(Long.parseLong(datas.get("id").toString()));
                String istat = dbm.executeQueryString("select installStat from vocation_info_rec where id=" + id);
                // Uninstall is allowed only from states "1" and "2": the shared flag is set, the
                // DAO's start step runs on this thread, and its returned list is handed to an
                // UnInstallVocation thread while flag "0" is returned at once.
                if ("1".equals(istat) || "2".equals(istat)) {
                    GlobalVariable.vocationComponentInstalling = true;
                    GlobalVariable.vocationComponentUserid = userId + "";
                    List vector = vocationDAO.unInstallVocationStart(dbm, id);
                    map.put("flag", "0");
                    UnInstallVocation insv = new UnInstallVocation(id, vector, userId + "");
                    new Thread(insv).start();
                } else {
                    map.put("flag", "1");
                }
                response.setData(map);
            } else if ("installVocationLic".equals(action)) {
                //安装许可证
                String newFileName = datas.get("filePath").toString();
                String newFileId = datas.get("code").toString();
                // vocationId must arrive as an Integer; the cast throws for a missing value or a
                // value of another type.
                int vocation_info_id = (Integer) datas.get("vocationId");
                try {
                    VocationLicenseManager vocationLicenseManager = new VocationLicenseManager(dbm);
                    //加载许可证
                    vocationLicenseManager.loadLicenseFromFile(vocation_info_id, newFileName);
                    // Validity is judged by asking GlobalVariable about the component code after
                    // loading, not by any result of the load call.
                    boolean isLegal = GlobalVariable.hasVocation(newFileId);
                    if (!isLegal) {
                        throw new RuntimeException("许可证错误！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    log.error("添加许可证错误！", e);
                    throw new RuntimeException("许可证错误！");
                } finally {
                    // The uploaded license file is deleted whether loading succeeded or not.
                    new File(newFileName).delete();
                }
            } else if ("delVocationLic".equals(action)) {
                //删除许可证
                String newFileId = datas.get("code").toString();
                int vocation_info_id = (Integer) datas.get("vocationId");
                try {
                    VocationLicenseManager vocationLicenseManager = new VocationLicenseManager(dbm);
                    //卸载许可证
                    vocationLicenseManager.unloadLicense(vocation_info_id);
                    //判断许可证是否有效
                    boolean isLegal = GlobalVariable.hasVocation(newFileId);
                    // After unloading, the code must no longer be valid; if it still is, the
                    // action fails.
                    if (isLegal) {
                        throw new RuntimeException("操作失败！请联系技术人员。");
                    }
                } catch (Exception e) {
                    throw e;
                }
            } else if ("exportDatas".equals(action)) {
                try {
                    Integer vocation_info_id = (Integer) datas.get("vocationId");
                    // MapUtils.getBoolean falls back to false when isUpt is missing.
                    boolean isUpdate = org.apache.commons.collections.MapUtils.getBoolean(datas, "isUpt", false);
                    String fromVer = (String) datas.get("fromVer");
                    //检查行业组件ID
                    if (vocation_info_id == null || vocation_info_id == 0) {
                        throw new RuntimeException("错误的行业组件ID");
                    }
                    HashMap map = new HashMap();
                    // The map is attached to the response now and filled with the download paths
                    // at the end of this branch.
                    response.setData(map);
                    //删除vocation_entity_rel_property
                    vocationDAO.deleteVocationEntityRelProperty(String.valueOf(vocation_info_id), dbm);
                    VocationToolsDAO vocationToolsDAO = new VocationToolsDAO();
                    // The copies below read the export file and its log from the config directory,
                    // under the names this DAO reports after the call.
                    vocationToolsDAO.getExportModuleData(dbm, String.valueOf(vocation_info_id), isUpdate, fromVer);
                    String downLoadPath = (GlobalVariable.realRootPath.concat("download/vocation/exportdata/"));
                    // Backslashes become forward slashes, e.g.
                    // "C:\app\download/vocation/exportdata/" becomes
                    // "C:/app/download/vocation/exportdata/".
                    downLoadPath = downLoadPath.replaceAll("\\\\", "/");
                    File downLoadFolder = new File(downLoadPath);
                    if (!downLoadFolder.exists()) {
                        //目录不存在则创建该目录
                        downLoadFolder.mkdirs();
                    }
                    File fileLog = new File(downLoadPath + vocationToolsDAO.getExportlogname());
                    File file = new File(downLoadPath + vocationToolsDAO.getExportname());
                    FileCopyUtils.copy(new File(this.getConfigPath() + "/" + vocationToolsDAO.getExportname()), file);
                    FileCopyUtils.copy(new File(this.getConfigPath() + "/" + vocationToolsDAO.getExportlogname()), fileLog);
                    // Paths handed back to the client are relative, starting at
                    // "vocation/exportdata/", while the files themselves sit under the download
                    // folder of the web root.
                    map.put("filePath", "vocation/exportdata/" + vocationToolsDAO.getExportname());
                    map.put("fileName", vocationToolsDAO.getExportname());
                    String fileLogPath = "vocation/exportdata/" + vocationToolsDAO.getExportlogname();
                    map.put("fileLogPath", fileLogPath);
                    map.put("fileLogName", vocationToolsDAO.getExportlogname());

                } catch (Exception e) {
                    throw e;
                }
            } else if ("importDatas".equals(action)) {
                try {
                    Integer vocation_info_id = (Integer) datas.get("vocationId");
                    boolean isUpdate = org.apache.commons.collections.MapUtils.getBoolean(datas, "isUpt", false);
                    String fromVer = (String) datas.get("fromVer");
                    CommonUtils.FileUtils.UtilFile newFileInfo = (CommonUtils.FileUtils.UtilFile) datas.get("tempFileInfo");

                    //检查导入内容
                    VocationVO vocationVO = this.getVocationInfo(dbm, String.valueOf(vocation_info_id), isUpdate, fromVer);
                    if (vocationVO == null || "".equals(vocationVO.name)) {
                        throw new RuntimeException("行业组件不存在！");
                    }
                    // For example, a component named "abc" requires the upload to be named
                    // "importdataabc.vp"; the comparison is case-sensitive.
                    String confirmFileName = "importdata" + vocationVO.name + ".vp";
                    if (!confirmFileName.equals(newFileInfo.fileName)) {
                        throw new RuntimeException("文件名称有误！期望：importdata" + vocationVO.name + ".vp");
                    }

                    File sourceFile = new File(newFileInfo.filePath);
                    // The upload is copied into the config directory under its own name before the
                    // DAO import runs; the temporary source file is left where it was.
                    File targetFile = new File(this.getConfigPath() + "/" + newFileInfo.fileName);
                    FileCopyUtils.copy(sourceFile, targetFile);

                    VocationToolsDAO vocationToolsDAO = new VocationToolsDAO();
                    vocationToolsDAO.getImportModuleData(dbm, String.valueOf(vocation_info_id), isUpdate, fromVer);
                } catch (Exception e) {
                    throw e;
                }
            }
        } catch (Exception e) {
            // Exceptions from any branch end here: the message becomes the return message and the
            // fail flag is set.
            response.setRetMsg(e.getMessage());
            response.setFailFlag(true);
        }
        return response;
    }

    /**
     * Runs the dependency check and then the entity clash check, claims the shared install flag,
     * and creates the component record before starting InstallVocation on a new thread; a failed
     * dependency check throws before any state is touched.
     */
    private void vocationVersionChecker(com.galnevia.process.system.vocation.vo.VocationVO vocationVO, int userId, String unzipPath, VocationDAO vocationDAO) throws Exception {
        // 所有正确后，用配置类执行配置
        ConfigFactory configFactory = new ConfigFactory(vocationVO,
                dbm, null);
        // 先检查版本依赖关系
        if (configFactory.doVocationConfig("checkVersion")
                .doConfig()) {
            // 判断对象是否已被占用，如果有，停止安装
            this.checkEntityIsHave(vocationVO);
            // 创建安装包数据库的存储信息
            String id = "";
            // The flag is tested and set under the class lock, so two requests that both passed
            // the early check in service cannot both go on.
            synchronized (VocationService.class) {
                if (GlobalVariable.vocationComponentInstalling) {
                    throw new Exception("系统正在安装/或更新组件，不能同时安装/更新两个组件，请稍后再试！");
                }
                GlobalVariable.vocationComponentInstalling = true;
                GlobalVariable.vocationComponentUserid = userId + "";
            }
            // If record creation throws, the shared flag and user id are released so that later
            // installs are not blocked, and the exception is rethrown.
            try {
                id = vocationDAO
                        .createVocationData(dbm, vocationVO);// 创建行业组件数据记录
            } catch (Exception e) {
                GlobalVariable.vocationComponentInstalling = false;
                GlobalVariable.vocationComponentUserid = "";
                if (!"".equals(id)) {
                    dbm.update("update vocation_info_rec set installStat=2 where id=" + id);
                }
                throw e;
            }
            //启动安装行业组件线程
            InstallVocation insv = new InstallVocation(vocationVO, id,
                    unzipPath, userId + "");
            Thread t = new Thread(insv);
            t.start();
        } else {
            throw new Exception("依赖的版本信息不存在！");
        }
    }

    /**
     * Requires package.xml at the root of the unpacked directory and parses it. In update mode the
     * package's upgrade flag must not be "0" and a component with the same code must already
     * exist. In install mode the flag must not be "1" and no such component may exist.
     */
    private com.galnevia.process.system.vocation.vo.VocationVO xmlReader(String unzipPath, String systemType, VocationDAO vocationDAO) throws Exception {
        PackageXMLReader reader = new PackageXMLReader(dbm);// 生成一个解析XML类
        // 调用方法解析XML
        String xmlPath = unzipPath + "/" + "package.xml";
        File xmlFile = new File(xmlPath);
        if (!xmlFile.exists()) {
            throw new Exception("安装包中没有package.xml，请重新配置安装包！");
        }
        com.galnevia.process.system.vocation.vo.VocationVO vocationVO = reader.readPackageXML(xmlPath);

        if ("update".equals(systemType)) {// 升级程序
            if ("0".equals(vocationVO.getVocationInfoVO()
                    .getUpgrade())) {
                throw new Exception("这是一个安装程序，无法用来升级！");
            }

            // 查询该编号对应的行业组件是否存在(更新时检查是否存在，不存在不让安装更新包)
            String name = vocationDAO.isHaveVocation(vocationVO
                    .getVocationInfoVO(), dbm);
            // A null or blank name from isHaveVocation means that no component with this code
            // exists.
            if (name == null || name.trim().length() == 0) {
                throw new Exception("编号为"
                        + vocationVO.getVocationInfoVO().getCode()
                        + "的行业组件不存在，不能升级！");
            }
        } else {
            if ("1".equals(vocationVO.getVocationInfoVO()
                    .getUpgrade())) {
                throw new Exception("这是一个升级程序，无法用来安装！");
            }

            // 查询该编号对应的行业组件是否存在(安装时检查是否已经存在，如果存在不让安装包)
            String name = vocationDAO.isHaveVocation(vocationVO
                    .getVocationInfoVO(), dbm);
            if (name != null && name.trim().length() != 0) {
                throw new Exception("编号为"
                        + vocationVO.getVocationInfoVO().getCode()
                        + "的行业组件已经存在，不能再次安装！");
            }
        }
        return vocationVO;
    }

    /**
     * Fills a VO from vocation_info by id, reading the column keys in upper case as NAME and
     * VERSION; with no rows it is returned as constructed, and with several rows the last row's
     * values are kept.
     */
    private VocationVO getVocationInfo(DBManager dbm1, String vocation_info_id, boolean isUpdate, String fromVer) throws Exception {
        VocationVO vocationVO = new VocationVO();
        Vector v = dbm1.executeQueryVector3("select name, version from vocation_info where id = " + vocation_info_id);
        for (Iterator i = v.iterator(); i.hasNext(); ) {
            Hashtable ht = (Hashtable) i.next();
            vocationVO.name = ht.get("NAME").toString();
            vocationVO.version = ht.get("VERSION").toString();
        }
        return vocationVO;
    }

    /**
     * Extracts every entry of the archive into destPath through MyZipInputStream, using the given
     * charset for entry names and copying data in 1024-byte chunks. Returns true only after all
     * entries are written; a missing file, or any exception during extraction, returns false after
     * the error is printed.
     */
    private boolean unZip(String zipPath, String destPath, String codeSet) {
        File zip = new File(zipPath);
        // This ZipFile probe only prints the entry count; its errors are printed and extraction is
        // still attempted.
        try {
            ZipFile zipFile = new ZipFile(zip);
            System.out.println("该压缩文件内的条目数为：" + zipFile.size());
            zipFile.close();
        } catch (ZipException e1) {
            System.out.println("该文件不是一个jar文件");
        } catch (IOException e1) {
            System.out.println("读取文件时出错");
        }
        File destDir = new File(destPath);
        String unzipFilePath = zip.getAbsolutePath();
        System.out.println("将" + unzipFilePath + "  解压到"
                + destDir.getAbsolutePath());
        if (zip.isFile()) {
            String zipName = zip.getName();
            System.out.println(zipName + "开始解压");
            // Creates the destination, including its parents, when it is not already a directory.
            if (!destDir.isDirectory()) {
                destDir.mkdirs();
            }
            MyZipInputStream in = null;
            try {
                in = new MyZipInputStream(
                        new FileInputStream(zip), codeSet);
                MyZipEntry entry; // 每个zip条目的实例

                int buffer = 1024;
                byte[] bufArray = new byte[buffer];
                int read = -1;

                while ((entry = in.getNextEntry()) != null) {
                    String entryName = entry.getName();
                    System.out.println(zipName + "/" + entryName
                            + "   被解压");
                    // 这里可以对entry的合法性进行验证，如果zip文件中的文件不符合要求，则可以在这里抛出异常，最后删除临时解压目录
                    File entryFile = resolveEntryFile(destDir, entryName);

                    if (entry.isDirectory()) {
                        File d = entryFile;
                        d.mkdirs();
                        continue;
                    } else { // 如果指定文件的目录不存在,则创建之.
                        File targetFile = entryFile;
                        // Parent directories are created for file entries because a zip archive
                        // need not contain explicit directory entries.
                        File targetDir = targetFile.getParentFile();
                        if (!targetDir.exists()) {
                            targetDir.mkdirs();
                        }
                    }

                    FileOutputStream out = null;
                    try {
                        out = new FileOutputStream(entryFile);
                        // Copies until read returns -1 for the current entry, then moves on to the
                        // next one.
                        while ((read = in.read(bufArray, 0, buffer)) != -1) {
                            out.write(bufArray, 0, read);
                        }
                    } finally {
                        if (out != null) {
                            out.close();
                            out = null;
                        }
                    }
                }
                // Closed and nulled here, so the finally block does not close it a second time.
                in.close();
                in = null;
                System.out.println(zipName + "  解压完毕");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println(zipName + "  解压失败");
            } finally {
                // Reached on the failure paths, where it closes the stream while the false result
                // is kept.
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            System.out.println(unzipFilePath + "文件不存在");
        }
        return false;
    }

    /**
     * Accepts an entry only if its canonical path is the destination itself or lies below it. With
     * destination /tmp/pkg, "lib/a.xml" gives /tmp/pkg/lib/a.xml and passes, and "../x" gives
     * /tmp/x and throws. "../pkg2/x" gives /tmp/pkg2/x and also throws, because the prefix test
     * includes the separator.
     */
    private static File resolveEntryFile(File destDir, String entryName) throws IOException {
        File target = new File(destDir, entryName);
        String basePath = destDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("压缩条目路径超出解压目录：" + entryName);
        }
        return target;
    }

    /**
     * Reads the system property pmcenter.config.file on the first call, drops its last 17
     * characters and keeps the result in the static field; if the property is unset, the substring
     * throws and is rethrown as a plain Exception with the same message.
     */
    private String getConfigPath() throws Exception {
        if (null != configPath) {
            return configPath;
        }

        try {
            // 获取配置文件的绝对路径：
            configPath = System.getProperty("pmcenter.config.file");

            // 获得配置文件目录信息：
            configPath = configPath.substring(0, configPath.length() - 17);
        } catch (Exception e) {
            log.error("getConfigPath:" + e.getMessage(), e);
            throw new Exception(e.getMessage());
        }
        return configPath;
    }

    /**
     * Applies only to fresh-install packages, whose upgrade flag is "0". Each entity with a
     * non-blank id that EntityUtils classes as a simple or workitem object must not already have a
     * row in entity_table, and the first clash throws with its id and name. Ids must be numeric,
     * or Integer.parseInt throws.
     */
    private void checkEntityIsHave(com.galnevia.process.system.vocation.vo.VocationVO vocationVO) throws Exception {
        // 校验实体是否已经存在
        if (vocationVO != null && "0".equals(vocationVO.getVocationInfoVO().getUpgrade())) {
            List list1 = vocationVO.getVocationEntityVOList();
            if (list1 != null) {
                for (int j = 0; j < list1.size(); j++) {
                    VocationEntityVO entityId = (VocationEntityVO) list1.get(j);
                    if (entityId.getEntityid() != null && entityId.getEntityid().trim().length() != 0) {
                        if (EntityUtils.isSimpleObject(Integer.parseInt(entityId.getEntityid())) || EntityUtils.isWorkitemObject(Integer.parseInt(entityId.getEntityid()))) {
                            String sql = "select entityid from entity_table where entityid=" + entityId.getEntityid();
                            try {
                                String hasName = dbm.executeQueryString(sql);
                                if (hasName != null && hasName.trim().length() != 0) {
                                    throw new Exception("编号为" + entityId.getEntityid() + "名称为" + entityId.getName() + "的对象已经被占用！");
                                }
                            } catch (Exception e) {
                                throw e;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Throws for a missing file or for one that exists but is not writable; an existing writable
     * file passes silently.
     */
    private void isXMLCanWrite(String path) throws Exception {
        java.io.File tempFile = new java.io.File(path);
        if (tempFile.exists()) {
            if (!tempFile.canWrite()) {
                throw new Exception("配置文件" + path + "是只读文件，请手动设置为可写文件！");
            }
        } else {
            throw new Exception("配置文件" + path + "不存在，请检查！");
        }

    }

    /**
     * Both vocation XML files under WEB-INF of the web root must exist and be writable before an
     * install or uninstall is allowed to start.
     */
    private void checkXMLWriteAble() throws Exception {
        String realRootPath = GlobalVariable.realRootPath.replaceAll("\\\\", "/");
        log.info("checkXMLWriteAble linux path=" + GlobalVariable.realRootPath);
        // 是否是Windows操作系统
        String osType = System.getProperties().getProperty("os.name") ;
        // On Windows a root such as "/C:/app/" loses its leading slash and becomes "C:/app/";
        // other systems keep the path as it is.
        if ((osType.startsWith("win") || osType.startsWith("Win")) && realRootPath.startsWith("/")) {
            realRootPath = realRootPath.substring(1, realRootPath.length());
        }
        String struts_config_vocation_path = realRootPath + "WEB-INF/struts-config-vocation.xml";
        String tranconfig_vocation_path = realRootPath + "WEB-INF/tranconfig-vocation.xml";
        isXMLCanWrite(struts_config_vocation_path);
        isXMLCanWrite(tranconfig_vocation_path);
    }
}
