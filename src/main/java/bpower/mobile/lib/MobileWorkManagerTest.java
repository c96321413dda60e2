/*
 * A JUnit TestCase that wraps 0 in a Var and compares its unwrapped value with an expected 3;
 * exceptions are caught and printed.
 */
package bpower.mobile.lib;

import bpower.common.Var;

import junit.framework.Assert;
import junit.framework.TestCase;

public class MobileWorkManagerTest extends TestCase 
{
	public void testRegEvent() 
	{
		try 
		{
			Var<Integer> test = new Var<Integer>(0);
			int expected = 3;
			Assert.assertEquals(test.getValue().intValue(), expected);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
}
