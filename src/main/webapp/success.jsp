<%@ page contentType="text/html;charset=GBK" pageEncoding="UTF-8" import="java.util.*,org.apache.commons.beanutils.PropertyUtils"%>
<%!
	// 以HTML表格显示一个请求属性: 字符串/数字原样, XML文档为其文本, Map为键值表, 集合与数组(含基本类型数组)逐行, 其他对象显示其属性
	String show(Object o, int depth) {
		if (o == null) return "";
		if (o instanceof CharSequence || o instanceof Number || o instanceof Boolean || o instanceof Date || depth > 3)
			return esc(String.valueOf(o));
		if (o instanceof org.jdom.Document)
			return esc(new org.jdom.output.XMLOutputter().outputString((org.jdom.Document) o));
		if (o.getClass().isArray() && !o.getClass().getComponentType().isPrimitive())
			o = Arrays.asList((Object[]) o);
		else if (o.getClass().isArray()) {
			List l = new ArrayList();
			for (int i = 0; i < java.lang.reflect.Array.getLength(o); i++) l.add(java.lang.reflect.Array.get(o, i));
			o = l;
		}
		StringBuilder sb = new StringBuilder("<table border=\"1\">");
		if (o instanceof Map) {
			for (Iterator it = ((Map) o).entrySet().iterator(); it.hasNext();) {
				Map.Entry e = (Map.Entry) it.next();
				sb.append("<tr><th>").append(esc(String.valueOf(e.getKey()))).append("</th><td>").append(show(e.getValue(), depth + 1)).append("</td></tr>");
			}
		} else if (o instanceof Collection) {
			for (Iterator it = ((Collection) o).iterator(); it.hasNext();)
				sb.append("<tr><td>").append(show(it.next(), depth + 1)).append("</td></tr>");
		} else {
			try {
				Map props = PropertyUtils.describe(o);
				props.remove("class");
				// 没有属性方法的值对象（公共字段）显示其名称及字段
				java.lang.reflect.Field[] fields = props.isEmpty() ? o.getClass().getFields() : new java.lang.reflect.Field[0];
				for (int i = 0; i < fields.length; i++)
					if (!java.lang.reflect.Modifier.isStatic(fields[i].getModifiers()))
						props.put(fields[i].getName(), fields[i].get(o));
				if (props.isEmpty()) return esc(String.valueOf(o));
				return (fields.length > 0 ? esc(String.valueOf(o)) : "") + show(new TreeMap(props), depth);
			} catch (Exception e) {
				return esc(String.valueOf(o));
			}
		}
		return sb.append("</table>").toString();
	}
	String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
%>
<%-- 动作失败时以 ?error=1 转到视图(导航区、表单工具): 作为请求属性 error 显示 --%>
<% if (request.getParameter("error") != null) request.setAttribute("error", request.getParameter("error")); %>
<html><head><title>success</title></head>
<body>
<div id="successMessage"><%=request.getAttribute("successMessage") == null ? "" : esc(String.valueOf(request.getAttribute("successMessage")))%></div>
<table border="1">
<%
	for (Enumeration en = request.getAttributeNames(); en.hasMoreElements();) {
		String name = (String) en.nextElement();
		if (name.startsWith("javax.") || name.startsWith("org.apache.") || name.startsWith("org.eclipse.") || name.equals("successMessage"))
			continue;
%>
<tr><th><%=esc(name)%></th><td id="<%=esc(name)%>"><%=show(request.getAttribute(name), 0)%></td></tr>
<%	} %>
</table>
</body></html>
