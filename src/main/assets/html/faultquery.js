// Shared by banJieGuZhangChaXun.html, guzhangchaxun.html
var data = {};

function pad(n) { return n < 10 ? "0" + n : "" + n; }
function day(d) { return d.getFullYear() + "-" + pad(d.getMonth() + 1) + "-" + pad(d.getDate()); }

window.onload = function () {
  data = parse(webViewObject.setData()) || {};
  fill("选择", data["选择"]);
  $("选择").selectedIndex = (data["选择"] || []).length > 1 ? 1 : 0;
  fill("类别", data["故障"]);
  $("rowArea").style.display = (data["辖区"] || [])[0] == "是" ? "" : "none";
  range();
};

// a date range picked: 当天, 前三天, 前一周, 前一个月, 前三个月, 自定义 (dates left as typed)
function range() {
  var n = $("选择").selectedIndex, to = new Date(), from = new Date();
  if (n == 1) from.setDate(from.getDate() - 3);
  else if (n == 2) from.setDate(from.getDate() - 7);
  else if (n == 3) from.setMonth(from.getMonth() - 1);
  else if (n == 4) from.setMonth(from.getMonth() - 3);
  else if (n > 4) return;
  setVal("开始日期", day(from)); setVal("结束日期", day(to));
}

// C001_QueryMain.onSubClick reads [{"name":..,"value":..},..] with the quotes taken out,
// so a value keeps no quote, comma, colon or brace
function clean(s) { return String(s).replace(/["',:{}\[\]]/g, " "); }

function query() {
  var items = [["开始日期", val("开始日期")], ["结束日期", val("结束日期")], ["道路名称", clean(val("道路名称"))],
    ["本人报障信息", $("本人报障信息").checked ? "true" : "false"],
    ["本人辖区故障", $("本人辖区故障").checked ? "true" : "false"], ["类别", val("类别")]];
  var a = [];
  for (var i = 0; i < items.length; i++) a.push({ "name": items[i][0], "value": items[i][1] });
  webViewObject.onButtonClick(JSON.stringify(a));
}

// Java: Back was pressed
function backBtnEvent() { constant.back(); }
