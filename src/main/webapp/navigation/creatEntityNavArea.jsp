<%-- 视图: 显示本次请求的结果(同公共成功页) --%>
<%@ include file="/success.jsp" %>
