package com.lorroza.cus.client.pub.util;

import android.os.Bundle;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Despite the class name, conversions use Gson JSON and Android Bundles.
 */
public class XmlUtil {
	
	/**
	 * 将JAVA对象转换成JSON字符串
	 * @param obj
	 * @return
	 */
	public static String obj2JSON(Object obj){
		
		return new Gson().toJson(obj);
		
	}
	
	/**
	 * 将JSON字符串转换成JAVA对象
	 * @param str
	 * @param cl
	 * @return
	 */
	public static Object getObject4JsonString(String str,Class cl){
		
		return new Gson().fromJson(str, cl);
		
	}
	
	/**
	 * 功   能：	将Map转换成Bundle
	 * 
	 * 参   数：	
	 *	    paramMap：转换Map
	 *     
	 * 返回值：
	 * 		Bundle bundle： 转换后Bundle数据
	 * 
	 */
	public static Bundle map2Bundle(Map<String,Object> paramMap){
		Bundle returnVal=new Bundle();
		
		String tempVal="";
		Iterator<Entry<String, Object>> iter = paramMap.entrySet().iterator();
        while (iter.hasNext()) {
            @SuppressWarnings("rawtypes")
			Entry entry = (Entry) iter.next();
            // Non-null values are stored through String.valueOf, so every value comes back out as
            // a String. Null stays null.
            tempVal = null==entry.getValue()? null:String.valueOf(entry.getValue());
            returnVal.putString((String) entry.getKey(), tempVal);
        }
        
		return returnVal;
	}
	
	/**
	 * 功   能：	将Bundle转换成Map
	 * 
	 * 参   数：	
	 *	    bundle：转换Bundle
	 *     
	 * 返回值：
	 * 		Map returnVal： 转换后Map数据
	 * 
	 */
    public static Map<String, Object> bundle2Map(Bundle bundle){
		Map<String, Object> returnVal=new HashMap<String,Object>();
    
		for(String key:bundle.keySet()){
			// Only String and String[] values are copied. Other types are dropped.
			if(bundle.get(key) instanceof String){
				returnVal.put(key, bundle.getString(key));
			}else if(bundle.get(key) instanceof String[]){
				returnVal.put(key, bundle.getStringArray(key));
			}
		}
		
		return returnVal;
	}
	
	/**
	 * 功   能：	JSON转换成Map
	 * 
	 * 参   数：	
	 *	    strJson：JSON字符串
	 *     
	 * 返回值：
	 * 		Map： 转换后Map数据
	 * 
	 */
	@SuppressWarnings("rawtypes")
	public static Map getMap4Json(String strJson){
		Map returnVal = new HashMap();
		// With Map.class, Gson builds nested maps and turns numbers into Double, so {"a":1} gives
		// a=1.0. Null input returns null.
		returnVal  = (Map)new Gson().fromJson(strJson, Map.class);
		return returnVal;
	}

}
