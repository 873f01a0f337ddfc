package net.mitaren.j9.framework.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XmlSaxUtilTest {

	@Test
	public void textSplitByEntitiesIsKeptWhole() throws Exception {
		assertEquals("{r={a=x & y <z>}}", XmlSaxUtil.toMap("<r><a>x &amp; y &lt;z&gt;</a></r>").toString());
	}
}
