/*
 * Static helpers with no shared state: splitting and joining strings, parsing numbers with null or
 * empty defaults, converting wait times to milliseconds, filling a query map, listing months
 * around today, week numbers and a random four-digit string.
 */
package com.lorroza.cus.client.pub.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/** 
 * 公共组件的辅助方法
 */
public class WqUtils {
	public static List<String> strToListByComma(String str){
		List<String> ls=new ArrayList<String>();
		// Splits on the pipe character; String.split drops trailing empty parts, so "a|b||" gives
		// [a, b].
		String arr[]=str.split("\\|"); 
		for (String string : arr) {
			ls.add(string);
		}
		return ls;
	}
	
    public static List<String> strToListBySemicolon(String str){
		List<String> ls=new ArrayList<String>();
		String arr[]=str.split("\\;"); 
		for (String string : arr) {
			ls.add(string);
		}
		return ls;
	}
	
	/**
	 * 转换成SQL语句的IN内容
	 * @param ls
	 * @return
	 */
	public static String listToStrByComma(List<String> ls){
		if (ls==null||ls.isEmpty()) {
			return "";
		}
		StringBuilder sb=new StringBuilder();
		for (int i = 0; i < ls.size(); i++) {
			// 单引号转义，防止SQL注入
			String item = ls.get(i) == null ? null : ls.get(i).replace("'", "''");
			sb.append("'"+item+"',");
		}
		sb.deleteCharAt(sb.length()-1);
		return sb.toString();
	}
	
    public static String listToStrBySemicolon(List<String> ls){
		if (ls==null||ls.isEmpty()) {
			return "";
		}
		StringBuilder sb=new StringBuilder();
		for (int i = 0; i < ls.size(); i++) {
			// Every item is followed by ';', including the last, so [a, b] gives "a;b;".
			sb.append(""+ls.get(i)+";");
		}
		return sb.toString();
	}
	
	public static Double string2Double(String string){
		if (string ==null||"".equals(string)) {
			return null;
		}else{
			// Text that is not a number makes parseDouble throw NumberFormatException.
			return Double.parseDouble(string);
		}
		
	}

	
    public static double string2double(String string){
		if (string ==null||"".equals(string)) {
			return 0.0d;
		}else{
			return Double.parseDouble(string);
		}
	}
	
	
	public static Double Float2Double(Float f){
		return f==null?null:f.doubleValue();
	}
	
    public static double Float2double(Float f){
		return f==null?0.0d:f.doubleValue();
	}
	
	public static int string2int(String s){
		if(s!=null&&!"".equals(s)){
			return Integer.parseInt(s);
		}
		return 0;
	}
	
	public static int getMaxWaitTime(String waitMinite){
		// Turns minutes into milliseconds, e.g. "2" gives 120000.
		return Integer.parseInt(waitMinite)*1000*60;
	}
	
	/**
	 * @param waitMinite
	 * @return
	 */
	public static int getPerWaitTime(int waitMinite){
		// Multiplies by 1000, e.g. 5 gives 5000.
		return waitMinite*1000;
	}
	
	public static String getSysSeparator() {
		return "/";
	}
	
	public static boolean isNotEmpty(String s){
		// False for null, "" and the literal text "null"; the equals calls on constants keep the
		// null case from throwing.
		return !"".equals(s)&&s!=null&&!"null".equals(s)?true:false;
	}
	
    public static String delSpace(String s){
		// 除去地址字符串中的空格
		StringBuilder FTPpath=new StringBuilder();
		// Only ", " pairs are joined, so "a, b,c" gives "a,b,c".
		String[] filePathStr =s.split(", ");
		for (int i = 0; i < filePathStr.length; i++) {
			FTPpath.append(filePathStr[i]+",");
		}
		FTPpath.deleteCharAt(FTPpath.length()-1);
		return FTPpath.toString();
	}
	
    public static boolean isNum(String s){
		if(isNotEmpty(s)){
			Pattern pattern=Pattern.compile("[0-9]*");
			return pattern.matcher(s).matches();
		}
		return false;
	}
	
	public static void setQueryText(Map map,String query_text){
		if(WqUtils.isNotEmpty(query_text)){
			// The check runs on the untrimmed text, so " 12" has a space and goes to employeeName.
			if(WqUtils.isNum(query_text)){
				map.put("terminalCode", query_text.trim());
			}else{
				map.put("employeeName",query_text.trim());
			}
		}
	}
	
    public static String str_replace(String ss,String ss1,String str){
		StringBuffer buff = new StringBuffer("");
		String tmp = "";
		// Each character of ss is a delimiter returned as its own token, so a replacement happens
		// only when ss is one character. For example, (",", ";", "a,b") gives "a;b".
		StringTokenizer matrix = new StringTokenizer(str,ss,true);
		while (matrix.hasMoreTokens()) {
			tmp = matrix.nextToken();
			if (tmp.equals(ss)) {
				buff.append(ss1);
			} else {
				buff.append(tmp);
			}
		}
		return buff.toString();
	}
	
	/**
	 * 取得当前月的前6月，下6月 Array
	 * @return
	 */
	public static String[] getCurrentMonthList(){
		Calendar cldr = new GregorianCalendar();  
		int year = cldr.get(java.util.Calendar.YEAR);
		// Starts six months back, and the 13 entries put the current month at index 6. For
		// example, month 3 starts at -3, wraps to 09 of the prior year, and ends at 09 of the next
		// year.
		int month = cldr.get(java.util.Calendar.MONTH)+1-6;
		
		String[] monthlist = new String[13];
		for(int i=0 ; i< monthlist.length;i++){
			if(month > 12){
				month = month -12;
				year = year +1;
			}else if(month < 1){
				month = month + 12;
				year = year -1 ;
			}
			monthlist[i]=(String.valueOf(year)) + "-" + (month<10?"0"+month:String.valueOf(month));
			month++;
		}
		return monthlist;
	}

	/**
	 * 获得指定日期是一年中的第几周
	 * @param date
	 * @return
	 */
	public static int getWeek(Date date) {

		Calendar calendar = Calendar.getInstance();
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.setTime(date);
		return calendar.get(Calendar.WEEK_OF_YEAR);

	}
	
	/**
	 * 获取4位随机整数
	 */
	public static String random4() {
		// 获得四位数的随机数
		Double random1 = Math.random() * 9000 + 1000;
		// The value lies in [1000, 10000), so cutting at the decimal point leaves four digits.
		String digits = String.valueOf(random1);
		if (digits.indexOf('.') > 0)
			digits = digits.substring(0, digits.indexOf('.'));
		return digits;
	}
    
    public static String StrArrayToStr(String[] strs) throws Exception {
        StringBuilder sb= new StringBuilder();
        for (String str:strs) {
            sb.append("," + str);
        }
        String result="";
        // Removes the leading comma; an empty array gives "".
        if(sb.length()>0) {
            result=sb.substring(1);
            
        }
        return result;
    }
}
