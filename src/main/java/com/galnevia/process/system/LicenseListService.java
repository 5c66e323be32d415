/*
 * Serves license and product-module commands: it lists enabled products with their license
 * details, lists loadable products, installs a product from an uploaded file, uninstalls one, and
 * reads license info. service checks the action name and calls one private handler for each
 * action. Each handler uses the ProductManager singleton with the inherited dbm and builds its own
 * CommandResponse. Install and uninstall both reload WorkitemConfiguration afterwards, and
 * exceptions from handlers become a failed response.
 */
package com.galnevia.process.system;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.dao.LicenseListDao;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.product.Product;
import com.galnevia.product.ProductManager;
import com.galnevia.product.lic.LicInfo;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class LicenseListService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(LicenseListService.class.getName());

	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest request = (CommandRequest) cmd;
		CommandResponse response = new CommandResponse();
		Integer.parseInt(request.getUserInfo().getUserID());

		String actionName = request.getActionName();

		// A null or empty action name is rejected before dispatch, with the same message as an
		// unknown one.
		if (actionName == null || actionName.equals("")) {
			response.setRetMsg("此命令不存在");
			response.setFailFlag(true);
			return response;
		}
		try {

			if (actionName.equals("getLicenseList")) {
				return getLicenseList(cmd);
			} else if (actionName.equals("uploadFile")) {
				return uploadFile(cmd);
			} else if (actionName.equals("getLicenseInfo")) {
				return getLicenseInfo(cmd);
			} else if (actionName.equals("getLicenseListInfo"))
			{
				return getLicenseListInfo(cmd);
			} else if (actionName.equals("getLoadableList"))
			{
				return getLoadableList(cmd);
			} else if (actionName.equals("productXz"))
			{
				return productXz(cmd);
			} else {
				response.setRetMsg("此命令不存在");
				response.setFailFlag(true);
			}
		} catch (Exception ex) {

			// Nothing is logged here; the exception message, which may be null, is all the caller
			// receives.
			response.setRetMsg(ex.getMessage());
			response.setFailFlag(true);

		}
		return response;
	}

	/**
	 * Builds one JSON object per enabled product, reading its LicInfo through dbm; start and end
	 * dates are written as yyyy-MM-dd, so time of day is dropped.
	 */
	private CommandResponse getLicenseList(Command cmd) throws Exception {
		HashMap htm = new HashMap();
		new LicenseListDao();
		ProductManager size = ProductManager.getInstance();
		SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd");
		List list = size.getEnable();
		JSONArray arrLic = new JSONArray();
		// A null or empty product list yields an empty jArr rather than an error.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Product pc = (Product) list.get(i);
				LicInfo info = size.getProductInfo(pc, dbm);
				JSONObject json = new JSONObject();
				json.element("id", pc.getID());
				json.element("name", pc.toString());
				json.element("type", info.getType());
				json.element("license_type", info.getLicType());
				json.element("vision", info.getVer());
				json.element("using_begin", sm.format(info.getStart()));
				json.element("using_end", sm.format(info.getEnd()));
				json.element("discription", pc.getDescription());
				arrLic.add(json);
			}
		}
		htm.put("jArr", arrLic);
		CommandResponse cs = new CommandResponse();
		cs.setData(htm);
		return cs;
	}

	/**
	 * Only id, name and description are sent for each loadable product; no LicInfo is read here.
	 */
	private CommandResponse getLoadableList(Command cmd) throws Exception {
		HashMap htm = new HashMap();
		new LicenseListDao();
		ProductManager size = ProductManager.getInstance();
		new SimpleDateFormat("yyyy-MM-dd");
		List list = size.getLoadable();
		JSONArray arrLic = new JSONArray();
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				Product pc = (Product) list.get(i);
				JSONObject json = new JSONObject();
				json.element("id", pc.getID());
				json.element("name", pc.toString());
				json.element("discription", pc.getDescription());
				arrLic.add(json);
			}
		}
		htm.put("jArr", arrLic);
		CommandResponse cs = new CommandResponse();
		cs.setData(htm);
		return cs;
	}

	private CommandResponse uploadFile(Command cmd) throws Exception {
		HashMap htm = new HashMap();
		LicenseListDao dao = new LicenseListDao();
		ProductManager size = ProductManager.getInstance();
		HashMap hm = cmd.getData();
		String filename = hm.get("filename").toString();
		String filetype = hm.get("filetype").toString();
		// filetype 0, 1 and 2 select VSoft, VProject and VNeed; only 1 and 2 also call
		// updateSoftForm, and any other value installs nothing.
		if (filetype.equals("0")) {
			size.install(dbm, Product.VSoft, filename);
		} else if (filetype.equals("1")) {
			size.install(dbm, Product.VProject, filename);
			dao.updateSoftForm(dbm, filetype);
		} else if (filetype.equals("2")) {
			size.install(dbm, Product.VNeed, filename);
			dao.updateSoftForm(dbm, filetype);
		}
		// Runs after every upload, including one with an unrecognised filetype, and before the
		// empty success response is built.
		new WorkitemConfiguration().loadAll(dbm);
		CommandResponse cs = new CommandResponse();
		cs.setData(htm);
		return cs;
	}

	private CommandResponse productXz(Command cmd) throws Exception {
		HashMap htm = new HashMap();
		new LicenseListDao();
		ProductManager size = ProductManager.getInstance();
		HashMap hm = cmd.getData();
		String id = hm.get("id").toString();
		// Uses the same 0/1/2 codes as uploadFile, read from the id key; an unknown id uninstalls
		// nothing but still reloads and reports success.
		if (id.equals("0")) {
			size.uninstall(dbm, Product.VSoft);
		} else if (id.equals("1")) {
			size.uninstall(dbm, Product.VProject);
		} else if (id.equals("2")) {
			size.uninstall(dbm, Product.VNeed);
		}
		new WorkitemConfiguration().loadAll(dbm);
		CommandResponse cs = new CommandResponse();
		cs.setData(htm);
		return cs;
	}

	private CommandResponse getLicenseListInfo(Command cmd) throws Exception {
		HashMap htm = new HashMap();
		new LicenseListDao();
		ProductManager size = ProductManager.getInstance();
		cmd.getData();
		// The reply always holds VSoft's LicInfo under vsoft, whatever the request data holds.
		LicInfo info = size.getProductInfo(Product.VSoft, dbm);
		htm.put("vsoft", info);
		CommandResponse cs = new CommandResponse();
		cs.setData(htm);
		return cs;
	}

	private CommandResponse getLicenseInfo(Command cmd) throws Exception {
		HashMap htm = new HashMap();
		new LicenseListDao();
		ProductManager size = ProductManager.getInstance();
		LicInfo info = null;
		HashMap hm = cmd.getData();
		String id = hm.get("id").toString();
		// For an id other than 0, 1 or 2, info stays null and is still stored under info, so the
		// caller gets a null entry rather than a failure.
		if (id.equals("0")) {
			info = size.getProductInfo(Product.VSoft, dbm);
		} else if (id.equals("1")) {
			info = size.getProductInfo(Product.VProject, dbm);
		} else if (id.equals("2")) {
			info = size.getProductInfo(Product.VNeed, dbm);
		}
		htm.put("info", info);
		CommandResponse cs = new CommandResponse();
		cs.setData(htm);
		return cs;
	}
}
