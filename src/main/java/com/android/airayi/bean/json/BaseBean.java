/*
 * Generic envelope for server replies: a Result string plus a Message holding a code, a text and a
 * list of payload items of type T. Callers test isResultSuccess, then use hasData or getFirstData
 * to read the payload. The key constants name the JSON fields, and toString dumps the whole bean
 * as JSON.
 */
package com.android.airayi.bean.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器返回数据基类
 *         {
 *         "Result": "Success" 结果：Success 表示结果正确，Error 表示结果有误，
 *         "Message": {
 *         "Code": "0", 返回代码：
 *         "Msg": "operate success!", 描述
 *         "Data": [] 返回信息:
 *         }
 *         }
 */
public class BaseBean<T> {

	/**
	 * 返回数据结果-- 没有错误
	 */
	public static final String RESULT_VALUE_SUCCESS = "Success";
	/**
	 * 返回数据结果-- 异常错误
	 */
	public static final String RESULT_VALUE_ERROR = "Error";

	/**
	 * 返回数据结果-- 继续，同样视为成功
	 */
	public static final String RESULT_VALUE_CONTINUE = "Continue";

	public static final String RESULT_KEY_RESULT = "Result";
	public static final String RESULT_KEY_MESSAGE = "Message";
	public static final String RESULT_KEY_DATA = "Data";
	public static final String RESULT_KEY_CODE = "Code";
	public static final String RESULT_KEY_MSG = "Msg";

	/**
	 * Defaults to Error, so a reply that never sets Result counts as failed.
	 */
	public String Result = RESULT_VALUE_ERROR;
	/**
	 * Non-null by default; hasMessage still checks because the public field can be set to null.
	 */
	public MessageBean<T> Message = new MessageBean<T>();

	/**
	 * 服务器返回信息基类
	 */
	public static class MessageBean<T> {
		// 变量名与值不能更改
		public String Code = "";
		public String Msg = "";
		public List<T> Data = new ArrayList<T>();
	}

	@Override
	@JSONField(serialize = false)
	public String toString() {
		return JSON.toJSONString(this);
	}

	/**
	 * 是否请求有结果
	 */
	@JSONField(serialize = false)
	public boolean isResultSuccess() {
		// Continue counts as success too; any other value, null included, fails, since the
		// constant is on the left of equals.
		return RESULT_VALUE_SUCCESS.equals(Result) || RESULT_VALUE_CONTINUE.equals(Result);
	}

	/**
	 * 是否有返回信息数据
	 */
	@JSONField(serialize = false)
	public boolean hasMessage() {
		return Message != null;
	}

	/**
	 * 是否有需要的返回数据
	 */
	@JSONField(serialize = false)
	public boolean hasData() {
		return hasMessage() && Message.Data != null && Message.Data.size() > 0;
	}

	/**
	 * 获得返回对象中的第一个数据对象
	 */
	@JSONField(serialize = false)
	public T getFirstData() {
		// Returns null when Message is null, when Data is null or when the list is empty, so
		// callers must null-check the result.
		if (hasData())
			return Message.Data.get(0);
		return null;
	}

}
