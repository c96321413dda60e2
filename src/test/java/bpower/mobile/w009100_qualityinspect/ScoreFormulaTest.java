package bpower.mobile.w009100_qualityinspect;

import static org.junit.Assert.*;

import org.junit.Test;
import org.xidea.el.ExpressionFactory;
import org.xidea.el.impl.ExpressionFactoryImpl;

/**
 * The score-sheet formulas as the screens evaluate them once their placeholders are filled:
 * factory.create(formula).evaluate("obj", screen), the result parsed with Double.parseDouble.
 */
public class ScoreFormulaTest {

	/** Stands for the screen bound as obj: the detail screens' round(double). */
	public static class Screen {
		public int round(double x) {
			return (int) Math.round(x);
		}
	}

	private static double eval(String sFormula) {
		ExpressionFactory factory = ExpressionFactoryImpl.getInstance();
		return Double.parseDouble(factory.create(sFormula).evaluate("obj", new Screen()).toString());
	}

	@Test
	public void precedenceAndArithmetic() {
		assertEquals(57.5, eval("80.0*0.6+9.5"), 1e-9);
		assertEquals(7, eval("1+2*3"), 0);
		assertEquals(9, eval("(1+2)*3"), 0);
		assertEquals(5, eval("10-2-3"), 0);
		assertEquals(3.5, eval("7/2"), 1e-9);
		assertEquals(-2, eval("-3+1"), 0);
		assertEquals(8, eval("obj.round(7.5)"), 0);
		assertEquals(7, eval("obj.round(7*10/10)"), 0);
	}

	@Test
	public void choicesAndComparisons() {
		assertEquals(5, eval("'A'=='A'?5:0"), 0);
		assertEquals(0, eval("'A'=='B'?5:0"), 0);
		assertEquals(3, eval("'合格'!='合格'?1:(2>=2&&!(1>2)?3:4)"), 0);
		assertEquals(2, eval("1<2?(3<=2?1:2):0"), 0);
		assertEquals(1, eval("2.0==2?1:0"), 0);
	}

	@Test
	public void badFormulaIsRefused() {
		for (String s : new String[] { "1+*2", "(1+2", "'A'==", "{p1}*2", "obj.nothing(1)" }) {
			try {
				eval(s);
				fail(s);
			} catch (IllegalArgumentException e) {
				assertNotNull(e.getMessage());
			}
		}
	}
}
