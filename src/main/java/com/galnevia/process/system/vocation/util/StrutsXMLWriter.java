/*
 * Merges generated Struts entries into an existing Struts configuration file, and removes them
 * again, rewriting the file in place. Both public methods first parse the whole file into a dom4j
 * document. They change only the root's direct form-beans and action-mappings children, then write
 * the document back to the same path as gb2312 text. writeStrutsXML adds form beans and actions
 * that are not already present, and updateStrutsXML deletes those that match the given sets. A log
 * built in the constructor from the id and the database manager records the start, success or
 * failure of each call.
 */
package com.galnevia.process.system.vocation.util;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.vocation.factory.LogManage;
import com.galnevia.process.system.vocation.factory.LogManageFactory;
import com.galnevia.process.system.vocation.vo.VocationStrutsActionVO;
import com.galnevia.process.system.vocation.vo.VocationStrutsFormBeanVO;
import com.galnevia.process.system.vocation.vo.VocationStrutsForwardVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 写Action配置信息，修改struts-config-vocation.xml配置文件
 */
public class StrutsXMLWriter {
    private String id = null;

    private DBManager dbm = null;

    /**
     * Created once per instance, so every call on this writer logs through the same log object.
     */
    LogManage vclog = null; //日志记录
    /**
     * 构造函数
     */
    public StrutsXMLWriter(DBManager dbm, String id) {
        this.dbm = dbm;
        this.id = id;
        vclog = LogManageFactory.getLogManage(id,dbm);
    }

    /**
     * 向struts配置文件struts-config-vocation.xml写入formbean信息和action信息
     * @param filepath struts配置文件的路径
     * @param formbean formbean
     * @param action action
     */

    public void writeStrutsXML(String filepath, Set formbean, Set action) throws Exception {

        // The input stream and writer are declared outside the try so the finally block can close
        // whichever of them was opened.
        FileInputStream fis = null;
        Writer out = null;

        try {
            vclog.writeLog("[INFO]开始修改struts-config-vocation.xml");
            SAXReader reader = new SAXReader();

            // External DTD loading and external entity resolution are switched off, so parsing
            // needs nothing beyond the file itself.
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
            reader.setFeature("http://xml.org/sax/features/external-general-entities",false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities",false);

            File file = new File(filepath);

            // When the file is missing, nothing is written, yet the method still logs success and
            // returns normally.
            if(file.exists()) {
                fis = new FileInputStream(file);
                // The whole document is read into memory before the same path is opened for
                // output, which is what allows the file to be rewritten in place.
                Document doc = reader.read(fis);
                Element root = doc.getRootElement();
                Iterator iterator = root.elementIterator();

                while(iterator.hasNext()) {//struts-config各节点循环

                    Element elem = (Element)iterator.next();//获得各个节点
                    String name =elem.getName();//获得各个节点的名称

                    //获得当前节点是form-beans
                    if("form-beans".equals(name)) {

                        // A root with no form-beans element gets no form beans at all, because
                        // this code only adds to an existing container and never creates one.
                        List beanlist = elem.elements("form-bean");//查找节点名称是form-bean
                        // There are two branches. If form-bean children already exist, a VO is
                        // added only when no existing bean has its name. If there are none, every
                        // VO is added, including uploadFileForm and uploadFileArrayForm, because
                        // that skip is applied only in the first branch.
                        if (beanlist != null && beanlist.size() != 0) {

                            // Every VO needs a non-null bean name, because the comparison below
                            // calls equals on that name.
                            Iterator iter = formbean.iterator();
                            while(iter.hasNext()) {
                                VocationStrutsFormBeanVO formbeanVo = (VocationStrutsFormBeanVO)iter.next();
                                // isnew stays true unless some existing form-bean's name equals
                                // the VO's name. The type is not compared, so a bean with a known
                                // name but a new type is not added.
                                boolean isnew = true;
                                for(int n = 0; n < beanlist.size();n++) {
                                    Element elemn = (Element)beanlist.get(n);
                                    if (formbeanVo.getBeanName().equals(elemn.attributeValue("name")))
                                        isnew = false;
                                }
                                //跳过uploadFileForm和uploadFileArrayForm
                                if(isnew && !formbeanVo.getBeanName().equals("uploadFileForm") && !formbeanVo.getBeanName().equals("uploadFileArrayForm")) {
                                    // New form-bean elements are appended at the end of the
                                    // container, after all existing entries.
                                    Element form_bean = elem.addElement("form-bean");
                                    form_bean.addAttribute("name", formbeanVo.getBeanName());
                                    form_bean.addAttribute("type", formbeanVo.getBeanType());
                                }
                            }//End for each form-bean VO
                        } else {
                            Iterator iter_t = formbean.iterator();
                            while(iter_t.hasNext()) {
                                VocationStrutsFormBeanVO formbeanVo = (VocationStrutsFormBeanVO)iter_t.next();
                                Element form_bean = elem.addElement("form-bean");
                                form_bean.addAttribute("name", formbeanVo.getBeanName());
                                form_bean.addAttribute("type", formbeanVo.getBeanType());
                            }
                        }

                    } else if ("action-mappings".equals(name)) {
                        //获得当前节点是action-mappings
                        List actionlist = elem.elements("action");//查找节点名称是action

                        // An action counts as existing when some current action has the same path
                        // and type. Name, scope and forwards are not compared, so an existing
                        // action is never updated. An existing action lacking path or type never
                        // matches.
                        Iterator iterator_a = action.iterator();
                        while(iterator_a.hasNext()) {
                            VocationStrutsActionVO actionVO = (VocationStrutsActionVO)iterator_a.next();
                            boolean isnew = true;
                            for(int n = 0; n < actionlist.size();n++) {
                                Element elemn = (Element)actionlist.get(n);
                                String apath = elemn.attributeValue("path");
                                String atype = elemn.attributeValue("type");
                                if (apath != null && apath.equals(actionVO.getActionPath()) && atype != null && atype.equals(actionVO.getActionType()))
                                    isnew = false;
                            }

                        if (isnew) {

                            // Each attribute is set only when the VO's value is non-blank after
                            // trimming. For example, an action VO with scope "  " produces an
                            // action element with no scope attribute at all.
                            Element action_new = elem.addElement("action");
                            if (actionVO.getActionName() != null && actionVO.getActionName().trim().length() != 0)
                                action_new.addAttribute("name", actionVO.getActionName()); //设置属性长度仅限与该ActionVO的name属性不为空的时候

                            if (actionVO.getActionParameter() != null && actionVO.getActionParameter().trim().length() != 0)
                                action_new.addAttribute("parameter", actionVO.getActionParameter()); //设置属性长度仅限与该ActionVO的Parameter属性不为空的时候

                            if (actionVO.getActionPath() != null && actionVO.getActionPath().trim().length() != 0)
                                action_new.addAttribute("path", actionVO.getActionPath());

                            if (actionVO.getActionScope() != null && actionVO.getActionScope().trim().length() != 0)
                                action_new.addAttribute("scope", actionVO.getActionScope());

                            if (actionVO.getActionType() != null && actionVO.getActionType().trim().length() != 0)
                                action_new.addAttribute("type", actionVO.getActionType());

                            // The forward list must be non-null. An empty list leaves the new
                            // action with no forward children.
                            List actionForwardlist = actionVO.getActionForwardList();
                            for (int m=0; m < actionForwardlist.size(); m++) { //添加Action节点下面的forward,如果存在.

                                // A forward element is added for every forward VO, even when both
                                // its name and path are blank, which leaves an empty forward
                                // element.
                                Element forward = action_new.addElement("forward");
                                VocationStrutsForwardVO forwardVO = (VocationStrutsForwardVO)actionForwardlist.get(m);
                                if (forwardVO.getForwardName() != null && forwardVO.getForwardName().trim().length() != 0)
                                    forward.addAttribute("name", forwardVO.getForwardName());

                                if (forwardVO.getForwardPath() != null && forwardVO.getForwardPath().trim().length() != 0)
                                    forward.addAttribute("path", forwardVO.getForwardPath());
                            }
                        }//end for if is new action node
                        }
                    }
                }//End while
                // Opening the output truncates the file, and the document is then written as
                // gb2312 text.
                out = new OutputStreamWriter(new FileOutputStream(filepath),"gb2312");
                doc.write(out);
                out.close();
            }//End if file is exists
            vclog.writeLog("[INFO]修改struts-config-vocation.xml成功");
        } catch(Exception e) {
            // The failure is logged with its message and rethrown unchanged, so the caller sees
            // the original exception.
            e.printStackTrace();
            vclog.writeLog("[ERROR]修改struts-config-vocation.xml失败"+e.getMessage());
            throw e;
        } finally {
            // IOExceptions raised while closing are swallowed here so they cannot replace the
            // method's result or exception.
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
     * 从struts配置文件中删除指定的formbean信息和action信息
     */
    public boolean updateStrutsXML(String filepath, Set formbean, Set action)
            throws Exception {
        // Returns true whenever no exception is thrown, including when the file does not exist and
        // nothing was changed.
        FileInputStream fis = null;
        Writer out = null;

        try {
            vclog.writeLog("[INFO]开始修改struts-config-vocation.xml");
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

            File file = new File(filepath);

            if (file.exists()) {

                fis = new FileInputStream(file);
                Document doc = reader.read(fis);
                Element root = doc.getRootElement();
                Iterator iterator = root.elementIterator();

                while (iterator.hasNext()) { // struts-config各节点循环

                    Element elem = (Element) iterator.next(); // 获得各个节点
                    String name = elem.getName(); // 获得各个节点的名称

                    if ("form-beans".equals(name)) { // 获得当前节点是form-beans

                        // A form-bean is removed only when both its name and type equal those of
                        // some VO, and never when its name is uploadFileForm or
                        // uploadFileArrayForm. For example, an existing bean named userForm with
                        // type a.UserForm is kept if the only matching VO has type a.OtherForm.
                        // Each existing form-bean is expected to carry name and type attributes,
                        // because equals is called on both.
                        List beanlist = elem.elements("form-bean"); // 查找节点名称是form-bean
                        for (int n = 0; n < beanlist.size(); n++) {
                            Element elemn = (Element) beanlist.get(n);
                            Iterator iter = formbean.iterator();
                            while (iter.hasNext()) {
                                VocationStrutsFormBeanVO formbeanVo = (VocationStrutsFormBeanVO) iter
                                        .next();
                                if ( !elemn.attributeValue("name")
                                        .equals("uploadFileForm") && !elemn.attributeValue("name").equals("uploadFileArrayForm")
                                        && elemn.attributeValue("name").equals(
                                                formbeanVo.getBeanName())
                                        && elemn.attributeValue("type").equals(
                                                formbeanVo.getBeanType())) {
                                    elem.remove(elemn);
                               }
                            }
                        }// End for each form-bean
                    } else if ("action-mappings".equals(name)) {
                        // 获得当前节点是action-mappings
                        List actionlist = elem.elements("action"); // 查找节点名称是action

                        // Actions are removed by path and type alone, the same test writeStrutsXML
                        // uses to decide that an action already exists. For example, a VO with
                        // path "/a" and type "x.A" removes the action with those two attributes
                        // whatever its name, scope or forwards.
                        for(int n = 0;n < actionlist.size();n++) {
                        Element elemn = (Element)actionlist.get(n);

                        Iterator iterator_a = action.iterator();
                        while(iterator_a.hasNext()) {

                            VocationStrutsActionVO actionVO = (VocationStrutsActionVO)iterator_a.next();

                            // An existing action that lacks a path or type attribute is never
                            // removed.
                            String apath = elemn.attributeValue("path");
                            String apath_new = actionVO.getActionPath();
                            String atype = elemn.attributeValue("type");
                            String atype_new = actionVO.getActionType();

                            if (apath != null && apath.equals(apath_new) && atype != null && atype.equals(atype_new)) {
                                elem.remove(elemn);
                            }
                       }
                       }
                    }

                } //End while
                // The document is written back even when nothing matched, so every call that finds
                // the file rewrites it.
                out = new OutputStreamWriter(new FileOutputStream(filepath),
                                             "gb2312");
                doc.write(out);
                out.close();
            } //End if file is exists
            vclog.writeLog("[INFO]修改struts-config-vocation.xml成功");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            vclog.writeLog("[ERROR]修改struts-config-vocation.xml失败"+e.getMessage());
            throw e;
        } finally {
            try {
                if (fis != null)
                    fis.close();
                if (out != null)
                    out.close();
            } catch (IOException e) {
            	e.printStackTrace();
            }
        }
    }
}
