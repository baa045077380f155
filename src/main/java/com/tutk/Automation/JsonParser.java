/*
 * Turns JSON response strings into AutomationDB and Automation objects: a single device record, a
 * list of rules, or one rule. Each parser returns null for a response that starts with the text
 * error, and also returns null when a JSON lookup throws. A rule becomes an Automation holding two
 * AutomationDB lists: conditions carry a device uid and an event code, and actions carry a uid and
 * a control string.
 */
package com.tutk.Automation;

import com.tutk.smarthome.dev.Accessory.AccessoryType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonParser {

	/**
	 * Expects an object with string uid, name and type plus an integer array events, e.g.
	 * {"uid":"X","name":"Lamp","type":"2","events":[6,7]}. type is a decimal string that is parsed
	 * and passed to AccessoryType.map.
	 */
	public static AutomationDB parseDevicesResult(String result){
		AutomationDB auto = null;
		int[] nevents = null;
		if (result.startsWith("error")) {
		} else {
			 auto = new AutomationDB();
			try {
				JSONTokener jsonTokener = new JSONTokener(result);
				JSONObject joResult = new JSONObject(jsonTokener);
				String petid = joResult.getString("uid");
				String petname = joResult.getString("name");
				String pettype = joResult.getString("type");
				JSONArray jsonArray = joResult.getJSONArray("events");
				// An empty events array gives a zero-length array, not null.
				nevents = new int[jsonArray.length()];

				for(int i = 0;i < jsonArray.length();i++){
					nevents[i] = jsonArray.getInt(i);
				}

				auto.setUID(petid);
				auto.setNickName(petname);
				auto.setType(AccessoryType.map(Integer.parseInt(pettype)));
				auto.setEvents(nevents);


			} catch (JSONException e) {
				e.printStackTrace();
				// A missing key or a wrong value type throws away the partly filled object, so the
				// caller sees null.
				auto = null;
			}
		}

		return auto;
	}

	/**
	 * Expects {"rules":[...]}, where each rule has id, name, an optional enabled, and condition
	 * and action arrays. A rule whose enabled key is missing or JSON null counts as disabled.
	 */
	public static List<Automation> parseAllRulesResult(String result){
		String id = "";
		String name = "";
		String uid = "";
		String event = "";
		String control = "";
		boolean enabled = false;
		List<Automation> listAuto = null;
		if (result != null && result.startsWith("error")) {
		} else {
			listAuto = new ArrayList<Automation>();
			try {
				JSONTokener jsonTokener = new JSONTokener(result);
				JSONObject joResult = new JSONObject(jsonTokener);
				JSONArray rules = joResult.getJSONArray("rules");

				for(int k = 0 ; k < rules.length(); k++){
					JSONObject joobjrules = rules.getJSONObject(k);
					id = joobjrules.getString("id");
					name = joobjrules.getString("name");

				    // Reset for each rule so that one rule's flag does not carry into the next.
				    enabled = false;

					if(!joobjrules.isNull("enabled")){
						enabled = joobjrules.getBoolean("enabled");
					}
					Automation auto = new Automation(id, name, enabled);
					List<AutomationDB> contion = new ArrayList<AutomationDB>();

					JSONArray conditons = joobjrules.getJSONArray("condition");

					for(int j = 0;j < conditons.length();j++){
						JSONObject obj = conditons.getJSONObject(j);
						AutomationDB autodb = new AutomationDB();
						uid = obj.getString("uid");
						event = obj.getString("event");

						autodb.setUID(uid);
						// event arrives as a string and is parsed to an int before it goes to
						// setEventsA, and the nickname starts out equal to the uid.
						autodb.setEventsA(Integer.parseInt(event));
						autodb.setNickName(obj.getString("uid"));
						contion.add(autodb);
					}

					auto.setCondition(contion);

					List<AutomationDB> action = new ArrayList<AutomationDB>();
					JSONArray actions = joobjrules.getJSONArray("action");
					for(int p = 0 ; p < actions.length(); p++){
						JSONObject obj = actions.getJSONObject(p);
						AutomationDB a = new AutomationDB();

						uid = obj.getString("uid");
						control = obj.getString("control");

						a.setUID(uid);
						a.setControl(control);
						a.setNickName(obj.getString("uid"));
						action.add(a);
					}

					auto.setAction(action);

					listAuto.add(auto);
				}
			} catch (Exception e) {
				e.printStackTrace();
				listAuto = null;
			}
		}

		return listAuto;
	}


	/**
	 * Reads the same rule layout as one element of parseAllRulesResult, but from the top-level
	 * object, and returns null on any failure.
	 */
	public static Automation parseRulesResult(String result){
		String id = "";
		String name = "";
		String uid = "";
		String event = "";
		String control = "";
		boolean enabled = false;
		Automation auto = null;
		if (result.startsWith("error")) {
		} else {
			 try {
				JSONTokener jsonTokener = new JSONTokener(result);
				JSONObject joResult = new JSONObject(jsonTokener);
				 id = joResult.getString("id");
				 name = joResult.getString("name");

				 enabled = false;

				if(!joResult.isNull("enabled")){
					enabled = joResult.getBoolean("enabled");
				}

				auto = new Automation(id, name, enabled);

				List<AutomationDB> contion = new ArrayList<AutomationDB>();

				JSONArray conditons = joResult.getJSONArray("condition");

				for(int i = 0;i < conditons.length();i++){
					JSONObject obj = conditons.getJSONObject(i);
					AutomationDB autodb = new AutomationDB();
					uid = obj.getString("uid");
					event = obj.getString("event");

					autodb.setUID(uid);
					autodb.setEventsA(Integer.parseInt(event));
					autodb.setNickName(obj.getString("uid"));
					contion.add(autodb);
				}

				auto.setCondition(contion);

				List<AutomationDB> action = new ArrayList<AutomationDB>();
				JSONArray actions = joResult.getJSONArray("action");
				for(int i = 0 ; i < actions.length(); i++){
					JSONObject obj = actions.getJSONObject(i);
					AutomationDB a = new AutomationDB();

					uid = obj.getString("uid");
					control = obj.getString("control");

					a.setUID(uid);
					a.setControl(control);
					a.setNickName(obj.getString("uid"));
					action.add(a);
				}

				auto.setAction(action);

			} catch (Exception e) {
				e.printStackTrace();
				auto = null;
			}
		}

		return auto;
	}

}
