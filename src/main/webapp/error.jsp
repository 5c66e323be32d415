<%@ page contentType="text/html;charset=GBK" pageEncoding="UTF-8"%>
<html><head><title>error</title></head>
<body><div id="errorMessage"><%=request.getAttribute("errorMessage") == null ? "" : request.getAttribute("errorMessage")%></div></body></html>
