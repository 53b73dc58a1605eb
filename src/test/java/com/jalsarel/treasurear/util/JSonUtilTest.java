package com.jalsarel.treasurear.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jalsarel.treasurear.exception.BusinessException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JSonUtilTest {

    private static byte[] bytes(String json) {
        return json.getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void readsResultAndLists() throws Exception {
        assertEquals("{\"uiPhone\":\"13800000001\"}",
                JSonUtil.parseJSonResultString(bytes("{\"exception\":null,\"result\":{\"uiPhone\":\"13800000001\"}}")));
        assertEquals(Arrays.asList("{\"a\":1}", "{\"a\":2}"),
                JSonUtil.parseJSonResultList(bytes("{\"exception\":\"\",\"lists\":[{\"a\":1},{\"a\":2}]}")));
    }

    @Test
    public void anErrorCodeRaisesItsBusinessException() throws Exception {
        try {
            JSonUtil.parseJSonResultString(bytes("{\"exception\":\"err100005\",\"result\":{}}"));
            fail();
        } catch (BusinessException e) {
            assertEquals("err100005", e.getErrorCode());
        }
        try {
            JSonUtil.parseJSonResultList(bytes("{\"exception\":\"err200001\"}"));
            fail();
        } catch (BusinessException e) {
            assertEquals("err200001", e.getErrorCode());
        }
    }

    @Test
    public void emptyNullOrMissingCodeIsNoError() throws Exception {
        JSonUtil.hasException(new JSONObject("{\"exception\":\"\"}"));
        JSonUtil.hasException(new JSONObject("{\"exception\":\"null\"}"));
        JSonUtil.hasException(new JSONObject("{\"exception\":null}"));
        JSonUtil.hasException(new JSONObject("{}"));
    }
}
