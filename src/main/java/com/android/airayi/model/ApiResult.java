/*
 * Wraps a server response in one shape for callers: a status, a message, an error code, a list of
 * payload items, and caller-supplied extras. fromBean maps a parsed BaseBean into this shape, and
 * isSuccess, hasData and getFirstData read from the result.
 */
package com.android.airayi.model;

import com.android.airayi.bean.json.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class ApiResult<T>
{

    /**
     * 状态：0、1 表示成功，3 表示失败，4 表示数据异常
     */
    public int status = 3;
    public String message = "";
    public String code = "";
    public List<T> data = new ArrayList<>();
    public Object[] extras;

    public boolean isSuccess()
    {
        // Status 1 is a success whose Result is "Continue"; fromBean sets it.
        return (status == 0 || status == 1);
    }

    public boolean hasData()
    {
        return (data != null && data.size() > 0);
    }

    public T getFirstData()
    {
        if (hasData())
        {
            return data.get(0);
        }
        return null;
    }

    public void setExtras(Object... extras)
    {
        this.extras = extras;
    }

    public static <T> ApiResult<T> fromBean(BaseBean<T> model)
    {
        // Passes a single new Object as extras, so extras is never null or empty through this
        // overload.
        return fromBean(model, new Object());
    }

    /**
     * 将数据转换为当前类
     */
    public static <T> ApiResult<T> fromBean(BaseBean<T> model, Object... extras)
    {
        ApiResult<T> result = new ApiResult<>();
        result.setExtras(extras);

        //如果没有数据，则直接返回错误
        if (model == null)
        {
            // Status 4 marks a missing response, kept apart from a server-reported failure, which
            // is status 3.
            result.status = 4;
            result.message = "数据异常";
            return result;
        }

        //处理服务器返回的状态 Result
        if (model.isResultSuccess())
        {
            if ("Continue".equals(model.Result))
            {
                result.status = 1;
            }
            else
            {
                result.status = 0;
            }
        }
        else
        {
            result.status = 3;
        }

        //设置返回的消息
        if (model.hasMessage())
        {
            result.message = model.Message.Msg;
            result.code = model.Message.Code;

            //设置正常的数据
            if (model.hasData())
            {
                // Data is copied only when a message is present. Otherwise data stays the empty
                // list from the field initializer and hasData returns false.
                result.data = model.Message.Data;
            }
        }
        return result;
    }

}
