package net.mitaren.j9.framework.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XmlSaxUtilTest {

	@Test
	public void textSplitByEntitiesIsKeptWhole() throws Exception {
		assertEquals("{r={a=x & y <z>}}", XmlSaxUtil.toMap("<r><a>x &amp; y &lt;z&gt;</a></r>").toString());
	}

	/** the text's own characters are read, whatever encoding the declaration names */
	@Test
	public void nonAsciiTextWithDeclaredEncoding() throws Exception {
		assertEquals("{r={a=caf\u00e9}}", XmlSaxUtil.toMap("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><r><a>caf\u00e9</a></r>").toString());
	}
}
