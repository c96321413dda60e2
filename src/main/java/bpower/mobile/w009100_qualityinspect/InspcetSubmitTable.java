/*
 * Holds one submitted inspection table: its method and type strings and the element scores to
 * send.
 */
package bpower.mobile.w009100_qualityinspect;

import java.util.ArrayList;

public class InspcetSubmitTable {
public String tablemethod = "";
public String tablemtype = "";
public ArrayList<InspectScore> inspectscore= new ArrayList<InspectScore>();
}
