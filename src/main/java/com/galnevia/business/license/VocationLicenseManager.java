/*
 * Installs, reloads and removes licenses, each keyed by a component id. License text is Base64
 * that decodes to GB2312 XML. The text is read from a file and persisted, or read back from the
 * vocation_lic table. Either path builds a VocationLicense, runs check() and valid(), and
 * registers it in GlobalVariable under its code. The two private loadlic overloads differ in
 * strictness: a file load rejects bad licenses, while a table reload registers every row.
 */
package com.galnevia.business.license;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.GlobalVariable;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.commons.codec.binary.Base64;

public class VocationLicenseManager {
  private static ILogger log = LoggerManager.getInstance().create("LicenseManager");
  private DBManager dbm = null;

  public VocationLicenseManager(DBManager dbm) {
    this.dbm = dbm;
  }

  /**
   * Files shorter than five bytes are rejected before reading.
   */
  private boolean validFile(File fileObj) {
    if (!fileObj.exists()) return false;
    if (fileObj.length() < 5L) return false;
    return true;
  }

  /**
   * The code comes from vocation_info, so it can be found even after the vocation_lic row is gone.
   * The component rows are flagged deleted rather than removed.
   */
  public void unloadLicense(int id)
    throws Exception
  {
    dbm.delete("delete from vocation_lic where id=" + id);

    String code = dbm.executeQueryString("select code from vocation_info where id=" + id);
    GlobalVariable.delVocation(code);
    dbm.update("update org_FunctionComponent set delflag=1 where ComponentType=" + id);
  }

  /**
   * Every failure after reading, including decoding, checking or saving, is reported with the same
   * message that includes the path.
   */
  public void loadLicenseFromFile(int id, String filePath) throws Exception
  {
    File fileObj = new File(filePath);
    if (!validFile(fileObj)) {
      throw new Exception("无效的授权文件");
    }

    String lic = null;
    try {
      lic = getString(new FileReader(fileObj));
      loadlic(id, decodeToXml(lic), lic);
    } catch (Exception e) {
      log.error("无效的授权文件[" + filePath + "]");
      throw new Exception("无效的授权文件[" + filePath + "]");
    }
  }

  /**
   * The first exception aborts the loop, so rows before it stay registered and later rows are not
   * loaded.
   */
  public void loadLicense() throws Exception {
    String lic = null;
    try {
      String sql = "select id, info from vocation_lic";
      Vector<Hashtable> list = dbm.executeQueryVector3(sql);
      for (int i = 0; i < list.size(); i++) {
        Hashtable data = (Hashtable)list.get(i);
        String xml = decodeToXml(data.get("INFO").toString());
        loadlic(Integer.parseInt(data.get("ID").toString()), xml);
      }
    } catch (Exception e) {
      log.error("无效的授权");
      throw new Exception("无效的授权");
    }
  }

  /**
   * Registers the license whether it passed or not, so readers of GlobalVariable must call valid()
   * themselves. When the signature or IP check fails, the key is an empty code.
   */
  private void loadlic(int id, String licXml)
  {
    VocationLicense lic = new VocationLicense(licXml);
    lic.id = id;
    if (!lic.check(this.dbm)) {
      GlobalVariable.addVocation(lic.code, lic);
      return;
    }

    if (!lic.valid()) {
      GlobalVariable.addVocation(lic.code, lic);
      return;
    }
    GlobalVariable.addVocation(lic.code, lic);
  }

  /**
   * Nothing is persisted or registered unless both check() and valid() pass. The stored text is
   * the filtered Base64, not the decoded XML. Registration happens only after the batch succeeds.
   */
  private void loadlic(int id, String licXml, String lic) throws Exception {
    VocationLicense lice = new VocationLicense(licXml);
    lice.id = id;
    if (!lice.check(this.dbm)) {
      throw new Exception("无效的授权文件");
    }

    if (!lice.valid()) {
      throw new Exception("无效的授权文件");
    }
    try
    {
      List<String> sqlList = new ArrayList();
      sqlList.add("delete from vocation_lic where id=" + id);
      sqlList.add("insert into vocation_lic(id, info) values(" + id + ",'" + lic + "')");
      sqlList.add("update org_FunctionComponent set delflag=0 where ComponentType=" + id);
      this.dbm.executeBatch(sqlList);
    }
    catch (Exception e) {
      log.error(e.getMessage(), e);
      throw e;
    }

    GlobalVariable.addVocation(lice.code, lice);
  }

  /**
   * Keeps only letters, digits, '+', '/' and '=', dropping line breaks and spaces from the file.
   * The empty if branch is what discards the other characters.
   */
  private String getString(Reader reader) throws IOException {
    StringBuffer buffer = new StringBuffer();
    char[] tmpchar = new char[20480];
    int count = 0;
    while ((count = reader.read(tmpchar)) >= 0) {
      for (int i = 0; i < count; i++) {
        char ch = tmpchar[i];
        if ((!Character.isLetter(ch)) && (!Character.isDigit(ch)) && (ch != '+') && (ch != '/') && (ch != '='));
        else
          buffer.append(ch);
      }
      
    }
    reader.close();
    return buffer.toString();
  }

  /**
   * Any decoding failure returns an empty string, which the VocationLicense constructor then fails
   * to parse, so the license is marked invalid.
   */
  private String decodeToXml(String content)
  {
    try {
      Base64 base = new Base64();
      byte[] data = base.decode(content.toString().getBytes());
      return new String(data, "GB2312");
    } catch (Exception e) {
    }
    return "";
  }
}
