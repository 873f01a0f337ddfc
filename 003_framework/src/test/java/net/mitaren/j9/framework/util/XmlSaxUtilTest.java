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

	/** an element whose last child has its own name keeps its children, and a later sibling stays at its level */
	@Test
	public void lastChildWithTheParentsName() throws Exception {
		assertEquals("{r={a={a=2, b=1}, c=3}}", XmlSaxUtil.toMap("<r><a><b>1</b><a>2</a></a><c>3</c></r>").toString());
	}
}
