/*
 * Declares an empty public class with no fields or methods.
 */
package bpower.mobile.w009100_qualityinspect;

public class C030_QualityInspectTableAdapter{
}
