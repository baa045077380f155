/*
 * Holds one automation: an id, a name, an enabled flag, and two lists of AutomationDB entries for
 * its conditions and its actions. The constructor sets only the id, name and flag; condition and
 * action stay null until their setters are called.
 */
package com.tutk.Automation;

import java.util.List;

public class Automation {

	private String Sid;
	private String Name;
	private boolean enabled;
	private List<AutomationDB> condition;
	private List<AutomationDB> action;
	
	public Automation(String sid, String name, boolean enabled) {
		super();
		Sid = sid;
		Name = name;
		this.enabled = enabled;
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
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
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
