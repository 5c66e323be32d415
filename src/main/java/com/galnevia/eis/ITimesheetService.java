package com.galnevia.eis;

/**
 * The timeSheetTypes codes 11 to 15 match EisUtils.costTypes. 20, 30 and 40 are further types
 * beyond that map. The output echoes the requested type in the type attribute of timesheetlist.
 * Each conject is keyed by planCode and lists one price per fiscal month.
 */
public interface ITimesheetService {
/**
 * 获取项目工时信息(工时包括：实际工时 预计工时 计划工时)
 * @param code String 项目编号
 * @param timeSheetTypes String
                11：初次基准 12:前次基准 13:基准 14:计划 15:预计
                20：实际
                30:外部
                40:转包
 * @return String

 """"""""""""""""""""""""""""""""""""""""""""""""""示例"""""""""""""""""""""
 <?xml version="1.0" encoding="GB2312" ?>
 <timesheetlist type="20">
   <timesheet code="X0004">
     <timesheetinfo>
       <projectname>XXXXXX研发</projectname>
       <conjects>
         <conject planCode="1230002">
           <timesheetinfo>
             <ITRDC>11</ITRDC>
             <time fiscalyearmonth="2008-01" price="100"></time>
             <time fiscalyearmonth="2008-02" price="1000"></time>
           </timesheetinfo>
           <referer> xxx </referer>
           <referdate>2008-01-01</referdate>
         </conject>
         <conject planCode="1230002">
           <timesheetinfo>
             <ITRDC>12</ITRDC>
             <time fiscalyearmonth="2008-01" price="200"></time>
             <time fiscalyearmonth="2008-02" price="2000"></time>
           </timesheetinfo>
           <referer> yyy </referer>
           <referdate>2008-02-02</referdate>
         </conject>
       </conjects>
     </timesheetinfo>
   </timesheet>
 </timesheetlist>
 """"""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
 */
	public String getTimeSheetInfo(String code , String timeSheetTypes);
	/**
	 * 允许作业经理 新建或者修改自己的项目工时信息(工时包括：实际工时 预计工时 计划工时)
	 * @param xmlStr String 保存工时的xml
	  保存 工时信息接口

	 <?xml version="1.0" encoding="GB2312" ?>
	 <timesheektinputs>
    <timesheektinput code="ITJA0001">
        <timesheetinfo>
	        <conjects>
				<timesheektinfo>
		            <conject planCode="ITPN0001">
		            <timesheekts>
					 <timesheekt ITRDC="11"  time="1000.01" fiscalyearmonth="2008-02"></timesheekt>
		                <timesheekt ITRDC="12"  time="2000.01" fiscalyearmonth="2008-03"></timesheekt>
					</timesheekts>
		           </conject>
					<conject planCode="ITPNX001">
		            <timesheekts>
					<timesheekt ITRDC="11"  time="1000.01" fiscalyearmonth="2008-02"></timesheekt>
		                <timesheekt ITRDC="12"  time="2000.01" fiscalyearmonth="2008-03"></timesheekt>
					</timesheekts>
		           </conject>
	           </timesheektinfo>
           </conjects>
    	</timesheetinfo>
	  </timesheektinput>
     <timesheektinput code="X0004">
        <timesheetinfo>
	        <conjects>
				<timesheektinfo>
		            <conject planCode="ITPN0001">
		            <timesheekts>
					 <timesheekt ITRDC="11"  time="1000.01" fiscalyearmonth="2008-02"></timesheekt>
		                <timesheekt ITRDC="12"  time="2000.01" fiscalyearmonth="2008-03"></timesheekt>
					</timesheekts>
		           </conject>
					<conject planCode="ITPNX001">
		            <timesheekts>
					<timesheekt ITRDC="11"  time="1000.01" fiscalyearmonth="2008-02"></timesheekt>
		                <timesheekt ITRDC="12"  time="2000.01" fiscalyearmonth="2008-03"></timesheekt>
					</timesheekts>
		           </conject>
	           </timesheektinfo>
           </conjects>
    	</timesheetinfo>
	  </timesheektinput>
	 </timesheektinputs>
	 """"""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
 */
	public String udpateTimeSheetInfo(String xmlStr);
}
