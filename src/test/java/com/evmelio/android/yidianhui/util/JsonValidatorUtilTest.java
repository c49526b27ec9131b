/*
 * Checks that JsonValidatorUtil.validate accepts a complete object or array, even with surrounding
 * spaces. It must reject truncated JSON, trailing text, HTML, a bare string, the empty string and
 * null.
 */
package com.evmelio.android.yidianhui.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JsonValidatorUtilTest {

	@Test
	public void acceptsWholeJsonOnly() {
		JsonValidatorUtil util = new JsonValidatorUtil();
		assertTrue(util.validate("{\"datas\":[{\"adv_list\":{\"item\":[]}}]}"));
		assertTrue(util.validate(" [1, 2] "));
		assertFalse(util.validate("{\"datas\":[{\"adv_list\":"));
		assertFalse(util.validate("{\"datas\":1} trailing"));
		assertFalse(util.validate("<html>服务器错误</html>"));
		assertFalse(util.validate("\"text\""));
		assertFalse(util.validate(""));
		assertFalse(util.validate(null));
	}
}
