/*
 * Parses server replies that are JSON objects holding a result field and an exception field. Both
 * byte-array parsers call hasException first, so an error code surfaces as BusinessException
 * before any result is read.
 */
package com.jalsarel.treasurear.util;

import com.jalsarel.treasurear.exception.BusinessException;
import com.jalsarel.webserverar.command.ParameterConst;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 和服务器交互时，JSON相关的解析工具类
 */
public class JSonUtil {

	public static List<String> parseJSonResultList(byte[] input)
			throws BusinessException, JSONException {

		List<String> resultList = new ArrayList<String>();

		JSONObject jObject = new JSONObject(StringUtil.bytesToString(input));
		hasException(jObject);

		// Each element of the lists array is kept as its JSON text, so objects can be parsed again
		// by the caller.
		JSONArray jsonArray = jObject.getJSONArray("lists");

		for (int i = 0; i < jsonArray.length(); i++) {
			resultList.add(jsonArray.get(i).toString());
		}

		return resultList;
	}

	/**
	 * Takes a bare JSON array string and does no error-code check.
	 */
	public static List<String> parseJSonResult(String result)
			throws JSONException {

		List<String> resultList = new ArrayList<String>();

		JSONArray jsonArray = new JSONArray(result);

		for (int i = 0; i < jsonArray.length(); i++) {
			resultList.add(jsonArray.get(i).toString());
		}

		return resultList;
	}

	public static String parseJSonResultString(byte[] input)
			throws BusinessException, JSONException {

		JSONObject jObject = new JSONObject(StringUtil.bytesToString(input));
		hasException(jObject);

		return jObject.getString(ParameterConst.RETURN_RESULT);
	}

	public static boolean hasException(JSONObject jObject)
			throws BusinessException {

		try {

			// A missing exception field, an empty value or the text "null" (what getString gives
			// for JSON null) all count as no error; a missing field's JSONException is swallowed
			// below.
			String errorCode = jObject
					.getString(ParameterConst.RETURN_EXCEPTION);

			if (!(errorCode == null || "".equals(errorCode) || "null"
					.equals(errorCode))) {
				BusinessException exp = new BusinessException();
				exp.setErrorCode(errorCode);
				throw exp;
			}
		} catch (JSONException e) {
		}

		// Returns false whenever it returns; an error is reported only by throwing.
		return false;
	}
}
