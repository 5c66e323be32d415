<%@ page contentType="text/html;charset=GBK" pageEncoding="UTF-8"%>
<html><head><title>timeOut</title></head>
<body>会话已超时, 请<a href="<%=request.getContextPath()%>/index.jsp">重新登录</a>。</body></html>
