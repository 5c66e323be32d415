<%@ page contentType="text/html;charset=GBK" pageEncoding="UTF-8"%>
<html><head><title>登录</title></head>
<body>
<form method="post" action="loginAction.do">
  用户名 <input type="text" name="loginName"/><br/>
  密码 <input type="password" name="password"/><br/>
  <input type="submit" value="登录"/>
  <a href="forgetPasswordAction.do?action=forgetPassword">忘记密码</a>
</form>
</body></html>
