/*
 * Resolves record types, database names, percentages and status names for TK, BUG and CHANGE
 * objects by chaining SQL lookups through a DBManager, and returns configure.xml filtered to one
 * database. A TK is traced through its ORIGINAL and ORIGINALID columns to a bug or change row, and
 * that row's record type is then mapped through ucm_recordlink and ucm_recordinfo. The methods
 * share no state, and string values go into the SQL through quote.
 */
package com.galnevia.linkalm.ucm;

import com.galnevia.business.utils.DBManager;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Looks up record types, database names, percentages and status mappings for TK, BUG and CHANGE
 * objects. When a query throws, the two record type methods pass the exception on; the others
 * return their default or whatever value they had reached.
 */
public class GetRecordType {
  /**
   * For TK, the record type of the source bug or change is mapped to the TK record type in
   * ucm_recordlink whose ucm_recordinfo row has the same DBNAME. BUG and CHANGE read their own UCM
   * info row, and any other object type returns "".
   */
  public String getVPrecordtype(DBManager dbm, String objecttype, String objectid) throws Exception {
    StringBuffer sql = new StringBuffer("select RECORDTYPE from ucm_recordlink where OBJECTTYPE=" + quote(objecttype) + " and rownum=1");
    String recordtype = "";
    try {

      if (objecttype.equals("TK")) {
        int original = dbm.executeQueryInt("select ORIGINAL from tk_baseinfo where taskid=" + quote(objectid));
        int originalid = dbm.executeQueryInt("select ORIGINALID from tk_baseinfo where taskid=" + quote(objectid));
        // An ORIGINAL of 90 sends ORIGINALID to bug_UCMINFO as a bugid, and 2 sends it to
        // change_UCMINFO as an objectid.
        if (original == 90) {
          recordtype = dbm.executeQueryString("select recordtype from bug_UCMINFO where bugid=" + originalid);
        }
        else if (original == 2) {
          recordtype = dbm.executeQueryString("select recordtype from change_UCMINFO where objectid=" + originalid);
        }
        // Overwrites the source record type with the TK record type that sits in the same
        // database.
        recordtype = dbm.executeQueryString("select RECORDTYPE from ucm_recordlink where OBJECTTYPE='TK' AND RECORDTYPE in (select id from ucm_recordinfo where DBNAME =(select DBNAME from ucm_recordinfo where id=" + quote(recordtype) + "))");
      }
      else if (objecttype.equals("BUG")) {
        recordtype = dbm.executeQueryString("select recordtype from bug_UCMINFO where bugid=" + quote(objectid));
      }
      else if (objecttype.equals("CHANGE")) {
        recordtype = dbm.executeQueryString("select recordtype from change_UCMINFO where objectid=" + quote(objectid));
      }

    }
    catch (Exception e) {
      throw e;
    }
    return recordtype;
  }

  /**
   * Resolves the link id the same way as getVPrecordtype, then turns it into the recordtype column
   * of ucm_recordinfo; it starts from "0" rather than "".
   */
  public String getCRrecordtype(DBManager dbm, String objecttype, String objectid) throws Exception {
    StringBuffer sql = new StringBuffer("select RECORDTYPE from ucm_recordlink where OBJECTTYPE=" + quote(objecttype) + " and rownum=1");
    String recordtype = "0";
    try {
      if (objecttype.equals("TK")) {
        int original = dbm.executeQueryInt("select ORIGINAL from tk_baseinfo where taskid=" + quote(objectid));
        int originalid = dbm.executeQueryInt("select ORIGINALID from tk_baseinfo where taskid=" + quote(objectid));
        if (original == 90) {
          recordtype = dbm.executeQueryString("select recordtype from bug_UCMINFO where bugid=" + originalid);
        }
        else if (original == 2) {
          recordtype = dbm.executeQueryString("select recordtype from change_UCMINFO where objectid=" + originalid);
        }
        recordtype = dbm.executeQueryString("select RECORDTYPE from ucm_recordlink where OBJECTTYPE='TK' AND RECORDTYPE in (select id from ucm_recordinfo where DBNAME =(select DBNAME from ucm_recordinfo where id=" + quote(recordtype) + "))");

      }
      else if (objecttype.equals("BUG")) {
        recordtype = dbm.executeQueryString("select recordtype from bug_UCMINFO where bugid=" + quote(objectid));
      }
      else if (objecttype.equals("CHANGE")) {
        recordtype = dbm.executeQueryString("select recordtype from change_UCMINFO where objectid=" + quote(objectid));

      }
      // Runs for every object type, so an unrecognized type looks up id '0'.
      recordtype = dbm.executeQueryString("select recordtype from ucm_recordinfo where id=" + quote(recordtype));
    }
    catch (Exception e) {
      throw e;
    }
    return recordtype;
  }

  /**
   * Unlike getCRrecordtype, a TK stops at the source bug or change record type without the TK
   * mapping, so the database name is the source's.
   */
  public String getCRDbname(DBManager dbm, String objecttype, String objectid) throws Exception {
    StringBuffer sql = new StringBuffer("select RECORDTYPE from ucm_recordlink where OBJECTTYPE=" + quote(objecttype) + " and rownum=1");
    String dbname = "0";
    try {
      if (objecttype.equals("TK")) {
        int original = dbm.executeQueryInt("select ORIGINAL from tk_baseinfo where taskid=" + quote(objectid));
        int originalid = dbm.executeQueryInt("select ORIGINALID from tk_baseinfo where taskid=" + quote(objectid));

        if (original == 90) {
          dbname = dbm.executeQueryString("select recordtype from bug_UCMINFO where bugid=" + originalid);
        }
        else if (original == 2) {
          dbname = dbm.executeQueryString("select recordtype from change_UCMINFO where objectid=" + originalid);
        }
      }
      else if (objecttype.equals("BUG")) {
        dbname = dbm.executeQueryString("select recordtype from bug_UCMINFO where bugid=" + quote(objectid));

      }
      else if (objecttype.equals("CHANGE")) {
        dbname = dbm.executeQueryString("select recordtype from change_UCMINFO where objectid=" + quote(objectid));

      }
      // A failure anywhere returns "0" or the record type id already reached, not a database name.
      dbname = dbm.executeQueryString("select dbname from ucm_recordinfo where id=" + quote(dbname));
    }
    catch (Exception e) {
      e.fillInStackTrace();
    }
    return dbname;
  }

  public int getpercentlink(DBManager dbm, String objecttype, String recordtype) throws Exception {
    int percentlink = 0;
    try {
      // The subquery picks the ucm_recordlink row for this object type and record type pair; 0
      // comes back if the query throws.
      percentlink = dbm.executeQueryInt("select PERCENTLINK from ucm_percent where objectid=(select id from ucm_recordlink where objecttype=" + quote(objecttype) + " and recordtype=" + quote(recordtype) + ")");

    }
    catch (Exception e) {
      e.fillInStackTrace();
    }
    return percentlink;
  }

  /**
   * Maps a status name to its vpstat for the link pair, keeping the given stat when the lookup
   * fails or yields null or "".
   */
  public String convertStat(DBManager dbm, String stat, String objecttype, String recordtype) throws Exception {
    String temp = stat;
    try {
      String vpstat = dbm.executeQueryString("select vpstat from ucm_percentstat where objectid=(select id from ucm_recordlink where objecttype=" + quote(objecttype) + " and recordtype=" + quote(recordtype) + ") and statname=" + quote(stat));
      if (vpstat != null && !vpstat.equals("")) {
        temp = vpstat;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return temp;
  }

  /**
   * Wraps the value in single quotes and doubles the quotes inside, so ab'c becomes 'ab''c'. Null
   * becomes bare SQL null, and a "= null" comparison matches no rows.
   */
  private static String quote(String value) {
    if (value == null) {
      return "null";
    }
    return "'" + value.replace("'", "''") + "'";
  }

  /**
   * Returns configure.xml from the directory of the pmcenter.config.file property, with the other
   * databases' entries removed, or "" if the file can't be read or parsed.
   */
  public String getConfigureValue(String dbname) {
    String wholefile = "";
    String filename = "";
    String pmcDrive = System.getProperty("pmcenter.config.file");
    // strip the config file name, keeping its directory
    String pmcDrive_new = pmcDrive.substring(0,pmcDrive.length()-16);
    filename = pmcDrive_new + "configure.xml";
    SAXReader reader = new SAXReader();
    try {
      // Turns off resolution of external entities. If the parser rejects either feature, the error
      // is printed and reading goes on.
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (SAXException ex) {
      ex.printStackTrace();
    }
    try {
      Document doc = reader.read(filename);
      Element root = doc.getRootElement();
      Element configelement = (Element) root.selectSingleNode("//configure");
      List configconfigureelement = configelement != null ? configelement.elements() : null;
      if (configelement != null && configconfigureelement.size() > 0) {
        for (int fildeindex = 0; fildeindex < configconfigureelement.size(); fildeindex++) {
          Element subelement = (Element) configconfigureelement.get(fildeindex);

          // Keeps children with no dbname attribute as well as those naming the requested
          // database.
          if (subelement.attributeValue("dbname") != null && !subelement.attributeValue("dbname").equals(dbname)) {
            configelement.remove(subelement);
          }
        }
      }


      // Serializes the whole document from the root, so elements outside configure are returned
      // unchanged.
      wholefile = root.asXML();

    }
    catch (DocumentException ex) {
      ex.printStackTrace();

    }
    return wholefile;
  }

}
