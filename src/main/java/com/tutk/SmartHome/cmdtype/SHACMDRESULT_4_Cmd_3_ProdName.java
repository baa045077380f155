/*
 * Result of command 3: the product name bytes and their length, in a holder created at
 * construction.
 */
package com.tutk.smarthome.cmdtype;

public class SHACMDRESULT_4_Cmd_3_ProdName extends SHACMDRESULT {
	
	public SPRODNAME _3_prod_name;
	
	public SHACMDRESULT_4_Cmd_3_ProdName(){
		_3_prod_name = new SPRODNAME();
	}
	
	public class SPRODNAME{
		public int nNameLen; // arr length
		public byte[] pName;
	}	
}
