/*
 * Builds chart XML for the performance comparison graph from a TreeMap of PerformanceReportVO
 * values keyed by String. A fixed template with empty Columns and Lines elements is parsed into a
 * JDOM document. It is then filled by three passes over the map: one pass adds the columns and one
 * pass adds each of the two lines. Every pass walks the same sorted key set, so the n-th column
 * pair and the n-th Series of each line belong to the same entry.
 */
package com.galnevia.process.wbs.financeReport.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.wbs.financeReport.vo.PerformanceReportVO;

import java.util.TreeMap;

import org.jdom.Document;
import org.jdom.Element;

public class PerformanceAnalysisXML {

	private static ILogger log = LoggerManager.getInstance().create(PerformanceAnalysisXML.class.getName());

	private String getPerformanceGraphStructrue(){
		StringBuffer sbStr = new StringBuffer();
		// The template declares gb2312 encoding, and the root's attributes set the chart's display
		// options; Columns and Lines start empty for organizePerformanceGraph to fill.
		sbStr.append("<?xml version='1.0' encoding='gb2312'?>")
	      	 .append("<GridReport Associate='0' DisMode='5' Click='0' Legend='1' AddUp='0' Header='工作量对比分析图' ShowLabel='0' AxisY='1'>")
		     .append("<Columns>")			     
		     .append("</Columns>")
		     .append("<Lines>")				     
		     .append("</Lines>")
	         .append("</GridReport>");
		
		return sbStr.toString();
	}
	
	
	/**
	 * 生成工作量对比分析图表XML
	 * @param dbm
	 * @param _treeMap
	 * @return
	 * @throws Exception
	 */
	public String organizePerformanceGraph(DBManager dbm,TreeMap  _treeMap) throws Exception{
		XMLUtils _util = new XMLUtils();
		try {
			Document _doc = _util.createDocument(this.getPerformanceGraphStructrue());
		    Element _root = _util.getRootElement(_doc);
	     	
		    //Column
			Element _xmlColumns = _util.getChild(_root,"Columns");	
			PerformanceReportVO _vo = null;
			java.util.Set keySet = null;
			String _Name = null;
			Element _xmlColumn = null;
			keySet = _treeMap.keySet();
			for(java.util.Iterator _itr = keySet.iterator();_itr.hasNext();){
				String _key = (String)_itr.next();
				_vo = (PerformanceReportVO)_treeMap.get(_key); 
				_Name = "";
				_Name = _vo.getYearAddnumber();
				// Each entry adds two columns, one named by getYearAddnumber and one with an empty
				// name, so n entries give 2n columns; an empty map leaves Columns empty and both
				// lines without Series.
				_xmlColumn = _util.createElement("Column");
				_util.setAttribute(_xmlColumn,"Name",_Name);
				_util.addContent(_xmlColumns,_xmlColumn);
				
				_xmlColumn = _util.createElement("Column");
				_util.setAttribute(_xmlColumn,"Name","");
				_util.addContent(_xmlColumns,_xmlColumn);
			}

			
			//计划人日数
			int ix = 1;
			Element _xmlLines = _util.getChild(_root,"Lines");	
		    Element _xmlLine = _util.createElement("Line");
			_util.setAttribute(_xmlLine,"Name","计划人日数");
			Element _xmlSeries = null;
			double _Wd = 0.0;
			keySet = _treeMap.keySet();
			for(java.util.Iterator _itr = keySet.iterator();_itr.hasNext();){
				String _key = (String)_itr.next();
				_vo = (PerformanceReportVO)_treeMap.get(_key); 
				_Wd = 0.0;
				_Wd = _vo.getWorkload();
				_xmlSeries = _util.createElement("Series");
				// Double.toString keeps a trailing .0 on whole numbers, so a workload of 12 is
				// written as "12.0".
				_util.setAttribute(_xmlSeries,"Value",new Double(_Wd).toString());
				// Index starts at 1 and steps by 2 to match the two columns per entry: three
				// entries give indexes 1, 3 and 5, stepping over the unnamed column of each pair.
				_util.setAttribute(_xmlSeries,"Index",String.valueOf(ix));
				ix = ix + 2;
				_util.addContent(_xmlLine,_xmlSeries);
			}
			
				
			_util.addContent(_xmlLines,_xmlLine);
			

			//实际人日数
			ix = 1;
		    // The second line repeats the first pass with ix reset to 1 but takes getManhour
		    // instead of getWorkload, so both lines use the same indexes.
		    _xmlLine = _util.createElement("Line");
			_util.setAttribute(_xmlLine,"Name","实际人日数");
			_Wd = 0.0;
			keySet = _treeMap.keySet();
			for(java.util.Iterator _itr = keySet.iterator();_itr.hasNext();){
				String _key = (String)_itr.next();
				_vo = (PerformanceReportVO)_treeMap.get(_key); 
				_Wd = 0.0;
				_Wd = _vo.getManhour();
				_xmlSeries = _util.createElement("Series");
				_util.setAttribute(_xmlSeries,"Value",new Double(_Wd).toString());
				_util.setAttribute(_xmlSeries,"Index",String.valueOf(ix));
				ix = ix + 2;
				_util.addContent(_xmlLine,_xmlSeries);
			}
			
			
				
			_util.addContent(_xmlLines,_xmlLine);
			
			

			
			return _util.getString(_doc,true);
		} catch (Exception e) {
			// The exception is logged and rethrown, so FinanceReportService's catch turns it into
			// a failed response.
			log.error("organizePerformanceGraph() [message]:" + e.getMessage());			
			throw e;	
		}
		
	}
	
	
	
}
