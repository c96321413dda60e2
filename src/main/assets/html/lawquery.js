// Shared by heiMingDan.html, jiaPeiChaXun.html, weiXianPingYunShu.html, zhiFaChaXun.html: the law enforcement queries of LawEnforceLawQueryActivity.
var data = {};
function options(id, list) {
  var html = "";
  for (var i = 0; list && i < list.length; i++) html += "<option>" + list[i] + "</option>";
  document.getElementById(id).innerHTML = html;
}
function v(id) { return document.getElementById(id).value; }
// webViewObject.setData(): {"车辆类别":[..],"业户类别":[..],"车牌前缀":[..],"类别":[..]}
function load() { try { data = JSON.parse(webViewObject.setData()); } catch (e) { data = {}; } }
// LawEnforceObject.webviewQuery(sType, subtype, category, text) maps the category to a QryID
function query(subtype, category, text) { webViewObject.webviewQuery("执法查询", subtype, category, text); }
function setTitle(t) { document.getElementById("title").innerHTML = t; }
// Java (back key): javascript:backBtnEvent()
function backBtnEvent() { constant.back(); }
