/*
 * Runs the configured indicators for each object supplied by objcontext. getIndexTypeList groups
 * the indicator types of the current sorttype into one IndicatorCollection per object type in
 * indexList. calc walks the objects, skips repeats and hands every matching indicator to the base
 * class calc. getResource(obj, source) separately answers which index types are configured for an
 * object; it loads obj_index_cfg once into two caches and falls back to more general keys when
 * needed.
 */
package com.galnevia.business.indicator.imp;

import com.galnevia.business.indicator.inf.AbstractCalcForSort;
import com.galnevia.business.indicator.vo.Arithmetic;
import com.galnevia.business.indicator.vo.CalcObject;
import com.galnevia.business.indicator.vo.IndicatorCollection;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class BasicCalcForSort extends AbstractCalcForSort {

  /**
   * Key objecttype_category_sorttype_source, mapped to the list of INDEXTYPE strings from enabled
   * config rows, in row order.
   */
  private HashMap resHM = null;

  /**
   * Holds objecttype_category_sorttype once per enabled config row, so repeats occur; it only
   * answers whether a triple is configured at all.
   */
  private Vector resListHM = null;

  private ILogger log = LoggerManager.getInstance().create("Schedule");

  public BasicCalcForSort() {
  }

  private void getResource() throws Exception {

    StringBuffer strBuff = new StringBuffer();
    strBuff.append("select objecttype, category, sorttype, indextype, source from obj_index_cfg where ");
    strBuff.append(" flag = 1");
    Hashtable h;
    Vector v = dbm.executeQueryVector3(strBuff.toString());
    java.util.List groupList;
    for (int i = 0; i < v.size(); i++) {
      h = (Hashtable) v.get(i);
      // Same key as the puts below; when it already exists, the stored list is extended in place.
      Object obj = resHM.get(h.get("OBJECTTYPE").toString() + "_" +
                             h.get("CATEGORY").toString() + "_" +
                             h.get("SORTTYPE").toString() + "_" +
                             h.get("SOURCE").toString()); //区分objecttype,category,sorttype,source
      if (obj == null) {
        groupList = new ArrayList();
        groupList.add(h.get("INDEXTYPE").toString());
        resHM.put(h.get("OBJECTTYPE").toString() + "_" +
                  h.get("CATEGORY").toString() + "_" + h.get("SORTTYPE").toString() +
                  "_" + h.get("SOURCE").toString(),
                  (Object) groupList);
      }
      else {
        groupList = (List) obj;
        groupList.add(h.get("INDEXTYPE").toString());
        resHM.put(h.get("OBJECTTYPE").toString() + "_" +
                  h.get("CATEGORY").toString() + "_" + h.get("SORTTYPE").toString() +
                  "_" + h.get("SOURCE").toString(),
                  (Object) groupList);
      }

      resListHM.add(h.get("OBJECTTYPE").toString()+"_" +
                   h.get("CATEGORY").toString()+"_" + h.get("SORTTYPE").toString());
    }
  }

  /**
   * Both caches are built on the first call and then reused, so config rows changed later are not
   * seen by this instance.
   */
  protected java.util.List getResource(CalcObject obj, int source) throws Exception {
    if (resHM == null) {
      resHM = new HashMap();
      resListHM = new Vector();
      getResource();
    }
    //1、先找obj.objecttype=x、obj.category=y、sorttype=z、source=u的数据，如果有，直接返回。
    Object obj_res = resHM.get(obj.objecttype + "_" + obj.category +
                               "_" + sorttype + "_" + source);
    //2、如果obj.objecttype=x、obj.category=y、sorttype=z、source=u的数据无，
    //且obj.objecttype=x、obj.category=y、sorttype=z的配置记录不存在时，
    //再找obj.objecttype=x、obj.category=-1、sorttype=z、source=u的数据，如有则返回
    if (obj_res == null && !resListHM.contains(obj.objecttype + "_" + obj.category + "_" + sorttype)) {
      // E.g. for objecttype 9, category 3, sorttype 1 and source 2, the lookups are 9_3_1_2, then
      // 9_-1_1_2, then -1_1_1_2, then -1_-1_1_2; when 9_3_1 is configured only for some other
      // source, the fallbacks are skipped and an empty list results.
      obj_res = resHM.get(obj.objecttype + "_" + -1 +
                          "_" + sorttype + "_" + source);

      //3、仍未找到时，依次找obj.objecttype=-1、obj.category=1与obj.objecttype=-1、obj.category=-1的通用数据
      if (obj_res == null) {
        obj_res = resHM.get("-1_1_" + sorttype + "_" + source);
        if (obj_res == null) {
          obj_res = resHM.get("-1_-1_" + sorttype + "_" + source);
        }
      }
    }
    //如果都没有找到，则返回空集合进行后续处理
    if (obj_res == null) {
      return new ArrayList();
    }
    return (java.util.List) obj_res;
  }

  /**
   *得到指标列表，按对象类型、指标类型排序
   */
  protected void getIndexTypeList() throws Exception{
    // The map is rebuilt from scratch on each calc call.
    indexList.clear();
    StringBuffer strBuff = new StringBuffer();
    strBuff.append("select distinct objecttype, indextype from obj_index_info where sorttype=");
    strBuff.append(sorttype);
    strBuff.append(" order by objecttype, indextype");
    Vector v = dbm.executeQueryVector3(strBuff.toString());
    Hashtable h;
    int intObjType;
    int intIndexType;
    // iTmp holds the previous row's object type; starting it at -2 makes a first row of any other
    // type open the first collection.
    int iTmp=-2;
    IndicatorCollection colCalc=null;
    Arithmetic calcInf;
    for(int i=0;i<v.size();i++){
      h=(Hashtable)v.get(i);
      intObjType=Integer.parseInt(h.get("OBJECTTYPE").toString());
      intIndexType=Integer.parseInt(h.get("INDEXTYPE").toString());
      // Rows arrive ordered by objecttype, so a change of type closes the current collection and
      // stores it under the previous type's string key; the last collection is stored after the
      // loop.
      if(intObjType!=iTmp){
        if(colCalc!=null)
          indexList.put(String.valueOf(iTmp),colCalc);
        colCalc=new IndicatorCollection();
      }
      calcInf=new Arithmetic();
      // Each entry carries this instance's sorttype and intype, and within a collection the
      // entries follow ascending indextype.
      calcInf.sorttype=this.sorttype;
      calcInf.type=intype;
      calcInf.setCalc(intIndexType);
      colCalc.add(calcInf);
      iTmp=intObjType;
    }
    if(colCalc!=null)
      indexList.put(String.valueOf(iTmp),colCalc);
  }


  public void calc() throws Exception {
    java.util.List objlist = objcontext.getAll();
    // With no objects the index list is not rebuilt and the loop below does nothing.
    if(objlist.size()>0)
      getIndexTypeList();
    boolean booSingle=false;
    // booSingle is true for exactly one object; it suppresses the count log and is passed to every
    // base calc call.
    if(objlist.size()==1)
      booSingle=true;
    //显示本批次计算的对象总数
    if (!booSingle) {
      log.info("本次共需计算" + String.valueOf(objlist.size()) + "个对象");
    }
    boolean booRec;
    for (Iterator it = objlist.iterator(); it.hasNext(); ) {
      CalcObject temp = (CalcObject)it.next();
      //跳过重复的对象
      booRec = super.repeatRec(temp);
      if (booRec) {
        continue;
      }
      Object obj = indexList.get(String.valueOf(temp.objecttype));
      // Objects whose type has no indicators for this sorttype are skipped.
      if(obj==null)
        continue;
      IndicatorCollection c=(IndicatorCollection)obj;
      for(int i=0;i<c.size();i++){
        super.calc(c.get(i),temp,booSingle);
      }
    }
  }

  /**
   * Same flow as calc(), but only indicators whose index type equals indextype are run; if none
   * match, the object is passed over.
   */
  public void calc(int indextype) throws Exception {
    java.util.List objlist = objcontext.getAll();
    if(objlist.size()>0)
      getIndexTypeList();
    boolean booSingle=false;
    if(objlist.size()==1)
      booSingle=true;
    //显示本批次计算的对象总数
    if (!booSingle) {
      log.info("本次共需计算" + String.valueOf(objlist.size()) + "个对象");
    }
    boolean booRec;
    for (Iterator it = objlist.iterator(); it.hasNext(); ) {
      CalcObject temp = (CalcObject)it.next();
      //跳过重复的对象
      booRec = super.repeatRec(temp);
      if (booRec) {
        continue;
      }
      Object obj = indexList.get(String.valueOf(temp.objecttype));
      if(obj==null)
        continue;
      IndicatorCollection c=(IndicatorCollection)obj;

       //如果指定了一个指标，则当指标按优先级依次循环，碰上非这个指标跳过（因为只要求算此指标）
      for (int i = 0; i < c.size(); i++) {
        Arithmetic calc = c.get(i);
        if(calc.getIndexType() != indextype) continue;//如果不等于枚举，就跳过
          super.calc(calc,temp,booSingle);
      }
    }
  }
}
