/*
 * Keeps the import list of a transaction configuration file in step with a list of resource paths,
 * rewriting the file in place. The constructor fixes the file path, the resources to add and the
 * log. updateTranconfigXML adds an import element under the root for each resource not already
 * imported. deleteTranconfigXML removes the imports whose resource appears in a list passed to it.
 * Both methods parse the whole file before writing it back as gb2312 text, and leave a missing
 * file untouched.
 */
package com.galnevia.process.system.vocation.util;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.vocation.factory.LogManage;
import com.galnevia.process.system.vocation.factory.LogManageFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 写入新建Action配置信息，修改tranconfig-vocation.xml配置文件
 */
public class TranconfigXMLReader {
    private String filepath = null;
    /**
     * The resources to import, read only by updateTranconfigXML, which uses each entry through
     * toString.
     */
    private List data = null;
    private String id = null;
    private DBManager dbm = null;
    LogManage vclog = null; //日志记录
    /**
     * 构造函数
     */
    public TranconfigXMLReader(String filepath , List data ,DBManager dbm,String id ) {
        this.filepath = filepath;
        this.data = data;
        this.dbm = dbm;
        this.id = id;
        vclog = LogManageFactory.getLogManage(id,dbm);
    }

    /**
     * 自动生成用例代码在配置文件中增加节点
     */

    public boolean updateTranconfigXML() throws Exception {
        // Returns true whenever no exception is thrown, including when the file is missing.
        FileInputStream fis = null;
        Writer out = null;

        try {
            SAXReader reader = new SAXReader();

            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
            reader.setFeature("http://xml.org/sax/features/external-general-entities",false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities",false);

            File file = new File(filepath);

            if(file.exists()) {//tranconfig-vocation.xml文件必须存在

                fis = new FileInputStream(file);
                Document doc = reader.read(fis);//获取tranconfig-vocation.xml文档
                Element root = doc.getRootElement(); //获取根节点
                // Only import elements directly under the root are checked, and this list is taken
                // once, before any imports are added.
                List list_i = root.elements("import");

                if (data != null && data.size() != 0) {
                    for (int i = 0;i <data.size(); i++) {
                    //插入节点逻辑: 1.若果顶层节点无下层import节点则直接在顶层添加
                    //2.若有则遍历已存在的,未存在则添加,已存在则不做操作.
                    vclog.writeLog("[INFO]开始修改tranconfig-vocation.xml,添加节点："+ data.get(i).toString());
                    if (list_i != null && list_i.size() != 0) {

                        // found starts true and turns false when an existing import already has
                        // this resource; a new import is added only while it stays true. For
                        // example, with imports a.xml and b.xml and data [b.xml, c.xml], only
                        // c.xml is added.
                        boolean found = true;
                        for(int k = 0;k < list_i.size();k++) {
                            Element elemi = (Element)list_i.get(k);
                            if (elemi.attributeValue("resource").equals(data.get(i).toString()))
                                    found = false;
                        }
                        if (found) {
                                root.addElement("import").setAttributeValue("resource", data.get(i).toString());
                        }
                    }else {
                        root.addElement("import").setAttributeValue("resource", data.get(i).toString());
                    }
               }
                }
                // The file is rewritten even when data is null or empty, in which case the imports
                // stay as they were.
                out = new OutputStreamWriter(new FileOutputStream(filepath),"gb2312");
                doc.write(out);
                out.close();
            }
            vclog.writeLog("[INFO]修改tranconfig-vocation.xml成功");
            return true;

        } catch(Exception e) {
            e.printStackTrace();
            vclog.writeLog("[ERROR]修改tranconfig-vocation.xml失败"+e.getMessage());
            // The failure is logged with its message and then rethrown unchanged.
            throw e;
        } finally {
            try {
                if (fis != null)
                    fis.close();
                if (out != null)
                    out.close();
            } catch(IOException e) {
            }
        }
    }

	/**
	 * 在配置文件中删除节点
	 */

	public boolean deleteTranconfigXML(List data) throws Exception {
		// Removes the imports whose resource attribute equals any entry of the given list. The
		// data field set in the constructor is not used here.
		FileInputStream fis = null;
		Writer out = null;
		File file = new File(filepath);
		try {
			SAXReader reader = new SAXReader();

			reader.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
			reader.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			reader.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);

			if (file.exists()) {// config文件必须存在

				fis = new FileInputStream(file);
				Document doc = reader.read(fis);//获取config-vocation.xml文档
				Element root = doc.getRootElement(); //获取根节点
				List list_i = root.elements("import");

				// isexist is false when the root has no import children; nothing is then removed,
				// but the file is still rewritten.
				boolean isexist = true;
				if (list_i == null || list_i.size() == 0) {
					isexist = false;
				}
				if(isexist) {
					for (int i=0; i<list_i.size(); i++) {
					       Element elemi = (Element)list_i.get(i);
					       String elem_data = elemi.attributeValue("resource");
					       for(int j = 0; j<data.size(); j++){
					          // Each list entry is compared with equals against the attribute
					          // string, so an entry matches only if it equals that exact text.
					          if (elem_data.equals(data.get(j))) {
					               root.remove(elemi);
					          }
					       }
					}
				}
				out = new OutputStreamWriter(
						new FileOutputStream(filepath), "gb2312");
				doc.write(out);
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (fis != null)
					fis.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
		// Returns true unless an exception was thrown, including when the file does not exist.
		return true;
	}
}
