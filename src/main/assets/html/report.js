// Shared by the report module's pages: attach.html, banJieGuZhangChaXun.html, chaKanAnJian.html,
// daolubaoxiu.html, daolumingcheng.html, ExDataList.html, fuJinAnJian.html, gongjiaobaoxiu.html,
// gongjiaomingcheng.html, guzhangbaoxiu.html, guzhangchaxun.html, guZhangPaiDan.html, guZhangXiangYing.html,
// guZhangXiuFu.html, guZhangYanShou.html, jieZhangChuLi.html, LuNeiTingCheGuanYang.html, tingcheweixinxi.html.
function esc(s) { return s == null ? "" : String(s).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/"/g, "&quot;"); }
function parse(s) { try { return s ? JSON.parse(s) : null; } catch (e) { return null; } }
function $(id) { return document.getElementById(id); }
function val(id) { var e = $(id); return e ? e.value : ""; }
function setVal(id, v) { var e = $(id); if (e) e.value = v == null ? "" : v; }
// one XML item of the submitted data: <tag>value</tag>
function x(tag, v) {
  return "<" + tag + ">" + String(v == null ? "" : v).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;") + "</" + tag + ">";
}
// fills a select with the strings of list, keeping the current value when it is still there
function fill(id, list) {
  var e = $(id), old = e.value, html = "";
  list = list || [];
  for (var i = 0; i < list.length; i++) html += "<option>" + esc(list[i]) + "</option>";
  e.innerHTML = html;
  for (var j = 0; j < list.length; j++) if (list[j] == old) e.value = old;
}
// Java: javascript:setTitle('...')
function setTitle(t) { $("title").innerHTML = esc(t); }
