<%-- 报表工具: 按报表定义(cdm_reporttool, cdm_reportcol, cdm_reportper)生成 /second/report/ 下的报表页面, ?rptid=报表编号 --%>
<%@ page contentType="text/html;charset=GBK" pageEncoding="UTF-8" import="java.io.*,com.galnevia.business.utils.DBManager,com.galnevia.second.tool.Createjsp"%>
<%
	Integer rptid = Integer.valueOf(request.getParameter("rptid"));
	DBManager dbm = new DBManager();
	String rptfilename;
	try {
		dbm.newConnection();
		rptfilename = dbm.executeQueryString("select rptfilename from cdm_reporttool where rptid = ?", rptid);
	} finally {
		dbm.closeConnection();
	}
%>
<html><head><title>createjsp</title></head>
<body>
<%	if (rptfilename == null || rptfilename.trim().length() == 0) { %>
<div id="errorMessage">没有编号为<%=rptid%>的报表</div>
<%	} else {
		// 列表页, 筛选页, 数据页, 钻取页, 导出页: 页面之间以 /project/second/report/<rptfilename>*.jsp 互相引用
		String[] suffixes = {"", "Sub", "Handle", "Zuanqu", "DumpExcel"};
		File dir = new File(application.getRealPath("/"), "second/report");
		dir.mkdirs();
		Createjsp createjsp = new Createjsp();
%>
<ul id="written">
<%		for (int i = 0; i < suffixes.length; i++) {
			String name = rptfilename + suffixes[i] + ".jsp";
			FileWriter fileWriter = new FileWriter(new File(dir, name));
			try {
				switch (i) {
					case 0: createjsp.createListjsp(fileWriter, rptid); break;
					case 1: createjsp.createSubjsp(fileWriter, rptid); break;
					case 2: createjsp.createHandlejsp(fileWriter, rptid); break;
					case 3: createjsp.createZuanqujsp(fileWriter, rptid); break;
					case 4: createjsp.createDumpExceljsp(fileWriter, rptid); break;
				}
			} finally {
				fileWriter.close();
			}
%>
<li>/second/report/<%=name%></li>
<%		} %>
</ul>
<%	} %>
</body></html>
