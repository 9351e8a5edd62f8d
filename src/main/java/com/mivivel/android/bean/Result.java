/*
 * Carries a response as four public strings, code, msg, stackMsg and data, along with fixed code
 * constants; parseResult builds one from JSON text.
 */
package com.mivivel.android.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class Result {
	
	public static final String SUESS = "200";
	public static final String LOGIN_INVALID = "400002";
	public static final String NEED_IDCODE = "400003";
	public static final String JSON_ERROR = "json_error";
	
	public String code;//返回码
	public String msg;// 信息
	public String stackMsg;
	public String data;//返回内容json格式
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	
	

	public String getStackMsg() {
		return stackMsg;
	}
	public void setStackMsg(String stackMsg) {
		this.stackMsg = stackMsg;
	}
	/**
	 * getString throws if the text is not a JSON object or any key is missing; the catch sets code
	 * to JSON_ERROR, yet fields read earlier stay set, so a reply lacking stackMsg keeps its msg.
	 * Never returns null.
	 */
	public static Result parseResult(String resultString){
		Result result = new Result();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(resultString);
			result.setCode(jsonObject.getString("code"));
			result.setMsg(jsonObject.getString("msg"));
			result.setStackMsg(jsonObject.getString("stackMsg"));
			result.setData(jsonObject.getString("data"));
		} catch (JSONException e) {
			result.setCode(JSON_ERROR);
			e.printStackTrace();
		}
		return result;
	}
	
	
}
