/*
 * Reads an XML message from the request body and pulls out satisfaction values keyed by fiscal
 * year and issue number. Each body data element holds a struct whose named data children give
 * fYear, issueNo and satisFactor, and these fill one map under the key year_issue. For each body
 * entry, the field text inside the last app-header data is read into IP, and the map is put under
 * that key in satisFactor, reached through a new ProjectKPIVO. Read failures and parse failures
 * are both rethrown as Exceptions with the cause's message appended.
 */
package com.galnevia.web.action.wbs.projectKPI;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.wbs.projectKPI.vo.ProjectKPIVO;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 接受不同服务器的项目KPI
 */
public class GetRemoteData {

  private static ILogger log = LoggerManager.getInstance().
      create(GetRemoteData.class.getName());

  public GetRemoteData() {
  }

  public void getData(HttpServletRequest request) throws Exception {
    HashMap map = new HashMap();
    StringBuffer buffer = new StringBuffer();
    try {
      // InputStreamReader here uses the platform default charset, and a newline is appended after
      // each line read, so line breaks in the stored text are all \n.
      BufferedReader in = new BufferedReader(new InputStreamReader(request.
          getInputStream()));
      String line = "";
      while ( (line = in.readLine()) != null) {
        buffer.append(line).append("\n");
      }
      in.close();
    }
    catch (Exception e) {
      throw new Exception("获取报文失败:" + e.getMessage());
    }

    try {
      log.info("接收报文:" + buffer.toString());
      XMLUtils utils = new XMLUtils();
      Document doc = utils.createDocument(buffer.toString());
      Element root = doc.getRootElement();

      List listData = root.getChild("body").getChildren("data");
      for (int i = 0; i < listData.size(); i++) {
        Element e = (Element) listData.get(i);
        List dataS = e.getChild("struct").getChildren("data");
        String FYear = "";
        String issueNo = "";
        String satisFactor = "";
        for (int j = 0; j < dataS.size(); j++) {
          Element elem = (Element) dataS.get(j);
          Element f = elem.getChild("field");
          if (elem.getAttribute("name").getValue().equals("fYear")) {
            FYear = String.valueOf(f.getText());
          }
          else if (elem.getAttribute("name").getValue().equals("issueNo")) {
            issueNo = f.getText();
          }
          else if (elem.getAttribute("name").getValue().equals("satisFactor")) {
            satisFactor = f.getText();
          }
        }
        // The key joins year and issue with an underscore, so fYear 7 and issueNo 3 store
        // satisFactor under "7_3". A missing child leaves its part empty, giving "7_". The map is
        // created once per call and collects entries from every body data element, and a repeated
        // key overwrites the earlier value.
        map.put(FYear + "_" + issueNo, satisFactor);
        //存放
        List headerData = root.getChild("app-header").getChildren("data");
        // The last data element under app-header is used, and the field text of its struct's first
        // data child becomes the IP key.
        Element data = (Element) headerData.get(headerData.size() - 1);
        String IP = data.getChild("struct").getChild("data").getChild("field").
            getText();
        ProjectKPIVO vo = new ProjectKPIVO();

        // The same map object is put under IP on each iteration, so at the end it holds all
        // entries from this message.
        vo.satisFactor.put(IP, map);
      }
      log.info("接收报文完毕");
    }
    catch (Exception ex) {
      ex.printStackTrace();
      throw new Exception("xml解析失败:" + ex.getMessage());
    }
  }

}
