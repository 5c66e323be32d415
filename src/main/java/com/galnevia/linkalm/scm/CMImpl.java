/*
 * Runs Subversion command-line operations (add, commit, remove, move, info, and checkout at a
 * revision) for files that are copied between a source folder and a working copy. Most public
 * operations follow the same steps. They read paths from a map and turn backslashes into slashes.
 * Then they build an svn command string and pass it in a CMD to CommandHandler, with a fresh
 * SCMLogger to capture the log text. Outcomes are not returned. They are written to flag, errStr
 * and sucStr, and callers read them back through isSucess, getErr_mes and getSuc_mes. Helpers
 * overwrite these fields, so the last command that runs decides what the caller sees. Because
 * cmdpath, filename, createpath and createfolde are instance fields, values from one call remain
 * for the next call on the same object.
 */
package com.galnevia.linkalm.scm;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.FileSearch;
import com.galnevia.linkalm.ICM;
import com.galnevia.linkalm.LinkALMException;
import com.galnevia.linkalm.scm.cmd.CommandHandler;
import com.galnevia.linkalm.scm.cmd.cmdline.CMD;
import com.galnevia.linkalm.scm.config.Config;
import com.galnevia.linkalm.scm.log.Logger;
import com.galnevia.linkalm.scm.log.SCMLogger;

import java.io.File;
import java.util.Calendar;
import java.util.Map;

public class CMImpl implements ICM {

	private  static ILogger log = LoggerManager.getInstance().create(CMImpl.class.getName());

	protected static final String workpath = Config.getInstance().getClientWorkPath(); // scm执行路径

	/**
	 * Result of the most recent step; getFileInfo, commitFile, commitFolde, createPath and
	 * delErrorFile all write it, so callers must read it only after an operation finishes.
	 */
	private boolean flag = false;
	private String errStr="";
	private String sucStr="";

	private String systempath="";
	private String cmdfilepath="";
	private String vpfilepath="";
	private String filepath="";
	private String filename="";
	private String cmdpath="";
	/**
	 * createpath is the parent directory and createfolde is the name of the first unversioned
	 * folder found by createPath or createFile; no shown method resets them to empty, so once set
	 * they stay set for later calls on this instance.
	 */
	private String createpath="";
	private String createfolde="";
	/**
	 * Commit message file handed to every "svn ci --file" below; it is fixed when the object is
	 * built, from the configured work path.
	 */
	private String logfile=workpath+"scm.log";



	public CMImpl() {
	}

	public boolean isSucess() {
		return flag;
	}

	public String getErr_mes() {

		// The shortened text is stored back, so the longer message is lost after the first read.
		if(errStr.length()>3000)
			errStr=errStr.substring(0,3000);
		return errStr;
	}

	public String getSuc_mes(){
		return sucStr;
	}

	/**
	 * Copies the file from vpfilepath into the working copy, runs svn add, commits, then records
	 * svn info. If any step fails, delErrorFile undoes the add with svn delete --force. For
	 * example, with filepath "a/b" where "a" is not yet versioned, createPath sets
	 * createpath=scmfilepath and createfolde="a", so the command becomes svn add "a", run from
	 * scmfilepath, and the commit covers the whole new folder.
	 */
	public void addControl(Map map) throws LinkALMException{
		try{
			// The regex "\\\\" matches a single backslash; a missing map key makes toString throw,
			// and the catch below then sets flag false.
			systempath=map.get("systempath").toString().replaceAll("\\\\", "/");
			cmdfilepath=map.get("scmfilepath").toString().replaceAll("\\\\", "/");
			vpfilepath=map.get("vpfilepath").toString().replaceAll("\\\\", "/");
			filepath=map.get("filepath").toString().replaceAll("\\\\", "/");
			filename=map.get("filename").toString();
			FileSearch fs=new FileSearch();
			// An empty filepath means the file sits directly in the working-copy root.
			if(filepath.equals("")){
				fs.copyFile(vpfilepath+"/"+filename,cmdfilepath+"/"+filename);
				cmdpath=cmdfilepath;
			}else{
				fs.createFile(cmdfilepath+"/"+filepath,true);
				// Walks the segments of filepath with svn st to find the topmost folder that still
				// needs adding.
				createPath(cmdfilepath,filepath);
				fs.copyFile(vpfilepath+"/"+filename,cmdfilepath+"/"+filepath+"/"+filename);
				cmdpath=cmdfilepath+"/"+filepath;
			}

			String createcmd_str="svn add \""+filename+"\"";
			String path=cmdpath;
			// A new folder is added instead of the file, and the command runs from that folder's
			// parent.
			if(!createpath.equals("")){
				createcmd_str="svn add \""+createfolde+"\"";
				path=createpath;
			}
			System.out.println("createcmd_str="+createcmd_str);
			System.out.println("systempath="+systempath);
			System.out.println("filename="+filename);
			System.out.println("vpfilepath="+vpfilepath);
			System.out.println("filepath="+filepath);
			System.out.println("createpath="+createpath);
			System.out.println("createfolde="+createfolde);
			System.out.println("cmdpath="+cmdpath);
			CMD command = new CMD(path, filename, createcmd_str);
			CommandHandler handler = new CommandHandler();
			Logger logger = new SCMLogger();
			command.setLog(logger);
			handler.handleCommand(command);
			if(command.isSucess()){
				if(!createpath.equals("")){
					commitFolde(createfolde,createpath);
				}else{
					commitFile(filename);
				}
				// At this point flag holds the commit's result, because commitFolde and commitFile
				// both set it.
				if(flag){
					getFileInfo();
				}else{
					if(!createpath.equals("")){
						boolean b=delErrorFile(createpath,createfolde);
					}else{
						boolean b=delErrorFile(cmdpath,filename);
					}

				}
			}else{
				if(!createpath.equals("")){
					boolean b=delErrorFile(createpath,createfolde);
				}else{
					boolean b=delErrorFile(cmdpath,filename);
				}
				flag=false;
				// Assigned after the cleanup call, so the add's own log wins over any message that
				// delErrorFile recorded.
				errStr=logger.getLog();
				log.info(logger.getLog());
			}
		}catch(Exception e){
			// Cleanup sits in its own try so that a failure here cannot replace the original
			// exception, whose text is stored last.
			try {
				if(!createpath.equals("")){
					boolean b=delErrorFile(createpath,createfolde);
				}else{
					boolean b=delErrorFile(cmdpath,filename);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			flag = false;
			e.printStackTrace();
			log.info(e.toString());
			errStr = e.toString();
		}
	}

	/**
	 * Overwrites the working-copy file with the copy from vpfilepath and commits only that file.
	 * On success it runs getFileInfo, which sets flag and sucStr.
	 */
	public void checkIn(Map map) throws LinkALMException {
		try{
			systempath=map.get("systempath").toString().replaceAll("\\\\", "/");
			cmdfilepath=map.get("scmfilepath").toString().replaceAll("\\\\", "/");
			vpfilepath=map.get("vpfilepath").toString().replaceAll("\\\\", "/");
			filepath=map.get("filepath").toString().replaceAll("\\\\", "/");
			filename=map.get("filename").toString();
			FileSearch fs=new FileSearch();
			// Called even when filepath is empty, in which case the argument ends in a slash.
			fs.createFile(cmdfilepath+"/"+filepath,true);

			if(filepath.equals("")){
				fs.copyFile(vpfilepath+"/"+filename,cmdfilepath+"/"+filename);
				cmdpath=cmdfilepath;
			}else{
				fs.copyFile(vpfilepath+"/"+filename,cmdfilepath+"/"+filepath+"/"+filename);
				cmdpath=cmdfilepath+"/"+filepath;
			}
			String checkcmd_str="svn ci \""+filename+"\""+" --file \""+logfile+"\"";
			System.out.println("checkcmd_str="+checkcmd_str);
			System.out.println("systempath="+systempath);
			System.out.println("filename="+filename);
			System.out.println("vpfilepath="+vpfilepath);
			System.out.println("filepath="+filepath);
			CMD command = new CMD(cmdpath, filename, checkcmd_str);
			CommandHandler handler = new CommandHandler();
			Logger logger = new SCMLogger();
			command.setLog(logger);
			handler.handleCommand(command);
			if(command.isSucess()){
				getFileInfo();
			}else{
				flag=false;
				errStr=logger.getLog();
				log.info(logger.getLog());
			}
		}catch(Exception e){
			flag = false;
			e.printStackTrace();
			log.info(e.toString());
			errStr = e.toString();
		}
	}

	/**
	 * Runs no command and only reports success.
	 */
	public void checkOut(Map map) throws LinkALMException {
		flag=true;

	}

	public void uncheckOut(Map map) throws LinkALMException {
		flag=true;
	}

	/**
	 * Runs svn remove for the file. On success it commits the whole of cmdpath through
	 * commitFile(), whose result then decides flag.
	 */
	public void deleteFile(Map map) throws LinkALMException {
		try{
			systempath=map.get("systempath").toString().replaceAll("\\\\", "/");
			cmdfilepath=map.get("scmfilepath").toString().replaceAll("\\\\", "/");
			vpfilepath=map.get("vpfilepath").toString().replaceAll("\\\\", "/");
			filepath=map.get("filepath").toString().replaceAll("\\\\", "/");
			filename=map.get("filename").toString();
			String removecmd_str="svn remove \""+filename+"\"";
			System.out.println("createcmd_str="+removecmd_str);
			System.out.println("systempath="+systempath);
			System.out.println("filename="+filename);
			System.out.println("vpfilepath="+vpfilepath);
			System.out.println("filepath="+filepath);
			if(filepath.equals("")){
				cmdpath=cmdfilepath;
			}else{
				cmdpath=cmdfilepath+"/"+filepath;
			}
			CMD command = new CMD(cmdpath, filename, removecmd_str);
			CommandHandler handler = new CommandHandler();
			Logger logger = new SCMLogger();
			command.setLog(logger);
			handler.handleCommand(command);
			if(command.isSucess()){
				flag = true;
				commitFile();
			}
		}catch(Exception e){
			flag = false;
			e.printStackTrace();
			log.info(e.toString());
			errStr = e.toString();
		}
	}

	/**
	 * Runs svn info on the current filename inside cmdpath, so it depends on the fields left by
	 * the preceding operation. On success the CMD's success message is kept in sucStr for
	 * getSuc_mes.
	 */
	public void getFileInfo() throws LinkALMException{
		try{
			String createcmd_str="svn info \""+filename+"\"";
			CMD command = new CMD(cmdpath, filename, createcmd_str);
			CommandHandler handler = new CommandHandler();
			Logger logger = new SCMLogger();
			command.setLog(logger);
			handler.handleCommand(command);
			if(command.isSucess()){
				flag=true;
				sucStr=command.getSuc_mes();
				System.out.println(sucStr);
			}else{
				flag=false;
				errStr=logger.getLog();
				log.info(logger.getLog());
			}
		}catch(Exception e){
			flag=false;
			errStr=e.toString();
			e.printStackTrace();
			log.info(e.toString());
		}
	}

	/**
	 * Commits only the named path from cmdpath, using the message file.
	 */
	public void commitFile(String fname) throws LinkALMException {
		try{

			String addcmd_str="svn ci \""+fname+"\""+" --file \""+logfile+"\"";
			CMD command = new CMD(cmdpath, filename, addcmd_str);
			CommandHandler handler = new CommandHandler();
			Logger logger = new SCMLogger();
			command.setLog(logger);
			handler.handleCommand(command);
			if(command.isSucess()){
				flag=true;

			}else{
				flag=false;
				errStr=logger.getLog();
				log.info(logger.getLog());
			}
		}catch(Exception e){
			flag=false;
			errStr=e.toString();
			e.printStackTrace();
			log.info(e.toString());
		}
	}

	public void commitFile() throws LinkALMException {
		try{
			// With no target, svn ci commits everything changed under cmdpath, recursively, using
			// a fixed message.
			String addcmd_str="svn ci -m "+"\"update file"+"\"";
			CMD command = new CMD(cmdpath, filename, addcmd_str);
			CommandHandler handler = new CommandHandler();
			Logger logger = new SCMLogger();
			command.setLog(logger);
			handler.handleCommand(command);
			if(command.isSucess()){
				flag=true;
			}else{
				flag=false;
				errStr=logger.getLog();
				log.info(logger.getLog());
			}
		}catch(Exception e){
			flag=false;
			errStr=e.toString();
			e.printStackTrace();
			log.info(e.toString());
		}
	}

	/**
	 * Runs from the new folder's parent, and svn ci on a folder commits it together with its
	 * contents.
	 */
	public void commitFolde(String foldername,String folderpath) throws LinkALMException{
		try{
			String addcmd_str="svn ci \""+foldername+"\""+" --file \""+logfile+"\"";
			CMD command = new CMD(folderpath, filename, addcmd_str);
			CommandHandler handler = new CommandHandler();
			Logger logger = new SCMLogger();
			command.setLog(logger);
			handler.handleCommand(command);
			if(command.isSucess()){
				flag=true;

			}else{
				flag=false;
				errStr=logger.getLog();
				log.info(logger.getLog());
			}
		}catch(Exception e){
			flag=false;
			errStr=e.toString();
			e.printStackTrace();
			log.info(e.toString());
		}
	}

	/**
	 * Creates nothing on disk and only inspects File objects to record the highest missing
	 * ancestor. For example, for /w/a/b where /w exists and /w/a does not, it first records (/w/a,
	 * b), then makeDirectory records (/w, a), so createpath=/w and createfolde=a.
	 */
	public void createFile(String v_file) throws Exception {
		try {
			File file = new File(v_file);
			if (file.exists()) {
				return;
			} else {
				if(!file.exists()){
					createpath=file.getParent();
					createfolde=file.getName();
				}
				if (file.getParentFile() != null && !file.getParentFile().exists()) {
					makeDirectory(v_file);
				}
			}
		} catch (Exception ex) {
			throw ex;
		}
	}

	/**
	 * Recurses upward while the parent is missing; each level overwrites createpath and
	 * createfolde, so the outermost missing folder wins.
	 */
	private void makeDirectory(String filePath) {
		File file = new File(filePath);
		if(!file.exists()){
			createpath=file.getParent();
			createfolde=file.getName();
		}
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			makeDirectory(file.getParent());
		}
	}

	/**
	 * Checks the first segment with svn st. A "nocontrol" success message marks that segment as
	 * the folder to add. Otherwise it recurses into the segment with the rest of the path; for
	 * "a/b/c" the next call gets (cmdfilepath/a, "b/c"), where length()+1 skips the slash. If
	 * every segment is versioned, createpath stays as it was before the call.
	 */
	public void createPath(String cmdfilepath,String filepath) throws Exception{
		try{
			String[] path=filepath.split("/");
			System.out.println("cmdfilepath="+cmdfilepath);
			System.out.println("filepath="+filepath);
			String createcmd_str="svn st \""+path[0]+"\"";
			CMD command = new CMD(cmdfilepath, path[0], createcmd_str);
			CommandHandler handler = new CommandHandler();
			Logger logger = new SCMLogger();
			command.setLog(logger);
			handler.handleCommand(command);
			if(command.isSucess()){
				if(command.getSuc_mes().equals("nocontrol")){
					createpath=cmdfilepath;
					createfolde=path[0];
				}else{
					if(path.length>1){
						createPath(cmdfilepath+"/"+path[0],filepath.substring(path[0].length()+1,filepath.length()));
					}
				}
				flag=true;
			}else{
				flag=false;
				errStr=logger.getLog();
				log.info(logger.getLog());
			}
		}catch(Exception e){
			flag=false;
			errStr=e.toString();
			e.printStackTrace();
			log.info(e.toString());
		}
	}

	/**
	 * Checks out the repository's top folder at the requested revision, copies the file into a new
	 * temporary folder under systempath, then checks out again without -r so the working copy
	 * returns to the latest revision. Returns the temporary folder relative to systempath, or an
	 * empty string if the revision checkout fails or an exception is caught.
	 */
	public String getFileVersion(Map map) throws LinkALMException {
		String tmppath="";
		try{
			systempath=map.get("systempath").toString().replaceAll("\\\\", "/");
			cmdfilepath=map.get("scmfilepath").toString().replaceAll("\\\\", "/");
			vpfilepath=map.get("vpfilepath").toString().replaceAll("\\\\", "/");
			filepath=map.get("filepath").toString().replaceAll("\\\\", "/");
			String host=map.get("host").toString();
			String port=map.get("port").toString();
			String version=map.get("version").toString();
			String scmpath=map.get("scmpath").toString().replaceAll("\\\\", "/");
			// Strips scmpath from the end of scmfilepath to get the checkout parent; for example,
			// "/w/repo/docs" minus "repo/docs" gives "/w/". A scmpath longer than scmfilepath
			// makes substring throw, which the catch handles.
			cmdpath=cmdfilepath.substring(0,cmdfilepath.length()-scmpath.length());
			filename=map.get("filename").toString();
			// Only the first segment of scmpath names the checkout target, so the whole top-level
			// folder is fetched.
			String getcmd_str="svn co svn://"+host+"/"+scmpath.split("/")[0]+" -r "+version;
			System.out.println("getcmd_str="+getcmd_str);
			System.out.println("systempath="+systempath);
			System.out.println("filename="+filename);
			System.out.println("vpfilepath="+vpfilepath);
			System.out.println("filepath="+filepath);
			System.out.println("cmdpath="+cmdpath);
			CMD command = new CMD(cmdpath, filename, getcmd_str);
			CommandHandler handler = new CommandHandler();
			Logger logger = new SCMLogger();
			command.setLog(logger);
			handler.handleCommand(command);
			if(command.isSucess()){
				flag=true;
				// Milliseconds since the epoch give each call its own temporary folder name.
				long time=Calendar.getInstance().getTime().getTime();
				FileSearch fs=new FileSearch();
				fs.createFile(systempath+"/临时文件/"+time,true);
				tmppath="/临时文件/"+time;
				if(this.filepath.equals("")){
					fs.copyFile(cmdfilepath+"/"+filename,systempath+"/临时文件/"+time+"/"+filename);
				}else{
					String[] path=scmpath.split("/");
					if(!this.filepath.equals("")){
						fs.copyFile(cmdfilepath+"/"+this.filepath+"/"+filename,systempath+"/临时文件/"+time+"/"+filename);
					}else{
						fs.copyFile(cmdfilepath+"/"+filename,systempath+"/临时文件/"+time+"/"+filename);
					}
				}
			}else{
				flag=false;
				errStr=logger.getLog();
				log.info(logger.getLog());
			}
			// Second checkout without -r, run whether or not the first succeeded.
			getcmd_str="svn co svn://"+host+"/"+scmpath.split("/")[0];
			CMD command2 = new CMD(cmdpath, filename, getcmd_str);
			CommandHandler handler2 = new CommandHandler();
			Logger logger2 = new SCMLogger();
			command2.setLog(logger2);
			handler2.handleCommand(command2);
			if(command2.isSucess() && command.isSucess()){
				flag=true;
			}
		}catch(Exception e){
			flag = false;
			e.printStackTrace();
			errStr=e.toString();
			log.info(e.toString());
		}
		return tmppath;
	}

	/**
	 * Renames with svn move, mirrors the rename in vpfilepath by copy then delete, commits all of
	 * cmdpath because the move touches two paths, and refreshes svn info on the new name.
	 */
	public void changeFileName(Map map) throws LinkALMException {
		try{
			systempath=map.get("systempath").toString().replaceAll("\\\\", "/");
			cmdfilepath=map.get("scmfilepath").toString().replaceAll("\\\\", "/");
			vpfilepath=map.get("vpfilepath").toString().replaceAll("\\\\", "/");
			filepath=map.get("filepath").toString().replaceAll("\\\\", "/");
			filename=map.get("filename").toString();
			String newfilename=map.get("newfilename").toString();
			if(filepath.equals("")){
				cmdpath=cmdfilepath;
			}else{
				cmdpath=cmdfilepath+"/"+filepath;
			}
			String movecmd_str="svn move \""+filename+"\""+" \""+newfilename+"\"";
			CMD command = new CMD(this.cmdpath, filename, movecmd_str);
			CommandHandler handler = new CommandHandler();
			Logger logger = new SCMLogger();
			command.setLog(logger);
			handler.handleCommand(command);
			if(command.isSucess()){
				FileSearch fs=new FileSearch();
				fs.copyFile(this.vpfilepath+"/"+this.filename,this.vpfilepath+"/"+newfilename);
				fs.deleteFile(this.vpfilepath+"/"+this.filename);
				// Must change before getFileInfo, which queries this.filename.
				this.filename=newfilename;
				commitFile();
				if(flag){
					getFileInfo();
				}
			}
		}catch(Exception e){
			flag = false;
			e.printStackTrace();
			errStr=e.toString();
			log.info(e.toString());
		}
	}

	/**
	 * Force-deletes the named item from the given folder; the addControl failure paths use it to
	 * undo an add. Failures go to flag and errStr, but success leaves them unchanged, and the
	 * returned boolean is false in every case.
	 */
	public boolean delErrorFile(String cmdpath,String filename) throws Exception{

		try{
			String removecmd_str="svn delete --force \""+filename+"\"";
			CMD command = new CMD(cmdpath, filename, removecmd_str);
			CommandHandler handler = new CommandHandler();
			Logger logger = new SCMLogger();
			command.setLog(logger);
			handler.handleCommand(command);
			if(!command.isSucess()){
				flag=false;
				errStr=logger.getLog();
				log.info(logger.getLog());
			}
		}catch(Exception e){
			flag=false;
			errStr=e.toString();
			e.printStackTrace();
			log.info(e.toString());
		}
		return false;
	}


}
