/*
 * Collects dated trend points per milestone and renders them as XML for a milestone trend chart.
 * addTrend finds or creates the inner MilestoneTrend for a milestone id, appends a point, and
 * widens the shared X range of plan dates and Y range of modify dates, which all start at the
 * current date. toXMLString writes those ranges as root attributes, then one Slice of Point
 * elements per milestone in insertion order; getGraphIDList and getNameList follow that same
 * order.
 */
package com.galnevia.process.wbs.project.vo;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.XMLUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jdom.Document;
import org.jdom.Element;

public class MilestoneTrendGraphVO {
    
    private ArrayList itemList=new ArrayList();
    private Date beginplandate;
    private Date endplandate;
    private Date beginmodifydate;
    private Date endmodifydate;
    /**
     * The current date is the starting value of all four range bounds and also a marker: a bound
     * still equal to it counts as not yet set in getXDate and getYDate.
     */
    private Date curDate=DateUtil.getToday().getTime();
    private static final SimpleDateFormat DATE_FORMAT=new SimpleDateFormat("yyyy-MM-dd");
    public MilestoneTrendGraphVO() throws Exception{
        beginplandate=curDate;
        endplandate=curDate;
        beginmodifydate=curDate;
        endmodifydate=curDate;
    }
    
    /**
     * 添加一组记录，包括原计划时间，新计划时间，变更时间，状态；
     * 原计划时间或变更时间为空时忽略该记录
     * @param milestoneid
     * @param milestonename
     * @param plandate
     * @param plandate1
     * @param modifydate1
     * @param status
     */
    public void addTrend(long milestoneid,String milestonename,Date plandate,
            Date plandate1,Date modifydate1,int status){
      // Records without an original plan date or a modify date are dropped before the ranges are
      // touched, because getXDate and getYDate call methods on these dates.
      if(plandate==null||modifydate1==null)
        return;
      MilestoneTrend item=null;
      for (int i=0;i<itemList.size();i++){
        MilestoneTrend mt=(MilestoneTrend)itemList.get(i);
        if (mt.milestoneid==milestoneid){
          item=mt;
        }
      }
      if (item==null){  //说明需要添加趋势图记录
        MilestoneTrend mt=new MilestoneTrend();
        mt.milestoneid=milestoneid;
        mt.milestonename=milestonename;
        mt.addTrend(plandate,plandate1,modifydate1,status);
        itemList.add(mt);
      }
      else{ //添加趋势图数据点
        item.addTrend(plandate,plandate1,modifydate1,status);
      }
      // The X range takes the new plan date when present, otherwise the original, and then the
      // original plan date as well, so both plotted and original dates fit on the X axis.
      getXDate(plandate1!=null?plandate1:plandate);
      getXDate(plandate);
      getYDate(modifydate1);
    }
    

    
    public String toXMLString(){
        XMLUtils xml=new XMLUtils();
        Document doc=xml.createDocument();
        Element root=new Element("MileStone");
        root.setAttribute("Title","里程碑趋势图");
        root.setAttribute("BeginX",getDateString(beginplandate));
        root.setAttribute("EndX",getDateString(endplandate));
        root.setAttribute("BeginY",getDateString(beginmodifydate));
        root.setAttribute("EndY",getDateString(endmodifydate));
        root.setAttribute("today",getDateString(curDate));
        
        doc.setRootElement(root);
        Element slicesElem=new Element("Slices");
        root.addContent(slicesElem);
        //写各个里程碑的趋势点内容
        if (itemList==null)
          return doc.toString();
        Element trendElem=null;
        int oldMileID=0;
        for (int i=0;i<itemList.size();i++){
          MilestoneTrend mt=(MilestoneTrend)itemList.get(i);
          Element item=new Element("Slice");
          oldMileID++;
          // Each Point carries the milestone name as its ID, plus its type, modify date, plotted
          // plan date and original plan date.
          for (int j=0;j<mt.getTrendPointNum();j++){

              Element trendPoint=new Element("Point");
              trendPoint.setAttribute("ID",mt.milestonename);
              int status=mt.getTrendStatus(j);
              trendPoint.setAttribute("Type",getType(status));
              trendPoint.setAttribute("ModifyDate",getDateString(mt.getTrendModifyDate(j)));
              trendPoint.setAttribute("PlanDate",getDateString(mt.getTrendPlanDate(j)));
              trendPoint.setAttribute("PlanDate0",getDateString(mt.getTrendPlanDate0(j)));
              item.addContent(trendPoint);
            }
          slicesElem.addContent(item);
        }
    
        return xml.getString(doc);
    }
    
    /**
     * 返回里程碑列表ID，按顺序为每个里程碑生成"M"加序号
     */
    public ArrayList getGraphIDList(){
      // IDs are built from position alone: three milestones give M1, M2, M3, matching the Slice
      // order in toXMLString.
      ArrayList gids=new ArrayList();
      int oldMileID=0;
      for (int i=0;i<itemList.size();i++){
        oldMileID++;
        gids.add("M"+oldMileID);
      }
      return gids;
    }
    /**
     * 返回里程碑名字列表
     * @return
     */
    public ArrayList getNameList(){
      ArrayList names=new ArrayList();
      for (int i=0;i<itemList.size();i++){
        MilestoneTrend mt=(MilestoneTrend)itemList.get(i);
        names.add(mt.milestonename);
      }
      return names;
    }
    /**
     * 将趋势点状态转换为图形中的点类型
     * @param status
     * @return
     */
    private String getType(int status){
      // Maps status 0 to "1", -1 to "2", 1 to "4" and 2 to "3"; any other status yields an empty
      // Type.
      String d="";
      switch(status){
        case 0:
            d="1";
            break;
        case -1:
            d="2";
            break;
        case 1:
            d="4";
            break;
        case 2:
            d="3";
        
      }
      return d;
    }
    
    private String getDateString(Date _date) {
        return (DateUtil2.toString(_date, DATE_FORMAT));
      }
    

    /**
     * A bound still equal to the current date is replaced outright. Example: if the first plan
     * date is after the current date, it is not before beginplandate, but beginplandate still
     * equals the current date, so both bounds become that plan date.
     */
    private void getXDate(Date plandate){
      if (plandate.before(beginplandate))
        beginplandate=plandate;
      else if(beginplandate.compareTo(curDate)==0){
        beginplandate=plandate;
      }
      if (plandate.after(endplandate))
        endplandate=plandate;
      else if(endplandate.compareTo(curDate)==0){
        endplandate=plandate;
      }
    }

    /**
     * Applies the same rule as getXDate to the Y range of modify dates.
     */
    private void getYDate(Date modifydate){
      if (modifydate.before(beginmodifydate))
        beginmodifydate=modifydate;
      else if(beginmodifydate.compareTo(curDate)==0){
        beginmodifydate=modifydate;
      }
      if (modifydate.after(endmodifydate))
        endmodifydate=modifydate;
      else if(endmodifydate.compareTo(curDate)==0){
        endmodifydate=modifydate;
      }
    }

    private class MilestoneTrend{
      private long milestoneid;
      private String milestonename="";
      private ArrayList trend=new ArrayList();
      private int laststatus=-1;

      
      private int getTrendPointNum(){
        return trend.size();
      }
      private Date getTrendPlanDate(int seq){
        return ( (MilestonePoint) trend.get(seq)).plandate;
      }

      private Date getTrendModifyDate(int seq){
        return ( (MilestonePoint) trend.get(seq)).modifydate;
      }
      
      private Date getTrendPlanDate0(int seq){
          return ( (MilestonePoint) trend.get(seq)).plandate0;
      }

      /**
       * A point stored with status -1 is reported as 2 only when it is the last one, so in the XML
       * the final point of a milestone gets Type "3" instead of "2".
       */
      private int getTrendStatus(int seq){
        int status=( (MilestonePoint) trend.get(seq)).status;
        if(status==-1&&seq==trend.size()-1)
            status=2;
          return status;
      }
      /**
       * 添加一个趋势点；有新计划时间且状态不为1时使用新计划时间
       * @param plandate
       * @param plandate1
       * @param modifydate1
       * @param status
       */
      private void addTrend(Date plandate,Date plandate1,Date modifydate1,int status){
        if (laststatus==1)
          return;
        // Example: plandate1 set with status 0 makes isCP true, so the point plots at plandate1
        // with status 1; status 1 forces isCP false, so it plots at plandate and takes laststatus.
        boolean isCP=false;
        if(plandate1!=null)
          isCP=true;
        if (status==1){
          isCP=false;
        }
        MilestonePoint item=new MilestonePoint();
        item.plandate=isCP?plandate1:plandate;
        item.modifydate=modifydate1;
        item.status=isCP?1:laststatus;//终止用-1
        // plandate0 keeps the original plan date, which toXMLString writes as PlanDate0 beside the
        // plotted PlanDate.
        item.plandate0=plandate;
        trend.add(item);
        laststatus=-1;
      }
      
      

      private class MilestonePoint{
        private Date plandate;
        private Date modifydate;
        private int status;
        private Date plandate0;
      }
    }
}
