-- Part of the stand-in server (stubs/bpower/stub/server/), which replaces the app's own server.
-- Schema and seed rows of its H2 database (MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE), run once at start.
-- Each module's work appends its own tables, rows and procedure aliases below its own heading.
-- A procedure that the app calls as "exec P 'a','b'" is run as "CALL P('a','b')" (StubDatabase.rewriteExec),
-- so it is declared here as an alias of a static Java method, e.g.
--   CREATE ALIAS 取待处理业务 FOR 'bpower.stub.server.MessageFunctions.取待处理业务';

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

-- ===== Messages, positions, pending work (bpgmsg/, lib/Notification*; MessageFunctions) =====

-- The preload list starts the message service after login; the pending-work screen's text.
INSERT INTO 移动设备参数 (类别, 名称, 值, 用户序号) VALUES
 ('全局参数', '安卓预装载服务清单', '通用信息=bpower.mobile.bpgmsg.BPGMsgService', NULL),
 ('全局参数', '待处理业务通知', '你有新的待处理业务，请及时办理', NULL);
-- 个人参数.抢修区域 is an area setting (PublicTools.getAreaCondition/getAreaConditionNoLike read it as XML).
UPDATE 移动设备参数 SET 值 = '<区域><一级区域 名称="南山区"/></区域>'
 WHERE 类别 = '个人参数' AND 名称 = '抢修区域' AND 值 = '南山区';

-- General messages (通用信息管理器). 收件人ID: a user's 移动设备用户列表.序号, or '*' for everyone.
-- 信息类别 '指令' is a dispatch order, with its row in 人员调度 under the same 信息号.
CREATE TABLE 通用信息 (
    信息号 INT GENERATED BY DEFAULT AS IDENTITY (START WITH 1001) PRIMARY KEY,
    发件人 VARCHAR(30),
    发件人ID VARCHAR(100),
    收件人 VARCHAR(30),
    收件人ID VARCHAR(100),
    信息标题 VARCHAR(100),
    信息内容 VARCHAR(1000),
    优先级 INT DEFAULT 0,
    发送时间 TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    有效期限 TIMESTAMP,
    信息类别 VARCHAR(12) DEFAULT '通知',
    回复类型 VARCHAR(20),
    来源系统 VARCHAR(50),
    关联表 VARCHAR(100),
    关联视频 VARCHAR(200),
    关联网址 VARCHAR(200),
    附件类型 VARCHAR(50),
    父信息号 INT DEFAULT 0,
    关联键值 INT DEFAULT 0,
    关联查询 INT DEFAULT 0,
    事件号 INT DEFAULT 0,
    经度 DOUBLE,
    纬度 DOUBLE
);

-- Each user's state of a message (标记信息: 已查看; 回复信息/转发信息: 已回复, 已转发); no row: 未读.
CREATE TABLE 通用信息标记 (
    信息号 INT NOT NULL,
    用户序号 INT NOT NULL,
    状态 VARCHAR(20),
    标记时间 TIMESTAMP,
    经度 DOUBLE,
    纬度 DOUBLE,
    MNC INT,
    LAC INT,
    CellID INT,
    PRIMARY KEY (信息号, 用户序号)
);

INSERT INTO 通用信息 (信息号, 发件人, 发件人ID, 收件人, 收件人ID, 信息标题, 信息内容, 优先级, 信息类别, 回复类型) VALUES
 (101, '系统管理员', '0', '全体', '*', '系统维护通知', '本周六22:00至24:00系统维护，期间暂停数据上报。', 1, '通知', NULL),
 (102, '调度中心', '0', '李强', '2', '任务调度', '深南大道科技园段护栏损坏，请前往处理。', 9, '指令', NULL),
 (103, '福田交通执法大队', '0', '张明', '1', '执法检查安排', '明日8:30在大队集合，参加联合执法检查。', 5, '通知', '必须回复');

-- Dispatch orders (queryDb QryID 10001; exec 执行调度/完成调度/拒绝调度/取消调度/已读调度消息).
-- 状态: 未读, 已读, 未完成 (being carried out), 已完成, 已拒绝, 已取消.
CREATE TABLE 人员调度 (
    信息号 INT PRIMARY KEY,
    人员序号 INT,
    目的地名称 VARCHAR(100),
    目的地坐标经度 DOUBLE,
    目的地坐标纬度 DOUBLE,
    发送时间 TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    到达时间 TIMESTAMP,
    消息 VARCHAR(1000),
    状态 VARCHAR(12) DEFAULT '未读',
    原因 VARCHAR(200),
    执行经度 DOUBLE,
    执行纬度 DOUBLE,
    开始时间 TIMESTAMP,
    完成时间 TIMESTAMP
);

INSERT INTO 人员调度 (信息号, 人员序号, 目的地名称, 目的地坐标经度, 目的地坐标纬度, 到达时间, 消息) VALUES
 (102, 2, '深南大道科技园段', 113.9465, 22.5405, DATEADD('HOUR', 1, CURRENT_TIMESTAMP), '深南大道科技园段护栏损坏，请前往处理。');

-- The generic query 移动数据提供者.数据查询 (QueryFunctions): one row per QryID. 语句1/语句2 give
-- cStream1/cStream2 (语句2 NULL: one stream); in them "?" is the whole sParam and ":name" the value
-- of name in sParam's "name=value,..." pairs. Modules add their QryIDs as rows.
CREATE TABLE 移动数据查询 (
    QryID INT PRIMARY KEY,
    标题 VARCHAR(100),
    客户端参数 VARCHAR(1000),
    语句1 VARCHAR(4000) NOT NULL,
    语句2 VARCHAR(4000)
);

-- 10001: a dispatch order by its 信息号 (BPGOrderMsgDetailsActivity; the first column becomes _id;
-- the coordinates go as text, which the app's cursor reads without rounding them).
INSERT INTO 移动数据查询 (QryID, 标题, 语句1) VALUES
 (10001, '任务调度', 'select 信息号,CAST(目的地坐标经度 AS VARCHAR(20)) AS 目的地坐标经度,CAST(目的地坐标纬度 AS VARCHAR(20)) AS 目的地坐标纬度,目的地名称,发送时间,到达时间,消息,状态 from 人员调度 where 信息号=CAST(? AS INT)');

CREATE ALIAS 执行调度 FOR 'bpower.stub.server.MessageFunctions.执行调度';
CREATE ALIAS 完成调度 FOR 'bpower.stub.server.MessageFunctions.完成调度';
CREATE ALIAS 拒绝调度 FOR 'bpower.stub.server.MessageFunctions.拒绝调度';
CREATE ALIAS 取消调度 FOR 'bpower.stub.server.MessageFunctions.取消调度';
CREATE ALIAS 已读调度消息 FOR 'bpower.stub.server.MessageFunctions.已读调度消息';

-- Positions reported by 移动设备管理器.保存位置.
CREATE TABLE 移动设备位置 (
    序号 INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY,
    用户序号 INT,
    时间 TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
    纬度 DOUBLE,
    经度 DOUBLE,
    MNC INT,
    LAC INT,
    CellID INT,
    用户状态 INT,
    GPS状态 INT
);

-- Pending work (exec 取待处理业务 '<areas>','<role>'): counted per 业务名称 (a menu item's 名称)
-- over the rows 待处理 in the areas; 角色 NULL: for every role.
CREATE TABLE 待处理业务 (
    序号 INT PRIMARY KEY,
    业务名称 VARCHAR(50) NOT NULL,
    区域 VARCHAR(50),
    角色 VARCHAR(50),
    内容 VARCHAR(200),
    状态 VARCHAR(12) DEFAULT '待处理'
);

INSERT INTO 待处理业务 (序号, 业务名称, 区域, 角色, 内容, 状态) VALUES
 (1, '故障接障', '南山区', NULL, '科技园路灯不亮', '待处理'),
 (2, '故障接障', '南山区', NULL, '南海大道护栏损坏', '待处理'),
 (3, '安全检查', '南山区', NULL, '后海大道施工围挡检查', '待处理'),
 (4, '故障接障', '福田区', NULL, '福华路井盖缺失', '待处理'),
 (5, '故障接障', '南山区', NULL, '沙河西路标线模糊', '已处理');

CREATE ALIAS 取待处理业务 FOR 'bpower.stub.server.MessageFunctions.取待处理业务';

-- ===== Settings, staff, law, event and object registration (w006000, w006053, w006054, w006120, w006140; RegFunctions) =====

-- A second officer on duty (the officer lookup lists both), with a photo (移动业务管理器.取附件 by 照片).
INSERT INTO 移动设备用户列表 (序号, 姓名, 单位, 用户类型, 电话, 职务, 辖区, 照片, 状态) VALUES
 (5, '陈静', '福田交通执法大队', '执法人员', '13800000005', '中队长', '福田区', '照片/13800000005.jpg', '正常');
INSERT INTO 移动设备文件 (文件夹, 路径, 内容) VALUES
 ('附件', '照片/13800000005.jpg', X'FFD8FFE000104A46494600010200000100010000FFDB004300080606070605080707070909080A0C140D0C0B0B0C1912130F141D1A1F1E1D1A1C1C20242E2720222C231C1C2837292C30313434341F27393D38323C2E333432FFDB0043010909090C0B0C180D0D1832211C213232323232323232323232323232323232323232323232323232323232323232323232323232323232323232323232323232FFC00011080008000803012200021101031101FFC4001F0000010501010101010100000000000000000102030405060708090A0BFFC400B5100002010303020403050504040000017D01020300041105122131410613516107227114328191A1082342B1C11552D1F02433627282090A161718191A25262728292A3435363738393A434445464748494A535455565758595A636465666768696A737475767778797A838485868788898A92939495969798999AA2A3A4A5A6A7A8A9AAB2B3B4B5B6B7B8B9BAC2C3C4C5C6C7C8C9CAD2D3D4D5D6D7D8D9DAE1E2E3E4E5E6E7E8E9EAF1F2F3F4F5F6F7F8F9FAFFC4001F0100030101010101010101010000000000000102030405060708090A0BFFC400B51100020102040403040705040400010277000102031104052131061241510761711322328108144291A1B1C109233352F0156272D10A162434E125F11718191A262728292A35363738393A434445464748494A535455565758595A636465666768696A737475767778797A82838485868788898A92939495969798999AA2A3A4A5A6A7A8A9AAB2B3B4B5B6B7B8B9BAC2C3C4C5C6C7C8C9CAD2D3D4D5D6D7D8D9DAE2E3E4E5E6E7E8E9EAF2F3F4F5F6F7F8F9FAFFDA000C03010002110311003F00C1A28A2BED4F04FFD9');

-- People near a point (C010 查找人员, the home map): each user's last position from 移动设备位置.
-- 3002: a phone's last position (C010, C012: column 1 经度, 2 纬度, 4 time).
-- 3011: events of 事件台帐 near a point. range is in steps of about 500 m (C009: 500米 → 1).
INSERT INTO 移动数据查询 (QryID, 标题, 语句1) VALUES
 (3001, '周边人员', 'select u.序号, u.姓名, u.单位, u.用户类型 as 人员类型, u.电话, u.照片 as 照片地址, p.经度, p.纬度, p.时间 as 上报时间 from 移动设备用户列表 u join 移动设备位置 p on p.用户序号=u.序号 where p.时间=(select max(时间) from 移动设备位置 where 用户序号=u.序号) and u.状态=''正常'' and u.用户类型=:usertype and abs(p.经度-cast(:lng as double))<=cast(:range as double)*0.005 and abs(p.纬度-cast(:lat as double))<=cast(:range as double)*0.0045 order by u.姓名'),
 (3002, '人员位置', 'select top 1 u.电话, p.经度, p.纬度, p.用户状态, p.时间 as 上报时间 from 移动设备位置 p join 移动设备用户列表 u on u.序号=p.用户序号 where u.电话=? order by p.时间 desc'),
 (3011, '周边案件', 'select 事件编号, coalesce(案件编号, cast(事件编号 as varchar(20))) as 案件编号, 业务类型, 业务子类型, 事件描述, 发生地点, 上报人, 上报时间, 经度, 纬度 from 事件台帐 where 经度 is not null and 纬度 is not null and abs(经度-cast(:lng as double))<=cast(:range as double)*0.005 and abs(纬度-cast(:lat as double))<=cast(:range as double)*0.0045 and (:org='''' or 上报部门=:org) and (:road='''' or 发生地点 like concat(''%'',:road,''%'')) and (:event='''' or 事件描述 like concat(''%'',:event,''%'')) order by 上报时间 desc');

-- Events (业务提交 上报事件: the <数据项> fields of C005_EventRegActivity[New] that are columns here).
-- Other modules add their columns with ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS.
CREATE TABLE IF NOT EXISTS 事件台帐 (
    事件编号 INT GENERATED BY DEFAULT AS IDENTITY (START WITH 1001) PRIMARY KEY
);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 业务类型 VARCHAR(50);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 业务子类型 VARCHAR(50);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 一级区域 VARCHAR(50);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 二级区域 VARCHAR(50);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 对象类型 VARCHAR(50);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 对象名称 VARCHAR(100);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 事件描述 VARCHAR(1000);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 发生地点 VARCHAR(200);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 参与人员 VARCHAR(100);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 案件时限 VARCHAR(30);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 备注 VARCHAR(500);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 相关单号 VARCHAR(50);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 计划编号 VARCHAR(50);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 上报人 VARCHAR(50);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 上报部门 VARCHAR(100);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 上报时间 TIMESTAMP;
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 经度 DOUBLE;
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 纬度 DOUBLE;
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 处理状态 VARCHAR(20) DEFAULT '待处理';
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 责任人 VARCHAR(50);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 情况说明 VARCHAR(500);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS GUID VARCHAR(64);

CREATE TABLE IF NOT EXISTS 事件附件台帐 (
    电脑编号 INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY
);
ALTER TABLE 事件附件台帐 ADD COLUMN IF NOT EXISTS 事件id INT;
ALTER TABLE 事件附件台帐 ADD COLUMN IF NOT EXISTS 存放位置 VARCHAR(400);
ALTER TABLE 事件附件台帐 ADD COLUMN IF NOT EXISTS 文件名 VARCHAR(200);
ALTER TABLE 事件附件台帐 ADD COLUMN IF NOT EXISTS 环节 VARCHAR(50);

INSERT INTO 事件台帐 (事件编号, 业务类型, 业务子类型, 一级区域, 二级区域, 事件描述, 发生地点, 上报人, 上报部门, 上报时间, 经度, 纬度) VALUES
 (101, '道路设施', '护栏', '东区', '东一片', '护栏被撞变形', '深南大道福田段', '王芳', '福田交通运输局', DATEADD('HOUR', -2, CURRENT_TIMESTAMP), 114.0460, 22.5480),
 (102, '港航整改', '码头', '西区', '西一片', '码头护舷缺失', '蛇口码头', '王芳', '福田交通运输局', DATEADD('HOUR', -1, CURRENT_TIMESTAMP), 113.9170, 22.4850);

CREATE ALIAS 更新港航事件表 FOR 'bpower.stub.server.RegFunctions.更新港航事件表';

-- Managed objects (C007/C008 by SQL; C006 by the templates 管理对象台帐 and 管理对象附件台帐).
CREATE TABLE 管理对象台帐 (
    管理对象电脑编号 INT GENERATED BY DEFAULT AS IDENTITY (START WITH 101) PRIMARY KEY,
    对象类型 VARCHAR(50),
    对象名称 VARCHAR(100),
    地址 VARCHAR(200),
    电话 VARCHAR(30),
    联系人 VARCHAR(50),
    规模 VARCHAR(50),
    状态 VARCHAR(20) DEFAULT '正常',
    经度 DOUBLE,
    纬度 DOUBLE
);

CREATE TABLE 管理对象附件台帐 (
    电脑编号 INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY,
    管理对象电脑编号 INT,
    类型 VARCHAR(50),
    存放位置 VARCHAR(400),
    备注 VARCHAR(200),
    新增时间 VARCHAR(30),
    新增人 VARCHAR(100),
    状态 VARCHAR(20) DEFAULT '正常'
);

INSERT INTO 管理对象台帐 (管理对象电脑编号, 对象类型, 对象名称, 地址, 电话, 联系人, 规模, 状态, 经度, 纬度) VALUES
 (1, '公交站台', '市民中心站', '福中三路', '83000001', '刘工', '中型', '正常', 114.0595, 22.5430),
 (2, '公交站台', '市民中心东站', '福中三路东', '83000002', '刘工', '小型', '正常', NULL, NULL),
 (3, '停车场', '福田停车场', '福华路88号', '83000003', '何工', '大型', '正常', 114.0550, 22.5380);

INSERT INTO 管理对象附件台帐 (管理对象电脑编号, 类型, 存放位置, 备注, 新增时间, 新增人, 状态) VALUES
 (1, '照片', '照片/13800000005.jpg', '站台全景', '2024-05-01 09:30:00', '张明@福田交通执法大队', '正常');

-- ===== Patrol: plans, tracking, reports, queries (w009000_xuncha; XunChaFunctions) =====

-- Patrol settings (C020_XunChaActivity, C020_XunChaService, C020_EventActivity's required points).
INSERT INTO 移动设备参数 (类别, 名称, 值, 用户序号) VALUES
 ('全局参数', '计算周期', '10', NULL),
 ('全局参数', '有效距离', '1', NULL),
 ('全局参数', '最大有效距离', '3000', NULL),
 ('全局参数', '默认计划周期', '120', NULL),
 ('全局参数', '巡查结束时间', '23:55', NULL),
 ('全局参数', '维修厂必须采集点', '维修车间;停车场', NULL);

-- Menu items of the patrol jobs not yet listed (w009090 gets "Old" appended by the home page).
INSERT INTO 移动设备菜单 (序号, 编号, 名称, 类型, 文件名, 参数, 图标) VALUES
 (60, 'w009090', '驾培业户采集', '窗体', 'bpower.mobile.w009000_xuncha.C020_QueryMain', 'calltype://w009090', 'w009090.png'),
 (61, 'w009047', '违法反馈处理', '窗体', 'bpower.mobile.w009000_xuncha.C020_QueryList', 'calltype://w009047', 'w009047.png'),
 (62, 'w009057', '拥堵反馈处理', '窗体', 'bpower.mobile.w009000_xuncha.C020_QueryList', 'calltype://w009057', 'w009057.png'),
 (63, 'w009067', '慢行交通反馈处理', '窗体', 'bpower.mobile.w009000_xuncha.C020_QueryList', 'calltype://w009067', 'w009067.png'),
 (64, 'w009077', '路内停车反馈处理', '窗体', 'bpower.mobile.w009000_xuncha.C020_QueryList', 'calltype://w009077', 'w009077.png'),
 (65, 'w009037', '案件核查', '窗体', 'bpower.mobile.w009000_xuncha.C020_QueryList', 'calltype://w009037', 'w009037.png');

-- Event columns the patrol screens read (c020_queryfields, c020_queryshijianfields, the feedback lists).
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 用户号 VARCHAR(50);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 用户名 VARCHAR(50);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 案件编号 VARCHAR(50);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 处理结果 VARCHAR(500);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 状态 VARCHAR(20);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 内部环节 VARCHAR(50);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 内部环节意见 VARCHAR(500);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 管理辖区 VARCHAR(50);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 需要核查 INT DEFAULT 0;
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 是否通过 VARCHAR(10);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 核查时间 VARCHAR(30);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 核查人员 VARCHAR(50);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 核查结果 VARCHAR(500);
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 转办时间 VARCHAR(30);

-- Plans: 计划状态 0 未完成 (running or not yet ended), 1 完成, 2 异常 (ended with unsigned points).
CREATE TABLE 巡查计划 (
    计划编号 VARCHAR(30) PRIMARY KEY,
    计划名称 VARCHAR(100),
    计划状态 INT DEFAULT 0,
    上报周期 INT DEFAULT 0,
    开始时间 VARCHAR(30),
    结束时间 VARCHAR(30),
    巡查距离 DOUBLE DEFAULT 0,
    巡查人员 VARCHAR(100),
    巡查日期 TIMESTAMP,
    天气 VARCHAR(20)
);
INSERT INTO 巡查计划 (计划编号, 计划名称, 计划状态, 上报周期, 开始时间, 结束时间, 巡查距离, 巡查人员, 巡查日期) VALUES
 ('XC001', '福田片区日常巡查', 0, 120, NULL, NULL, 0, '王芳', CURRENT_TIMESTAMP),
 ('XC002', '深南大道专项巡查', 1, 120, '2024-05-01 08:30:00', '2024-05-01 11:30:00', 3520.5, '王芳', DATEADD('DAY', -1, CURRENT_TIMESTAMP)),
 ('XC003', '皇岗路夜间巡查', 0, 60, NULL, NULL, 0, '张明', CURRENT_TIMESTAMP);

-- Check-in points of a plan (签到点状态 1: checked in; 签到: the photo's URL).
CREATE TABLE 签到点 (
    签到点电脑编号 INT PRIMARY KEY,
    计划编号 VARCHAR(30),
    签到点名称 VARCHAR(100),
    签到点经度 DOUBLE,
    签到点纬度 DOUBLE,
    签到点状态 INT DEFAULT 0,
    签到点图片 VARCHAR(400),
    签到时间 TIMESTAMP
);
INSERT INTO 签到点 (签到点电脑编号, 计划编号, 签到点名称, 签到点经度, 签到点纬度, 签到点状态) VALUES
 (1, 'XC001', '福田口岸', 114.0700, 22.5170, 0),
 (2, 'XC001', '皇岗路口', 114.0650, 22.5300, 1),
 (3, 'XC002', '深南香蜜湖', 114.0250, 22.5400, 1),
 (4, 'XC003', '皇岗公园', 114.0660, 22.5410, 0);

-- Positions of a patrol (上报GPS, 批量上报GPS).
CREATE TABLE 巡查轨迹 (
    序号 INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY,
    用户序号 INT,
    计划编号 VARCHAR(30),
    纬度 DOUBLE,
    经度 DOUBLE,
    巡查距离 DOUBLE,
    时间 TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

-- Reported cases, one row per 业务提交 of their 功能, each with its event (事件id = 事件台帐.事件编号).
CREATE TABLE 违法案件 (
    违法电脑编号 INT GENERATED BY DEFAULT AS IDENTITY (START WITH 101) PRIMARY KEY,
    违法编号 VARCHAR(30), 事件id INT, 一级区域 VARCHAR(50), 二级区域 VARCHAR(50), 道路名称 VARCHAR(200),
    违法行为 VARCHAR(200), 当事人 VARCHAR(50), 当事人电话 VARCHAR(30), 违法日期 VARCHAR(30), 预计完成时间 VARCHAR(30),
    当前处理环节 VARCHAR(30), 对象编号 VARCHAR(50), 对象类型 VARCHAR(50), 上报部门 VARCHAR(100), 上报人 VARCHAR(50),
    上报时间 VARCHAR(30), 承办部门 VARCHAR(100), 承办人 VARCHAR(50), 承办时间 VARCHAR(30), 处理意见 VARCHAR(500),
    管理辖区 VARCHAR(50), 超时时间 VARCHAR(30), 计划编号 VARCHAR(30), 路内停车设施 VARCHAR(10)
);
CREATE TABLE 拥堵报告 (
    拥堵电脑编号 INT GENERATED BY DEFAULT AS IDENTITY (START WITH 101) PRIMARY KEY,
    拥堵编号 VARCHAR(30), 事件id INT, 一级区域 VARCHAR(50), 二级区域 VARCHAR(50), 道路名称 VARCHAR(200),
    拥堵描述 VARCHAR(500), 当事人 VARCHAR(50), 当事人电话 VARCHAR(30), 拥堵日期 VARCHAR(30), 相关建议 VARCHAR(500),
    当前处理环节 VARCHAR(30), 上报部门 VARCHAR(100), 上报人 VARCHAR(50), 上报时间 VARCHAR(30), 承办部门 VARCHAR(100),
    承办人 VARCHAR(50), 承办时间 VARCHAR(30), 处理意见 VARCHAR(500), 管理辖区 VARCHAR(50), 超时时间 VARCHAR(30),
    计划编号 VARCHAR(30)
);
CREATE TABLE 慢行交通 AS SELECT * FROM 拥堵报告 WITH NO DATA;
ALTER TABLE 慢行交通 ALTER COLUMN 拥堵电脑编号 INT GENERATED BY DEFAULT AS IDENTITY (START WITH 101);
CREATE TABLE 路内停车 (
    电脑编号 INT GENERATED BY DEFAULT AS IDENTITY (START WITH 101) PRIMARY KEY,
    拥堵编号 VARCHAR(30), 事件id INT, 一级区域 VARCHAR(50), 二级区域 VARCHAR(50), 道路名称 VARCHAR(200),
    拥堵描述 VARCHAR(500), 当事人 VARCHAR(50), 当事人电话 VARCHAR(30), 拥堵日期 VARCHAR(30), 相关建议 VARCHAR(500),
    当前处理环节 VARCHAR(30), 上报部门 VARCHAR(100), 上报人 VARCHAR(50), 上报时间 VARCHAR(30), 承办部门 VARCHAR(100),
    承办人 VARCHAR(50), 承办时间 VARCHAR(30), 处理意见 VARCHAR(500), 管理辖区 VARCHAR(50), 超时时间 VARCHAR(30),
    车牌号 VARCHAR(20), 咪表号 VARCHAR(30), 停车时间 VARCHAR(30), 计划编号 VARCHAR(30)
);

-- Seed events: a patrol event of XC001, open cases of 福田区 (one per feedback list), one to check (w009037).
INSERT INTO 事件台帐 (事件编号, 业务类型, 业务子类型, 一级区域, 二级区域, 事件描述, 发生地点, 上报人, 上报部门, 上报时间, 经度, 纬度, 计划编号, 状态, 管理辖区, 需要核查, 案件编号) VALUES
 (201, '事件登记', '路面破损', '福田区', '福田街道', '路面坑洼', '福华三路', '王芳', '福田交通运输局', DATEADD('HOUR', -3, CURRENT_TIMESTAMP), 114.0560, 22.5370, 'XC001', '处理中', '福田区', 0, 'AJ201'),
 (202, '违法案件', NULL, '福田区', '华强北街道', '占道经营', '华强北路', '张明', '福田交通执法大队', DATEADD('DAY', -1, CURRENT_TIMESTAMP), 114.0850, 22.5460, NULL, '处理中', '福田区', 0, 'AJ202'),
 (203, '拥堵报告', NULL, '福田区', '香蜜湖街道', '早高峰拥堵', '香蜜湖路', '张明', '福田交通执法大队', DATEADD('DAY', -1, CURRENT_TIMESTAMP), 114.0300, 22.5450, NULL, '处理中', '福田区', 0, 'AJ203'),
 (204, '慢行交通', NULL, '福田区', '莲花街道', '人行道被占', '红荔路', '张明', '福田交通执法大队', DATEADD('DAY', -1, CURRENT_TIMESTAMP), 114.0600, 22.5520, NULL, '处理中', '福田区', 0, 'AJ204'),
 (205, '路内停车', NULL, '福田区', '园岭街道', '违章停车', '八卦路', '张明', '福田交通执法大队', DATEADD('DAY', -1, CURRENT_TIMESTAMP), 114.0950, 22.5550, NULL, '处理中', '福田区', 0, 'AJ205'),
 (206, '交通管理设施', '标志牌', '福田区', '南园街道', '标志牌已更换', '滨河大道', '李强', '市政设施养护公司', DATEADD('DAY', -2, CURRENT_TIMESTAMP), 114.0700, 22.5250, NULL, '已处理', '福田区', 1, 'AJ206');
INSERT INTO 违法案件 (违法编号, 事件id, 一级区域, 二级区域, 道路名称, 违法行为, 当事人, 当事人电话, 违法日期, 当前处理环节, 上报部门, 上报人, 上报时间, 管理辖区) VALUES
 ('WF202', 202, '福田区', '华强北街道', '华强北路', '占道经营', '赵某', '13900000001', '2024-05-02 00:00:00', '待处理', '福田交通执法大队', '张明', '2024-05-02 09:00:00', '福田区');
INSERT INTO 拥堵报告 (拥堵编号, 事件id, 一级区域, 二级区域, 道路名称, 拥堵描述, 拥堵日期, 当前处理环节, 上报部门, 上报人, 上报时间, 管理辖区) VALUES
 ('YD203', 203, '福田区', '香蜜湖街道', '香蜜湖路', '早高峰拥堵', '2024-05-02 00:00:00', '待处理', '福田交通执法大队', '张明', '2024-05-02 08:10:00', '福田区');
INSERT INTO 慢行交通 (拥堵编号, 事件id, 一级区域, 二级区域, 道路名称, 拥堵描述, 拥堵日期, 当前处理环节, 上报部门, 上报人, 上报时间, 管理辖区) VALUES
 ('MX204', 204, '福田区', '莲花街道', '红荔路', '人行道被占', '2024-05-02 00:00:00', '待处理', '福田交通执法大队', '张明', '2024-05-02 10:00:00', '福田区');
INSERT INTO 路内停车 (拥堵编号, 事件id, 一级区域, 二级区域, 道路名称, 拥堵描述, 拥堵日期, 当前处理环节, 上报部门, 上报人, 上报时间, 管理辖区, 车牌号, 咪表号, 停车时间) VALUES
 ('TC205', 205, '福田区', '园岭街道', '八卦路', '违章停车', '2024-05-02 00:00:00', '待处理', '福田交通执法大队', '张明', '2024-05-02 11:00:00', '福田区', '粤B12345', 'MB0088', '2024-05-02 10:30:00');

-- Road-occupation permits (w009280: 子事项 33111, 已办结) and road-sign permits (w009281).
CREATE TABLE 行政审批台帐 (
    行政审批电脑编号 INT PRIMARY KEY,
    证照编号 VARCHAR(50), 盖章名称 VARCHAR(100), 发证机关 VARCHAR(100), 来文单位 VARCHAR(100), 联系人 VARCHAR(50),
    联系人电话 VARCHAR(30), 有效期限 VARCHAR(50), 承办人拟文正文 VARCHAR(1000), 行政审批事项名称 VARCHAR(100),
    行政审批子事项编号 VARCHAR(20), 当前状态 VARCHAR(20)
);
INSERT INTO 行政审批台帐 VALUES
 (1, '深交占2024001', '占用挖掘道路许可', '深圳市交通运输局', '福田燃气公司', '陈工', '13700000001', '2024-05-01至2024-06-30', '福华路燃气管道开挖施工', '占用挖掘道路审批', '33111', '已办结'),
 (2, '深交占2024002', '占用挖掘道路许可', '深圳市交通运输局', '南山水务集团', '林工', '13700000002', '2024-05-10至2024-07-10', '南海大道给水管维修', '占用挖掘道路审批', '33111', '已办结'),
 (3, '深交占2024003', '占用挖掘道路许可', '深圳市交通运输局', '福田电力公司', '黄工', '13700000003', '', '彩田路电缆敷设', '占用挖掘道路审批', '33111', '办理中');
CREATE TABLE 非道路标志准予许可案件数 (
    流水号 INT PRIMARY KEY,
    审批结果 VARCHAR(20), 单位 VARCHAR(100), 申请人 VARCHAR(100), 准予行政许可的非道路标志版面内容 VARCHAR(500),
    准予行政许可决定书文号 VARCHAR(100), 备注 VARCHAR(500), 准予行政许可块数 INT, 准予行政许可地点 VARCHAR(200),
    准予行政许可期限 VARCHAR(50)
);
INSERT INTO 非道路标志准予许可案件数 VALUES
 (1, '许可', '福田区', '华强电子世界', '华强电子世界指引', '深交标许2024011', '', 2, '华强北路', '2024-05-01至2025-04-30'),
 (2, '不许可', '福田区', '某商场', '商场广告指引', '深交标不许2024003', '版面含商业广告', NULL, NULL, NULL);

-- Repair shops (C020_QueryMainOld w009080: 维修业户表台账 with BussinessScope and Popedom) and the points
-- collected for them (数据采集; 外系统对象编号 = the shop's id).
CREATE TABLE BussinessScope (ID INT PRIMARY KEY, Name VARCHAR(50));
INSERT INTO BussinessScope VALUES (1, '一类汽车维修'), (2, '二类汽车维修'), (3, '三类汽车维修');
CREATE TABLE Popedom (PopedomID INT PRIMARY KEY, PopedomName VARCHAR(50));
INSERT INTO Popedom VALUES (1, '福田区'), (2, '南山区');
CREATE TABLE 维修业户表台账 (
    id INT PRIMARY KEY, EnterpriseCode VARCHAR(30), EnterpriseShortName VARCHAR(50), EnterpriseName VARCHAR(100),
    PermitNo VARCHAR(50), Address VARCHAR(200), QualificationLevel INT, EconomicTypes VARCHAR(50),
    Register_Address_Name VARCHAR(200), Contacter VARCHAR(50), Telephone VARCHAR(30), IsSecondMaintain INT, PopedomID INT
);
INSERT INTO 维修业户表台账 VALUES
 (1, 'WX001', '福田汽修', '深圳市福田汽车维修有限公司', '粤交运管深字001号', '福田区车公庙', 1, '有限公司', '福田区泰然大道', '周经理', '0755-80000001', 1, 1),
 (2, 'WX002', '南山快修', '深圳市南山快修服务部', '粤交运管深字002号', '南山区科技园', 3, '个体', '南山区高新南路', '吴经理', '0755-80000002', 0, 2);
CREATE TABLE 对象采集记录表 (
    电脑编号 INT GENERATED BY DEFAULT AS IDENTITY (START WITH 101) PRIMARY KEY,
    外系统对象编号 VARCHAR(50), 对象类型 VARCHAR(30), 采集点类型 VARCHAR(50), 经度 DOUBLE, 纬度 DOUBLE,
    存储位置 VARCHAR(400), 采集时间 VARCHAR(30), 采集人 VARCHAR(50)
);
INSERT INTO 对象采集记录表 (外系统对象编号, 对象类型, 采集点类型, 经度, 纬度, 采集时间, 采集人) VALUES
 ('2', '维修厂', '维修车间', 113.9500, 22.5400, '2024-05-01 10:00:00', '张明');

-- ===== GPS query, enforcement query (app/gpsq, app/zfcx; DataProviderFunctions, QueryFunctions) =====

-- Positions of vehicles and people (获取车辆位置, 获取车辆位置及距离, 获取车辆分布列表), found by 类别 (a category of
-- the GPS query page) and 名称 (plate, or name for a person category). 状态: 0 空车/空闲, 1 重车/忙碌.
CREATE TABLE 车辆位置 (
    名称 VARCHAR(50) NOT NULL, 类别 VARCHAR(30) NOT NULL, 单位 VARCHAR(100), 状态 INT DEFAULT 0,
    速度 DOUBLE DEFAULT 0, 方向 VARCHAR(10), 经度 DOUBLE, 纬度 DOUBLE, 位置描述 VARCHAR(200),
    上报时间 TIMESTAMP DEFAULT CURRENT_TIMESTAMP, PRIMARY KEY (类别, 名称)
);
INSERT INTO 车辆位置 (名称, 类别, 单位, 状态, 速度, 方向, 经度, 纬度, 位置描述) VALUES
 ('粤B12345', '出租车', '鹏程出租车公司', 0, 32, '东', 114.058000, 22.543000, '福田区深南大道市民中心段'),
 ('粤B23456', '出租车', '鹏程出租车公司', 1, 45, '西', 114.065000, 22.547000, '福田区福华路'),
 ('粤B34567', '出租车', '大众出租车公司', 0, 0, '北', 114.117000, 22.531600, '罗湖区深圳站'),
 ('粤B88888', '泥头车', '鹏城土石方公司', 1, 28, '南', 114.045000, 22.540000, '福田区彩田路'),
 ('张明', '执法人员', '福田交通执法大队', 0, 5, '东', 114.056000, 22.542000, '福田区市民中心');

-- The enforcement query's other forms (the menu has w006080 执法查询 above).
INSERT INTO 移动设备菜单 (序号, 编号, 名称, 类型, 文件名, 参数, 图标) VALUES
 (6060, 'w006060', '危险品运输查询', '窗体', 'bpower.mobile.app.zfcx.LawEnforceLawQueryActivity', 'calltype://w006060', 'w006060.png'),
 (6070, 'w006070', '驾培查询',       '窗体', 'bpower.mobile.app.zfcx.LawEnforceLawQueryActivity', 'calltype://w006070', 'w006070.png'),
 (6055, 'w006055', '黑名单查询',     '窗体', 'bpower.mobile.app.zfcx.LawEnforceLawQueryActivity', 'calltype://w006055', 'w006055.png');

-- Records of the enforcement queries.
CREATE TABLE 执法车辆 (
    车牌号 VARCHAR(20) PRIMARY KEY, 车类 VARCHAR(30), 业户名称 VARCHAR(100), 营运证号 VARCHAR(30),
    车辆颜色 VARCHAR(10), 年审有效期 DATE, 车辆状态 VARCHAR(10)
);
INSERT INTO 执法车辆 VALUES
 ('粤B12345', '出租车', '鹏程出租车公司', '深交运营字440300001', '红色', DATE '2027-06-30', '正常'),
 ('粤B23456', '出租车', '鹏程出租车公司', '深交运营字440300002', '红色', DATE '2027-03-31', '正常'),
 ('粤B34567', '出租车', '大众出租车公司', '深交运营字440300003', '蓝色', DATE '2026-12-31', '暂停营运'),
 ('粤B66666', '货运车', '鹏城物流公司', '深交运营字440300101', '白色', DATE '2027-01-31', '正常'),
 ('粤B77777', '危险品运输车辆', '安达危险品运输公司', '深交运营字440300201', '黄色', DATE '2027-05-31', '正常');
CREATE TABLE 司机 (
    证号 VARCHAR(30) PRIMARY KEY, 姓名 VARCHAR(50), 性别 VARCHAR(4), 从业资格类别 VARCHAR(30), 来源 VARCHAR(10),
    服务单位 VARCHAR(100), 电话 VARCHAR(30), 车牌号 VARCHAR(20)
);
INSERT INTO 司机 VALUES
 ('440301198001010011', '陈伟', '男', '出租车驾驶员', '市运政', '鹏程出租车公司', '13900000011', '粤B12345'),
 ('440301198502020022', '刘洋', '男', '出租车驾驶员', '市运政', '大众出租车公司', '13900000022', '粤B34567'),
 ('440301197803030033', '陈刚', '男', '危险品运输', '省运政', '安达危险品运输公司', '13900000033', '粤B77777');
CREATE TABLE 运输业户 (
    业户名称 VARCHAR(100) PRIMARY KEY, 业户类别 VARCHAR(30), 经营许可证号 VARCHAR(30), 地址 VARCHAR(200),
    负责人 VARCHAR(50), 电话 VARCHAR(30)
);
INSERT INTO 运输业户 VALUES
 ('鹏程出租车公司', '运输业户', '粤交运管许可深字440300001', '福田区深南大道1001号', '黄总', '0755-81000001'),
 ('鹏城物流公司', '运输业户', '粤交运管许可深字440300002', '宝安区新安街道', '周总', '0755-81000002'),
 ('安达危险品运输公司', '危险品运输业户', '粤交运管许可深字440300009', '龙岗区坪地街道', '吴总', '0755-81000009');
CREATE TABLE 违章记录 (
    违章编号 VARCHAR(20) PRIMARY KEY, 车牌号 VARCHAR(20), 驾驶员 VARCHAR(50), 违章时间 TIMESTAMP,
    违章地点 VARCHAR(200), 违章内容 VARCHAR(200), 处理状态 VARCHAR(10)
);
INSERT INTO 违章记录 VALUES
 ('WZ20240001', '粤B12345', '陈伟', TIMESTAMP '2024-05-06 09:30:00', '深南大道', '不按规定停车上下客', '未处理'),
 ('WZ20240002', '粤B12345', '陈伟', TIMESTAMP '2024-05-20 18:10:00', '福华路', '拒载', '已处理'),
 ('WZ20240003', '粤B77777', '陈刚', TIMESTAMP '2024-06-01 14:00:00', '机荷高速', '未按规定路线行驶', '未处理');
CREATE TABLE 黑名单 (车牌号 VARCHAR(20) PRIMARY KEY, 列入原因 VARCHAR(200), 列入时间 DATE, 列入单位 VARCHAR(100));
INSERT INTO 黑名单 VALUES ('粤B99999', '非法营运三次', DATE '2024-03-01', '福田交通执法大队');
CREATE TABLE 驾培资料 (
    证号 VARCHAR(30) PRIMARY KEY, 名称 VARCHAR(100), 类别 VARCHAR(20), 所属机构 VARCHAR(100), 地址 VARCHAR(200), 电话 VARCHAR(30)
);
INSERT INTO 驾培资料 VALUES
 ('JP001', '鹏城驾校', '驾培机构', '', '福田区梅林路', '0755-82000001'),
 ('JL001', '孙教练', '教练员', '鹏城驾校', '', '13900000101');
INSERT INTO 移动设备文件 (文件夹, 路径, 内容) VALUES
 ('关键字图片', '1/粤B12345', X'89504E470D0A1A0A0000000D49484452000000100000000C08060000006BE73D81000000174944415478DA63900BB8F39F12CC306AC0A801C3C300006101B6D051C546770000000049454E44AE426082');

-- The enforcement queries (LawEnforceLawQueryActivity/LawDbListMainNew, QryIDs of the law_* resources and pages).
-- The first column becomes the client's _id: a record's key (ID), with QryID the query that opens a listed row.
-- 客户端参数: [基本设置] 结果类型=明细 shows one record, [关联查询N] its buttons (标识 = QryID, or the image
-- key for 类别=图片; 参数 = the column whose value is sent, ID for the key).
INSERT INTO 移动数据查询 (QryID, 标题, 客户端参数, 语句1) VALUES
 (101, '车辆信息', '[基本设置]
结果类型=明细
[关联查询]
数量=2
[关联查询1]
名称=违章信息
标识=323
参数=ID
类别=查询
[关联查询2]
名称=车辆照片
标识=1
参数=ID
类别=图片', 'select 车牌号 as ID, 车牌号, 车类, 业户名称, 营运证号, 车辆颜色, 年审有效期, 车辆状态 from 执法车辆 where 车牌号=?'),
 (111, '出租车', '', 'select 车牌号 as ID, 101 as QryID, 车牌号, 车类, 业户名称, 车辆状态 from 执法车辆 where 车类=''出租车'' and 车牌号=?'),
 (121, '出租车', '', 'select 车牌号 as ID, 101 as QryID, 车牌号, 车类, 业户名称, 车辆状态 from 执法车辆 where 车类=''出租车'' and 车牌号 like CONCAT(''%'', ?, ''%'') order by 车牌号'),
 (112, '货运车', '', 'select 车牌号 as ID, 101 as QryID, 车牌号, 车类, 业户名称, 车辆状态 from 执法车辆 where 车类=''货运车'' and 车牌号=?'),
 (122, '货运车', '', 'select 车牌号 as ID, 101 as QryID, 车牌号, 车类, 业户名称, 车辆状态 from 执法车辆 where 车类=''货运车'' and 车牌号 like CONCAT(''%'', ?, ''%'') order by 车牌号'),
 (131, '危险品运输车辆', '', 'select 车牌号 as ID, 101 as QryID, 车牌号, 车类, 业户名称, 车辆状态 from 执法车辆 where 车类=''危险品运输车辆'' and 车牌号=?'),
 (141, '危险品运输车辆', '', 'select 车牌号 as ID, 101 as QryID, 车牌号, 车类, 业户名称, 车辆状态 from 执法车辆 where 车类=''危险品运输车辆'' and 车牌号 like CONCAT(''%'', ?, ''%'') order by 车牌号'),
 (201, '司机信息', '[基本设置]
结果类型=明细
[关联查询]
数量=1
[关联查询1]
名称=违章信息
标识=323
参数=姓名
类别=查询', 'select 证号 as ID, 姓名, 证号, 性别, 从业资格类别, 服务单位, 电话, 车牌号 from 司机 where 姓名=? or 证号=?'),
 (421, '司机信息', '', 'select 证号 as ID, 201 as QryID, 姓名, 从业资格类别, 服务单位 from 司机 where 姓名=? or 证号=?'),
 (441, '司机信息', '', 'select 证号 as ID, 201 as QryID, 姓名, 从业资格类别, 服务单位 from 司机 where 姓名 like CONCAT(''%'', ?, ''%'') or 证号 like CONCAT(''%'', ?, ''%'')'),
 (422, '市运政司机信息', '', 'select 证号 as ID, 201 as QryID, 姓名, 从业资格类别, 服务单位 from 司机 where 来源=''市运政'' and (姓名=? or 证号=?)'),
 (442, '市运政司机信息', '', 'select 证号 as ID, 201 as QryID, 姓名, 从业资格类别, 服务单位 from 司机 where 来源=''市运政'' and 姓名 like CONCAT(''%'', ?, ''%'')'),
 (423, '省运政司机信息', '', 'select 证号 as ID, 201 as QryID, 姓名, 从业资格类别, 服务单位 from 司机 where 来源=''省运政'' and (姓名=? or 证号=?)'),
 (443, '省运政司机信息', '', 'select 证号 as ID, 201 as QryID, 姓名, 从业资格类别, 服务单位 from 司机 where 来源=''省运政'' and 姓名 like CONCAT(''%'', ?, ''%'')'),
 (431, '危险品运输人员', '', 'select 证号 as ID, 201 as QryID, 姓名, 从业资格类别, 服务单位 from 司机 where 从业资格类别=''危险品运输'' and (姓名=? or 证号=?)'),
 (451, '危险品运输人员', '', 'select 证号 as ID, 201 as QryID, 姓名, 从业资格类别, 服务单位 from 司机 where 从业资格类别=''危险品运输'' and 姓名 like CONCAT(''%'', ?, ''%'')'),
 (323, '违章信息', '', 'select 违章编号 as ID, 324 as QryID, 车牌号, 驾驶员, 违章时间, 违章内容, 处理状态 from 违章记录 where 车牌号=? or 驾驶员=? order by 违章时间 desc'),
 (343, '违章信息', '', 'select 违章编号 as ID, 324 as QryID, 车牌号, 驾驶员, 违章时间, 违章内容, 处理状态 from 违章记录 where 车牌号 like CONCAT(''%'', ?, ''%'') or 驾驶员 like CONCAT(''%'', ?, ''%'') order by 违章时间 desc'),
 (324, '违章详情', '[基本设置]
结果类型=明细', 'select 违章编号 as ID, 违章编号, 车牌号, 驾驶员, 违章时间, 违章地点, 违章内容, 处理状态 from 违章记录 where 违章编号=?'),
 (301, '业户信息', '[基本设置]
结果类型=明细', 'select 业户名称 as ID, 业户名称, 业户类别, 经营许可证号, 地址, 负责人, 电话 from 运输业户 where 业户名称=?'),
 (321, '运输业户', '', 'select 业户名称 as ID, 301 as QryID, 业户名称, 业户类别, 负责人 from 运输业户 where 业户类别=''运输业户'' and 业户名称 like CONCAT(''%'', ?, ''%'')'),
 (331, '危险品运输业户', '', 'select 业户名称 as ID, 301 as QryID, 业户名称, 业户类别, 负责人 from 运输业户 where 业户类别=''危险品运输业户'' and 业户名称=?'),
 (341, '危险品运输业户', '', 'select 业户名称 as ID, 301 as QryID, 业户名称, 业户类别, 负责人 from 运输业户 where 业户类别=''危险品运输业户'' and 业户名称 like CONCAT(''%'', ?, ''%'')'),
 (601, '黑名单', '[基本设置]
结果类型=明细', 'select 车牌号 as ID, 车牌号, 列入原因, 列入时间, 列入单位 from 黑名单 where 车牌号=?'),
 (621, '黑名单', '', 'select 车牌号 as ID, 601 as QryID, 车牌号, 列入原因 from 黑名单 where 车牌号 like CONCAT(''%'', ?, ''%'')'),
 (501, '驾培机构', '[基本设置]
结果类型=明细', 'select 证号 as ID, 名称, 类别, 证号, 所属机构, 地址, 电话 from 驾培资料 where 证号=? or 名称=?'),
 (521, '驾培机构', '', 'select 证号 as ID, 501 as QryID, 名称, 地址, 电话 from 驾培资料 where 类别=''驾培机构'' and 名称 like CONCAT(''%'', ?, ''%'')'),
 (502, '教练员', '[基本设置]
结果类型=明细', 'select 证号 as ID, 名称, 类别, 证号, 所属机构, 电话 from 驾培资料 where 类别=''教练员'' and (证号=? or 名称=?)'),
 (522, '教练员', '', 'select 证号 as ID, 502 as QryID, 名称, 所属机构, 电话 from 驾培资料 where 类别=''教练员'' and 名称 like CONCAT(''%'', ?, ''%'')'),
 (1000, '行政审批', '[基本设置]
结果类型=明细', 'select 证照编号 as ID, 证照编号, 行政审批事项名称, 来文单位, 有效期限, 承办人拟文正文, 当前状态 from 行政审批台帐 where 证照编号=?');

-- ===== Quality inspection, safety checks (w009100_qualityinspect, w009103_security; InspectFunctions) =====

-- Inspection plans (取检测计划列表 by 业务类型 = the menu's WorkParam; 取检测计划模板定义 by 计划名称):
-- 计划定义 is the plan XML (XmlToPlan), 评分表定义 the score sheet (XmlToInspecItem).
-- An item's 评分标准 names the plan's 发起隐患 word: the hazard form (隐患) takes its text from there on.
CREATE TABLE 检测计划 (
    序号 INT PRIMARY KEY,
    计划名称 VARCHAR(100) NOT NULL UNIQUE,
    业务类型 VARCHAR(20) NOT NULL,
    版本 VARCHAR(20) DEFAULT '1',
    计划定义 VARCHAR(8000),
    评分表定义 VARCHAR(16000),
    状态 VARCHAR(10) DEFAULT '正常'
);

INSERT INTO 检测计划 (序号, 计划名称, 业务类型, 版本, 计划定义, 评分表定义) VALUES
 (1, '维修企业质量信誉考核', '维修', '1',
 '<计划><开始时间>2024-01-01</开始时间><结束时间>2030-12-31</结束时间><对象类型>维修企业</对象类型><考核类型>质量信誉考核</考核类型><考核方式>评分</考核方式><用户类型>专家</用户类型><提示>输入企业名称</提示><得分>得分</得分><台帐>考核对象</台帐><版本>1</版本><查询对象>select 编号,名称,地址 from 考核对象 where 类型=''维修'' and 名称 like %s</查询对象><扩展参数>维修</扩展参数></计划>',
 '<body><表 method="维修企业考核" mtype="维修"><组 name="组1" showname="经营管理">'
 || '<项 itemname="项目" name="项1" showname="1.证照齐全" id="101" titlenum="1"><元素 elementname="分值" control="show">10.0</元素><元素 elementname="评分标准" control="show">证照不全扣5分</元素><元素 elementname="评分" control="input" type="digit" min="0" max="10"></元素></项>'
 || '<项 itemname="项目" name="项2" showname="2.设备完好" id="102" titlenum="1" formula="[公式1] num=2 formula=obj.round(p1*10/p2) total={车辆数} title1=完好台数 param1=p1 title2=设备总数 param2=p2"><元素 elementname="分值" control="show">10.0</元素><元素 elementname="评分标准" control="show">按完好率计分</元素><元素 elementname="评分" control="input" type="digit" min="0" max="10"></元素></项>'
 || '<项 name="分组计算" showname="经营管理小计(20分)" ran="项1,项2"></项></组>'
 || '<组 name="组2" showname="总评"><项 name="总分计算" showname="总分" formula="{总分}*0.5+50"></项></组></表>'
 || '<按钮组 name="操作"><按钮 name="上一项" cmd="pro"/><按钮 name="下一项" cmd="next"/><按钮 name="返回" cmd="back"/></按钮组></body>'),
 (2, '维修企业年度复核', '维修', '1',
 '<计划><考核类型>年度复核</考核类型><考核方式>评分</考核方式><用户类型>专家</用户类型><提示>输入企业名称</提示><台帐>考核对象</台帐><查询对象>select 编号,名称,地址 from 考核对象 where 类型=''维修'' and 名称 like %s</查询对象></计划>',
 '<body><表 method="维修企业复核" mtype="维修"><组 name="组1" showname="复核"><项 itemname="项目" name="项1" showname="1.整改落实" id="111" titlenum="1"><元素 elementname="分值" control="show">10.0</元素><元素 elementname="评分标准" control="show">未整改不得分</元素><元素 elementname="评分" control="input" type="digit" min="0" max="10"></元素></项></组></表>'
 || '<按钮组 name="操作"><按钮 name="返回" cmd="back"/></按钮组></body>'),
 (3, '道路企业双考核', '双考核', '1',
 '<计划><考核类型>双考核</考核类型><考核方式>评分</考核方式><用户类型>辖区交通局</用户类型><提示>输入企业名称</提示><得分>得分</得分><发起隐患>不合格</发起隐患><台帐>考核对象</台帐><查询对象>select 编号,名称,地址 from 考核对象 where 类型=''双考核'' and 名称 like %s</查询对象><扩展参数>双考核</扩展参数></计划>',
 '<body><表 method="双考核" mtype="双考核"><组 name="组1" showname="安全管理">'
 || '<项 itemname="项目" name="项1" showname="1.安全制度" id="201" titlenum="1" formula="[公式1] num=1 formula=p1*2 total={车辆数} title1=制度份数 param1=p1 inputType1=digit"><元素 elementname="分值" control="show">10</元素><元素 elementname="评分标准" control="show">每份制度2分;不合格:未建立安全管理制度</元素><元素 elementname="评分" control="input" type="digit" min="0" max="10"></元素></项>'
 || '<项 itemname="项目" name="项2" showname="2.安全培训" id="202" titlenum="1" formula="[公式1] num=1 formula=obj.round(p1/2) total={车辆数} title1=培训人次 param1=p1 inputType1=digit"><元素 elementname="分值" control="show">10</元素><元素 elementname="评分标准" control="show">每2人次1分;不合格:未开展安全培训</元素><元素 elementname="评分" control="input" type="digit" min="0" max="10"></元素></项>'
 || '</组></表>'
 || '<按钮组 name="操作"><按钮 name="上一项" cmd="pro"/><按钮 name="下一项" cmd="next"/><按钮 name="计分" cmd="score"/><按钮 name="拍照" cmd="photo"/><按钮 name="隐患" cmd="report" url="bpower.mobile.w006120_eventreg.C005_EventRegActivity-w009113"/><按钮 name="返回" cmd="back"/></按钮组></body>'),
 (5, '驾培机构考核', '驾培', '1',
 '<计划><考核类型>驾培考核</考核类型><考核方式>评分</考核方式><用户类型>专家</用户类型><提示>输入驾培机构名称</提示><得分>得分</得分><是否签名>是</是否签名><存储过程名>取检测评分记录</存储过程名><台帐>考核对象</台帐><查询对象>select 编号,名称,地址 from 考核对象 where 类型=''驾培'' and 名称 like %s</查询对象><扩展参数>驾培</扩展参数></计划>',
 '<body><表 method="驾培考核" mtype="驾培"><组 name="组1" showname="教学管理"><项 itemname="项目" name="项1" showname="1.教学计划" id="301" titlenum="1"><元素 elementname="分值" control="show">10.0</元素><元素 elementname="评分标准" control="show">无计划不得分</元素><元素 elementname="评分" control="input" type="digit" min="0" max="10"></元素></项></组></表>'
 || '<按钮组 name="操作"><按钮 name="返回" cmd="back"/></按钮组></body>'),
 (4, '公交安全检查表', '公交', '1',
 '<计划><考核类型>公交安全检查</考核类型><考核方式>表格</考核方式><用户类型>检查员</用户类型><提示>输入公交企业名称</提示><台帐>考核对象</台帐><查询对象>select 编号,名称,地址 from 考核对象 where 类型=''公交'' and 名称 like %s</查询对象><扩展参数>公交</扩展参数></计划>',
 '<body><表 method="公交检查" mtype="公交"><组 name="组1" showname="检查项"></组></表></body>');

-- The objects inspected (the plans' 查询对象 select from here).
CREATE TABLE 考核对象 (
    编号 VARCHAR(20) PRIMARY KEY,
    名称 VARCHAR(100) NOT NULL,
    地址 VARCHAR(200),
    类型 VARCHAR(20)
);

INSERT INTO 考核对象 (编号, 名称, 地址, 类型) VALUES
 ('WX001', '华通汽车维修厂', '福田区深南大道1001号', '维修'),
 ('WX002', '华强汽修中心', '南山区科技园南路2号', '维修'),
 ('WX003', '鹏城汽车服务中心', '罗湖区东门路3号', '维修'),
 ('SK001', '深运物流有限公司', '宝安区福永大道8号', '双考核'),
 ('GJ001', '福田公交一公司', '福田区彩田路6号', '公交'),
 ('JP001', '鹏程驾驶培训学校', '龙岗区龙翔大道9号', '驾培');

-- Submitted score sheets (检测评分): one 考核记录 per sheet, one 考核评分明细 per item
-- (分值 as sent, 得分 / 内容 its parts before / after the first '-').
CREATE TABLE 考核记录 (
    记录号 INT GENERATED BY DEFAULT AS IDENTITY (START WITH 101) PRIMARY KEY,
    对象编号 VARCHAR(50),
    表名 VARCHAR(50),
    用户类型 VARCHAR(50),
    考核类型 VARCHAR(50),
    考核人 VARCHAR(100),
    用户编号 VARCHAR(20),
    考核时间 VARCHAR(30),
    考核总分 VARCHAR(20),
    考核结果 VARCHAR(100),
    纬度 VARCHAR(20),
    经度 VARCHAR(20),
    扩展参数 VARCHAR(200)
);

CREATE TABLE 考核评分明细 (
    序号 INT GENERATED BY DEFAULT AS IDENTITY (START WITH 101) PRIMARY KEY,
    记录号 INT,
    类型 VARCHAR(50),
    项目编号 VARCHAR(50),
    分值 VARCHAR(200),
    得分 VARCHAR(50),
    内容 VARCHAR(200)
);

-- An earlier score of the driving school (取检测评分 by 取检测评分记录 fills the sheet with it).
INSERT INTO 考核记录 (记录号, 对象编号, 表名, 用户类型, 考核类型, 考核人, 考核时间, 考核总分) VALUES
 (1, 'JP001', '评分分数表', '专家', '驾培考核', '李四', '2024-04-20 10:00:00', '8');
INSERT INTO 考核评分明细 (序号, 记录号, 类型, 项目编号, 分值, 得分, 内容) VALUES
 (1, 1, '驾培', '301', '8', '8', '');

-- Photos of scored items (TableManager template, C030 submit for 双考核/辖区考核).
CREATE TABLE 道路企业双考核附件台帐 (
    电脑编号 INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY,
    双考核记录表电脑编号 VARCHAR(50),
    对应项 VARCHAR(10),
    类型 VARCHAR(20),
    存放位置 VARCHAR(400),
    备注 VARCHAR(200),
    新增时间 VARCHAR(30),
    新增人 VARCHAR(100),
    状态 VARCHAR(10)
);

-- Safety check log (w009103; the w009105 query selects by 日志类型, the check's pinyin code).
CREATE TABLE 安全生产日志 (
    流水号 INT GENERATED BY DEFAULT AS IDENTITY (START WITH 101) PRIMARY KEY,
    日志类型 VARCHAR(20),
    检查企业 VARCHAR(100),
    标题 VARCHAR(100),
    地点 VARCHAR(200),
    时间 TIMESTAMP,
    检查人 VARCHAR(100),
    检查内容 VARCHAR(1000),
    检查结果 VARCHAR(1000),
    场站名称 VARCHAR(100),
    评价 VARCHAR(100),
    备注 VARCHAR(200),
    从业资格证号 VARCHAR(50),
    新增人 VARCHAR(100)
);

INSERT INTO 安全生产日志 (流水号, 日志类型, 检查企业, 标题, 地点, 时间, 检查人, 检查内容, 检查结果, 新增人) VALUES
 (1, 'YTJC', '福田交通运输局', '深南大道沿途检查', '深南大道', TIMESTAMP '2024-05-06 09:30:00', '王芳', '客运车辆沿途停靠情况', '合格', '王芳@福田交通运输局'),
 (2, 'CLJC', '福田交通运输局', '车辆例行检查', '彩田路停车场', TIMESTAMP '2024-05-08 14:00:00', '王芳', '灭火器、安全锤配备', '安全锤缺失2辆', '王芳@福田交通运输局');

-- Safety meetings and training (w009104).
CREATE TABLE 安全生产活动 (
    活动流水号 INT GENERATED BY DEFAULT AS IDENTITY (START WITH 101) PRIMARY KEY,
    活动类型 VARCHAR(50),
    企业名称 VARCHAR(100),
    活动主题 VARCHAR(100),
    地点 VARCHAR(200),
    时间 TIMESTAMP,
    时长 VARCHAR(20),
    主持人 VARCHAR(50),
    应到人数 VARCHAR(10),
    实到人数 VARCHAR(10),
    负责人 VARCHAR(200),
    参加人员 VARCHAR(1000),
    缺席人员 VARCHAR(1000),
    活动内容 VARCHAR(2000),
    大纲 VARCHAR(2000),
    新增人 VARCHAR(100)
);

INSERT INTO 安全生产活动 (活动流水号, 活动类型, 企业名称, 活动主题, 地点, 时间, 时长, 主持人, 应到人数, 实到人数, 活动内容, 新增人) VALUES
 (1, '安全工作会议检查', '福田交通运输局', '五月安全例会', '三楼会议室', TIMESTAMP '2024-05-10 15:00:00', '1小时', '王芳', '12', '11', '通报四月安全检查情况', '王芳@福田交通运输局');

-- Attachments of safety logs, activities and hazards (C031_SecurityAttach.getInsertData; 所属代码 = the record's key).
CREATE TABLE 安全附件 (
    电脑编号 INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY,
    所属类别 VARCHAR(20),
    所属代码 VARCHAR(50),
    所属类型 VARCHAR(20),
    位置信息 VARCHAR(400),
    文件名称 VARCHAR(200),
    显示名 VARCHAR(200),
    文件类型 VARCHAR(20),
    新增时间 VARCHAR(30),
    新增人 VARCHAR(100),
    系统状态 VARCHAR(10),
    上传时间 VARCHAR(30),
    大小 VARCHAR(20),
    上报企业 VARCHAR(100),
    相关采集号 VARCHAR(50),
    存放位置 VARCHAR(400)
);

-- Hazards found by inspections (exec 更新隐患整改 '隐患编号' marks one 已整改).
CREATE TABLE 隐患信息 (
    隐患编号 INT GENERATED BY DEFAULT AS IDENTITY (START WITH 101) PRIMARY KEY,
    检查企业 VARCHAR(100),
    隐患描述 VARCHAR(1000),
    发现时间 TIMESTAMP,
    整改期限 TIMESTAMP,
    整改状态 VARCHAR(10) DEFAULT '待整改',
    整改时间 TIMESTAMP,
    相关单号 VARCHAR(50)
);

INSERT INTO 隐患信息 (隐患编号, 检查企业, 隐患描述, 发现时间, 整改期限, 整改状态) VALUES
 (1, '深运物流有限公司', '车辆安全锤缺失', TIMESTAMP '2024-05-08 14:30:00', TIMESTAMP '2024-05-15 18:00:00', '待整改'),
 (2, '福田公交一公司', '场站消防通道堵塞', TIMESTAMP '2024-05-09 10:00:00', TIMESTAMP '2024-05-12 18:00:00', '已整改');

-- Inspection standards plans (w009110 list).
CREATE TABLE 检查规范计划 (
    流水号 INT GENERATED BY DEFAULT AS IDENTITY (START WITH 101) PRIMARY KEY,
    计划名称 VARCHAR(100),
    描述 VARCHAR(1000),
    期限 VARCHAR(30),
    检查企业 VARCHAR(100)
);

INSERT INTO 检查规范计划 (流水号, 计划名称, 描述, 期限, 检查企业) VALUES
 (1, '2024年第二季度安全检查', '对辖区客运企业开展安全生产检查', '2024-06-30', '福田交通运输局'),
 (2, '汛期场站专项检查', '检查场站排水与消防设施', '2024-07-31', '福田交通执法大队');

-- The other inspection work types and the companies' safety-check menu (w009203, title 企业安全检查).
INSERT INTO 移动设备菜单 (序号, 编号, 名称, 类型, 文件名, 参数, 图标) VALUES
 (9101, 'w009101', '道路企业双考核', '窗体', 'bpower.mobile.w009100_qualityinspect.C030_QualityInspectActivity', '双考核', 'w009100.png'),
 (9102, 'w009102', '公交安全检查',   '窗体', 'bpower.mobile.w009100_qualityinspect.C030_QualityInspectActivity', '公交', 'w009100.png'),
 (9115, 'w009115', '驾培机构考核',   '窗体', 'bpower.mobile.w009100_qualityinspect.C030_QualityInspectActivity', '驾培', 'w009100.png'),
 (9203, 'w009203', '企业安全检查',   '窗体', 'bpower.mobile.w009103_security.C031_SecurityDispatcher', 'calltype://w009203', 'w009103.png'),
 (9112, 'w009112', '双考核记录',     '窗体', 'bpower.mobile.w006220_queryold', 'calltype://w009112', 'w009100.png');

CREATE ALIAS 取检测评分记录 FOR 'bpower.stub.server.InspectFunctions.取检测评分记录';
CREATE ALIAS 取双考核分数 FOR 'bpower.stub.server.InspectFunctions.取双考核分数';
CREATE ALIAS 更新隐患整改 FOR 'bpower.stub.server.InspectFunctions.更新隐患整改';

-- ===== Start, login and main screen (client/, dialog/, lib/; DeviceFunctions) =====

-- The home map's cases (ClientMainActivity, index.html): 3003 for 基层单元巡查人员 (org ''), 3011 (above) for
-- the others; the list's 案件编号 names the case the page asks 案件详细资料 for, whose _id (the first column)
-- goes to 9999, the case's detail (read-only form w006999).
ALTER TABLE 事件台帐 ADD COLUMN IF NOT EXISTS 案件编号 VARCHAR(50);
INSERT INTO 移动数据查询 (QryID, 标题, 语句1) VALUES
 (3003, '周边案件', 'select 事件编号, coalesce(案件编号, cast(事件编号 as varchar(20))) as 案件编号, 业务类型, 事件描述, 发生地点, 上报人, 上报时间, 经度, 纬度 from 事件台帐 where 经度 is not null and 纬度 is not null and abs(经度-cast(:lng as double))<=cast(:range as double)*0.005 and abs(纬度-cast(:lat as double))<=cast(:range as double)*0.0045 and (:org='''' or 上报部门=:org) and (:road='''' or 发生地点 like concat(''%'',:road,''%'')) order by 上报时间 desc'),
 (9999, '案件详细资料', 'select 事件编号, coalesce(案件编号, cast(事件编号 as varchar(20))) as 案件编号, 业务类型, 业务子类型, 事件描述, 发生地点, 上报人, 上报部门, 上报时间, 处理状态, 经度, 纬度 from 事件台帐 where cast(事件编号 as varchar(20))=:eventid');

-- Places for 根据经纬度查位置[及路名] (the nearest row answers).
CREATE TABLE 地名位置 (
    序号 INT GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY,
    地址 VARCHAR(200) NOT NULL,
    路名 VARCHAR(100),
    经度 DOUBLE NOT NULL,
    纬度 DOUBLE NOT NULL
);

INSERT INTO 地名位置 (地址, 路名, 经度, 纬度) VALUES
 ('深圳市福田区深南大道与彩田路交汇处', '深南大道', 114.0441, 22.5492),
 ('深圳市福田区福华三路会展中心', '福华三路', 114.0560, 22.5370),
 ('深圳市福田区华强北路赛格广场', '华强北路', 114.0850, 22.5460),
 ('深圳市南山区深南大道科技园段', '深南大道', 113.9465, 22.5405),
 ('深圳市南山区蛇口码头', '望海路', 113.9170, 22.4850);

-- Cells (取/保存基站位置描述, 取/保存基站经纬度坐标) by MNC, LAC, CellID.
CREATE TABLE 基站位置 (
    MNC INT NOT NULL,
    LAC INT NOT NULL,
    CellID INT NOT NULL,
    位置描述 VARCHAR(200),
    纬度 DOUBLE,
    经度 DOUBLE,
    PRIMARY KEY (MNC, LAC, CellID)
);

INSERT INTO 基站位置 (MNC, LAC, CellID, 位置描述, 纬度, 经度) VALUES
 (0, 9340, 4021, '深圳市福田区市民中心附近', 22.5430, 114.0595);

-- ===== Report: faults, their steps, pickers (w006200_report; ReportFunctions) =====

-- Settings of the fault forms: photo size "WxH" (the forms split at 'x'), the sections a dispatcher
-- picks (派单), the import time limit (minutes); 张明 dispatches and accepts faults of 东区.
UPDATE 移动设备参数 SET 值 = '640x480' WHERE 类别 = '全局参数' AND 名称 = '照片分辨率' AND 值 = '640*480';
INSERT INTO 移动设备参数 (类别, 名称, 值, 用户序号) VALUES
 ('全局参数', '标段清单', ';一标段;二标段', NULL),
 ('全局参数', '道路标段清单', ';一标段;二标段', NULL),
 ('全局参数', '公交设施标段清单', ';一标段;二标段', NULL),
 ('全局参数', '导入照片时间限制', '60', NULL),
 ('个人参数', '抢修区域', '<区域><一级区域 名称="东区"/></区域>', 1);

-- Menu items of the fault jobs not yet listed; the Old screens only the menu names.
INSERT INTO 移动设备菜单 (序号, 编号, 名称, 类型, 文件名, 参数, 图标) VALUES
 (30, 'w006219', '道路设施报修', '窗体', 'bpower.mobile.w006200_report', 'calltype://w006219', 'w006219.png'),
 (31, 'w006229', '公交设施报修', '窗体', 'bpower.mobile.w006200_report', 'calltype://w006229', 'w006229.png'),
 (32, 'w009141', '路内停车报修', '窗体', 'bpower.mobile.w006200_report', 'calltype://w009141', 'w009141.png'),
 (33, 'w006201', '故障派单', '窗体', 'bpower.mobile.w006201_report', 'calltype://w006201', 'w006201.png'),
 (34, 'w006203', '故障响应', '窗体', 'bpower.mobile.w006201_report', 'calltype://w006203', 'w006203.png'),
 (35, 'w006204', '故障修复', '窗体', 'bpower.mobile.w006201_report', 'calltype://w006204', 'w006204.png'),
 (36, 'w006205', '故障验收', '窗体', 'bpower.mobile.w006201_report', 'calltype://w006205', 'w006205.png'),
 (37, 'w006207', '反馈处理', '窗体', 'bpower.mobile.w006201_report', 'calltype://w006207', 'w006207.png'),
 (38, 'w006240', '办结故障查询', '窗体', 'bpower.mobile.w006220_query', 'calltype://w006240', 'w006240.png'),
 (39, 'w006220o', '故障查询(旧)', '窗体', 'bpower.mobile.w006220_queryold', 'calltype://w006220', 'w006220.png'),
 (40, 'w006202o', '故障接障(旧)', '窗体', 'bpower.mobile.w006201_reportold', 'calltype://w006202', 'w006202.png'),
 (41, 'w006200o', '故障报修(旧)', '窗体', 'bpower.mobile.w006200_report.C001_ReportActivityOld', 'calltype://w006200', 'w006200.png');

-- Faults: one row per 故障报修 (its event in 事件台帐 by 事件id, its photos in 事件附件台帐);
-- 下一处理环节 派单 -> 接障 -> 响应 -> 修复 -> 验收 -> 结算 (辖区处理: the area's feedback); 办结: closed.
-- 接障企业: the 单位 of the users of the section dispatched to. Times are text as the forms send them, but
-- 报障时间, which the queries compare with dates (the old query's unpadded, e.g. '2024-5-1 00:00:00').
CREATE TABLE 安全设施故障 (
    故障流水号 INT GENERATED BY DEFAULT AS IDENTITY (START WITH 1001) PRIMARY KEY,
    事件id INT, 故障编号 VARCHAR(30), 报障时间 TIMESTAMP, 故障路名 VARCHAR(100), 故障类型 VARCHAR(50),
    设施类型 VARCHAR(200), 一级区域 VARCHAR(50), 二级区域 VARCHAR(50), 报障单位 VARCHAR(100), 故障描述 VARCHAR(1000),
    故障地点 VARCHAR(200), 报障来源 VARCHAR(50), 外部系统编号 VARCHAR(50), 外部系统名称 VARCHAR(100),
    下一处理环节 VARCHAR(20), 故障点经度 DOUBLE, 故障点纬度 DOUBLE, 损坏程度 VARCHAR(200), 标段 VARCHAR(50),
    申报道路 VARCHAR(100), 标准道路 VARCHAR(100), 超时时间 VARCHAR(30), 管理辖区 VARCHAR(50), 设施类别 VARCHAR(50),
    外部系统编号2 VARCHAR(50), 当前处理意见 VARCHAR(1000), 当前处理环节 VARCHAR(20), 材料类型 VARCHAR(50),
    对象编号 VARCHAR(50), 对象名称 VARCHAR(100), 对象所属区域 VARCHAR(50), 对象方位 VARCHAR(50), 接障时间 VARCHAR(30),
    故障响应时间 VARCHAR(30), 修复时间 VARCHAR(30), 验收时间 VARCHAR(30), 报障人 VARCHAR(50), 接障企业 VARCHAR(100),
    经度 DOUBLE, 纬度 DOUBLE, 计划编号 VARCHAR(50), 上报类型 VARCHAR(50), 缺损情况 VARCHAR(200)
);

INSERT INTO 事件台帐 (事件编号, 业务类型, 业务子类型, 一级区域, 二级区域, 事件描述, 发生地点, 上报人, 上报部门, 上报时间, 经度, 纬度, 内部环节, 状态, 案件编号, 相关单号) VALUES
 (301, '交通管理设施', '信号灯', '东区', '东一片', '信号灯不亮', '市民中心东侧', '王芳', '福田交通运输局', DATEADD('DAY', -1, CURRENT_TIMESTAMP), 114.0595, 22.5430, '待接障', '处理中', 'GZ0301', 'GZ0301'),
 (302, '交通管理设施', '交通标志', '东区', '东一片', '标志牌倾斜', '福华三路', '王芳', '福田交通运输局', DATEADD('DAY', -2, CURRENT_TIMESTAMP), 114.0560, 22.5370, '接障', '处理中', 'GZ0302', 'GZ0302'),
 (303, '交通管理设施', '护栏', '东区', '东二片', '护栏撞坏', '深南大道', '王芳', '福田交通运输局', DATEADD('DAY', -3, CURRENT_TIMESTAMP), 114.0441, 22.5492, '响应', '处理中', 'GZ0303', 'GZ0303'),
 (304, '交通管理设施', '交通标线', '东区', '东二片', '标线模糊', '华强北路', '王芳', '福田交通运输局', DATEADD('DAY', -4, CURRENT_TIMESTAMP), 114.0850, 22.5460, '修复', '处理中', 'GZ0304', 'GZ0304'),
 (305, '交通管理设施', '信号灯', '东区', '东一片', '信号灯已修复', '彩田路', '王芳', '福田交通运输局', DATEADD('DAY', -5, CURRENT_TIMESTAMP), 114.0650, 22.5400, '验收', '处理中', 'GZ0305', 'GZ0305'),
 (306, '交通管理设施', '护栏', '福田区', '南园街道', '护栏缺失', '滨河大道', '王芳', '福田交通运输局', DATEADD('DAY', -6, CURRENT_TIMESTAMP), 114.0700, 22.5250, '辖区处理', '处理中', 'GZ0306', 'GZ0306');

INSERT INTO 安全设施故障 (故障流水号, 事件id, 故障编号, 报障时间, 故障路名, 故障类型, 设施类型, 一级区域, 二级区域, 报障单位, 报障人, 故障描述, 故障地点, 报障来源, 下一处理环节, 当前处理环节, 故障点经度, 故障点纬度, 经度, 纬度, 损坏程度, 标段, 管理辖区, 设施类别, 接障企业, 接障时间, 故障响应时间) VALUES
 (1, 301, 'GZ0301', '2024-05-01 09:00:00', '福中三路', '损坏', '信号灯', '东区', '东一片', '福田交通运输局', '王芳', '信号灯不亮', '市民中心东侧', '交运通系统', '派单', '报障', 114.0595, 22.5430, 114.0595, 22.5430, '一般', '', '东区', '交通管理设施', '', '', ''),
 (2, 302, 'GZ0302', '2024-05-02 09:00:00', '福华三路', '损坏', '交通标志', '东区', '东一片', '福田交通运输局', '王芳', '标志牌倾斜', '福华三路', '交运通系统', '接障', '派单', 114.0560, 22.5370, 114.0560, 22.5370, '轻微', '一标段', '东区', '交通管理设施', '市政设施养护公司', '', ''),
 (3, 303, 'GZ0303', '2024-05-03 09:00:00', '深南大道', '损坏', '护栏', '东区', '东二片', '福田交通运输局', '王芳', '护栏撞坏', '深南大道', '交运通系统', '响应', '接障', 114.0441, 22.5492, 114.0441, 22.5492, '严重', '一标段', '东区', '交通管理设施', '市政设施养护公司', '2024-05-03 10:00:00', ''),
 (4, 304, 'GZ0304', '2024-05-04 09:00:00', '华强北路', '缺失', '交通标线', '东区', '东二片', '福田交通运输局', '王芳', '标线模糊', '华强北路', '交运通系统', '修复', '响应', 114.0850, 22.5460, 114.0850, 22.5460, '一般', '一标段', '东区', '交通管理设施', '市政设施养护公司', '2024-05-04 10:00:00', '2024-05-04 11:00:00'),
 (5, 305, 'GZ0305', '2024-05-05 09:00:00', '彩田路', '损坏', '信号灯', '东区', '东一片', '福田交通运输局', '王芳', '信号灯已修复', '彩田路', '交运通系统', '验收', '修复', 114.0650, 22.5400, 114.0650, 22.5400, '一般', '一标段', '东区', '交通管理设施', '市政设施养护公司', '2024-05-05 10:00:00', '2024-05-05 11:00:00'),
 (6, 306, 'GZ0306', '2024-05-06 09:00:00', '滨河大道', '缺失', '护栏', '福田区', '南园街道', '福田交通运输局', '王芳', '护栏缺失', '滨河大道', '交运通系统', '辖区处理', '派单', 114.0700, 22.5250, 114.0700, 22.5250, '一般', '', '福田区', '交通管理设施', '', '', '');

-- Photos of faults GZ0302 and GZ0306 (the same small JPEG as the officer's photo above).
INSERT INTO 事件附件台帐 (事件id, 存放位置, 文件名, 环节) VALUES
 (302, '//附件/20240502/a1b2c3d4_报障1.jpg', '报障1.jpg', '报障'),
 (306, '//附件/20240506/e5f6a7b8_报障2.jpg', '报障2.jpg', '报障');
INSERT INTO 移动设备文件 (文件夹, 路径, 内容) SELECT '附件', '//附件/20240502/a1b2c3d4_报障1.jpg', 内容 FROM 移动设备文件 WHERE 路径 = '照片/13800000005.jpg';
INSERT INTO 移动设备文件 (文件夹, 路径, 内容) SELECT '附件', '//附件/20240506/e5f6a7b8_报障2.jpg', 内容 FROM 移动设备文件 WHERE 路径 = '照片/13800000005.jpg';

-- Sections (the reporter's section by 道路标段电脑编号; the road form's section list).
CREATE TABLE 道路标段 (
    道路标段电脑编号 VARCHAR(50) PRIMARY KEY,
    编号 VARCHAR(50) NOT NULL,
    标段名称 VARCHAR(100)
);
INSERT INTO 道路标段 (道路标段电脑编号, 编号, 标段名称) VALUES ('BD01', '一标段', '福田片区'), ('BD02', '二标段', '南山片区');
-- The company of 二标段 (李强's is 一标段's): 派单 to a section gives the fault to its users' 单位.
INSERT INTO 移动设备用户列表 (序号, 姓名, 单位, 用户类型, 电话, 职务, 辖区, 标段, 道路标段电脑编号, 状态, IMSI, IMEI) VALUES
 (6, '刘洋', '路桥养护工程公司', '交通设施养护人员', '13800000006', '组长', '南山区', '二标段', 'BD02', '正常', '460001234567896', '860000000000006');

-- The pickers' rows: standard roads (w006300), bus stops (w006290/w006400, near a point or by 行政区), berths (w006500).
CREATE TABLE 道路信息 (
    道路编号 VARCHAR(20) PRIMARY KEY, 道路类型 VARCHAR(20), 道路名称 VARCHAR(100), 所属区 VARCHAR(50),
    所属街道 VARCHAR(50), 起点名称 VARCHAR(100), 终点名称 VARCHAR(100)
);
INSERT INTO 道路信息 VALUES
 ('DL001', '主干道', '深南大道', '福田区', '莲花街道', '上步路', '香蜜湖路'),
 ('DL002', '次干道', '福华三路', '福田区', '福田街道', '益田路', '金田路'),
 ('DL003', '主干道', '滨河大道', '福田区', '南园街道', '皇岗路', '新洲路');

CREATE TABLE 公交站点信息 (
    站点流水号 INT PRIMARY KEY, 站点名称 VARCHAR(100), 站点编号 VARCHAR(20), 路名 VARCHAR(100), 方位 VARCHAR(20),
    相对位置 VARCHAR(100), 类型 VARCHAR(20), 形式 VARCHAR(20), 行政区 VARCHAR(50), 经度 DOUBLE, 纬度 DOUBLE
);
INSERT INTO 公交站点信息 VALUES
 (1, '市民中心站', 'ZD001', '福中三路', '东', '市民中心东侧', '港湾式', '候车亭', '东区', 114.0596, 22.5431),
 (2, '会展中心站', 'ZD002', '福华三路', '南', '会展中心北门', '直线式', '站牌', '东区', 114.0560, 22.5370),
 (3, '蛇口港站', 'ZD003', '望海路', '西', '蛇口码头', '港湾式', '候车亭', '西区', 113.9170, 22.4850);

CREATE TABLE 泊位信息 (泊位流水号 INT PRIMARY KEY, 泊位号 VARCHAR(20), 路段 VARCHAR(100));
INSERT INTO 泊位信息 VALUES (1, 'BW0101', '福华三路'), (2, 'BW0102', '福华三路'), (3, 'BW0201', '八卦路');

-- Two-way assessment records (w009112 list).
CREATE TABLE 道路企业双考核考核记录表 (
    流水号 INT GENERATED BY DEFAULT AS IDENTITY (START WITH 101) PRIMARY KEY,
    考核对象 VARCHAR(100), 考核类型 VARCHAR(50), 上报日期 TIMESTAMP, 基层交管部门 VARCHAR(100)
);
INSERT INTO 道路企业双考核考核记录表 (流水号, 考核对象, 考核类型, 上报日期, 基层交管部门) VALUES
 (1, '深运物流有限公司', '道路企业双考核', '2024-05-08 10:00:00', '福田交通运输局');
