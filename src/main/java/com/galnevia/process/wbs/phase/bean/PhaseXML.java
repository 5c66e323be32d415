/*
 * Builds XML strings for a tree-table view, Gantt-style grid charts and a two-item combo box from
 * lists of PhaseVO rows. Each public builder parses a fixed template string from
 * getPhaseStructure, getGridChartTemplate or getPhaseStructure3 through XMLUtils, looks up the
 * empty container elements by name, appends generated elements and serialises the document with
 * getString. A row's level is the length of sequencekey divided by four, and each non-empty date
 * passes through DateUtil.interceptDate before it is written. Progress slices turn completepercent
 * into a finish date plus First and Last percentages, using DateUtil1.getDays and addDays. The
 * builders that catch exceptions log the message through the shared logger and rethrow a new
 * Exception that carries only that message.
 */
package com.galnevia.process.wbs.phase.bean;

import com.galnevia.business.configmanager.SystemConfig;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil1;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.wbs.phase.vo.PhaseVO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jdom.Document;
import org.jdom.Element;

public class PhaseXML {
	/**
	 * Used by the catch blocks. Each one logs only ex.getMessage() and then throws a fresh
	 * Exception, so the original stack trace is neither logged nor chained.
	 */
	private static ILogger logger = LoggerManager.getInstance().create(PhaseXML.class.getName());
	
	
	/**
	 * Returns d moved forward by days whole days, as year-month-day text. Callers pass the day
	 * count as a decimal string.
	 */
	private static String addDays(Date   d,String days) throws ParseException{ 
		
		int added = 0;
		// Text that is not a number, such as "abc", prints a stack trace and falls back to 0, so
		// the start date itself is returned.
		try{
			added = Integer.parseInt(days);
		}catch(Exception e){
			e.printStackTrace();
			added = 0;
		}
		// Formatting to yyyy-MM-dd and parsing back leaves only the calendar day, so the time of
		// day in d cannot shift the result.
		String s = new SimpleDateFormat("yyyy-MM-dd").format(d);

		Calendar c1 = new GregorianCalendar();
		c1.setTime(DateUtil.convertStringToDate("yyyy-MM-dd", s));
		
		c1.add(Calendar.DAY_OF_MONTH, added); // 日期加上指定天数

		// Calendar.MONTH counts from zero, hence the +1. Month and day are not zero-padded, so
		// month 3, day 9 prints as year-3-9. A Finish built here may therefore differ in form from
		// a zero-padded Start.
		return c1.get(Calendar.YEAR)+"-"+(c1.get(Calendar.MONTH)+1)+"-"+c1.get(Calendar.DAY_OF_MONTH);
	} 
	/**
	 * Produces one RowData per PhaseVO in list order. Each row always gets a plan-span Slice, and
	 * kinds 0 and 1 also get a progress Slice whose finish date and First/Last values come from
	 * completepercent.
	 */
	public String getGunTerXMLData(ArrayList list) throws Exception
	{
		XMLUtils xu = new XMLUtils();
		try {
	    	Document doc = xu.createDocument(getGridChartTemplate());
	    	Element TableDatas = xu.getChild(xu.getRootElement(doc),"TableDatas");
	    	
	    	
	    	

			String templatid = "";
			
			int maxLevel = 0;
			
			for (int i = 0; i < list.size(); i++)
			{
				PhaseVO vo = (PhaseVO)list.get(i);	
				templatid = vo.methodtemplateid+"";
				
				// Integer division: a sequencekey of 8 characters gives level 2, and one of 10
				// characters also gives 2. A null sequencekey throws, and the catch block below
				// logs and rethrows it.
				int level = vo.sequencekey.length()/4;
				
				
				// isd1 and isd2 record whether each plan date was present. Only when both are
				// present can the progress slice compute a finish date.
				String ps = vo.planstartdate==null?"":vo.planstartdate;
				boolean isd1 = false;
				if(ps!=null&&!ps.equals("")){
					ps = (new DateUtil()).interceptDate(ps);
					isd1 = true;
				}
				String pe = vo.planenddate==null?"":vo.planenddate;
				boolean isd2 = false;
				if(pe!=null&&!pe.equals("")){
					pe = (new DateUtil()).interceptDate(pe);
					isd2 = true;
				}
				String pe1 = "",pe2= String.valueOf(vo.completepercent);
				
				String w1 = "100",w2="100";
				
				String full="3",w = "";
				boolean isd3 = false;
				// Chooses the Type code for the plan slice and whether a progress slice is drawn.
				// Any phaseorstep outside 0–3 leaves Type empty and draws no progress slice.
				switch(vo.phaseorstep){
				case 0://阶段
					isd3 = true;
					w="1";
					break;
				case 1://步骤
					isd3 = true;
					w="4";
					break;
				case 2:
					isd3 = false;
					w="6";
					break;
				case 3:
					isd3 = false;
					w="6";
					break;
				}
				// Progress is computed only when both plan dates exist and the kind is 0 or 1.
				// Otherwise pe1 stays empty and First/Last keep "100".
				if(isd1&&isd2&&isd3){
					// When start and end are the same day, the progress slice spans that day and
					// First carries the rounded percentage: completepercent 0.29 gives "29".
					if(ps.equals(pe)){
						w1 = Math.round(vo.completepercent*100)+"";
						pe1= pe;
					}
					else{
						// Both dates are parsed with the same pattern, which requires
						// interceptDate to leave them in yyyy-MM-dd form.
						Date d1 = DateUtil.convertStringToDate("yyyy-MM-dd", ps);
						Date d2 = DateUtil.convertStringToDate("yyyy-MM-dd", pe);
						// Elapsed days = (DateUtil1.getDays + 1) × completepercent. Example:
						// getDays 9 and completepercent 0.25 give 2.5, so day1 = 2 and day2 = 50.
						// Because day2 > 5, day1 becomes 3 and Last becomes "50", and the slice
						// ends two days after the start.
						float days1 =(float)((DateUtil1.getDays(d1,d2)+1)*vo.completepercent);
						
						int day1 = (int)days1;
						// day2 is the fractional day as a rounded percentage: 1.4 days give 40.
						int day2 =Math.round((days1-day1)*100);
						// A fractional part above 5 % counts as an extra started day and is
						// recorded in Last. At or below 5 %, Last stays "100". For example,
						// getDays 5 with completepercent 0.5 gives exactly 3.0, so day1 = 3, day2
						// = 0, and the slice ends two days after the start.
						if(day1>0&&day2>5){
							day1+=1;
							w2 = day2+"";
						}
						// Less than one whole day done: First becomes "0" and Last holds the
						// fraction. For example, getDays 4 with completepercent 0.1 gives 0.5, so
						// First is "0", Last is "50", and the finish date equals the start.
						if(day1==0){
							w1 = "0";
							w2 = day2+"";
						}
						
						// The start day counts as the first elapsed day, so the finish is start +
						// (day1 − 1). A day1 of 0 is clamped so the finish never falls before the
						// start.
						pe1=addDays(d1,(day1>0?day1-1:0)+"");
					}
					
				}
				// For kinds 2, 3 and unknown values, the plan slice collapses to the start day.
				// The closed tolerance window treats a floating completepercent that is within
				// rounding of 1 as complete and switches Type to "7".
				if(isd3==false){
					pe = ps;
					if(vo.completepercent>0.9999&&vo.completepercent<1.000001){
						w="7";
					}
					
				}
				
				
		    	
		    	// NodeID joins template id, phase id and kind with underscores. getXMLData builds
		    	// its nodeid with "&" and appends the name.
		    	Element EL = xu.createElement("RowData");
		    	xu.setAttribute(EL, "Level", level+"");
		    	xu.setAttribute(EL, "NodeID",vo.methodtemplateid+"_"+vo.phaseid+"_"+vo.phaseorstep);
		    	
		    	// The first slice always spans the full plan dates at 100/100. Only the second
		    	// slice carries the computed progress values.
		    	Element e2 = xu.createElement("Slice");
		    	xu.setAttribute(e2, "Start", ps);
		    	xu.setAttribute(e2, "Finish", pe);
		    	xu.setAttribute(e2, "Type", w);
		    	xu.setAttribute(e2,"First","100");
		    	xu.setAttribute(e2, "Last","100");
		    	xu.addContent(EL,e2);
		    	
		    	// The progress slice starts at the plan start and ends at pe1. When dates were
		    	// missing, its Finish is empty and First/Last are "100".
		    	if(isd3){
		    		e2 = xu.createElement("Slice");
		    		xu.setAttribute(e2, "Start", ps);
		    		xu.setAttribute(e2, "Finish", pe1);
			    	xu.setAttribute(e2, "Type", full);
			    	xu.setAttribute(e2,"First",w1);
			    	xu.setAttribute(e2, "Last",w2);
			    	xu.addContent(EL,e2);
		    	}
		    	
		    	xu.addContent(TableDatas,EL);
			}
	    	
			
	        return xu.getString(doc,true);
		} catch (Exception ex) {
    		logger.error(ex.getMessage());
            throw new Exception(ex.getMessage());
    	}
	}

	/**
	 * Builds the tree-table document in four steps: a NodeType per new level, a summary row from
	 * topVo, one row per list entry, and the context menus that rows reference through their CMenu
	 * text. An empty list still yields the summary row and all menus.
	 */
	public String getXMLData(ArrayList list,String rootName,ArrayList temps,PhaseVO topVo) throws Exception
	{
		XMLUtils xu = new XMLUtils();
		try {
	    	Document doc = xu.createDocument(getPhaseStructure());
	    	Element root = xu.getRootElement(doc);
	    	Element NodeTypes = xu.getChild(root,"NodeTypes");
	    	
	    	// NodeType 0 is always registered, because the summary row below uses nodetypeid "0".
	    	Element NodeType = xu.createElement("NodeType");
	    	xu.setAttribute(NodeType, "id", "0");
	    	Element Level = xu.createElement("Level");
	    	xu.setText(Level, "0");
	    	xu.addContent(NodeType, Level);
	    	xu.addContent(NodeTypes, NodeType);
	    	
	    	int maxLevel = 0;
	    	
	    	String templatid = "";
	    	// With an empty list, the template id comes from the first element of temps. If both
	    	// lists are empty, templatid stays empty.
	    	if(list.size()<1&&temps.size()>0){
	    		PhaseVO vo = (PhaseVO)temps.get(0);
	    		templatid = vo.methodtemplateid+"";
	    	}
	    	
	    	
	    	
			for (int i = 0; i < list.size(); i++)
			{
				
				PhaseVO vo = (PhaseVO)list.get(i);	
				templatid = vo.methodtemplateid+"";
				int level = vo.sequencekey.length()/4;
				// A NodeType is added only when a level exceeds every earlier one. For example,
				// levels 2, 1, 3 register types 0, 2 and 3, and level 1 gets no NodeType of its
				// own.
				if (maxLevel < level)
				{
					maxLevel = level;
			    	NodeType = xu.createElement("NodeType");
			    	xu.setAttribute(NodeType, "id", String.valueOf(level));
			    	Level = xu.createElement("Level");
			    	xu.setText(Level, String.valueOf(level));
			    	xu.addContent(NodeType, Level);
			    	xu.addContent(NodeTypes, NodeType);
				}					
			}
			// The summary row is appended before any list row, so it is always the first RowData
			// in TableData.
			Element TableData = xu.getChild(root,"TableData");
			Element RowData = xu.createElement("RowData");
	    	Element name = xu.createElement("name");
	    	xu.setText(name, rootName);
	    	xu.addContent(RowData, name);
	    	
	    	Element NodeData = xu.createElement("NodeData");
	    	// templatid holds the last list entry's methodtemplateid, or the temps fallback when
	    	// the list is empty.
	    	xu.setAttribute(NodeData, "nodeid", templatid+"&top");
	    	xu.setAttribute(NodeData,"nodetypeid","0");
	    	xu.setAttribute(NodeData,"image","09");
	    	xu.addContent(RowData,NodeData);
	    	
	    	// CellData is created here but filled and appended after CMenu. Child order in RowData
	    	// is therefore name, NodeData, CMenu, CellData.
	    	Element CellData = xu.createElement("CellData");
	    	Element CMenu = xu.createElement("CMenu");
	    	xu.setText(CMenu,"CM1");
	    	xu.addContent(RowData,CMenu);
	    	
	    	Element Cell = xu.createElement("Cell");
	    	xu.setText(Cell," ");
	    	xu.setAttribute(Cell,"colid","t0");
	    	xu.addContent(CellData, Cell);
	    	
	    	// A null or empty date skips interceptDate and is handed to setText unchanged.
	    	String temp = topVo.planstartdate;
			if(temp!=null&&!temp.equals("")){
				temp=(new DateUtil()).interceptDate(temp);
			}
			Cell= xu.createElement("Cell");
	    	xu.setText(Cell, temp);
	    	xu.setAttribute(Cell,"colid","t4");//计划开始时间
	    	xu.addContent(CellData, Cell);
			
	    	temp = topVo.planenddate;
			if(temp!=null&&!temp.equals("")){
				temp=(new DateUtil()).interceptDate(temp);
			}
			Cell= xu.createElement("Cell");
	    	xu.setText(Cell, temp);
	    	xu.setAttribute(Cell,"colid","t5");//计划结束时间
	    	xu.addContent(CellData, Cell);
			
			Cell= xu.createElement("Cell");
	    	// The summary row writes completepercent as stored. The list rows below multiply it by
	    	// 100.
	    	xu.setText(Cell,topVo.completepercent+"");
	    	xu.setAttribute(Cell,"colid","t8");//完成比例
	    	xu.addContent(CellData, Cell);
			
			Cell= xu.createElement("Cell");
	    	xu.setText(Cell, topVo.planworkload+"");
	    	xu.setAttribute(Cell ,"colid","t9");//工作量
	    	xu.addContent(CellData, Cell);
			
			Cell= xu.createElement("Cell");
	    	xu.setText(Cell, topVo.remark);
	    	xu.setAttribute(Cell,"colid","t1");//描述
	    	xu.addContent(CellData, Cell);
			
			temp = topVo.basestartdate;
			if(temp!=null&&!temp.equals("")){
				temp=(new DateUtil()).interceptDate(temp);
			}
			Cell= xu.createElement("Cell");
	    	xu.setText(Cell, temp);
	    	xu.setAttribute(Cell,"colid","t2");//基准开始时间
	    	xu.addContent(CellData, Cell);
			
	    	temp = topVo.baseenddate;
			if(temp!=null&&!temp.equals("")){
				temp=(new DateUtil()).interceptDate(temp);
			}
			Cell= xu.createElement("Cell");
	    	xu.setText(Cell, temp);
	    	xu.setAttribute(Cell,"colid","t3");//基准结束时间
	    	xu.addContent(CellData, Cell);
	    	
	    	
	    	temp = topVo.actualstartdate;
			if(temp!=null&&!temp.equals("")){
				temp=(new DateUtil()).interceptDate(temp);
			}
			Cell= xu.createElement("Cell");
	    	xu.setText(Cell, temp);
	    	xu.setAttribute(Cell,"colid","t6");//阶段实际开始时间
	    	xu.addContent(CellData, Cell);
	    	
	    	temp = topVo.acutalenddate;
			if(temp!=null&&!temp.equals("")){
				temp=(new DateUtil()).interceptDate(temp);
			}
			Cell= xu.createElement("Cell");
	    	xu.setText(Cell, temp);
	    	xu.setAttribute(Cell,"colid","t7");//阶段实际结束时间
	    	xu.addContent(CellData, Cell);
	    	
	    	// The summary row's status cell is always empty.
	    	Cell= xu.createElement("Cell");
	    	xu.setText(Cell, "");
	    	xu.setAttribute(Cell,"colid","t11");//状态
	    	xu.addContent(CellData, Cell);
	    	
	    	xu.addContent(RowData, CellData);
	    	xu.addContent(TableData,RowData);
	    	
			// Second pass over the same list. The NodeTypes referenced by nodetypeid were
			// registered in the first pass.
			for (int i = 0; i < list.size(); i++)
			{
				
				PhaseVO vo = (PhaseVO)list.get(i);
			    
				RowData = xu.createElement("RowData");
				
				// FlagData is the first child of each list row. FLAG1 is always present, and
				// FLAG2–FLAG5 appear only when their counters are positive. The colid values match
				// the FlagCol ids in getPhaseStructure.
				Element FlagData = xu.createElement("FlagData");
	    		
		    	Element Flag1 = xu.createElement("Flag");
		    	xu.setAttribute(Flag1, "colid", "FLAG1");
		    	xu.setAttribute(Flag1,"imageid",String.valueOf(vo.scheduleIndicator));
		    	xu.addContent(FlagData, Flag1);
		    	//完成状态
		    	if(vo.completeFlag>0){
		    		Flag1 = xu.createElement("Flag");
			    	xu.setAttribute(Flag1, "colid", "FLAG2");
			    	xu.setAttribute(Flag1,"imageid","40");
			    	xu.addContent(FlagData, Flag1);
		    	}
		    	
		    	//附件状态
		    	if(vo.attachFlag>0){
		    		Flag1 = xu.createElement("Flag");
			    	xu.setAttribute(Flag1, "colid", "FLAG3");
			    	xu.setAttribute(Flag1,"imageid","15");
			    	xu.addContent(FlagData, Flag1);
		    	}
		    	
		    	//当前状态
		    	if(vo.currentphase>0){
		    		Flag1 = xu.createElement("Flag");
			    	xu.setAttribute(Flag1, "colid", "FLAG4");
			    	xu.setAttribute(Flag1,"imageid","51");
			    	xu.addContent(FlagData, Flag1);
		    	}
		    	
		    	//流程状态
		    	if(vo.processFlag>0){
		    		Flag1 = xu.createElement("Flag");
			    	xu.setAttribute(Flag1, "colid", "FLAG5");
			    	xu.setAttribute(Flag1,"imageid","25");
			    	xu.addContent(FlagData, Flag1);
		    	}
		    	
		    	xu.addContent(RowData, FlagData);
				
		    	name = xu.createElement("name");
		    	xu.setText(name, vo.phasename);
		    	xu.addContent(RowData, name);
		    	
		    	
		    	int level = vo.sequencekey.length()/4;
		    	
		    	NodeData = xu.createElement("NodeData");
		    	// nodeid carries the template id, phase id, kind and name separated by "&".
		    	// nodetypeid points at the NodeType registered for this level, if the first pass
		    	// registered one.
		    	xu.setAttribute(NodeData, "nodeid", vo.methodtemplateid+"&"+vo.phaseid+"&"+vo.phaseorstep+"&"+vo.phasename);
		    	xu.setAttribute(NodeData,"nodetypeid",String.valueOf(level));
		    	xu.addContent(RowData,NodeData);
		    	
		    	CMenu = xu.createElement("CMenu");
		    	// The CMenu text picks one of the ContextMenus built at the end of this method,
		    	// CM2–CM5 for kinds 0–3. Any other kind leaves CMenu empty and sets no image
		    	// attribute.
		    	switch(vo.phaseorstep){
			    	case 0:
			    		xu.setText(CMenu,"CM2");
			    		xu.setAttribute(NodeData,"image","icon64");
			    		break;
			    	case 1:
			    		xu.setText(CMenu,"CM3");
			    		xu.setAttribute(NodeData,"image","icon62");
			    		break;
			    	case 2:
			    		xu.setText(CMenu,"CM4");
			    		xu.setAttribute(NodeData,"image","icon63");
			    		break;
			    	case 3:
			    		xu.setText(CMenu,"CM5");
			    		xu.setAttribute(NodeData,"image","03");
			    		
			    		break;
		    	}
		    	xu.addContent(RowData,CMenu);
		    	
		    	
		    	CellData = xu.createElement("CellData");
		    	Cell = xu.createElement("Cell");
		    	// Column t0 is declared with width 0 in the template, so this id cell is carried
		    	// in the data but sized to zero.
		    	xu.setText(Cell, "WBS"+vo.phaseid);
		    	xu.setAttribute(Cell,"colid","t0");
		    	xu.addContent(CellData, Cell);
		    	
		    	temp = vo.planstartdate;
		    	if(temp!=null&&!temp.equals("")){
		    		temp=(new DateUtil()).interceptDate(temp);
		    	}
		    	Cell= xu.createElement("Cell");
		    	xu.setText(Cell, temp);
		    	xu.setAttribute(Cell,"colid","t4");//计划开始时间
		    	xu.addContent(CellData, Cell);
		    	
		    	temp = vo.planenddate;
		    	if(temp!=null&&!temp.equals("")){
		    		temp=(new DateUtil()).interceptDate(temp);
		    	}
		    	Cell= xu.createElement("Cell");
		    	xu.setText(Cell,temp);
		    	xu.setAttribute(Cell,"colid","t5");//计划结束时间
		    	xu.addContent(CellData, Cell);
		    	
		    	Cell= xu.createElement("Cell");
		    	// Shown as a percentage number, so 0.5 becomes "50.0". Double arithmetic may leave
		    	// long decimals for values such as 0.29.
		    	xu.setText(Cell, String.valueOf(vo.completepercent*100));
		    	xu.setAttribute(Cell,"colid","t8"); //完成比例
		    	xu.addContent(CellData, Cell);
		    	
		    	// Fills t9 (workload) and t11 (status) by kind. Kinds 2, 3 and unknown values
		    	// leave t9 empty; kinds 0 and 1 show planworkload.
		    	String s = "";
		    	switch(vo.phaseorstep){
			    	case 3:
			    		
			    		Cell= xu.createElement("Cell");
				    	xu.setText(Cell,"");
				    	xu.setAttribute(Cell,"colid","t9");//工作量
				    	xu.addContent(CellData, Cell);
				    	s = "";
		    			if(vo.completeFlag>0){
		    				s = "";
		    			}
		    			// For kind 3, the status text depends only on whether an actual end date
		    			// is present.
		    			if(vo.acutalenddate!=null&&!vo.acutalenddate.equals("")){
		    				s = "完成";
		    			}
			    		Cell= xu.createElement("Cell");
		    			xu.setText(Cell,s);
		    			xu.setAttribute(Cell,"colid","t11");//状态
		    			xu.addContent(CellData, Cell);
			    		break;
		    		// Kind 2 shares the default branch with unknown values. Its break keeps
		    		// control from falling into the case 1 and 0 labels below.
		    		case 2:
		    		default:
			    		
			    		
			    		Cell= xu.createElement("Cell");
				    	xu.setText(Cell,"");
				    	xu.setAttribute(Cell,"colid","t9");//工作量
				    	xu.addContent(CellData, Cell);
			    		Cell= xu.createElement("Cell");
		    			xu.setText(Cell,"未提交");
		    			if(vo.phasestatus==1)
		    				xu.setText(Cell,"提交");
		    			xu.setAttribute(Cell,"colid","t11");//状态
		    			xu.addContent(CellData, Cell);
			    		break;
		    		// For kinds 0 and 1, phasestatus 1 changes the text, and a non-empty actual
		    		// end date overrides both earlier choices because it is checked last.
		    		case 1:
		    		case 0:
				    	Cell= xu.createElement("Cell");
				    	xu.setText(Cell, vo.planworkload+"");
				    	xu.setAttribute(Cell,"colid","t9");//工作量
				    	xu.addContent(CellData, Cell);
				    	
		    			Cell= xu.createElement("Cell");
		    			xu.setText(Cell,"未启动");
		    			if(vo.phasestatus==1)
		    				xu.setText(Cell,"启动");
		    			if(vo.acutalenddate!=null&&!vo.acutalenddate.equals("")){
		    				xu.setText(Cell,"结束");
		    			}
		    			xu.setAttribute(Cell,"colid","t11");//状态
		    			xu.addContent(CellData, Cell);
		    			
		    	}
		    	
		    	
		    	
		    	
		    	// The summary row fills t1 from topVo.remark, while list rows use description.
		    	Cell= xu.createElement("Cell");
		    	xu.setText(Cell,vo.description);
		    	xu.setAttribute(Cell,"colid","t1");//描述
		    	xu.addContent(CellData, Cell);
		    	
		    	
		    	temp = vo.basestartdate;
		    	if(temp!=null&&!temp.equals("")){
		    		temp=(new DateUtil()).interceptDate(temp);
		    	}
		    	
		    	Cell= xu.createElement("Cell");
		    	xu.setText(Cell,temp);
		    	xu.setAttribute(Cell,"colid","t2");//基准开始时间
		    	xu.addContent(CellData, Cell);
		    	
		    	temp = vo.baseenddate;
		    	if(temp!=null&&!temp.equals("")){
		    		temp=(new DateUtil()).interceptDate(temp);
		    	}
		    	Cell= xu.createElement("Cell");
		    	xu.setText(Cell,temp);
		    	xu.setAttribute(Cell,"colid","t3");//基准结束时间
		    	xu.addContent(CellData, Cell);
		    	
		    	temp = vo.actualstartdate;
		    	if(temp!=null&&!temp.equals("")){
		    		temp=(new DateUtil()).interceptDate(temp);
		    	}
		    	Cell= xu.createElement("Cell");
		    	xu.setText(Cell,temp);
		    	xu.setAttribute(Cell,"colid","t6");//阶段实际开始时间
		    	xu.addContent(CellData, Cell);
		    	
		    	temp = vo.acutalenddate;
		    	if(temp!=null&&!temp.equals("")){
		    		temp=(new DateUtil()).interceptDate(temp);
		    	}
		    	Cell= xu.createElement("Cell");
		    	xu.setText(Cell,temp);
		    	xu.setAttribute(Cell,"colid","t7");//阶段实际结束时间
		    	xu.addContent(CellData, Cell);
		    	
		    	xu.addContent(RowData, CellData);
		    	xu.addContent(TableData,RowData);
			}
			
			
	    	// Appends CM1–CM5 after the "CM" menu already in the template. Their ids must stay
	    	// equal to the CMenu texts set on the rows above.
	    	Element ContextMenus = xu.getChild(root,"ContextMenus");
	    	
	    	Element DefaultCM = xu.createElement("DefaultCM");
	    	
	    	// CM1 is used only by the summary row and offers MenuItem0 and MenuItem20.
	    	Element cm1 = xu.createElement("ContextMenu");
	    	Element m0 = xu.createElement("Menu");
	    	xu.setAttribute(m0,"item","MenuItem0");
	    	xu.addContent(cm1, m0);
	    	
	    	Element m20 = xu.createElement("Menu");
	    	xu.setAttribute(m20,"item","MenuItem20");
	    	xu.addContent(cm1, m20);
	    	xu.setAttribute(cm1,"id","CM1");
	    	
	    	// CM2 and CM3 hold the same six items, in the order 4, 5, 6, 1, 2, 3.
	    	Element cm2 = xu.createElement("ContextMenu");
	    	Element cm2m4 = xu.createElement("Menu");
	    	Element cm2m5 = xu.createElement("Menu");
	    	Element cm2m6 = xu.createElement("Menu");
	    	Element cm2m1 = xu.createElement("Menu");
	    	Element cm2m2 = xu.createElement("Menu");
	    	Element cm2m3 = xu.createElement("Menu");
	    	xu.setAttribute(cm2m4, "item", "MenuItem4");
	    	xu.setAttribute(cm2m5, "item", "MenuItem5");
	    	xu.setAttribute(cm2m6, "item", "MenuItem6");
	    	
	    	xu.setAttribute(cm2m1, "item", "MenuItem1");
	    	xu.setAttribute(cm2m2, "item", "MenuItem2");
	    	xu.setAttribute(cm2m3, "item", "MenuItem3");
	    	xu.addContent(cm2, cm2m4);
	    	xu.addContent(cm2, cm2m5);
	    	xu.addContent(cm2, cm2m6);
	    	xu.addContent(cm2, cm2m1);
	    	xu.addContent(cm2, cm2m2);
	    	xu.addContent(cm2, cm2m3);
	    	
	    	xu.setAttribute(cm2,"id","CM2");
	    	
	    	Element cm3 = xu.createElement("ContextMenu");
	    	Element cm3m4 = xu.createElement("Menu");
	    	Element cm3m5 = xu.createElement("Menu");
	    	Element cm3m6 = xu.createElement("Menu");
	    	Element cm3m1 = xu.createElement("Menu");
	    	Element cm3m2 = xu.createElement("Menu");
	    	Element cm3m3 = xu.createElement("Menu");
	    	xu.setAttribute(cm3m4, "item", "MenuItem4");
	    	xu.setAttribute(cm3m5, "item", "MenuItem5");
	    	xu.setAttribute(cm3m6, "item", "MenuItem6");
	    	
	    	xu.setAttribute(cm3m1, "item", "MenuItem1");
	    	xu.setAttribute(cm3m2, "item", "MenuItem2");
	    	xu.setAttribute(cm3m3, "item", "MenuItem3");
	    	xu.addContent(cm3, cm3m4);
	    	xu.addContent(cm3, cm3m5);
	    	xu.addContent(cm3, cm3m6);
	    	xu.addContent(cm3, cm3m1);
	    	xu.addContent(cm3, cm3m2);
	    	xu.addContent(cm3, cm3m3);
	    	xu.setAttribute(cm3,"id","CM3");
	    	
	    	// CM4 and CM5 offer only MenuItem1–3.
	    	Element cm4 = xu.createElement("ContextMenu");
	    	Element cm4m1 = xu.createElement("Menu");
	    	Element cm4m2 = xu.createElement("Menu");
	    	Element cm4m3 = xu.createElement("Menu");
	    	xu.setAttribute(cm4m1, "item", "MenuItem1");
	    	xu.setAttribute(cm4m2, "item", "MenuItem2");
	    	xu.setAttribute(cm4m3, "item", "MenuItem3");
	    	xu.addContent(cm4, cm4m1);
	    	xu.addContent(cm4, cm4m2);
	    	xu.addContent(cm4, cm4m3);
	    	xu.setAttribute(cm4,"id","CM4");
	    	
	    	Element cm5 = xu.createElement("ContextMenu");
	    	Element cm5m1 = xu.createElement("Menu");
	    	Element cm5m2 = xu.createElement("Menu");
	    	Element cm5m3 = xu.createElement("Menu");
	    	xu.setAttribute(cm5m1, "item", "MenuItem1");
	    	xu.setAttribute(cm5m2, "item", "MenuItem2");
	    	xu.setAttribute(cm5m3, "item", "MenuItem3");
	    	xu.addContent(cm5, cm5m1);
	    	xu.addContent(cm5, cm5m2);
	    	xu.addContent(cm5, cm5m3);
	    	xu.setAttribute(cm5,"id","CM5");
	    	
	    	xu.addContent(ContextMenus, cm1);
	    	xu.addContent(ContextMenus, cm2);
	    	xu.addContent(ContextMenus, cm3);
	    	xu.addContent(ContextMenus, cm4);
	    	xu.addContent(ContextMenus, cm5);
	    	
	        return xu.getString(doc,true);
		} catch (Exception ex) {
    		logger.error(ex.getMessage());
            throw new Exception(ex.getMessage());
    	}
	}
	
	/**
	 * Returns the tree-table skeleton. Column headers and menu labels come from
	 * SystemConfig.getMsg, and NodeTypes, TableData and ContextMenus start empty or partly filled,
	 * for getXMLData to fill by element name.
	 */
	public String getPhaseStructure()
	{
		StringBuffer ret = new StringBuffer();
		
		ret.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		ret.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\" highlight=\"true\">");
		
		ret.append("<Title>");
		ret.append("<FlagCol>");
		// These FLAG ids are the colid values used by the Flag elements in getXMLData. Renaming
		// one here without the other detaches that flag from its column.
		ret.append("<col id=\"FLAG1\" width=\"18\" image=\"icon49\">"+SystemConfig.getMsg("jindu")+"</col>");
		ret.append("<col id=\"FLAG4\" width=\"18\" image=\"flag51\">"+SystemConfig.getMsg("当前阶段")+"</col>");
		ret.append("<col id=\"FLAG2\" width=\"18\" image=\"icon140\">"+SystemConfig.getMsg("wancheng")+"</col>");
		ret.append("<col id=\"FLAG3\" width=\"18\" image=\"icon115\">"+SystemConfig.getMsg("wendang")+"</col>");
		ret.append("<col id=\"FLAG5\" width=\"18\" image=\"icon125\">"+SystemConfig.getMsg("liucheng")+"</col>");
		ret.append("</FlagCol>");
		
		ret.append("<TableCol>");
		// t0 sits in its own TableCol before the tree column. The remaining data columns follow in
		// the second TableCol.
		ret.append("<col id=\"t0\" width=\"0\">"+SystemConfig.getMsg("jieduanbianhao")+"</col>");
		ret.append("</TableCol>");
		
		ret.append("<TreeCol>");
		ret.append("<col id=\"HTJE\" width=\"150\">"+SystemConfig.getMsg("mingcheng")+"</col>");
		ret.append("</TreeCol>");
		
		ret.append("<TableCol>");
		ret.append("<col id=\"t11\" width=\"80\">"+SystemConfig.getMsg("状态")+"</col>");
		ret.append("<col id=\"t1\" width=\"100\">"+SystemConfig.getMsg("miaoshu")+"</col>");
		ret.append("<col id=\"t4\" width=\"80\">"+SystemConfig.getMsg("jihuakaishi")+"</col>");
		ret.append("<col id=\"t5\" width=\"80\">"+SystemConfig.getMsg("jihuajieshu")+"</col>");
		ret.append("<col id=\"t6\" width=\"80\">"+SystemConfig.getMsg("shijikaishi")+"</col>");
		ret.append("<col id=\"t7\" width=\"80\">"+SystemConfig.getMsg("shijijieshu")+"</col>");
		ret.append("<col id=\"t8\" width=\"80\">"+SystemConfig.getMsg("wanchengbili")+"</col>");
		ret.append("<col id=\"t9\" width=\"80\">"+SystemConfig.getMsg("gongzuoliang")+"</col>");
		ret.append("<col id=\"t2\" width=\"80\">"+SystemConfig.getMsg("jizhunkaishi")+"</col>");
		ret.append("<col id=\"t3\" width=\"80\">"+SystemConfig.getMsg("jizhunjieshu")+"</col>");
		ret.append("</TableCol>");
		ret.append("</Title>");
		
		
		// Menu ids are referenced by the Menu item attributes of every ContextMenu, both the
		// template's and those getXMLData adds.
		ret.append("<Menus>");
		ret.append("<MenuItem id=\"MenuItem0\">"+SystemConfig.getMsg("xinjianjieduan")+"</MenuItem>");
		ret.append("<MenuItem id=\"MenuItem1\">"+SystemConfig.getMsg("shanchu")+"</MenuItem>");
		ret.append("<MenuItem id=\"MenuItem2\">"+SystemConfig.getMsg("shangyi")+"</MenuItem>");
		ret.append("<MenuItem id=\"MenuItem3\">"+SystemConfig.getMsg("xiayi")+"</MenuItem>");
		ret.append("<MenuItem id=\"MenuItem4\">"+SystemConfig.getMsg("xinjianrenwu")+"</MenuItem>");
		ret.append("<MenuItem id=\"MenuItem5\">"+SystemConfig.getMsg("xinjianjiaofuwu")+"</MenuItem>");
		ret.append("<MenuItem id=\"MenuItem6\">"+SystemConfig.getMsg("xinjianlichengbei")+"</MenuItem>");
		ret.append("<MenuItem id=\"MenuItem20\">"+SystemConfig.getMsg("shuaxin")+"</MenuItem>");
		
		ret.append("</Menus>");
		
		// getXMLData finds these containers with getChild by name, so they must remain direct
		// children of the root.
		ret.append("<NodeTypes>");
		ret.append("</NodeTypes>");
		
		ret.append("<TableData>");
		ret.append("</TableData>");
		
		
		// No row built in this class sets its CMenu to "CM"; the rows use CM1–CM5.
		ret.append("<ContextMenus>");
		ret.append("<ContextMenu id=\"CM\">");
		ret.append("<Menu item=\"MenuItem0\"/>");
		ret.append("<Menu item=\"MenuItem1\"/>");
		ret.append("<Menu item=\"MenuItem2\"/>");
		ret.append("<Menu item=\"MenuItem3\"/>");
		ret.append("<Menu item=\"MenuItem4\"/>");
		ret.append("</ContextMenu>");
		ret.append("<DefaultCM></DefaultCM>");
		ret.append("</ContextMenus>");
		ret.append("</TreeTable>");
		
		return ret.toString();
	}

	 /**
	  * Grid-chart skeleton with an empty TableDatas. Both list-based getGunTerXMLData methods fill
	  * it with RowData elements.
	  */
	 private String getGridChartTemplate()
	    {
	    	StringBuffer ret = new StringBuffer();
	    	ret.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
	    	ret.append("<GridChart xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"GridChart.xsd\" CellWidth=\"20\"  DisplayMode=\"1\" CellHeight=\"20\" Height=\"15\">");					  
	    	ret.append("<TableDatas>");			
			ret.append("</TableDatas>");
	    	ret.append("</GridChart>");
	    	return ret.toString();
	    }
	 /**
	  * Builds a combo-box document with two fixed items, IDs 0 and 1, on the template from
	  * getPhaseStructure3. It reads no input.
	  */
	 public String getXMLData3() throws Exception{
			XMLUtils xu = new XMLUtils();
			try {
		    	Document doc = xu.createDocument(getPhaseStructure3());
		    	Element root = xu.getRootElement(doc);
		    	Element Items = xu.getChild(root,"Items");
		    	Element I = xu.createElement("Item");
		    	xu.setAttribute(I,"ID","0");
		    	xu.setAttribute(I,"Name","项目视图");
		    	xu.addContent(Items,I);
		    	
		    	I = xu.createElement("Item");
		    	xu.setAttribute(I,"ID","1");
		    	xu.setAttribute(I,"Name","WBS视图");
		    	xu.addContent(Items,I);
		        return xu.getString(doc,true);
			} catch (Exception ex) {
	    		logger.error(ex.getMessage());
	            throw new Exception(ex.getMessage());
	    	}
		}
	 
	/**
	 * Draws up to two slices per row. Parameter i selects the date pair for the first slice, and j
	 * selects what the second slice shows.
	 */
	public String getGunTerXMLData(ArrayList list,int i,int j) throws Exception
	{
		XMLUtils xu = new XMLUtils();
		DateUtil dUtil = new DateUtil();
		try {
	    	Document doc = xu.createDocument(getGridChartTemplate());
	    	Element TableDatas = xu.getChild(xu.getRootElement(doc),"TableDatas");
	    	
			for (int nloop = 0; nloop < list.size(); nloop++)
			{
				PhaseVO vo = (PhaseVO)list.get(nloop);	
				int level = vo.sequencekey.length()/4;
				Element EL = xu.createElement("RowData");
				
		    	xu.setAttribute(EL, "Level", level+"");
		    	xu.setAttribute(EL, "NodeID",vo.methodtemplateid+"_"+vo.phaseid+"_"+vo.phaseorstep);
		    	String w = "";
		    	Element e2 ;
		    	String S="",E="";
		    	  // i = 0 uses the first dates, 1 the previous dates and 2 the base dates. Any
		    	  // other i, or a missing date, leaves Start or Finish empty.
		    	  switch(i){
		    		case 0:
		    	    	if(vo.firststartdate!=null&&!vo.firststartdate.equals(""))
		    	    		S=dUtil.interceptDate(vo.firststartdate);
		    	    	if(vo.firstenddate!=null&&!vo.firstenddate.equals(""))
		    	    		E=dUtil.interceptDate(vo.firstenddate);
		    	    	break;
		    		case 1:
		    	    	if(vo.previousstartdate!=null&&!vo.previousstartdate.equals(""))
		    	    		S=dUtil.interceptDate(vo.previousstartdate);
		    	    	if(vo.previousenddate!=null&&!vo.previousenddate.equals(""))
		    	    		E=dUtil.interceptDate(vo.previousenddate);
		    	    	break;
		    		case 2:
		    	    	if(vo.basestartdate!=null&&!vo.basestartdate.equals(""))
		    	    		S=dUtil.interceptDate(vo.basestartdate);
		    	    	if(vo.baseenddate!=null&&!vo.baseenddate.equals(""))
		    	    		E=dUtil.interceptDate(vo.baseenddate);
		    	    	break;
		    	
		    	}
		    	  
		    	// The first slice's Type depends only on the kind: "2" for kinds 0 and 1, "7" for
		    	// kinds 2 and 3, and empty otherwise.
		    	switch(vo.phaseorstep){
		    	case 0://阶段
		    		
		    		w="2";
		    		break;
		    	case 1://步骤
		    		
		    		w="2";
		    		break;
		    	case 2:
		    		
		    		w="7";
		    		break;
		    	case 3:
		    		
		    		w="7";
		    		break;
		    	}
		    	
		    	e2 = xu.createElement("Slice");
		    	xu.setAttribute(e2, "Start", S);
		    	xu.setAttribute(e2, "Finish", E);
		    	xu.setAttribute(e2, "Type", w);
		    	xu.setAttribute(e2,"First","100");
		    	xu.setAttribute(e2, "Last","100");
		    	xu.addContent(EL,e2);
		    	
		    	// Reset so dates chosen by i cannot leak into the second slice when j's source
		    	// dates are missing.
		    	S=E="";
		    	// j = 1 draws previous dates and j = 2 base dates, using the same Type codes as
		    	// the plan slice. j = 3 adds the plan and progress slices from the overload below.
		    	// Any other j draws no second slice.
		    	switch(j){
		    	
		    	case 1:

		    	    	if(vo.previousstartdate!=null&&!vo.previousstartdate.equals(""))
		    	    		S=dUtil.interceptDate(vo.previousstartdate);
		    	    	if(vo.previousenddate!=null&&!vo.previousenddate.equals(""))
		    	    		E=dUtil.interceptDate(vo.previousenddate);
		    	    	switch(vo.phaseorstep){
		    	    	case 0://阶段
		    	    		
		    	    		w="1";
		    	    		break;
		    	    	case 1://步骤
		    	    		
		    	    		w="4";
		    	    		break;
		    	    	case 2:
		    	    		
		    	    		w="6";
		    	    		break;
		    	    	case 3:
		    	    		
		    	    		w="6";
		    	    		break;
		    	    	}
		    	    	e2 = xu.createElement("Slice");
		    	    	xu.setAttribute(e2, "Start", S);
		    	    	xu.setAttribute(e2, "Finish", E);
		    	    	xu.setAttribute(e2, "Type", w);
		    	    	xu.setAttribute(e2,"First","100");
		    	    	xu.setAttribute(e2, "Last","100");
		    	    	xu.addContent(EL,e2);
		    	    	break;
		    		case 2:

		    	    	if(vo.basestartdate!=null&&!vo.basestartdate.equals(""))
		    	    		S=dUtil.interceptDate(vo.basestartdate);
		    	    	if(vo.baseenddate!=null&&!vo.baseenddate.equals(""))
		    	    		E=dUtil.interceptDate(vo.baseenddate);
		    	    	switch(vo.phaseorstep){
		    	    	case 0://阶段
		    	    		
		    	    		w="1";
		    	    		break;
		    	    	case 1://步骤
		    	    		
		    	    		w="4";
		    	    		break;
		    	    	case 2:
		    	    		
		    	    		w="6";
		    	    		break;
		    	    	case 3:
		    	    		
		    	    		w="6";
		    	    		break;
		    	    	}
		    	    	e2 = xu.createElement("Slice");
		    	    	xu.setAttribute(e2, "Start", S);
		    	    	xu.setAttribute(e2, "Finish", E);
		    	    	xu.setAttribute(e2, "Type", w);
		    	    	xu.setAttribute(e2,"First","100");
		    	    	xu.setAttribute(e2, "Last","100");
		    	    	xu.addContent(EL,e2);
		    	    	break;
		    		case 3:
		    			getGunTerXMLData(EL,vo);
		    			break;
		    	}
		    	
		    	xu.addContent(TableDatas,EL);
			}
	    	
			
	        return xu.getString(doc,true);
		} catch (Exception ex) {
    		logger.error(ex.getMessage());
            throw new Exception(ex.getMessage());
    	}
	}
	
	
	/**
	 * Appends the plan slice and, for kinds 0 and 1, the progress slice to an existing RowData. It
	 * uses the same day arithmetic as the single-argument getGunTerXMLData.
	 */
	public void getGunTerXMLData(Element EL, PhaseVO vo) throws Exception
	{
		XMLUtils xu = new XMLUtils();
		try {
			int level = vo.sequencekey.length()/4;
			
			String ps = vo.planstartdate==null?"":vo.planstartdate;
			boolean isd1 = false;
			if(ps!=null&&!ps.equals("")){
				ps = (new DateUtil()).interceptDate(ps);
				isd1 = true;
			}
			String pe = vo.planenddate==null?"":vo.planenddate;
			boolean isd2 = false;
			if(pe!=null&&!pe.equals("")){
				pe = (new DateUtil()).interceptDate(pe);
				isd2 = true;
			}
			String pe1 = "",pe2= String.valueOf(vo.completepercent);
			
			String w1 = "100",w2="100";
			
			String full="3",w = "";
			boolean isd3 = false;
			switch(vo.phaseorstep){
			case 0://阶段
				isd3 = true;
				w="1";
				break;
			case 1://步骤
				isd3 = true;
				w="4";
				break;
			case 2:
				isd3 = false;
				w="6";
				break;
			case 3:
				isd3 = false;
				w="6";
				break;
			}
			if(isd1&&isd2&&isd3){
				if(ps.equals(pe)){
					w1 = Math.round(vo.completepercent*100)+"";
					pe1= pe;
				}
				else{
					Date d1 = DateUtil.convertStringToDate("yyyy-MM-dd", ps);
					Date d2 = DateUtil.convertStringToDate("yyyy-MM-dd", pe);
					float days1 =(float)((DateUtil1.getDays(d1,d2)+1)*vo.completepercent);
					
					int day1 = (int)days1;
					int day2 =Math.round((days1-day1)*100);
					if(day1>0&&day2>5){
						day1+=1;
						w2 = day2+"";
					}
					if(day1==0){
						w1 = "0";
						w2 = day2+"";
					}
					
					pe1=addDays(d1,(day1>0?day1-1:0)+"");
				}
				
			}
			// Unlike the list-only builder, this version never switches Type to "7" when
			// completepercent reaches 1.
			if(isd3==false){
				pe = ps;
				
			}
		
	    	
			Element e2 = xu.createElement("Slice");
	    	xu.setAttribute(e2, "Start", ps);
	    	xu.setAttribute(e2, "Finish", pe);
	    	xu.setAttribute(e2, "Type", w);
	    	xu.setAttribute(e2,"First","100");
	    	xu.setAttribute(e2, "Last","100");
	    	xu.addContent(EL,e2);
			    	
	    	if(isd3){
	    		e2 = xu.createElement("Slice");
	    		xu.setAttribute(e2, "Start", ps);
	    		xu.setAttribute(e2, "Finish", pe1);
		    	xu.setAttribute(e2, "Type", full);
		    	xu.setAttribute(e2,"First",w1);
		    	xu.setAttribute(e2, "Last",w2);
		    	xu.addContent(EL,e2);
	    	}
	    	
	    	return;
			   
			   
		    	
		} catch (Exception ex) {
    		logger.error(ex.getMessage());
            throw new Exception(ex.getMessage());
    	}
	}
	/**
	 * Combo-box skeleton declared as UTF-8, with an empty Items container that getXMLData3 looks
	 * up by name and fills.
	 */
	public String getPhaseStructure3()
	{
		StringBuffer ret = new StringBuffer();
		
		ret.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		ret.append("<comboBox  Des=\"高层计划\">");
    	
		ret.append("<Items>");
		ret.append("</Items>");
    	ret.append("</comboBox>");
		return ret.toString();
	}

}
