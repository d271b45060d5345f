/*
 * Client for a single SOAP 1.1 endpoint. Most calls put the sessionId at the front of a JSON
 * request string, send it as the "reqxml" property of a named operation, and strip one character
 * from each end of the response string. The rest is parsed as JSON into an entity. Codes "00",
 * "01" and "-1" are kept and any other code yields null; "-1" also calls reLogin on the UI given
 * to the constructor. Map overloads serialize the map first, optionally merging SQL settings from
 * Config. Handler overloads do the same work on a new thread and post the result. The login
 * methods send device details and store the returned user.
 */
package com.lorroza.cus.client.pub.service;

import android.os.Handler;
import android.os.Message;

import com.lorroza.cus.client.pub.entity.Logininfo;
import com.lorroza.cus.client.pub.entity.LogininfoList;
import com.lorroza.cus.client.pub.entity.PubData;
import com.lorroza.cus.client.pub.entity.PubDataList;
import com.lorroza.cus.client.pub.entity.PubDataList2;
import com.lorroza.cus.client.pub.ui.IActivityUI;
import com.lorroza.cus.client.pub.util.CommUtil;
import com.lorroza.cus.client.pub.util.Config;
import com.lorroza.cus.client.pub.util.CrashApplication;
import com.lorroza.cus.client.pub.util.XmlUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.welvalix.sifa.aclient.util.LoggerUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * 公共请求数据的类
 */
public class PubCommonServiceImpl {
	private String TAG = "PubCommonServiceImpl";
	/**
	 * Only used to call reLogin when a response code is "-1". It is null after the no-argument
	 * constructor, so that code then passes back silently.
	 */
	private IActivityUI welcomeUi;
	
	public PubCommonServiceImpl(){}
	public PubCommonServiceImpl(IActivityUI welcomeUI){
		welcomeUi = welcomeUI;
	}

	// 多线程
	public void loadDataList(final Map req, final Handler handler,
							 final int whatValue) {
		// Each call starts a new thread. Its result, which may be null, arrives at the handler's
		// thread as msg.obj, tagged with whatValue so the receiver knows which type to cast to.
		// With a null handler the result is dropped.
		new Thread() {
			public void run() {
				PubDataList json = loadDataList(req);
				if (handler != null) {
					Message msg = handler.obtainMessage();
					msg.obj = json;
					msg.what = whatValue;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * configName is passed on as the sqlKey whose Config entries are merged into req before
	 * sending.
	 */
	public void loadDataList(final Map req, final String configName, final Handler handler,
							 final int whatValue) {
		new Thread() {
			public void run() {
				PubDataList json = loadDataList(req, configName);
				if (handler != null) {
					Message msg = handler.obtainMessage();
					msg.obj = json;
					msg.what = whatValue;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	public void loadDataList2(final Map req, final String configName, final Handler handler,
							 final int whatValue) {
		new Thread() {
			public void run() {
				// Same flow as above, but the result is parsed as PubDataList2.
				PubDataList2 json = loadDataList2(req, configName);
				if (handler != null) {
					Message msg = handler.obtainMessage();
					msg.obj = json;
					msg.what = whatValue;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	public void loadData(final Map req, final Handler handler,
						 final int whatValue) {
		new Thread() {
			public void run() {
				PubData json = loadData(req);
				if (handler != null) {
					Message msg = handler.obtainMessage();
					msg.obj = json;
					msg.what = whatValue;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	public void loadData(final Map req, final String configName, final Handler handler,
						 final int whatValue) {
		new Thread() {
			public void run() {
				PubData json = loadData(req,configName);
				if (handler != null) {
					Message msg = handler.obtainMessage();
					msg.obj = json;
					msg.what = whatValue;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	public void loadData(final Map req, final String configName, final Handler handler,
						 final int whatValue, final int listPos) {
		new Thread() {
			public void run() {
				PubData json = loadData(req,configName);
				if (handler != null) {
					Message msg = handler.obtainMessage();
					msg.obj = json;
					msg.what = whatValue;
					// arg1 carries listPos so the receiver can tell which list position the data
					// belongs to.
					msg.arg1 = listPos;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 请求列表方法
	 * 
	 * @param reqXml
	 *            请求报文
	 */
	public PubDataList loadDataList(String reqXml) {
		PubDataList json = null;
		// The sessionId goes first in every request except login, whose request is built before
		// any session exists.
		reqXml=addSessionId(reqXml);
		LoggerUtils.d("请求的报文reqxml=" + reqXml);

		SoapObject request = new SoapObject("http://ep.service.example/", "loadDataList");
		request.addProperty("reqxml", reqXml);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		envelope.bodyOut = request;
		try {
			HttpTransportSE transport = new HttpTransportSE(
					"http://service.example/PubService.ws", 60000);
			// A null SOAP action is passed, so the operation is identified only by the name in the
			// SoapObject.
			transport.call(null, envelope);
			if (envelope.getResponse() != null) {
				String returnJsonxml = envelope.getResponse().toString();
				// Keeps the characters between the first and last ones, so a response of length 10
				// keeps indices 1 to 8.
				returnJsonxml = returnJsonxml.substring(1,
						returnJsonxml.length() - 1);
				LoggerUtils.json(returnJsonxml);
				json = (PubDataList) XmlUtil.getObject4JsonString(
						returnJsonxml, PubDataList.class);
				// For example, "02" discards the parsed object and returns null. "-1" is still
				// returned after reLogin. A transport or parse exception also leaves json null.
				if ("00".equals(json.getCode()) || "01".equals(json.getCode())
						|| "-1".equals(json.getCode())) {
					if("-1".equals(json.getCode())){
						if(welcomeUi!=null){
							welcomeUi.reLogin();
						}
					}
				} else {
					json = null;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return json;

	}

	/**
	 * Calls the same "loadDataList" operation as loadDataList, but maps the reply into
	 * PubDataList2.
	 */
	public PubDataList2 loadDataList2(String reqXml) {
		PubDataList2 json = null;
		reqXml=addSessionId(reqXml);
		LoggerUtils.d("请求的报文reqxml=" + reqXml);

		SoapObject request = new SoapObject("http://ep.service.example/", "loadDataList");
		request.addProperty("reqxml", reqXml);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		envelope.bodyOut = request;
		try {
			HttpTransportSE transport = new HttpTransportSE(
					"http://service.example/PubService.ws", 60000);
			transport.call(null, envelope);
			if (envelope.getResponse() != null) {
				String returnJsonxml = envelope.getResponse().toString();
				returnJsonxml = returnJsonxml.substring(1,
						returnJsonxml.length() - 1);
				LoggerUtils.json(returnJsonxml);
				json = (PubDataList2) XmlUtil.getObject4JsonString(
						returnJsonxml, PubDataList2.class);
				if ("00".equals(json.getCode()) || "01".equals(json.getCode())
						|| "-1".equals(json.getCode())) {
					if("-1".equals(json.getCode())){
						if(welcomeUi!=null){
							welcomeUi.reLogin();
						}
					}
				} else {
					json = null;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return json;

	}
	
	/**
	 * 上传文件
	 * 
	 * @param reqXml
	 *            请求报文
	 */
	public String updateInfoAttachment(String reqXml) {
		// "99" is returned after any exception and also when the server code is "99". An empty
		// reply gives "01". Otherwise the server's code is returned.
		String ret = "99";
		reqXml=addSessionId(reqXml);
		SoapObject request = new SoapObject("http://ep.service.example/", "UploadFile");
		request.addProperty("reqxml", reqXml);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		envelope.bodyOut = request;
		try {
			HttpTransportSE transport = new HttpTransportSE(
					"http://service.example/PubService.ws", 100000);
			transport.call(null, envelope);

			if (envelope.getResponse() != null) {
				String returnJsonxml = envelope.getResponse().toString();
				returnJsonxml = returnJsonxml.substring(1,
						returnJsonxml.length() - 1);
				Map<String, Object> map = XmlUtil.getMap4Json(returnJsonxml);
				if (!"99".equals(map.get("code").toString())) {
					ret = map.get("code").toString();
				}
			} else {
				ret = "01";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 上传文件
	 * 
	 * @param reqXml
	 *            请求报文
	 */
	public String updateInfoAttachment(String reqXml, String sqlConfig) {
		// "100" remains only when an IOException or XmlPullParserException is caught. Other
		// exceptions propagate to the caller, which FileTransferServiceImpl turns into "EX99".
		String ret = "100";
		reqXml=addSessionId(reqXml);
		LoggerUtils.d("请求的报文reqxml=" + reqXml);
		SoapObject request = new SoapObject("http://ep.service.example/", "UploadFile");
		request.addProperty("reqxml", reqXml);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		envelope.bodyOut = request;
		try {
			HttpTransportSE transport = new HttpTransportSE(
					"http://service.example/PubService.ws", 100000);
			transport.call(null, envelope);
			if (envelope.getResponse() != null) {
				String returnJsonxml = envelope.getResponse().toString();
				// Logs the raw reply before its end characters are stripped.
				LoggerUtils.json(returnJsonxml);
				returnJsonxml = returnJsonxml.substring(1,
						returnJsonxml.length() - 1);
				Map<String, Object> map = XmlUtil.getMap4Json(returnJsonxml);
				ret = map.get("code").toString();
			} else {
				ret = "01";
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 请求数据方法
	 * 
	 * @param reqXml
	 *            请求报文
	 */
	public PubData updateData(String reqXml) {
		PubData json = null;
		reqXml=addSessionId(reqXml);
		LoggerUtils.d("请求的报文reqxml=" + reqXml);
		// Uses the "updateData" operation with the same code filtering as loadData.
		SoapObject request = new SoapObject("http://ep.service.example/", "updateData");
		request.addProperty("reqxml", reqXml);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		envelope.bodyOut = request;
		try {
			HttpTransportSE transport = new HttpTransportSE(
					"http://service.example/PubService.ws", 60000);
			transport.call(null, envelope);
			if (envelope.getResponse() != null) {
				String returnJsonxml = envelope.getResponse().toString();
				returnJsonxml = returnJsonxml.substring(1,
						returnJsonxml.length() - 1);
				LoggerUtils.d("返回的报文xml=" + returnJsonxml);
				json = (PubData) XmlUtil.getObject4JsonString(returnJsonxml,
						PubData.class);
				if ("00".equals(json.getCode()) || "01".equals(json.getCode())
						|| "-1".equals(json.getCode())) {
					if("-1".equals(json.getCode())){
						if(welcomeUi!=null){
							welcomeUi.reLogin();
						}
					}
				} else {
					json = null;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 请求数据方法
	 * 
	 * @param reqXml
	 *            请求报文
	 */
	public PubData loadData(String reqXml) {
		PubData json = null;
		reqXml=addSessionId(reqXml);
		LoggerUtils.d("请求的报文reqxml=" + reqXml);

		SoapObject request = new SoapObject("http://ep.service.example/", "loadData");
		request.addProperty("reqxml", reqXml);

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		envelope.bodyOut = request;
		try {
			HttpTransportSE transport = new HttpTransportSE(
					"http://service.example/PubService.ws", 60000);
			transport.call(null, envelope);
			if (envelope.getResponse() != null) {
				String returnJsonxml = envelope.getResponse().toString();
				returnJsonxml = returnJsonxml.substring(1,
						returnJsonxml.length() - 1);
				LoggerUtils.json(returnJsonxml);
				json = (PubData) XmlUtil.getObject4JsonString(returnJsonxml,
						PubData.class);
				if ("00".equals(json.getCode()) || "01".equals(json.getCode())
						|| "-1".equals(json.getCode())) {
					if("-1".equals(json.getCode())){
						if(welcomeUi!=null){
							welcomeUi.reLogin();
						}
					}
				} else {
					json = null;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return json;
	}
	/**
	 * 请求数据方法,适合带map参数直接查询,外层不用封装 请求方法
	 */
	public PubData loadData(Map map) {
		// Sends the map as it is. Unlike loadData(Map, String), no Config SQL settings are merged
		// in.
		String reqXml = XmlUtil.obj2JSON(map);
		return loadData(reqXml);
	}

	/**
	 * 请求列表方法,适合带map参数直接查询,外层不用封装 请求方法
	 */
	public PubDataList loadDataList(Map map, String sqlKey) {
		// A null map becomes an empty one, so the Config entries alone form the request. A
		// non-null caller map is changed in place, and Config entries replace any caller entries
		// with the same key.
		if (map == null) {
			map = new HashMap();
		}
		map.putAll(Config.getSqlInfo(CrashApplication.getAppContext(), sqlKey));
		String reqXml = XmlUtil.obj2JSON(map);
		return loadDataList(reqXml);
	}
	public PubDataList2 loadDataList2(Map map, String sqlKey) {
		if (map == null) {
			map = new HashMap();
		}
		map.putAll(Config.getSqlInfo(CrashApplication.getAppContext(), sqlKey));
		String reqXml = XmlUtil.obj2JSON(map);
		return loadDataList2(reqXml);
	}
	public PubData loadData(Map map, String sqlKey) {
		if (map == null) {
			map = new HashMap();
		}
		LoggerUtils.d("sqlConfig=" + sqlKey);
		map.putAll(Config.getSqlInfo(CrashApplication.getAppContext(), sqlKey));
		String reqXml = XmlUtil.obj2JSON(map);
		return loadData(reqXml);
	}

	public PubDataList loadDataList(Map map) {
		String reqXml = XmlUtil.obj2JSON(map);
		return loadDataList(reqXml);
	}

	/**
	 * Returns null unless the code is "00". If updateData returns null, getCode throws, the
	 * exception is caught and null is returned. On "00", the data map is re-serialized to JSON and
	 * parsed into clas.
	 */
	public  Object updateDataObjectData(String reqXml, Class clas){
		Object obj = null;
		try {
			PubData responend = updateData(reqXml);
			if ("00".equals(responend.getCode())) {
				obj = XmlUtil.getObject4JsonString(XmlUtil.obj2JSON(responend.getData()), clas);// 转成json结构字符串
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Returns null instead of throwing when the key is missing or its value cannot be read as a
	 * string.
	 */
	public String getString(JSONObject js, String Key) {
		String key = null;
		try {
			key = js.getString(Key);
		} catch (JSONException e) {
		}
		return key;
	}

	public  Object loadDataObject(String reqXml, Class clas){
		Object obj = null;
		try {
			PubData responend = loadData(reqXml);
			// Same conversion as updateDataObjectData, but the request goes through loadData.
			if ("00".equals(responend.getCode())) {
				obj = XmlUtil.getObject4JsonString(new String(XmlUtil.obj2JSON(responend.getData())), clas);// 转成json结构字符串
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	@SuppressWarnings("all")
	public List getList(String reqXml, Class clas) {
		PubDataList json = null;
		List list = null;
		try {
			json = loadDataList(reqXml);
			if ("00".equals(json.getCode())) {
				list = new ArrayList();
				for (int i = 0; i < json.getData().size(); i++) {
					list.add(XmlUtil.getObject4JsonString(
							XmlUtil.obj2JSON(json.getData().get(i)), clas
					));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * handler must be non-null here, because unlike the load variants it is used without a check.
	 */
	public void login(final Map req, final Handler handler,
			final int whatValue) {
		new Thread() {
			public void run() {
				Logininfo login = login(req);
				Message msg = handler.obtainMessage();
				msg.obj = login;
				msg.what = whatValue;
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 客户端登陆接口
	 * @param req
	 * @return
	 */
	public Logininfo login(Map<String, Object> req) {
		String reqXml = XmlUtil.obj2JSON(req);
		return login(reqXml);
	}
	/**
	 * QCode reports local failures: "08" after an IOException and "09" after an XML parse error or
	 * an unparseable reply. A null response returns an empty Logininfo with no QCode set. The
	 * 10-second timeout is the shortest in this class.
	 */
	public Logininfo login(String reqXml) {
		Logininfo logininfo = new Logininfo();
		SoapObject request = new SoapObject("http://ep.service.example/", "login");
		request.addProperty("reqxml", reqXml);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);
		envelope.bodyOut = request;

		try {
			HttpTransportSE transport = new HttpTransportSE(
					"http://service.example/PubService.ws", 10000);
			transport.call(null, envelope);
			// 调用webservice方法用于获取该字符串
			if (envelope.getResponse() != null) {
				String returnJsonxml = envelope.getResponse().toString();
				returnJsonxml = returnJsonxml.substring(1,
						returnJsonxml.length() - 1);
				LoggerUtils.json(returnJsonxml);
				LogininfoList loginlist = (LogininfoList) XmlUtil
						.getObject4JsonString(returnJsonxml,
								LogininfoList.class);
				if(loginlist!=null){
					if(loginlist.getData()!=null){
						logininfo = loginlist.getData();
						try {
							// Parses the raw reply a second time to read data.QCode into
							// uniqueCode and the first USERINFO row's ROLE_CODE into roleCode. A
							// JSONException here keeps whatever fields were already set.
							JSONObject json = new JSONObject(returnJsonxml);
							JSONObject object = json.getJSONObject("data");
							String code = object.getString("QCode");
							LoggerUtils.e("uniqueCode="+code);
							logininfo.setUniqueCode(code);
							JSONArray array= object.getJSONArray("USERINFO");
							if(array!=null&&array.length()>0){
								JSONObject object2 = array.getJSONObject(0);
								String string = object2.getString("ROLE_CODE");
								logininfo.setRoleCode(string);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The server's code is stored even when data is null.
					logininfo.setQCode(loginlist.getCode());
				}else{
					logininfo.setQCode("09");
				}

			}
		} catch (IOException e) {
			logininfo.setQCode("08");
		} catch (XmlPullParserException e) {
			logininfo.setQCode("09");
		}
		return logininfo;

	}
	/**
	 * For example, '{"a":1}' with session S becomes '{"sessionId":"S","a":1}', because reqXml
	 * minus its first character is appended after a comma. A null input, or one of length 2 or
	 * less such as "{}", gives '{"sessionId":"S"}'. The input must be a JSON object.
	 */
	private String addSessionId(String reqXml){
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"sessionId\":"+"\""+CrashApplication.getSessionId() +"\"");
		if(reqXml!=null&&reqXml.length()>2){
			sb.append(","+reqXml.substring(1));
		}else{
			sb.append("}");
		}
		return sb.toString();
	}
	/**
	 * 登录
	 * @param name
	 * @param pwd
     * @return
     */
	public Logininfo login(String name, String pwd) {
		Map map = new HashMap();
		map.put("terinalCode", name);
		map.put("Qpassword", pwd);
		String imsi = CommUtil.getIMSI(CrashApplication.getAppContext());
		map.put("imsis", imsi);
		map.put("deviceType", Config.getDeviceType());
		map.put("osVersion", Config.getOsVersion());
		map.put("versionName", Config.getAppName(CrashApplication.getAppContext()));
		map.put("locversioncode", Config.getConfigInfo(CrashApplication.getAppContext(),
				"VERSION"));
		map.put("versionStyle", "1");
		map.put("versionType", "apk");
		map.put("sqlType", "proc");
		map.put("sqlKey", "proc_login_client_android_new");
		// The IMSI is sent twice, as "imsis" and as "deviceId".
		map.put("deviceId", imsi);
		String reqXml = XmlUtil.obj2JSON(map);
		Logininfo login = login(reqXml);
		//记住更新标识和提醒标识
		String autoLogin = CrashApplication.getDb().getUserInfo().getAutoLogin();
		String updateTag = CrashApplication.getDb().getUserInfo().getUpdateTag();
		String remind = CrashApplication.getDb().getUserInfo().getRemind();
		String fileId = CrashApplication.getDb().getUserInfo().getEmployeeFileId();
		// Only a reply carrying QempId is stored. Any existing row with that id is deleted first,
		// so each id keeps one row holding the new session and settings.
		if (login.getQempId() != null) {
			CrashApplication.getDb().getUserInfoDb().delUser(login.getQempId());
			CrashApplication.getDb().getUserInfoDb().insertUser(login.getQempId(), login.getQcompId(), name, pwd
					, login.getQroleType(), login.getQwidth(), login.getQheight(), login.getQziplevel(), login.getQlocType(),
					login.getSessionId(), login.getQname(),autoLogin,updateTag,remind,fileId);
		}
		return login;
	}
}
