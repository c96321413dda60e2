/*
 * Holds a name string and a num string, both empty by default.
 */
package bpower.mobile.w009103_security;

class DateName {
	String name = "";
	String num = "";
}
