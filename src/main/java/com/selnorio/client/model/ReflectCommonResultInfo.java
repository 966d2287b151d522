/*
 * Wraps a response's int result code, message and raw data string, and converts that string on
 * request through ReflectUtil.copy. getData reads it as one JSON object and getListData as a JSON
 * array, and both use the passed object only for its runtime class.
 */
package com.selnorio.client.model;

import cn.rick.core.bean.BaseBean;
import cn.rick.core.http.exception.HttpParseException;
import cn.rick.core.json.JSONArray;
import cn.rick.core.json.JSONObject;
import cn.rick.core.reflect.ReflectUtil;

import java.util.ArrayList;
import java.util.List;

public class ReflectCommonResultInfo<T> extends BaseBean{

	public static final int RESULT_OK = 1;
	public static final int RESULT_FAILURE = 0;
	
	private int result;
	private String msg;
	private String data;
	private T t;
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	/**
	 * Returns null instead of throwing when parsing or copying fails, or when t is null, after
	 * printing the stack trace.
	 */
	public T getData(T t) {
		T tdata=null;
		try {
			tdata= (T) ReflectUtil.copy(t.getClass(),new JSONObject(data));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tdata;
	}
	public void setData(String data) {
		this.data = data;
	}
	
    /**
     * Its T is a method type parameter independent of the class's T. Any failure is rethrown as
     * HttpParseException, whose message includes the raw data.
     */
    public <T> List< T> getListData(T t) throws HttpParseException {
    	
        try {
        	JSONArray aJsonArray= new JSONArray(data);
        	
        List<T> list = new ArrayList<T>();

        	if (aJsonArray != null) {
	            for (int i=0;i<aJsonArray.length();i++) {
	            	T temp = (T)ReflectUtil.copy(t.getClass(),aJsonArray.getJSONObject(i));  
	            	list.add(temp);
	            }
	            return list;
        	} else {
        		return list;
        	}
            
        } catch (Exception e) {
            throw new HttpParseException("data parese  occurs exception:" + data, e);
        }
    }
	
	
	
	
}
