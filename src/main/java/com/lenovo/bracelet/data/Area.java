/*
 * Plain holder for one area record's seven strings as public fields, filled either field by field
 * after the no-arg constructor or all at once by the seven-argument constructor in declared order;
 * toString prints every field.
 */
package com.lenovo.bracelet.data;

public class Area {
	public String areaid;
	public String nameen;
	public String namecn;
	public String districten;
	public String districtcn;
	public String proven;
	public String provcn;
	public Area(){}
	public Area(String areaid, String nameen, String namecn,
			String districten, String districtcn, String proven, String provcn) {
		super();
		this.areaid = areaid;
		this.nameen = nameen;
		this.namecn = namecn;
		this.districten = districten;
		this.districtcn = districtcn;
		this.proven = proven;
		this.provcn = provcn;
	}
	@Override
	public String toString() {
		return "Area [areaid=" + areaid + ", nameen=" + nameen + ", namecn="
				+ namecn + ", districten=" + districten + ", districtcn="
				+ districtcn + ", proven=" + proven + ", provcn=" + provcn
				+ "]";
	}
	
}
