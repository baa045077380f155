package com.tutk.Automation;

import java.util.List;

/**
 * One automation: its id, name and on/off flag, plus its condition and action entries. Both lists
 * stay null until they are set.
 */
public class Automation {

	private String Sid;
	private String Name;
	private boolean isOff;
	private List<AutomationDB> condition;
	private List<AutomationDB> action;
	
	public Automation(String sid, String name, boolean isOff) {
		super();
		Sid = sid;
		Name = name;
		this.isOff = isOff;
	}
	
	public String getSid() {
		return Sid;
	}
	public void setSid(String sid) {
		Sid = sid;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public boolean isOff() {
		return isOff;
	}
	public void setIsOff(boolean isOff) {
		this.isOff = isOff;
	}
	public List<AutomationDB> getCondition() {
		return condition;
	}
	public void setCondition(List<AutomationDB> condition) {
		this.condition = condition;
	}
	public List<AutomationDB> getAction() {
		return action;
	}
	public void setAction(List<AutomationDB> action) {
		this.action = action;
	}
}
