/*
 * Runs webapp startup once the servlet context is ready. It fixes the configuration file path and
 * creates the SystemConfig instance, records the deployment root, and loads the menu document. It
 * then hands the context to ServiceManagerHelper, adjusts bean-property index parsing, runs the
 * upgrade, loads the workitem cache and re-publishes schedules. The steps run in this order inside
 * one try block. Any exception other than a workitem load failure is logged and rethrown unchecked
 * out of contextInitialized, so startup stops at that step.
 */
package com.galnevia.web.servlet;

import com.galnevia.business.configmanager.SystemConfig;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.ServiceManagerHelper;
import com.galnevia.business.utils.Constants;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.schedule.ScheduleMgr;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.update.UpdateMgr;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.expression.DefaultResolver;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * <p>Description:系统启动: 读取配置文件, 设置应用根路径, 读取菜单, 启动Spring容器, 执行升级程序, 启动定时计划</p>
 */
public class StartupListener implements ServletContextListener {

	private static ILogger log = LoggerManager.getInstance().create(StartupListener.class.getName());

	public void contextInitialized(ServletContextEvent event) {
		ServletContext sc = event.getServletContext();
		try {
			//未指定配置文件时使用WEB-INF/systemconfig.xml
			if (System.getProperty("pmcenter.config.file") == null) {
				// This is set before SystemConfig.getInstance is first called here. A value
				// already given on the command line is left untouched.
				System.setProperty("pmcenter.config.file", sc.getRealPath("/WEB-INF/systemconfig.xml"));
			}
			SystemConfig.getInstance();
			// Backslashes become slashes and a slash is appended if missing. For example,
			// C:\app\project becomes C:/app/project/, so later paths can simply append
			// WEB-INF/....
			String root = sc.getRealPath("/").replaceAll("\\\\", "/");
			GlobalVariable.realRootPath = root.endsWith("/") ? root : root + "/";
			//对象窗口与报表中心的菜单
			Constants.menuDoc = new XMLUtils(GlobalVariable.realRootPath + "WEB-INF/classes/Menu.xml").getDocument();
			ServiceManagerHelper.setContext(sc);
			//Struts 1.2.9 把每个请求参数抄到动作的表单上; 无下标的参数名(如 idArr[])像它所依的 beanutils 1.7 一样略过, 不报错
			BeanUtilsBean.getInstance().getPropertyUtils().setResolver(new DefaultResolver() {
				public int getIndex(String expression) {
					return expression != null && expression.endsWith("[]") ? -1 : super.getIndex(expression);
				}
			});
			new UpdateMgr().Update();
			loadWorkitemConfiguration();
			//启动定时计划: 重新发布数据库中已发布的计划
			DBManager dbm = new DBManager();
			try {
				dbm.newConnection();
				new ScheduleMgr(dbm).init();
			} finally {
				// The schedule connection is closed even when init throws, and the exception still
				// reaches the outer catch.
				dbm.closeConnection();
			}
		} catch (Exception e) {
			log.error("系统启动失败: " + e.getMessage());
			throw new RuntimeException(e);
		}
	}

	//读取工作项(实体)配置到缓存; 失败时记录错误, 系统照常启动
	private void loadWorkitemConfiguration() throws Exception {
		DBManager dbm = new DBManager();
		try {
			dbm.newConnection();
			new WorkitemConfiguration().loadAll(dbm);
		} catch (Exception e) {
			log.error("工作项配置加载失败: " + e.getMessage());
		} finally {
			// Closed in finally, so a failed load, which is swallowed above, does not leave the
			// connection open.
			dbm.closeConnection();
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
	}
}
