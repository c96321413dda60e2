// Shared by daolubaoxiu.html, gongjiaobaoxiu.html, guzhangbaoxiu.html, LuNeiTingCheGuanYang.html: the fault
// registration form (C001_ReportActivity). Each page gives FIELDS, KIND, BUTTONS, start, onChanged, setRoad and extra.
var data = {};

function build() {
  var html = "";
  for (var i = 0; i < FIELDS.length; i++) {
    var f = FIELDS[i], id = f[0];
    html += "<div class='row'><label>" + esc(f[1]) + "</label>";
    if (f[2] == "select") html += "<select id='" + id + "' onchange='changed(\"" + id + "\")'></select>";
    else if (f[2] == "area") html += "<textarea id='" + id + "'></textarea>";
    else if (f[2] == "label") html += "<input id='" + id + "' readonly>";
    else html += "<input id='" + id + "'>";
    if (BUTTONS[id]) html += BUTTONS[id];
    html += "</div>";
  }
  $("form").innerHTML = html;
  for (var j = 0; j < FIELDS.length; j++) if (FIELDS[j][2] == "select" && FIELDS[j][3]) fill(FIELDS[j][0], data[FIELDS[j][3]]);
}

window.onload = function () {
  data = parse(webViewObject.setDetailData()) || {};
  build();
  changed("一级区域");
  // the last areas used (saved on leaving the form)
  var area = parse(webViewObject.getArea()) || [];
  for (var i = 0; i < area.length; i++) {
    setVal(area[i].key, area[i].value);
    if (area[i].key == "一级区域") changed("一级区域");
  }
  setVal("故障地点", data["地点"]);
  if (data["路名"]) setRoad(data["路名"]);
  start();
  webViewObject.init();
};

// a select changed: dependent lists follow
function changed(id) {
  if (id == "一级区域") fill("二级区域", (data["二级区域"] || {})[val("一级区域")]);
  onChanged(id);
}

// Java (ReportObject.init): 1 name, 2 organisation, 3 server time of the reporter
function setName(v, n) { setVal(["", "报障人", "报障单位", "报障时间"][n], v); }
// Java: description template of the chosen fault type
function setMiaoShuMoBan(s) { setVal("故障描述", s); }
function setMiaoShu(s) { setVal("故障描述", s); }
// Java: address looked up for the position, or the road chosen
function setAddress(s) { setVal("故障地点", s); }
function setapplyRoad(s) { setVal("故障路名", s); }

// Java: the photos of the form, [{"fileName":..,"filePath":..,"fileType":..}]
function setPicList(json) {
  var list = parse(json) || [], html = "";
  for (var i = 0; i < list.length; i++) {
    html += "<div class='item'>" + esc(list[i].fileName) + "<br><img width='120' src='file://" + esc(list[i].filePath) + "'></div>";
  }
  $("pics").innerHTML = html == "" ? "无照片" : html;
}

// Java (onItemSelect): the choice made in the native list
function SetCMB(key, value, sid, sData) { setVal(sid, value); }

// Java: a draft was picked; its values by draft key
function SetValueToUi(json) {
  var o = parse(json) || {};
  for (var i = 0; i < FIELDS.length; i++) {
    var f = FIELDS[i];
    if (f[5] && o[f[5]] != null) {
      setVal(f[0], o[f[5]]);
      if (f[0] == "一级区域") changed("一级区域");
    }
  }
}

// Java: Back was pressed on the form
function backBtnEvent(json) {
  if (confirm("是否放弃本次报障并退出？")) constant.back();
}

function report() {
  var s = x("设施类别", KIND);
  for (var i = 0; i < FIELDS.length; i++) if (FIELDS[i][4]) s += x(FIELDS[i][4], val(FIELDS[i][0]));
  webViewObject.onReportClick(s + extra());
}

function save() {
  var s = "设施类别%%%" + KIND + "&&&";
  for (var i = 0; i < FIELDS.length; i++) if (FIELDS[i][5]) s += FIELDS[i][5] + "%%%" + val(FIELDS[i][0]).replace(/%%%|&&&/g, "") + "&&&";
  webViewObject.saveData(s);
}
