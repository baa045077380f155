/*
 * Declares group and device lookup operations on this class. Every method returns void and has an
 * empty body, so a call reads none of its arguments, returns nothing and changes no state.
 */
package com.tutk.SmartHome;

import android.widget.Button;

import java.util.ArrayList;

public class GroupReformer {
	
	public void getGroupList(){
		
	}
	
	public void getGroupNameWithIndex(int index){
		
	}
	public void getGroupIDWithIndex(int index){
		
	}
	public void getGroupIDWithGroupName(String groupName){
		
	}
	public void getDeviceListWithGroupID(int groupID){
		
	}
	public void updateGroupWithGroupName(String groupName,int groupID){
		
	}
	public void insertGropWithGroupName(String groupName){
		
	}
	public void deleteGroupWithGroupID(int groupID){
		
	}
	public void getAccessoryList(){
		
	}
	public void chooseDeviceWithButton(ArrayList<String> uid_list,Button btn){
		
	}
	public void getDeviceAddBtnStaus(ArrayList<String> uid_list,int index){
		
	}
	public void getDeviceUid(ArrayList<String> uid_list, int index){
		
	}
	public void getDeviceProductName(ArrayList<String> uid_list, int index){
		
	}
	
	
	
}
