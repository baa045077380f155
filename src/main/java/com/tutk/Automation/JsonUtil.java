/*
 * Builds JSON request bodies and URLs for a rules-and-devices REST service and sends them through
 * NetUtil. Every URL is BASE_URL plus PORT plus a path, built by getRulesCodeUrl or
 * getDevicesCodeUrl. The post helpers pair one of those URLs with a body from setRules or
 * setDevices. The static fields are public, mutable and shared by all callers, so changing
 * BASE_URL redirects every later request. The other request helpers wrap NetUtil.getJsonData and
 * pass its exceptions on, except getServerResponse, which turns any failure into fallback text.
 */
package com.tutk.Automation;

import android.util.Log;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

 
	/**
	 * Host part of every URL, read once from the system property smarthome.rules.base when the
	 * class loads, with a built-in default. PORT is appended straight after it, so the value must
	 * hold the scheme and end without a slash or port.
	 */
	public static String BASE_URL = System.getProperty("smarthome.rules.base", "http://203.0.113.10");
	private static String PORT = ":8281";
	public static String DEVICES = "devices";
	/**
	 * RULES begins with a slash and DEVICES does not. The device URL builders add the slash
	 * themselves, and DEVICES doubles as the query key in getRulesCodeUrl.
	 */
	public static String RULES = "/rules";
	public static String ENABLE = "/enable";
	public static String DISABLE="/disable";
	public static String TOKEN_ID="";

	/**
	 * 设置登录请求的json串
	 * 
	 * @param name
	 * @return
	 */
	public static String setLogin(String name) {
		// Both keys carry the same name. Prefixing with "" turns a null name into the text "null"
		// instead of dropping the key, and a JSONException leaves the result as the empty string.
		String jsonresult = "";
		JSONObject object = new JSONObject();
		try {
			object.put("username", "" + name);
			object.put("email", "" + name);
		
			jsonresult = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("getLogin", "生成的json串为:" + jsonresult);
		return jsonresult;
	}

	/**
	 * 设置Rules 请求的json串
	 * 
	 * @param name
	 * @param condition
	 * @param action
	 * @param isOn
	 * @return
	 */
	public static String setRules(String name, List<AutomationDB> condition,List<AutomationDB> action,String isOn) {
		// Stays "" if building the JSON throws a JSONException.
		String jsonresult = "";
		JSONObject object = new JSONObject();
		try {
			object.put("name", "" + name);
			// "enabled" is sent as a string, and it is left out entirely when isOn is null.
			if (isOn!= null){
				object.put("enabled", "" + isOn);	
			}
			JSONArray jsonarray1 = new JSONArray();
			for (AutomationDB auto : condition) {
				// Entries whose nickname is exactly "Add" are skipped in both arrays, so every
				// entry needs a non-null nickname for equals to be called on.
				if(!auto.getNickName().equals("Add")){
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("uid", auto.getUID());
				jsonObj.put("event", auto.getEventsA());
				jsonarray1.put(jsonObj);
				}
			}
			object.put("condition", jsonarray1);
			JSONArray jsonarray = new JSONArray();
			for (AutomationDB auto : action) {
				if(!auto.getNickName().equals("Add")){
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("uid", auto.getUID());
				// The second argument is 1 for an entry flagged off and 2 otherwise;
				// ControlByteArray.getByteArray decides what the control value holds.
				jsonObj.put("control", ControlByteArray.getByteArray(auto.getType(),(auto.isOff()?1:2)));
				jsonarray.put(jsonObj);
				}
			}
			object.put("action", jsonarray);
			jsonresult = object.toString();
			Log.d("getLogin", "生成的json串为1:" + jsonresult);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonresult;
	}


	/**
	 * 删除一个rule
	 * @param uid
	 * @return
	 * @throws Exception
	 */
	public static String deleteRules(String uid) throws Exception {
		// Sends DELETE to the single-rule URL; a null uid makes getRulesCodeUrl return the whole
		// /rules collection URL.
		return NetUtil.getJsonData("DELETE", JsonUtil.getRulesCodeUrl(uid));
	}

	/**
	 * 获取Rules的json串,
	 * 如果传入的参数都为null，返回null
	 * @param uid:设备uid
	 * @param nickName:format参数
	 * @return
	 * @throws Exception
	 */
	public static String getAllRulesCode(String[] uid,String[] nickName) throws Exception {
		// Returns null without a request only when both arrays are null. If just one is null,
		// getRulesCodeUrl falls back to the unfiltered /rules URL.
		if(uid!=null||nickName!=null){
		 return NetUtil.getJsonData("GET", JsonUtil.getRulesCodeUrl(uid, nickName));
		}
		return null;
	}

	/**
	 * 根据rules的uid获取rule，参数为rulesuid
	 * @param uid
	 * @throws Exception
	 */
	public static String getRulesCode(String uid) throws Exception {
		 if (uid != null) {
	         return NetUtil.getJsonData("GET", JsonUtil.getRulesCodeUrl(uid));
		 }
		 return null;
	}

	/**
	 * 使rule状态生效（ENABLE/DISABALE）
	 * @param uid:rulesuid
	 * @param isOn:状态
	 * @return
	 * @throws Exception
	 */
	public static String postRulesCode(String uid, boolean isOn) throws Exception {
			// Appends the action to the rule URL and uses POST in both cases. For example, uid R1
			// with isOn true gives BASE_URL + ":8281/rules/R1/enable".
			return (isOn) ? NetUtil.getJsonData("POST", JsonUtil.getRulesCodeUrl(uid) + ENABLE)
					: NetUtil.getJsonData("POST", JsonUtil.getRulesCodeUrl(uid) + DISABLE);

	}

	/**
	 * 上传一个rule，包括设置、编辑、
	 * 如果是设置（传入的RulesUID应该为null）
	 * 编辑UID不能为null
	 * @param method
	 * @param RulesUID
	 * @param Name
	 * @param condition
	 * @param action
	 * @param isOn
	 * @return
	 */
	public static String postRulesCode(String method, String RulesUID, String Name,List<AutomationDB> condition,List<AutomationDB> action,String isOn) {
		// A null RulesUID sends the body to the /rules collection, otherwise to /rules/<uid>; the
		// HTTP method is whatever the caller passes.
		return NetUtil.postJson(method, JsonUtil.getRulesCodeUrl(RulesUID), JsonUtil.setRules(Name, condition,action,isOn));
	}

	/**
	 * Joins each array with commas and cuts the trailing comma. For example, uid {"A","B"} with
	 * nickName {"x"} gives .../rules?format=x&devices=A,B, and an empty nickName array gives
	 * .../rules?devices=A,B.
	 */
	public static String getRulesCodeUrl(String[] uid,String[] nickName) {
		String jsonresult = "";
		// Either array being null means no filter at all.
		if(uid==null||nickName==null){
			jsonresult=BASE_URL + PORT + RULES;
		}else{
		StringBuffer JSON_FORMAT=new StringBuffer();
		StringBuffer JSON_UID=new StringBuffer();
		for(String nn:nickName){
			JSON_FORMAT.append(nn);
			JSON_FORMAT.append(",");
		}
		for(String nn:uid){
			JSON_UID.append(nn);
			JSON_UID.append(",");
		}
		if(JSON_FORMAT.toString().equals("")){
			// Math.max stops an empty uid array from calling substring(0,-1); the URL then ends in
			// "devices=".
			jsonresult = BASE_URL + PORT +  RULES + "?"+DEVICES+"="
					+ JSON_UID.substring(0,Math.max(0,JSON_UID.length()-1));
		}else{
		jsonresult = BASE_URL + PORT +  RULES + "?format=" + JSON_FORMAT.substring(0,JSON_FORMAT.length()-1)
				+ "&" + DEVICES + "="
				+ JSON_UID.substring(0,Math.max(0,JSON_UID.length()-1));
		}
		Log.d("getLogin", "生成的json串为:" + jsonresult);
		}
		
		return jsonresult;

	}

	/**
	 * 获取某一个规则的url
	 * 如果传入的uid为空，就返回所有规则的url
	 * @param uid
	 * @return
	 */
	public static String getRulesCodeUrl(String uid) {
		if (uid != null) {
			return BASE_URL + PORT + RULES + "/" + uid;
		} else {
			return BASE_URL + PORT + RULES;
		}
	}

	/**
	 * 设置devices请求的json串
	 * 
	 * @param condition
	 * @return
	 */
	public static String setDevices(AutomationDB condition) {
		// Sends name, uid and the type id as strings and events as a JSON array of ints, in the
		// order getEvents yields them. Returns "" if a JSONException occurs.
		String jsonresult = "";
		JSONObject object = new JSONObject();
		try {
				object.put("name", "" + condition.getNickName());
			object.put("uid", "" + condition.getUID());
			object.put("type", "" + condition.getType().getTypeID());
			JSONArray jsonarray = new JSONArray();
			for (int auto : condition.getEvents()) {
				jsonarray.put(auto);
			}
			object.put("events", jsonarray);
			jsonresult = object.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("getLogin", "生成的json串为:" + jsonresult);
		return jsonresult;
	}

	/**
	 * 上传设备的属性
	 * @param method
	 * @param deviceUid
	 * @param condition
	 * @return
	 */
	public static String postDeviceCode(String method, String deviceUid,AutomationDB condition) {
		// A null deviceUid posts to /devices, otherwise to /devices/<uid>.
		return NetUtil.postJson(method, JsonUtil.getDevicesCodeUrl(deviceUid), JsonUtil.setDevices(condition));
	}

	/**
	 * 根据设备uid获取设备
	 */
	public static String getDevicesCode(String deviceUid) throws Exception {

		 if (deviceUid != null) {
	        return NetUtil.getJsonData("GET", JsonUtil.getDevicesCodeUrl(deviceUid));
		 }
		   return null;
	}

	/**
	 * 获取设备的url
	 * @param deviceUid：如果传入deviceUid=null，获取所有的
	 * @return
	 */
	public static String getDevicesCodeUrl(String deviceUid) {
		if (deviceUid != null) {
			return BASE_URL + PORT + "/" + DEVICES + "/" + deviceUid;
		} else {
			return BASE_URL + PORT + "/" + DEVICES;
		}
	}

	/**
	 * 获取服务器的返回值
	 * @param whichURL：谁的请求链接
	 * @return
	 * @throws Exception
	 */
	public static String getServerResponse(String whichURL) throws Exception {
		// Starts as the fallback text, so any failure leaves it as the result.
		String data="网络出错";
		// ProtocolException must be caught before IOException, its superclass, or the later catch
		// would be unreachable and fail to compile. Both are ignored and return the fallback,
		// while any other exception is logged first.
		try {
			data = NetUtil.getJsonData("GET", whichURL);
		} catch (ProtocolException e) {
		} catch (IOException e) {
		} catch (Exception e) {
			e.printStackTrace();
			data="网络出错";
		}
		return data;
	}

	
	/**
	 * 在json作用域里面根据关键值去寻找value值
	 * @param oldJsonData:原始字符
	 * @param whichKey:你需要去寻找的value值对应的key
	 * @return:返回新的值
	 * @throws Exception
	 */
	public  static String getResultByKey(String oldJsonData,String whichKey) throws Exception{
		// Throws JSONException when the text is not a JSON object or the key is absent.
		JSONObject jsonData = new JSONObject(oldJsonData);
		return jsonData.getString(whichKey);
		
	}
	

	
}
