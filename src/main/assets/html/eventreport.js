// Shared by LuNeiTingChe.html, manXingJiaoTong.html, weiFaShangBao.html: the event report forms of C020_EventActivityNew.
function esc(s) { return s == null ? "" : String(s).replace(/&/g, "&amp;").replace(/</g, "&lt;"); }
function parse(s) { try { return s ? JSON.parse(s) : null; } catch (e) { return null; } }
function $(id) { return document.getElementById(id); }
function xml(tag, v) { return "<" + tag + ">" + esc(v) + "</" + tag + ">"; }
var d = {};
function fill(id, a) { var h = ""; for (var i = 0; i < (a || []).length; i++) h += "<option>" + esc(a[i]) + "</option>"; if ($(id)) $(id).innerHTML = h; }
function init() {
  d = parse(webViewObject.setData()) || {};
  fill("一级区域", d["一级区域"]); fill("违法行为", d["违法行为"]); fill("车牌前", d["车牌前"]); erji();
  $("上报人").innerHTML = esc(d["上报人"]); $("上报部门").innerHTML = esc(d["上报部门"]); $("上报时间").innerHTML = esc(d["上报时间"]);
}
function erji() { fill("二级区域", (d["二级区域"] || {})[$("一级区域").value]); }
function result() {
  var s = "", f = document.querySelectorAll("[data-tag]");
  for (var i = 0; i < f.length; i++) {
    var v = f[i].value != null ? f[i].value : f[i].innerText;
    if (f[i].id == "车牌号" && $("车牌前")) v = $("车牌前").value + v;
    s += xml(f[i].getAttribute("data-tag"), v);
  }
  if (d["路内停车设施"]) s += xml("路内停车设施", d["路内停车设施"]);
  return s;
}
// Java
function setAddress(s) { $("案件地点").value = s; }
function setRoad(code, road) { $("案件地点").value = road; }
function setPicList(s) { var a = parse(s) || [], h = ""; for (var i = 0; i < a.length; i++) h += esc(a[i].fileName) + "<br>"; $("pics").innerHTML = h; }
function SetValueToUi(s) { }
function stopDisplay() { }
function backBtnEvent(s) { constant.back(); }
