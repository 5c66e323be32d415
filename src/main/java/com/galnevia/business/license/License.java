/*
 * Holds the fields of one license, fills them from an XML document in fromXML, and turns them into
 * a byte fingerprint by joining every field in a fixed order and encoding the text as GB2312. Most
 * values are kept per instance, but maxtask, dev, dochigh, wbshigh and wf are static. Each fromXML
 * call therefore overwrites those five for every License object, and any instance's fingerprint
 * uses the last parsed values. Parse errors are printed and swallowed, so fromXML can return a
 * License holding only the fields read before the failure.
 */
package com.galnevia.business.license;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * A license.
 *
 * @see LicenseManager
 */
public class License implements Serializable {


	/**
	 * Each License gets its own logger, which is used only when the GB2312 charset is unavailable
	 * in getFingerprint.
	 */
	private ILogger log = LoggerManager.getInstance().create(
			License.class.getName());

	/**
	 * Shared by parseDate and formatDate, so a CreateDate read in fromXML is written back into the
	 * fingerprint in the same yyyy-MM-dd form, with any time of day dropped.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");

	/**
	 * The license ID number.
	 */
	private long licenseID;

	private String name;

	private String company;

	private String IPAddress;

	/**
	 * The name of the product for which the license is valid.
	 */
	private String product;

	/**
	 * The text-form values for the license type.
	 */
	private String licenseType;

	/**
	 * The version of the product that this license is valid for
	 */
	private String productVersion;

	private String mppVersion;
	/**
	 * The ActiveX version of the product that this license is valid for
	 */
	private String activeXVersion;

	/**
	 * The number of admin user that this license is valid for
	 */
	private String adminUser;

	/**
	 * The number of normal user that this license is valid for
	 */
	private String user;

	/**
	 * The number of project that this license is valid for
	 */
	private String project;

	/**
	 * the maximum number of users
	 */
	private String maxuser;

	/**
	 * Static, so this value is shared by all License instances and overwritten by each fromXML
	 * call or setMaxtask.
	 */
	private static String maxtask;
	
	/**
	 * Static and shared by all instances, like maxtask.
	 */
	private static String dev;
	
	private static String dochigh;
	
	private static String wbshigh;
	
	/**
	 * Starts as an empty string, while the other static fields start null, so getWF returns ""
	 * before any parse.
	 */
	private static String wf = "";

	/**
	 * The serial number of the license.
	 */
	private String serial;

	/**
	 *
	 * The start date of the license
	 */
	private String startDate;
	/**
	 *
	 * The expiration date of the license.
	 */
	private String expiresDate;

	/**
	 * The date the license was created.
	 */
	private Date createDate;

	private String component;

	private String allcomponent;

	/**
	 * Holds LicenseModuleVO entries and starts empty, so the fingerprint loop adds nothing when
	 * fromXML finds no ModuleList element.
	 */
	private List moduleList = new ArrayList();

	/**
	 * Set to true by fromXML when a module has the checked name and num "1";
	 * LicenseManager.setGlobalValue reads it to decide whether to trim the module list.
	 */
	private boolean versionflag = false;

	/**
	 * The license signature.
	 */
	private String signature;

	public License() {
	}

	/**
	 * The fingerprint appends each field's text in a fixed order, so changing the order or adding
	 * a field changes the bytes for existing licenses. StringBuffer appends a null String as the
	 * text "null", so a missing value still adds text; for example, licenseID 7 and a null name
	 * start the buffer with "7null".
	 */
	public byte[] getFingerprint() {
		// We construct the fingerprint as a string that contains all of the

		// data values in our object concatenated.

		StringBuffer buf = new StringBuffer();
		buf.append(this.licenseID);
		buf.append(this.name);
		buf.append(this.company);
		buf.append(this.IPAddress);
		buf.append(this.product);
		buf.append(this.licenseType);
		buf.append(this.productVersion);
		buf.append(this.mppVersion);
		buf.append(this.activeXVersion);
		buf.append(this.adminUser);
		buf.append(this.user);
		buf.append(this.project);
		buf.append(this.maxuser);
		// These four and wf come from the static fields, so the bytes depend on the most recent
		// fromXML call and not only on this object.
		buf.append(this.maxtask);
		buf.append(this.dev);
		buf.append(this.dochigh);
		buf.append(this.wbshigh);
		buf.append(this.wf);
		buf.append(this.serial);
		buf.append(this.startDate);
		buf.append(this.expiresDate);
		// A null createDate adds nothing, because formatDate returns an empty string for null.
		buf.append(formatDate(this.createDate));
		buf.append(this.component);
		// Unlike the other fields, allcomponent is skipped when it is null or empty, so a null
		// value adds no "null" text.
		if (this.allcomponent != null && !this.allcomponent.equals(""))
			buf.append(this.allcomponent);
		LicenseModuleVO vo = null;
		// Each module adds its name, num and body text with no separators, in list order.
		for (int i = 0; i < this.moduleList.size(); i++) {
			vo = (LicenseModuleVO) this.moduleList.get(i);
			String moduleName = vo.moduleName;
			String moduleNum = vo.moduleNum;
			String moduleFunc = vo.moduleFunc;
			buf.append(moduleName).append(moduleNum).append(moduleFunc);
		}
		try {
			// GB2312 fixes the bytes for non-ASCII text such as module names. If the JVM lacks
			// that charset, the error is logged and the platform default encoding is used, which
			// can give different bytes.
			return buf.toString().getBytes("gb2312");
		} catch (UnsupportedEncodingException e) {
			log.error(e.toString());
		}
		return buf.toString().getBytes();
	}

	/**
	 * Reads each child of the root element by name. JDOM's getChildText returns null for a missing
	 * element, so absent values stay null, except the five static fields, which are set to an
	 * empty string instead.
	 */
	public static License fromXML(String xml) {
		License lic = new License();

		XMLUtils xmlUtils = new XMLUtils();

		try {
			Document doc = xmlUtils.createDocument(xml);
			Element root = xmlUtils.getRootElement(doc);

			String id = root.getChildText("LicenseID");
			// A missing or non-numeric LicenseID throws here, and the catch below then returns a
			// License with no fields set.
			lic.setLicenseID(new Long(id).longValue());
			lic.setName(root.getChildText("Name"));
			lic.setCompany(root.getChildText("Company"));
			lic.setIPAddress(root.getChildText("IP"));
			lic.setProduct(root.getChildText("Product"));
			lic.setLicenseType(root.getChildText("LicenseType"));
			lic.setProductVersion(root.getChildText("ProductVersion"));
			lic.setMppVersion(root.getChildText("MppVersion"));
			lic.setActiveXVersion(root.getChildText("Activex"));
			lic.setAdminUser(root.getChildText("Adminuser"));
			lic.setUser(root.getChildText("User"));
			lic.setProject(root.getChildText("Project"));
			lic.setMaxuser(root.getChildText("Maxuser"));
			
			// This writes the class-wide field directly rather than through lic, so parsing one
			// license changes the value for every License instance.
			if (root.getChildText("Maxtask") != null)
				maxtask = root.getChildText("Maxtask");
			else
				maxtask = "";
			
			if (root.getChildText("dev") != null)
				dev = root.getChildText("dev");
			else
				dev = "";
			
			if (root.getChildText("dochigh") != null)
				dochigh = root.getChildText("dochigh");
			else
				dochigh = "";
			
			if (root.getChildText("wbshigh") != null)
				wbshigh = root.getChildText("wbshigh");
			else
				wbshigh = "";
			
			if (root.getChildText("wf") != null)
				wf = root.getChildText("wf");
			else
				wf = "";
			
			lic.setSerial(root.getChildText("Serial"));
			lic.setStartDate(root.getChildText("StartDate"));
			lic.setExpiresDate(root.getChildText("ExpiresDate"));
			// An absent or unparseable CreateDate becomes null through parseDate.
			lic.setCreateDate(parseDate(root.getChildText("CreateDate")));
			lic.setComponent(root.getChildText("Component"));
			if (root.getChildText("AllComponent") != null)
				lic.setAllcomponent(root.getChildText("AllComponent"));

			List l = new ArrayList();
			Element el = root.getChild("ModuleList");
			// Without a ModuleList element, the module list keeps its empty default.
			if (el != null) {
				List childrens = el.getChildren("Module");
				Element e = null;
				LicenseModuleVO mvo = null;
				for (int i = 0; i < childrens.size(); i++) {
					e = (Element) childrens.get(i);
					mvo = new LicenseModuleVO();
					mvo.moduleName = e.getAttributeValue("name");
					mvo.moduleNum = e.getAttributeValue("num");
					mvo.moduleFunc = e.getText();

					// A Module element without a name or num attribute makes this comparison
					// throw. Control then jumps to the catch, leaving the module list and the
					// signature unset.
					if (mvo.moduleName.equals("U8插件") && mvo.moduleNum.equals("1")) {
						System.out.println("包含U8插件");
						lic.setVersionflag(true);
					}
					l.add(mvo);
				}
				lic.setModuleList(l);
			}

			// The signature is read last, so any earlier exception leaves it null.
			lic.setSignature(root.getChildText("Signature"));
		} catch (Exception e) {
			// Errors are printed and not rethrown, so callers get the partly filled object with no
			// sign that parsing failed.
			e.printStackTrace();
		}

		return lic;
	}

	/**
	 * Returns null for null input or for text that does not match yyyy-MM-dd, instead of throwing.
	 */
	protected static Date parseDate(String value) {
		Date result = null;

		try {
			if (value != null) {
				result = dateFormat.parse(value);
			}
		} catch (ParseException e) {
			result = null;
		}

		return result;
	}

	/**
	 * Returns an empty string for null instead of throwing.
	 */
	protected static String formatDate(Date date) {
		String result = "";

		if (date != null) {
			result = dateFormat.format(date);
		}

		return result;
	}

	public void setActiveXVersion(String activeXVersion) {
		this.activeXVersion = activeXVersion;
	}

	public void setAdminUser(String adminUser) {
		this.adminUser = adminUser;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setExpiresDate(String expiresDate) {
		this.expiresDate = expiresDate;
	}

	public void setLicenseID(long licenseID) {
		this.licenseID = licenseID;
	}

	public void setIPAddress(String ipAddress) {
		this.IPAddress = ipAddress;
	}

	public void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}

	public void setProject(String project) {
		this.project = project;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getUser() {
		return user;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getSignature() {
		return signature;
	}

	public String getSerial() {
		return serial;
	}

	public String getProject() {
		return project;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public String getProduct() {
		return product;
	}

	public String getName() {
		return name;
	}

	public String getLicenseType() {
		return licenseType;
	}

	public String getIPAddress() {
		return IPAddress;
	}

	public long getLicenseID() {
		return licenseID;
	}

	public String getExpiresDate() {
		return expiresDate;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public String getComponent() {
		return component;
	}

	public String getCompany() {
		return company;
	}

	public String getAdminUser() {
		return adminUser;
	}

	public String getActiveXVersion() {
		return activeXVersion;
	}

	public void setMppVersion(String mppVersion) {
		this.mppVersion = mppVersion;
	}

	public String getMppVersion() {
		return mppVersion;
	}

	public String getMaxuser() {
		return maxuser;
	}
	
	public String getMaxtask() {
		return maxtask;
	}
	
	/**
	 * This sets the static field, so the value applies to every License instance.
	 */
	public void setMaxtask(String maxtask) {
		License.maxtask = maxtask;
	}

	public String getAllcomponent() {
		return allcomponent;
	}

	public List getModuleList() {
		return moduleList;
	}

	public void setMaxuser(String maxuser) {
		this.maxuser = maxuser;
	}

	public void setAllcomponent(String allcomponent) {
		this.allcomponent = allcomponent;
	}

	public void setModuleList(List list) {
		this.moduleList = list;
	}

	public boolean isVersionflag() {
		return versionflag;
	}

	public void setVersionflag(boolean versionflag) {
		this.versionflag = versionflag;
	}

	/**
	 * Null stays null, and an empty string becomes "false"; fromXML stores an empty string when
	 * the dev element is absent. Any other text is returned unchanged.
	 */
	public String getDev() {
		if(dev==null) {
			return dev;
		}
		
		if(dev.length()==0) {	                          
			return "false";
		}

		return dev;
	}

	/**
	 * This sets the static field shared by all instances.
	 */
	public void setDev(String dev) {
		License.dev = dev;
	}

	/**
	 * Same mapping as getDev: null stays null, an empty string becomes "false", and other text
	 * passes through.
	 */
	public String getDochigh() {
		if(dochigh==null) {
			return null;
		}
		
		if(dochigh.length()==0) {
			return "false";
		}

		return dochigh;
	}

	/**
	 * This sets the static field shared by all instances.
	 */
	public void setDochigh(String dochigh) {
		License.dochigh = dochigh;
	}

	/**
	 * Same mapping as getDev, so an absent wbshigh element reads as "false" after fromXML.
	 */
	public String getWbshigh() {
		if(wbshigh==null) {
			return null;
		}
		
		if(wbshigh.length()==0) {
			return "false";
		}
		
		return wbshigh;
	}

	/**
	 * This sets the static field shared by all instances.
	 */
	public void setWbshigh(String wbshigh) {
		License.wbshigh = wbshigh;
	}

	/**
	 * Returns the raw value with no mapping, so an absent wf element reads as an empty string.
	 */
	public String getWF() {
		return wf;
	}

	/**
	 * This sets the static field shared by all instances.
	 */
	public void setWF(String wf) {
		License.wf = wf;
	}

}
