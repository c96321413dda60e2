// Shared by chaKanAnJian.html, fuJinAnJian.html, guZhangPaiDan.html, guZhangXiangYing.html, guZhangXiuFu.html, guZhangYanShou.html, jieZhangChuLi.html
var data = {};

window.onload = function () {
  data = parse(webViewObject.setDetailData()) || parse(webViewObject.setData()) || {};
  var list = (data["list"] || []).slice(0), html = "";
  list.sort(function (a, b) { return Number(a.order) - Number(b.order); });
  for (var i = 0; i < list.length; i++) {
    if (list[i].key == "id" || list[i].key == "index") continue;
    html += "<div class='row'><label>" + esc(list[i].key) + "</label>" + esc(list[i].value) + "</div>";
  }
  $("info").innerHTML = html;
  var edit = data["只读"] != "是" && PAGE.edit && (!PAGE.needTpl || data[PAGE.tpl] != null);
  $("edit").style.display = edit ? "" : "none";
  if (edit) {
    if (PAGE.tpl) fill("模版", data[PAGE.tpl]); else $("rowTpl").style.display = "none";
    var damage = data["损坏程度"] || data["道路损坏类型"];
    if (PAGE.damage && damage) fill("损坏类型", damage); else $("rowDamage").style.display = "none";
    if (PAGE.section) fill("指定标段", data["指定标段"]); else $("rowSection").style.display = "none";
    if (!PAGE.text) $("rowText").style.display = "none";
  }
  show("btnPhoto", edit && PAGE.photo); show("btnAttach", edit && PAGE.photo);
  show("btnSubmit", edit); show("btnBack", edit && (PAGE.back || data["公交"] == "是"));
  show("btnFinish", edit && PAGE.finish); show("btnMap", PAGE.map);
  // the attachment list, if Java has it already (it is also pushed by setWebAttList)
  setWebAttList(webViewObject.setAttList());
};

function show(id, b) { $(id).style.display = b ? "" : "none"; }

// a template picked: its text goes into the description
function tpl() { setVal("说明", val("说明") + val("模版")); }

function submit() { webViewObject.submitEventActivity(PAGE.result()); }

// Java: the fault's attachments, {"property":[..],"data":[{"id":file name},..]}
function setWebAttList(json) {
  var o = parse(json) || {}, rows = o.data || [], html = "";
  for (var i = 0; i < rows.length; i++) {
    html += "<div class='item' onclick='webViewObject.attItemClick(this.getAttribute(\"data-id\"))' data-id='" + esc(rows[i].id) + "'>" + esc(rows[i].id) + "</div>";
  }
  $("atts").innerHTML = html == "" ? "无附件" : html;
}

// Java: the photos taken here, [{"fileName":..,"filePath":..,"fileType":..}]
function setPicList(json) {
  var list = parse(json) || [], html = "";
  for (var i = 0; i < list.length; i++) html += "<div class='item'>" + esc(list[i].fileName) + "</div>";
  $("pics").innerHTML = html;
}

// Java: Back was pressed on an editable form
function backBtnEvent(json) {
  if (confirm("是否放弃本次处理并退出？")) constant.back();
}
