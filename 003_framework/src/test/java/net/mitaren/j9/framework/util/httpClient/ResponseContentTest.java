package net.mitaren.j9.framework.util.httpClient;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ResponseContentTest {

	@Test
	public void decodesWithItsCharset() throws Exception {
		ResponseContent content = new ResponseContent();
		content.setContentBytes("número".getBytes("GBK"));
		content.setEncoding("GBK");
		assertEquals("número", content.getContent());
		content.setContentBytes("número".getBytes("UTF-8"));
		assertEquals("número", content.getContent("UTF-8"));
	}
}
