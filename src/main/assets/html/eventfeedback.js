// Shared by guZhangFanKui.html, luNeiTingCheFanKui.html, weiFaFanKui.html, yongDuFanKui.html: the event feedback pages of C020_EventActivityNew.
function esc(s) { return s == null ? "" : String(s).replace(/&/g, "&amp;").replace(/</g, "&lt;"); }
function parse(s) { try { return s ? JSON.parse(s) : null; } catch (e) { return null; } }
function $(id) { return document.getElementById(id); }
function xml(tag, v) { return "<" + tag + ">" + esc(v) + "</" + tag + ">"; }
function init() {
  var d = parse(webViewObject.setDetailData()) || {}, l = d.list || [], h = "";
  for (var i = 0; i < l.length; i++) if (l[i].key != "_id") h += "<div class='row'>" + esc(l[i].key) + ": " + esc(l[i].value) + "</div>";
  $("info").innerHTML = h;
  var t = d["故障处理意见模版"] || [], o = "<option></option>";
  for (var j = 0; j < t.length; j++) o += "<option>" + esc(t[j]) + "</option>";
  $("moban").innerHTML = o;
}
// Java: the case's attachments {"property":[..],"data":[{"id":file}]} and the new photos
function setWebAttList(s) { var d = parse(s) || {}, a = d.data || [], h = ""; for (var i = 0; i < a.length; i++) h += "<div onclick=\"webViewObject.attItemClick('" + esc(a[i].id) + "')\">" + esc(a[i].id) + "</div>"; $("atts").innerHTML = h; }
function setPicList(s) { var a = parse(s) || [], h = ""; for (var i = 0; i < a.length; i++) h += esc(a[i].fileName) + "<br>"; $("pics").innerHTML = h; }
function backBtnEvent(s) { constant.back(); }
