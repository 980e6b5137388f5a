/*
 * Checks Md5Utils.md5 against fixed lowercase hex digests for empty, ASCII and non-ASCII input,
 * and checks that a null input gives a null result instead of an exception.
 */
package com.weltatra.yizhiliao;

import com.weltatra.yizhiliao.util.Md5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The utilities' rules: Md5Utils. */
@RunWith(RobolectricTestRunner.class)
public class UtilLogicTest {

    @Test
    public void md5GivesLowerCaseHexOfUtf8() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Utils.md5(""));
        assertEquals("b607a06a7c79ec30bc32c4577ce0bc54", Md5Utils.md5("yizhiliao"));
        assertEquals("a7bac2239fcdcb3a067903d8077c4a07", Md5Utils.md5("中文"));
        assertNull(Md5Utils.md5(null));
    }
}
