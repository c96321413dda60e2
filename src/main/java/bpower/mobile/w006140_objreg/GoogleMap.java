/*
 * Declares an empty public class with no fields or methods.
 */
package bpower.mobile.w006140_objreg;

public class GoogleMap {
}
