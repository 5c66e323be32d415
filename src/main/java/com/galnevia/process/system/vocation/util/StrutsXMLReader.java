/*
 * Parses one or more Struts configuration files with dom4j and gathers their form-bean and action
 * entries into value objects. getStrutsCfgData walks the listed paths in order and skips any path
 * with no file. For each document it looks only at the root's direct form-beans and
 * action-mappings children. Each form-bean becomes a VocationStrutsFormBeanVO, and each action
 * becomes a VocationStrutsActionVO that carries its own list of forward VOs. Both lists are
 * returned together in one map, and any failure during parsing reaches the caller as an
 * IOException.
 */
package com.galnevia.process.system.vocation.util;

import com.galnevia.process.system.vocation.vo.VocationStrutsActionVO;
import com.galnevia.process.system.vocation.vo.VocationStrutsFormBeanVO;
import com.galnevia.process.system.vocation.vo.VocationStrutsForwardVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 读取新加入的Action配置信息
 */
public class StrutsXMLReader {
    public StrutsXMLReader() {
    }

    /**
     * 读取struts配置文件struts-config-vocation.xml文件中的formbean信息和action信息并输出
     * @param filepaths struts配置文件struts-config-vocation.xml列表
     * @return Map struts配置文件struts-config-vocation.xml的内容
     */

    public Map getStrutsCfgData(List filepaths) throws IOException  {

        // On success the map holds exactly two keys, "formbeanList" and "actionList". When no file
        // is read, both lists are present but empty.
        Map map = new HashMap();//最后输出使用的map
        // Entries from all files are appended in file order and then document order. Duplicates
        // across files are kept, not merged, so two files that each declare one form-bean give a
        // list of two.
        List formbeanList = new ArrayList();//读取的formbean信息
        List actionList = new ArrayList(); //读取的action信息

        // One stream variable is reused across files: the previous file's stream is closed before
        // the next one opens, and the finally block closes the last one.
        FileInputStream fis = null;
        try {
            SAXReader reader = new SAXReader();

            // These three features stop the parser from fetching the external DTD and from
            // resolving external general and parameter entities, so only the file's own content is
            // read. If the parser does not support a feature, setFeature throws, and the catch
            // turns that into an IOException.
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
            reader.setFeature("http://xml.org/sax/features/external-general-entities",false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities",false);

            if (filepaths != null && filepaths.size() != 0) {

                for(int i = 0;i < filepaths.size();i++) {

                    // Each list entry is turned into a path through toString, so the list may hold
                    // Strings or any objects whose text is a path.
                    File file = new File(filepaths.get(i).toString());

                    // A path that does not name an existing file is skipped silently, not
                    // reported.
                    if(file.exists()) {

                        if (fis != null) {
                            fis.close();
                        }
                        fis = new FileInputStream(file);
                        Document doc = reader.read(fis);
                        Element root = doc.getRootElement();
                        // Only the root's direct children are visited, so form-bean or action
                        // elements nested anywhere else are not read.
                        Iterator iterator = root.elementIterator();

                        while(iterator.hasNext()) {//struts-config各节点循环

                            Element elem = (Element)iterator.next();//获得各个节点
                            String name =elem.getName();//获得各个节点的名称

                            //获得当前节点是form-beans
                            if("form-beans".equals(name)) {
                                List beanlist = elem.elements("form-bean");//查找节点名称是form-bean

                                for(int n = 0; n < beanlist.size();n++) {
                                    Element elemn = (Element)beanlist.get(n);
                                    // attributeValue returns null for a missing attribute, so a
                                    // form-bean without a name or type yields a VO with that field
                                    // set to null.
                                    String bname = elemn.attributeValue("name");
                                    String btype = elemn.attributeValue("type");
                                    VocationStrutsFormBeanVO formbean = new VocationStrutsFormBeanVO();
                                    formbean.setBeanName(bname);
                                    formbean.setBeanType(btype);
                                    formbeanList.add(formbean);
                                }//End for each form-bean
                            } else if ("action-mappings".equals(name)) {
                                //获得当前节点是action-mappings
                                List actionmaplist = elem.elements("action");//获得节点action

                                for(int n = 0; n < actionmaplist.size();n++) {
                                    VocationStrutsActionVO actionVo = new VocationStrutsActionVO();
                                    Element elemn = (Element)actionmaplist.get(n);
                                    String aname = elemn.attributeValue("name");
                                    String aparam = elemn.attributeValue("parameter");
                                    String apath = elemn.attributeValue("path");
                                    String ascope = elemn.attributeValue("scope");
                                    String atype = elemn.attributeValue("type");
                                    actionVo.setActionName(aname);
                                    actionVo.setActionParameter(aparam);
                                    actionVo.setActionPath(apath);
                                    actionVo.setActionScope(ascope);
                                    actionVo.setActionType(atype);

                                    // Forwards are collected per action, so each action VO owns
                                    // its own list, which is empty when the action has no forward
                                    // children.
                                    List forwardlist = elemn.elements("forward");
                                    List stforwardlist = new ArrayList();
                                    for (int m = 0; m < forwardlist.size(); m ++) {
                                        VocationStrutsForwardVO forwardVo = new VocationStrutsForwardVO();
                                        Element elem_f = (Element)forwardlist.get(m);
                                        String fname = elem_f.attributeValue("name");
                                        String fpath = elem_f.attributeValue("path");
                                        forwardVo.setForwardName(fname);
                                        forwardVo.setForwardPath(fpath);
                                        stforwardlist.add(forwardVo);
                                    }    //End for each forward
                                    actionVo.setActionForwardList(stforwardlist);
                                    actionList.add(actionVo);
                                }//End for each action
                            }
                        }//End while

                    }
                }//for循环结束

            }

            map.put("formbeanList",formbeanList);
            map.put("actionList", actionList);
        } catch(Exception e) {
            e.printStackTrace();
            // On any failure the error is passed on to the caller as an IOException.
            IOException ioe = new IOException(e.toString());
            // Keeping the original exception as the cause preserves its stack trace for the
            // caller.
            ioe.initCause(e);
            throw ioe;
        } finally {
         if (fis!=null) {
            // If this close throws, its IOException replaces any exception already leaving the try
            // block.
            fis.close();
         }
       }
       return map;
    }

}
