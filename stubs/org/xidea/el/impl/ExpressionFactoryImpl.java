package org.xidea.el.impl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xidea.el.Expression;
import org.xidea.el.ExpressionFactory;

/**
 * Stand-in for org.xidea.el.impl.ExpressionFactoryImpl (the JSEL formula library, which no
 * registry serves). It evaluates what the score-sheet formulas hold once their placeholders are
 * filled: numbers, 'quoted' or "quoted" strings, true/false/null, named values, + - * / %,
 * unary - + !, parentheses, == != < > <= >=, && ||, ?: and method calls on a named value such
 * as obj.round(x) (by reflection, numbers passed as the parameter's type). Whole numbers stay
 * Long under + - * %; division and any decimal give Double; + with a string joins text.
 */
public class ExpressionFactoryImpl extends ExpressionFactory {

	private static final ExpressionFactoryImpl g_cInstance = new ExpressionFactoryImpl();

	public static ExpressionFactoryImpl getInstance() {
		return g_cInstance;
	}

	@Override
	public Expression create(Object el) {
		final Node cRoot = new Parser(String.valueOf(el)).parse();
		return new Expression() {
			@SuppressWarnings("unchecked")
			public Object evaluate(Object... keyValue) {
				Map<String, Object> cVars = new HashMap<String, Object>();
				if (keyValue.length == 1 && keyValue[0] instanceof Map)
					cVars.putAll((Map<String, Object>) keyValue[0]);
				else
					for (int i = 0; i + 1 < keyValue.length; i += 2)
						cVars.put(String.valueOf(keyValue[i]), keyValue[i + 1]);
				return cRoot.eval(cVars);
			}
		};
	}

	interface Node {
		Object eval(Map<String, Object> cVars);
	}

	/** Recursive descent, lowest precedence first: ?: || && equality relational + - * / % unary. */
	static class Parser {
		private final String m_sText;
		private int m_nPos;

		Parser(String sText) {
			m_sText = sText;
		}

		Node parse() {
			Node n = conditional();
			skip();
			if (m_nPos < m_sText.length())
				throw error("多余的内容");
			return n;
		}

		private IllegalArgumentException error(String sWhat) {
			return new IllegalArgumentException(sWhat + "，位置" + m_nPos + ": " + m_sText);
		}

		private void skip() {
			while (m_nPos < m_sText.length() && Character.isWhitespace(m_sText.charAt(m_nPos)))
				m_nPos++;
		}

		private boolean take(String sOp) {
			skip();
			if (!m_sText.startsWith(sOp, m_nPos))
				return false;
			m_nPos += sOp.length();
			return true;
		}

		private Node conditional() {
			final Node c = binary(0);
			if (!take("?"))
				return c;
			final Node a = conditional();
			if (!take(":"))
				throw error("缺少':'");
			final Node b = conditional();
			return new Node() {
				public Object eval(Map<String, Object> v) {
					return truth(c.eval(v)) ? a.eval(v) : b.eval(v);
				}
			};
		}

		private static final String[][] LEVELS = { { "||" }, { "&&" }, { "==", "!=" },
				{ "<=", ">=", "<", ">" }, { "+", "-" }, { "*", "/", "%" } };

		private Node binary(int nLevel) {
			if (nLevel == LEVELS.length)
				return unary();
			Node n = binary(nLevel + 1);
			for (;;) {
				String sOp = null;
				for (String s : LEVELS[nLevel])
					if (take(s)) {
						sOp = s;
						break;
					}
				if (sOp == null)
					return n;
				n = op(sOp, n, binary(nLevel + 1));
			}
		}

		private Node unary() {
			if (take("!")) {
				final Node n = unary();
				return new Node() {
					public Object eval(Map<String, Object> v) {
						return !truth(n.eval(v));
					}
				};
			}
			if (take("-")) {
				final Node n = unary();
				return new Node() {
					public Object eval(Map<String, Object> v) {
						return arith("-", 0L, n.eval(v));
					}
				};
			}
			if (take("+"))
				return unary();
			return postfix(primary());
		}

		private Node primary() {
			skip();
			if (m_nPos >= m_sText.length())
				throw error("公式不完整");
			char c = m_sText.charAt(m_nPos);
			if (take("(")) {
				Node n = conditional();
				if (!take(")"))
					throw error("缺少')'");
				return n;
			}
			if (c == '\'' || c == '"') {
				StringBuilder s = new StringBuilder();
				m_nPos++;
				while (m_nPos < m_sText.length() && m_sText.charAt(m_nPos) != c) {
					if (m_sText.charAt(m_nPos) == '\\' && m_nPos + 1 < m_sText.length())
						m_nPos++;
					s.append(m_sText.charAt(m_nPos++));
				}
				if (m_nPos >= m_sText.length())
					throw error("字符串没有结束");
				m_nPos++;
				return constant(s.toString());
			}
			if (Character.isDigit(c) || c == '.') {
				int nStart = m_nPos;
				while (m_nPos < m_sText.length()
						&& (Character.isDigit(m_sText.charAt(m_nPos)) || m_sText.charAt(m_nPos) == '.'))
					m_nPos++;
				String s = m_sText.substring(nStart, m_nPos);
				try {
					return constant(s.indexOf('.') < 0 ? (Object) Long.valueOf(s) : (Object) Double.valueOf(s));
				} catch (NumberFormatException e) {
					m_nPos = nStart;
					throw error("数字格式错误");
				}
			}
			if (Character.isJavaIdentifierStart(c)) {
				final String sName = name();
				if ("true".equals(sName))
					return constant(Boolean.TRUE);
				if ("false".equals(sName))
					return constant(Boolean.FALSE);
				if ("null".equals(sName))
					return constant(null);
				return new Node() {
					public Object eval(Map<String, Object> v) {
						if (!v.containsKey(sName))
							throw new IllegalArgumentException("未定义的变量: " + sName);
						return v.get(sName);
					}
				};
			}
			throw error("无法识别的字符'" + c + "'");
		}

		private String name() {
			skip();
			int nStart = m_nPos;
			while (m_nPos < m_sText.length() && Character.isJavaIdentifierPart(m_sText.charAt(m_nPos)))
				m_nPos++;
			if (nStart == m_nPos)
				throw error("缺少名称");
			return m_sText.substring(nStart, m_nPos);
		}

		/** target.name(args) */
		private Node postfix(Node n) {
			while (take(".")) {
				final Node cTarget = n;
				final String sMethod = name();
				if (!take("("))
					throw error("缺少'('");
				final List<Node> cArgs = new ArrayList<Node>();
				if (!take(")")) {
					do {
						cArgs.add(conditional());
					} while (take(","));
					if (!take(")"))
						throw error("缺少')'");
				}
				n = new Node() {
					public Object eval(Map<String, Object> v) {
						Object[] yArgs = new Object[cArgs.size()];
						for (int i = 0; i < yArgs.length; i++)
							yArgs[i] = cArgs.get(i).eval(v);
						return invoke(cTarget.eval(v), sMethod, yArgs);
					}
				};
			}
			return n;
		}

		private static Node constant(final Object o) {
			return new Node() {
				public Object eval(Map<String, Object> v) {
					return o;
				}
			};
		}

		private static Node op(final String sOp, final Node a, final Node b) {
			return new Node() {
				public Object eval(Map<String, Object> v) {
					if ("&&".equals(sOp))
						return truth(a.eval(v)) && truth(b.eval(v));
					if ("||".equals(sOp))
						return truth(a.eval(v)) || truth(b.eval(v));
					Object x = a.eval(v), y = b.eval(v);
					if ("==".equals(sOp))
						return same(x, y);
					if ("!=".equals(sOp))
						return !same(x, y);
					if (sOp.startsWith("<") || sOp.startsWith(">")) {
						int n = compare(x, y);
						return "<".equals(sOp) ? n < 0 : "<=".equals(sOp) ? n <= 0 : ">".equals(sOp) ? n > 0 : n >= 0;
					}
					return arith(sOp, x, y);
				}
			};
		}
	}

	static boolean truth(Object o) {
		if (o instanceof Boolean)
			return (Boolean) o;
		if (o instanceof Number)
			return ((Number) o).doubleValue() != 0;
		if (o instanceof String)
			return ((String) o).length() > 0;
		return o != null;
	}

	static boolean same(Object x, Object y) {
		if (x instanceof Number && y instanceof Number)
			return ((Number) x).doubleValue() == ((Number) y).doubleValue();
		return x == null ? y == null : x.equals(y);
	}

	static int compare(Object x, Object y) {
		if (x instanceof Number && y instanceof Number)
			return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
		if (x instanceof String && y instanceof String)
			return ((String) x).compareTo((String) y);
		throw new IllegalArgumentException("不能比较: " + x + ", " + y);
	}

	static Object arith(String sOp, Object x, Object y) {
		if ("+".equals(sOp) && (x instanceof String || y instanceof String))
			return String.valueOf(x) + String.valueOf(y);
		if (!(x instanceof Number) || !(y instanceof Number))
			throw new IllegalArgumentException("不是数字: " + x + " " + sOp + " " + y);
		Number a = (Number) x, b = (Number) y;
		boolean bWhole = !(a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float);
		if (bWhole && !"/".equals(sOp)) {
			long p = a.longValue(), q = b.longValue();
			if ("%".equals(sOp) && q == 0)
				return Double.NaN;
			return "+".equals(sOp) ? p + q : "-".equals(sOp) ? p - q : "*".equals(sOp) ? p * q : p % q;
		}
		double p = a.doubleValue(), q = b.doubleValue();
		return "+".equals(sOp) ? p + q : "-".equals(sOp) ? p - q : "*".equals(sOp) ? p * q : "/".equals(sOp) ? p / q : p % q;
	}

	static Object invoke(Object cTarget, String sMethod, Object[] yArgs) {
		if (cTarget == null)
			throw new IllegalArgumentException("对象为空，不能调用" + sMethod);
		for (Method m : cTarget.getClass().getMethods()) {
			if (!m.getName().equals(sMethod) || m.getParameterTypes().length != yArgs.length)
				continue;
			Object[] yCall = new Object[yArgs.length];
			Class<?>[] yTypes = m.getParameterTypes();
			boolean bFits = true;
			for (int i = 0; i < yArgs.length && bFits; i++) {
				yCall[i] = coerce(yArgs[i], yTypes[i]);
				bFits = yCall[i] != null || yArgs[i] == null;
			}
			if (!bFits)
				continue;
			try {
				return m.invoke(cTarget, yCall);
			} catch (Exception e) {
				throw new IllegalArgumentException("调用" + sMethod + "失败: " + e, e);
			}
		}
		throw new IllegalArgumentException("没有方法: " + sMethod);
	}

	private static Object coerce(Object o, Class<?> cType) {
		if (o instanceof Number) {
			Number n = (Number) o;
			if (cType == double.class || cType == Double.class) return n.doubleValue();
			if (cType == float.class || cType == Float.class) return n.floatValue();
			if (cType == long.class || cType == Long.class) return n.longValue();
			if (cType == int.class || cType == Integer.class) return n.intValue();
		}
		if (o != null && (cType.isInstance(o) || (cType == boolean.class && o instanceof Boolean)))
			return o;
		return cType == Object.class ? o : null;
	}
}
