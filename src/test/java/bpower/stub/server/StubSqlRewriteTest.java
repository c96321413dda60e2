package bpower.stub.server;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The stand-in server's rule for the app's "exec P 'a',..." strings. */
public class StubSqlRewriteTest {

	@Test
	public void execBecomesCallAndOtherSqlStays() {
		assertEquals("CALL 取待处理业务('南山区','交通设施养护人员')",
				StubDatabase.rewriteExec("exec 取待处理业务 '南山区','交通设施养护人员'"));
		assertEquals("CALL 取双考核分数('O''Neil')", StubDatabase.rewriteExec("EXEC 取双考核分数 'O''Neil'"));
		assertEquals("CALL 已读调度消息()", StubDatabase.rewriteExec(" exec 已读调度消息 "));
		String sSelect = "select 姓名,单位 from 移动设备用户列表 where 用户类型='执法人员'";
		assertEquals(sSelect, StubDatabase.rewriteExec(sSelect));
		// the app's own slip (exec where select was meant) is left for the database to refuse
		String sSlip = "exec 事件编号,相关单号 from 事件台帐 where 计划编号='1'";
		assertEquals(sSlip, StubDatabase.rewriteExec(sSlip));
	}
}
