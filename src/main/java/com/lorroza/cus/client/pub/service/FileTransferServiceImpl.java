/*
 * Sends one chunk of a file to the upload service. The chunk is Base64-encoded into a map with its
 * offset, file name, extension, a last-chunk flag and a dated target folder. When md5 is non-null,
 * the caller's param entries and an OPTTYPE letter chosen from param's FILEPATH are merged in too.
 * The map is sent as JSON through PubCommonServiceImpl.updateInfoAttachment, and the send is
 * repeated while that call throws.
 */
package com.lorroza.cus.client.pub.service;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.welvalix.sifa.aclient.util.LoggerUtils;

import org.apache.commons.codec.binary.Base64;

/**
 * 上传文件的通用服务类
 */
public class FileTransferServiceImpl {
	public static String fileTransfer(String filePattern, byte[] buffer,
									  long offset, String md5, String fileName, Map<String, Object> param) {
		Calendar cl = Calendar.getInstance(Locale.CHINA);
		int year = cl.get(Calendar.YEAR);
		int month = cl.get(Calendar.MONTH) + 1;
		int day = cl.get(Calendar.DAY_OF_MONTH);

		Map<String, Object> map = new HashMap<String, Object>();

		map.put("VEDIO", new String(Base64.encodeBase64(buffer)));
		map.put("start", String.valueOf(offset));
		// islast is 1 only for a non-empty md5. An empty md5 still enters the branch below, so it
		// sends MD5Str and param with islast 0.
		map.put("islast", (null == md5 || "".equals(md5)) ? 0 : 1);
		map.put("FileName", fileName + "." + filePattern);
		map.put("ext", filePattern);
		Gson gson = new Gson();
		if (md5 != null) {
			map.put("MD5Str", md5);

			map.putAll(param);
			String filePath = (String) param.get("FILEPATH");

			// The first match wins in this order, so a path containing both "signature" and
			// "idcard" gets "S". A path matching none gets "A".
			if (filePath.contains("signature")) {
				map.put("OPTTYPE", "S");
			}else if (filePath.contains("shixiansifaju")) {
				map.put("OPTTYPE", "Z");
			}else if (filePath.contains("sifasuo")) {
				map.put("OPTTYPE", "X");
			}else if (filePath.contains("juzhang")) {
				map.put("OPTTYPE", "J");
			}else if (filePath.contains("jiejiao")) {
				map.put("OPTTYPE", "G");
			}else if (filePath.contains("idcard")) {
				map.put("OPTTYPE", "I");
			}else {
				map.put("OPTTYPE", "A");
			}
			map.put("TIMES", "0");
		}
		// Calendar.MONTH is zero-based, hence the +1 above. The parts are not zero-padded, so
		// month index 2 and day 5 give ".../3/5/".
		String path = "Upimages/" + year + "/" + month + "/" + day + "/";
		map.put("path", path);
		map.put("pfilePath", path + fileName + "." + filePattern);
		LoggerUtils.e("TASKID="+(String) map.get("TASKID"));

		String reqXml = gson.toJson(map);

		String noPageSql_doUploadFile = reqXml;
		// 出现异常时重试，最多三次；仍无服务端的返回码时返回 "EX99"
		String returnCode = updateInfoAttachment(noPageSql_doUploadFile, null);
		// tries values 1 and 2 pass the check, which allows two repeats after the first call.
		int tries = 1;
		while ("EX99".equals(returnCode) && tries++ < 3) {
			returnCode = updateInfoAttachment(noPageSql_doUploadFile, null);
		}
		return returnCode;

	}

	/**
	 * Turns any exception that escapes the service call into "EX99". Otherwise the service's own
	 * result comes back, such as "01" for an empty reply or "100" after a caught transport or
	 * parse error.
	 */
	private static String  updateInfoAttachment(String reqXml,
                                                String sqlConfig) {
		try {
			return  new PubCommonServiceImpl().updateInfoAttachment(reqXml, sqlConfig);
		} catch(Exception e){
			LoggerUtils.e("updateInfoAttachment exception: " + e);
		}
		return "EX99";
	}
}
