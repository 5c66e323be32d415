/*
 * Loads a License through LicenseReader into a single held instance, checks a license with two
 * validators, and copies its values into the static fields of GlobalVariable. setGlobalValue maps
 * the product name, the numeric fields and the flag strings onto those globals. When the license's
 * flag is set, it trims the module list using counts from an implementation loaded by class name.
 * It then records the module list and switches fixed module keys on or off. Because the list
 * returned by getModuleList is edited in place, the License object itself also loses the removed
 * modules.
 */
package com.galnevia.business.license;

import com.galnevia.business.license.io.LicenseReader;
import com.galnevia.business.license.validator.CheckSignatureValidator;
import com.galnevia.business.license.validator.ServerValidator;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.IULicesseService;
import com.galnevia.business.utils.GlobalVariable;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.text.DateFormat;
import java.util.HashMap;

/**
 * The manager for software licenses within an application.
 *
 * @see License
 */
public class LicenseManager {
	private ILogger log = LoggerManager.getInstance().create(
			LicenseManager.class.getName());

	private static final DateFormat dateFormat = DateFormat.getDateTimeInstance(
			DateFormat.MEDIUM, DateFormat.SHORT);

	/**
	 * Stays null until initialize succeeds; isInitialized reports whether it has been set.
	 */
	private License license;

	public LicenseManager() {
	}

	/**
	 * Replaces any license held before. If LicenseReader throws, the assignment never runs and the
	 * old value is kept.
	 */
	public void initialize(Reader in) throws LicenseException, IOException {
		LicenseReader reader = new LicenseReader();
		this.license = reader.read(in);
	}

	/**
	 *  validate license signature and validity by server
	 */

	public static boolean validate(License license) {
		boolean flag = false;

		CheckSignatureValidator check = new CheckSignatureValidator();
		flag = check.validate(license);

		ServerValidator svalue = new ServerValidator();
		// Both validators always run, because & does not short-circuit. The result is true only
		// when the signature check and the server check both return true.
		flag = flag & svalue.validate(license);

		return flag;
	}

	/**
	 * Needs a fully parsed license. A null product, project or licenseType, or a non-numeric
	 * project, throws before any module handling runs.
	 */
	public void setGlobalValue(License license) {
		// An unrecognised product leaves global_projectversion at whatever value it held before.
		if (license.getProduct().equals("CMMI"))
			GlobalVariable.global_projectversion = 1;
		else if (license.getProduct().equals("PROFESSIONAL"))
			GlobalVariable.global_projectversion = 3;
		else if (license.getProduct().equals("GROUP"))
			GlobalVariable.global_projectversion = 4;
		else if (license.getProduct().equals("EPM"))
			GlobalVariable.global_projectversion = 8;
		else if (license.getProduct().equals("ITS"))
			GlobalVariable.global_projectversion = 9;
		else if (license.getProduct().equals("ITM"))
			GlobalVariable.global_projectversion = 11;
		GlobalVariable.setMode(license.getSerial());

		GlobalVariable.global_max_project = Integer.parseInt(license
				.getProject());
		// Only the exact text "Offical" sets standardVersion; any other type text clears it.
		if (license.getLicenseType().equals("Offical"))
			GlobalVariable.standardVersion = true;
		else
			GlobalVariable.standardVersion = false;

		GlobalVariable.setComponent(license.getComponent());
		GlobalVariable.setAllComponent(license.getAllcomponent());

		GlobalVariable.global_mppversion = license.getMppVersion();
		GlobalVariable.global_activex = license.getActiveXVersion();
		GlobalVariable.global_version = license.getProductVersion();
		GlobalVariable.global_licensetype = license.getLicenseType();
		GlobalVariable.startDate = license.getStartDate();
		GlobalVariable.expiresDate = license.getExpiresDate();
		GlobalVariable.u8moudle = license.isVersionflag();
		// An absent or empty Maxtask gives -1; otherwise the text must be an integer, or parseInt
		// throws.
		GlobalVariable.global_max_task = (license.getMaxtask() != null && license.getMaxtask().length() > 0) ? Integer.parseInt(license.getMaxtask()) : -1;
		
		// Boolean.parseBoolean returns true only for "true" in any letter case, so any other text
		// turns the feature off. getDev already maps an empty string to "false", so the fallback
		// is reached only for null.
		GlobalVariable.global_dev_platform = (license.getDev() != null && license.getDev().length() > 0) ? Boolean.parseBoolean(license.getDev()) : false;
		GlobalVariable.global_high_doc = (license.getDochigh() != null && license.getDochigh().length() > 0) ? Boolean.parseBoolean(license.getDochigh()) : false;
		// The true default applies only when wbshigh is null. After fromXML, an absent element is
		// an empty string, which getWbshigh turns into "false", so the flag ends up false.
		GlobalVariable.global_high_wbs = (license.getWbshigh() != null && license.getWbshigh().length() > 0) ? Boolean.parseBoolean(license.getWbshigh()) : true;
		GlobalVariable.setWorkFlow(license.getWF() != null && license.getWF().length() > 0 ? Boolean.parseBoolean(license.getWF()) : false);

		// 判断是否买的U8插件
		if (license.isVersionflag()) {
			// If loading the implementation fails, getIUloginmp returns null and the next call
			// throws. The catch then leaves mn empty, so the trimming below is skipped.
			HashMap mn = new HashMap();
			try {
				IULicesseService luIninpl = LicenseManager
						.getIUloginmp("com.galnevia.second.u8.LUlicenseImpl");
				mn = luIninpl.getmoduleNUM();
			} catch (Exception e) {
				e.printStackTrace();
				log.error("初始化错误：" + e.getMessage());
			}
			// For each module, a count above zero in mn replaces moduleNum and a count of zero or
			// less removes the module. A module missing from mn is removed only if its name is one
			// of the six listed. The i-- makes the loop check the element that shifts into the
			// removed slot. For example, with modules A, B, C and B removed at i=1, i goes back to
			// 0 and then to 1, so C is checked next.
			if (!mn.isEmpty()) {
				for (int i = 0; i < license.getModuleList().size(); i++) {
					LicenseModuleVO vo = (LicenseModuleVO) license
							.getModuleList().get(i);
					if (mn.get(vo.moduleName) != null) {
						// Values in mn must print as integers, or parseInt throws here, outside
						// the try block, and ends setGlobalValue.
						if (Integer.parseInt(mn.get(vo.moduleName).toString()) > 0) {
							vo.moduleNum = mn.get(vo.moduleName).toString();
						} else {
							license.getModuleList().remove(i);
							i--;
						}
					} else if (vo.moduleName.equals("个人工作台")
							|| vo.moduleName.equals("工时与报工管理")
							|| vo.moduleName.equals("项目基础管理")
							|| vo.moduleName.equals("任务计划管理")
							|| vo.moduleName.equals("项目成本管理")
							|| vo.moduleName.equals("组织级管理")) {
						license.getModuleList().remove(i);
						i--;
					}
				}
				// Once trimming has run, the project limit read from the license is replaced with
				// 0.
				GlobalVariable.global_max_project = 0;
			}
		}
		// Runs after trimming, so GlobalVariable receives the filtered list.
		GlobalVariable.setModuleList(license.getModuleList());

		// Both branches write the same eleven keys, so each key holds an explicit true or false
		// whichever way the check goes.
		if (GlobalVariable.hasDemandModule()) {
			GlobalVariable.modules.put("1001", true);// 需求开发
			GlobalVariable.modules.put("1002", true);// 需求变更
			GlobalVariable.modules.put("1003", true);// 需求跟踪
			GlobalVariable.modules.put("1004", true);// 需求评审
			GlobalVariable.modules.put("1005", true);// 需求确认
			GlobalVariable.modules.put("1006", true);// 需求指标
			GlobalVariable.modules.put("1007", true);// 版本发布
			GlobalVariable.modules.put("1008", true);// 基线管理
			GlobalVariable.modules.put("1009", true);// 需求初始化
			GlobalVariable.modules.put("1010", true);// 需求管理设置
			GlobalVariable.modules.put("2011", true);// 需求背景收集
		} else {
			GlobalVariable.modules.put("1001", false);// 需求开发
			GlobalVariable.modules.put("1002", false);// 需求变更
			GlobalVariable.modules.put("1003", false);// 需求跟踪
			GlobalVariable.modules.put("1004", false);// 需求评审
			GlobalVariable.modules.put("1005", false);// 需求确认
			GlobalVariable.modules.put("1006", false);// 需求指标
			GlobalVariable.modules.put("1007", false);// 版本发布
			GlobalVariable.modules.put("1008", false);// 基线管理
			GlobalVariable.modules.put("1009", false);// 需求初始化
			GlobalVariable.modules.put("1010", false);// 需求管理设置
			GlobalVariable.modules.put("2011", false);// 需求背景收集
		}

		// Same pattern for the three cost-related keys.
		if (GlobalVariable.hasCostModule()) {
			GlobalVariable.modules.put("45", true); // 累计工作量
			GlobalVariable.modules.put("46", true); // 项目成本
			GlobalVariable.modules.put("9", true); // 成本管理
		} else {
			GlobalVariable.modules.put("45", false); // 累计工作量
			GlobalVariable.modules.put("46", false); // 项目成本
			GlobalVariable.modules.put("9", false); // 成本管理
		}

	}

	public License getLicense() {
		return this.license;
	}

	public boolean isInitialized() {
		boolean result = false;

		if (this.license != null) {
			result = true;
		}

		return result;
	}

	protected void setLicense(License license) {
		this.license = license;
	}

	/**
	 * Reads a license file from a fixed path and prints the result of validate twice for the same
	 * license; setLicense only hands back the object already held.
	 */
	public static void main(String[] args) {
		LicenseManager manager = new LicenseManager();

		try {
			manager.initialize(new FileReader(new File("c:/license.vp")));
			System.out.println("return:" + validate(manager.getLicense()));
			manager.setLicense(manager.getLicense());
			boolean flag = validate(manager.getLicense());

			System.out.println("签名校验结果" + flag);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 *
	 * 按类名加载并初始化 license 服务实现
	 */
	public static IULicesseService getIUloginmp(String userimp) {
		// Loads the class by name and calls its no-arg constructor. init runs only when the
		// instance implements IULicesseService. Any exception, or a class of another type, makes
		// the method return null.
		IULicesseService licesseimpl = null;
		String className1 = "";
		className1 = userimp;
		try {
			Class claz = Class.forName(className1);

			Object obj = claz.newInstance();
			if (obj instanceof IULicesseService) {

				licesseimpl = (IULicesseService) obj;
				licesseimpl.init();

			}

		} catch (Exception ex) {
			licesseimpl = null;
			ex.printStackTrace();
		}
		return licesseimpl;
	}
}
