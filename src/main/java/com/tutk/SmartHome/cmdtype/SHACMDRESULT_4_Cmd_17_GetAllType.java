/*
 * Result of command 17: a count and a growable list of integer type values.
 */
package com.tutk.smarthome.cmdtype;

import java.util.ArrayList;

public class SHACMDRESULT_4_Cmd_17_GetAllType  extends SHACMDRESULT{

	public SGETALLTYPE _17_get_all_type;
	
	public SHACMDRESULT_4_Cmd_17_GetAllType(){
		_17_get_all_type = new SGETALLTYPE();
	}
	
	public class SGETALLTYPE{
		public int nNumOfGetAllType;
		/**
		 * Starts empty; nNumOfGetAllType is a separate field and is not derived from this list's
		 * size.
		 */
		public ArrayList<Integer> pGetAllType = new ArrayList<Integer>();
	}
}
