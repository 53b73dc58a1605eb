package com.jalsarel.treasurear.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jalsarel.treasurear.exception.BusinessException;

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
    public void anEmptyCodeIsNoErrorAndAListReplysCodeIsRaised() throws Exception {
        assertEquals(Arrays.asList("{\"a\":1}", "{\"a\":2}"),
                JSonUtil.parseJSonResultList(bytes("{\"exception\":\"\",\"lists\":[{\"a\":1},{\"a\":2}]}")));
        // a refusal carries no lists
        try {
            JSonUtil.parseJSonResultList(bytes("{\"exception\":\"err200001\"}"));
            fail();
        } catch (BusinessException e) {
            assertEquals("err200001", e.getErrorCode());
        }
    }
}
