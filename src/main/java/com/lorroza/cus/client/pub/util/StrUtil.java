package com.lorroza.cus.client.pub.util;

/**
 * 共用String函数库
 */
public class StrUtil {

	/**
	 * 功	能：	按长度截取字符串、并且换行到可视条数内
	 *
	 * 参	数：	
	 *		str:原字符串
	 *     count:截取长度
	 *
	 * 返回值：	
	 * 		各长度截取字符串用"\r\n"分隔
	 */
	public static String addEnter(String str,int count){
		StringBuilder buffer=new StringBuilder();
		// count must be above zero, or the loop never ends or throws. For example, "abcde" with 2
		// gives "ab\r\ncd\r\ne".
		while(str.length() > count){
			buffer.append(str.substring(0,count) + "\r\n");
			str=str.substring(count);
		}
		buffer.append(str);
		return buffer.toString();
	}


}
