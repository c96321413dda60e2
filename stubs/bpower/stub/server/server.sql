-- Part of the stand-in server (stubs/bpower/stub/server/), which replaces the app's own server.
-- Schema and seed rows of its H2 database (MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE), run once at start.
-- Each module's work appends its own tables, rows and procedure aliases below its own heading.
-- A procedure that the app calls as "exec P 'a','b'" is run as "CALL P('a','b')" (StubDatabase.rewriteExec),
-- so it is declared here as an alias of a static Java method, e.g.
--   CREATE ALIAS 取待处理业务 FOR 'bpower.stub.server.StubProcedures.取待处理业务';

-- ===== Login =====

-- One row per phone; login looks the user up by IMSI (only 状态='正常').
-- User name = 姓名, full name = 姓名@单位, number = 序号, org = 单位, type = 用户类型, phone = 电话.
CREATE TABLE 移动设备用户列表 (
    序号 INT PRIMARY KEY,
    姓名 VARCHAR(50) NOT NULL,
    单位 VARCHAR(100),
    用户类型 VARCHAR(50),
    电话 VARCHAR(30),
    职务 VARCHAR(50),
    辖区 VARCHAR(50),
    标段 VARCHAR(50),
    道路标段电脑编号 VARCHAR(50),
    照片 VARCHAR(200),
    状态 VARCHAR(10) DEFAULT '正常',
    IMSI VARCHAR(20) UNIQUE,
    IMEI VARCHAR(20)
);

INSERT INTO 移动设备用户列表 (序号, 姓名, 单位, 用户类型, 电话, 职务, 辖区, 标段, 道路标段电脑编号, 照片, 状态, IMSI, IMEI) VALUES
 (1, '张明', '福田交通执法大队', '执法人员', '13800000001', '队员', '福田区', '', '', '', '正常', '460001234567890', '860000000000001'),
 (2, '李强', '市政设施养护公司', '交通设施养护人员', '13800000002', '组长', '南山区', '一标段', 'BD01', '', '正常', '460001234567891', '860000000000002'),
 (3, '王芳', '福田交通运输局', '基层单元巡查人员', '13800000003', '巡查员', '福田区', '', '', '', '正常', '460001234567892', '860000000000003'),
 (4, '赵刚', '福田交通执法大队', '执法人员', '13800000004', '队员', '福田区', '', '', '', '停用', '460001234567893', '860000000000004');

-- Properties sent at login as "<类别>.<名称>" (全局参数.*, 个人参数.*, 服务器参数.*) and read by getRemoteParamStr.
-- 用户序号 NULL: for every user; otherwise only for that 移动设备用户列表.序号 (and it wins over the common row).
CREATE TABLE 移动设备参数 (
    类别 VARCHAR(20) NOT NULL,
    名称 VARCHAR(100) NOT NULL,
    值 VARCHAR(4000),
    用户序号 INT
);

INSERT INTO 移动设备参数 (类别, 名称, 值, 用户序号) VALUES
 ('服务器参数', '服务器名称', '本机服务器', NULL),
 ('全局参数', '安卓版客户端版本', '1.0', NULL),
 ('全局参数', '登录时间差', '15', NULL),
 ('全局参数', 'GPS数据发送间隔', '60', NULL),
 ('全局参数', '通用信息接收间隔', '60', NULL),
 ('全局参数', '待处理业务轮询周期', '600', NULL),
 ('全局参数', '照片分辨率', '640*480', NULL),
 ('全局参数', '压缩质量', '60', NULL),
 ('全局参数', '提交方式', '0', NULL),
 ('个人参数', '使用TTS', '0', NULL),
 ('个人参数', '是否发送GPS信号', '是', NULL),
 ('个人参数', '抢修区域', '南山区', 2);

-- Files fetched by getRemoteFile (文件夹 as the app names it, e.g. 全局文件夹; 路径 e.g. 全局参数\autoupdate.ini)
-- and uploads (文件夹 附件, 路径 = the sURL returned to the app). A text file is seeded as GBK('...').
CREATE ALIAS GBK FOR 'bpower.stub.server.StubDatabase.gbk';
CREATE TABLE 移动设备文件 (
    文件夹 VARCHAR(100) NOT NULL,
    路径 VARCHAR(400) NOT NULL,
    内容 BLOB,
    上传人 VARCHAR(50),
    上传时间 TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (文件夹, 路径)
);

-- The menu (auth list) sent at login, in 序号 order: one item per job started from the menu.
-- 文件名 is the intent action (the class's full name; "...Service" starts a service with extra cmd = 参数;
-- type 网页 opens 文件名 as a URL). 参数 holding "://" becomes the intent data (calltype://wNNNNNN).
-- w006120 gets "New" and w009080/w009087 get "Old" appended by the home page (MyObject.runTheWork).
CREATE TABLE 移动设备菜单 (
    序号 INT PRIMARY KEY,
    编号 VARCHAR(20) NOT NULL UNIQUE,
    名称 VARCHAR(50) NOT NULL,
    类型 VARCHAR(10) DEFAULT '窗体',
    文件名 VARCHAR(200) NOT NULL,
    参数 VARCHAR(200) DEFAULT '',
    图标 VARCHAR(100),
    文件夹 VARCHAR(100) DEFAULT '',
    状态 VARCHAR(10) DEFAULT '正常'
);

INSERT INTO 移动设备菜单 (序号, 编号, 名称, 类型, 文件名, 参数, 图标) VALUES
 (1,  'w006200', '故障报修',     '窗体', 'bpower.mobile.w006200_report',                              'calltype://w006200', 'w006200.png'),
 (2,  'w006202', '故障接障',     '窗体', 'bpower.mobile.w006201_report',                              'calltype://w006202', 'w006202.png'),
 (3,  'w006220', '故障查询',     '窗体', 'bpower.mobile.w006220_query',                               'calltype://w006220', 'w006220.png'),
 (4,  'w009110', '检查规范计划', '窗体', 'bpower.mobile.w006201_report',                              'calltype://w009110', 'w009110.png'),
 (5,  'w009000', '综合巡查',     '窗体', 'bpower.mobile.w009000_xuncha.C020_XunChaActivity',          '',                   'w009000.png'),
 (6,  'w009001', '巡查签到',     '窗体', 'bpower.mobile.w009000_xuncha.C020_XunChaActivityOld',       '',                   'w009001.png'),
 (7,  'w009021', '巡查记录查询', '窗体', 'bpower.mobile.w009000_xuncha.C020_QueryMain',               'calltype://w009021', 'w009021.png'),
 (8,  'w009279', '路政许可查询', '窗体', 'bpower.mobile.w009000_xuncha.C020_QueryDispatcher',         '',                   'w009279.png'),
 (9,  'w009080', '维修业户查询', '窗体', 'bpower.mobile.w009000_xuncha.C020_QueryMain',               'calltype://w009080', 'w009080.png'),
 (10, 'w009087', '维修业户采集', '窗体', 'bpower.mobile.w009000_xuncha.C020_QueryList',               'calltype://w009087', 'w009087.png'),
 (11, 'w009100', '质量检测',     '窗体', 'bpower.mobile.w009100_qualityinspect.C030_QualityInspectActivity', '维修',     'w009100.png'),
 (12, 'w009103', '安全检查',     '窗体', 'bpower.mobile.w009103_security.C031_SecurityDispatcher',    'calltype://w009103', 'w009103.png'),
 (13, 'w006120', '事件登记',     '窗体', 'bpower.mobile.w006120_eventreg.C005_EventRegActivity',      'calltype://w006120', 'w006120.png'),
 (14, 'w006140', '对象登记',     '窗体', 'bpower.mobile.w006140_objreg.C007_ObjectQryCondActivity',   '',                   'w006140.png'),
 (15, 'w006053', '人员查询',     '窗体', 'bpower.mobile.w006053_staffmng.C009_StaffQryCndActivity',   '',                   'w006053.png'),
 (16, 'w006054', '法规查询',     '窗体', 'bpower.mobile.w006054_lawquery.C002_LawQryMainActivity',    '',                   'w006054.png'),
 (17, 'w006050', 'GPS查询',      '窗体', 'bpower.mobile.app.gpsq.GpsQueryActivity',                   '',                   'w006050.png'),
 (18, 'w006080', '执法查询',     '窗体', 'bpower.mobile.app.zfcx.LawEnforceLawQueryActivity',         'calltype://w006080', 'w006080.png'),
 (19, 'w009283', '行政审批查询', '窗体', 'bpower.mobile.app.zfcx.LawEnforceLawQueryActivityOld',      'calltype://w009283', 'w009283.png'),
 (20, 'w006001', '系统消息',     '窗体', 'bpower.mobile.bpgmsg.BPGMsgService',                        'show',               'w006001.png'),
 (21, 'w006003', '待处理业务',   '窗体', 'bpower.mobile.lib.NotificationService',                     '',                   'w006003.png'),
 (22, 'w006002', '后台传输',     '窗体', 'bpower.mobile.android.AndroidBGTaskMan',                    '',                   'w006002.png'),
 (23, 'w006000', '参数设置',     '窗体', 'bpower.mobile.w006000_paraset.C014_ParaSetActivity',        '',                   'w006000.png'),
 (24, 'w006004', '网上办公',     '网页', 'http://127.0.0.1/',                                         '',                   'w006004.png');
