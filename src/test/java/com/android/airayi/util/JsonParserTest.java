/*
 * Checks how JsonParser.parseBean and ApiResult.fromBean read a reply envelope. Result maps to a
 * status: Success is 0, Continue is 1, Error is 3, and a body that is not JSON, which gives a null
 * bean, is 4. Only Success and Continue count as success. On error the server's Code and Msg are
 * kept. A null item in Data is dropped.
 */
package com.android.airayi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.airayi.bean.json.BaseBean;
import com.android.airayi.bean.json.TagBean;
import com.android.airayi.model.ApiResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reply envelope as JsonParser and ApiResult read it. */
@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {
    /**
     * Passes 7 as an extra, which the success test expects to find in extras[0].
     */
    private static ApiResult<TagBean> read(String body) {
        return ApiResult.fromBean(JsonParser.parseBean(body, TagBean.class), 7);
    }

    @Test
    public void successAndContinueCarryTheirDataAndExtras() {
        ApiResult<TagBean> ok = read("{\"Result\":\"Success\",\"Message\":{\"Code\":\"0\",\"Msg\":\"\","
                + "\"Data\":[{\"Id\":3,\"Content\":\"课程\"},null]}}");
        assertTrue(ok.isSuccess());
        assertEquals(0, ok.status);
        // The Data array holds one tag and one null, and only the tag is kept.
        assertEquals(1, ok.data.size());
        assertEquals("课程", ok.getFirstData().getContent());
        assertEquals(7, ok.extras[0]);

        // Continue counts as success, but its empty Data leaves hasData false.
        ApiResult<TagBean> more = read("{\"Result\":\"Continue\",\"Message\":{\"Code\":\"1\",\"Data\":[]}}");
        assertTrue(more.isSuccess());
        assertEquals(1, more.status);
        assertFalse(more.hasData());
    }

    @Test
    public void errorKeepsTheServersCodeAndMessage() {
        ApiResult<TagBean> error = read("{\"Result\":\"Error\",\"Message\":{\"Code\":\"0007\",\"Msg\":\"手机号错误\",\"Data\":[]}}");
        assertFalse(error.isSuccess());
        assertEquals(3, error.status);
        // The code is kept as a string, so the leading zeros of "0007" survive.
        assertEquals("0007", error.code);
        assertEquals("手机号错误", error.message);
    }

    @Test
    public void aBodyThatIsNotJsonIsDataTrouble() {
        BaseBean<TagBean> bean = JsonParser.parseBean("<html>502</html>", TagBean.class);
        assertEquals(null, bean);
        // Called without extras, on the null bean that the HTML body produced.
        ApiResult<TagBean> result = ApiResult.fromBean(bean);
        assertFalse(result.isSuccess());
        assertEquals(4, result.status);
    }
}
