package org.xidea.el;

/**
 * Stand-in for org.xidea.el.ExpressionFactory (the JSEL formula library, which no registry
 * serves): parses formula text into an Expression.
 */
public abstract class ExpressionFactory {
	/** Parses el (its toString()); a formula that does not parse throws IllegalArgumentException. */
	public abstract Expression create(Object el);
}
