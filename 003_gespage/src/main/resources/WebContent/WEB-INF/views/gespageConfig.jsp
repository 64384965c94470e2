<%-- Remote UI: the Gespage server address (fields f_textID1, f_textID2), model "settings". --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.obvaren.gespage.rui.message.GpGetMessage" %>
<html>
<head><title>Gespage</title></head>
<body>
<form method="post" action="gespageConfig.sws">
  <%= GpGetMessage.getGpMessage(request, "serverIp") %> <input name="f_textID1" value="${settings.serverIp}"/>
  <%= GpGetMessage.getGpMessage(request, "serverPort") %> <input name="f_textID2" value="${settings.serverPort}"/>
  <button type="submit"><%= GpGetMessage.getGpMessage(request, "save") %></button>
</form>
</body>
</html>
