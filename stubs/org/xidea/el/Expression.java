package org.xidea.el;

/**
 * Stand-in for org.xidea.el.Expression (the JSEL formula library, which no registry serves): a
 * parsed formula that is evaluated against named values, given as key/value pairs
 * (evaluate("obj", activity)) or as one Map.
 */
public interface Expression {
	Object evaluate(Object... keyValue);
}
