/*
 * Checks that TableManager's builder, its static append helper and parseData all agree on the
 * record format <数据项><field>value</field></数据项>. Empty values and embedded newlines must survive
 * the round trip unchanged.
 */
package bpower.mobile.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.HashMap;

public class TableManagerTest {

	/** G8: record data is <数据项><字段>值</字段>...</数据项> both ways (the stand-in server reads and writes it) */
	@Test
	public void recordDataFormatRoundTrip() {
		String sData = TableManager.newUpdateData().addUpdateData("对象名称", "站台A")
				.addUpdateData("备注", "").addUpdateData("地址", "一路\n二号").finalAddData().toString();
		assertEquals("<数据项><对象名称>站台A</对象名称><备注></备注><地址>一路\n二号</地址></数据项>", sData);

		StringBuffer sHand = new StringBuffer();
		TableManager.addUpdateData(sHand, "对象名称", "站台A");
		// The static helper must write the same field text as the builder, only without the
		// opening <数据项> tag.
		assertEquals("<数据项>" + sHand, sData.substring(0, sData.indexOf("<备注>")));

		HashMap<String, String> cValues = new HashMap<String, String>();
		TableManager.parseData(sData, cValues);
		// parseData fills the map with one entry per field and keeps an empty value as "", not
		// null.
		assertEquals(3, cValues.size());
		assertEquals("站台A", cValues.get("对象名称"));
		assertEquals("", cValues.get("备注"));
		assertEquals("一路\n二号", cValues.get("地址"));
	}
}
