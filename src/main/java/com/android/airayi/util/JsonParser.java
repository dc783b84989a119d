/*
 * Wraps fastjson parsing and turns any parse failure into a logged null result. parseBean fills a
 * BaseBean field by field from the Result and Message keys, converting each Message.Data entry
 * into the requested element class.
 */
package com.android.airayi.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.airayi.bean.json.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class JsonParser {
    public static final String tag = "k";

    /**
     * Returns null instead of throwing when the body is not valid JSON.
     */
    public static JSONObject parseObject(String body) {

        JSONObject result = null;
        try {
            result = JSON.parseObject(body);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(tag, "json parse exception body: " + body, e);
            result = null;
        }

        return result;
    }

    /**
     * Any exception raised while reading discards the partly filled bean and returns null, so
     * callers must check for null as well as for fields left unset because their keys were absent.
     */
    public static <T> BaseBean<T> parseBean(String body, Class<T> elementClazz) {
        BaseBean<T> result = new BaseBean<T>();
        JSONObject jsonObject = null;
        try {
            jsonObject = JSON.parseObject(body);
            if (jsonObject.containsKey("Result")) {
                result.Result = jsonObject.getString("Result");
            }
            if (jsonObject.containsKey("Message")) {
                BaseBean.MessageBean<T> messageBean = new BaseBean.MessageBean<>();
                result.Message = messageBean;
                JSONObject jsonMessage = jsonObject.getJSONObject("Message");
                if (jsonMessage.containsKey("Msg")) {
                    messageBean.Msg = jsonMessage.getString("Msg");
                }
                if (jsonMessage.containsKey("Code")) {
                    messageBean.Code = jsonMessage.getString("Code");
                }
                if (jsonMessage.containsKey("Data")) {
                    JSONArray jsonData = jsonMessage.getJSONArray("Data");
                    if (jsonData != null) {
                        List<T> elements = new ArrayList<>();
                        // JSONObject elements are kept as raw objects; any other class goes
                        // through fastjson's typed conversion.
                        boolean isJSONObject = elementClazz == JSONObject.class;
                        for (int i = 0; i < jsonData.size(); i++) {
                            // Null entries are skipped, so [a, null, b] yields a two-element list.
                            if (jsonData.get(i) != null) {
                                elements.add(isJSONObject ? (T) jsonData.getJSONObject(i)
                                        : jsonData.getObject(i, elementClazz));
                            }
                        }
                        messageBean.Data = elements;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(tag, "json parse exception body: " + body, e);
            result = null;
        }
        return result;
    }
}
