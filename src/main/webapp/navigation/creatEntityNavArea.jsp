<%-- 视图: 显示本次请求的结果(同公共成功页) --%>
<%-- 动作失败时以 ?error=1 转到本页: 作为请求属性 error 显示 --%>
<% if (request.getParameter("error") != null) request.setAttribute("error", request.getParameter("error")); %>
<%@ include file="/success.jsp" %>
