/*
 * Checks that SpringContextUtil.getBeans, given a context set on the shared instance, can leave
 * out prototype-scoped beans; the context is cleared after each test so no other test sees it.
 */
package net.mitaren.j9.framework.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.support.GenericApplicationContext;

public class SpringContextUtilTest {

	@After
	public void dropContext() {
		SpringContextUtil.getInstance().setApplicationContext(null);
	}

	@Test
	public void getBeansLeavesOutPrototypesWhenAsked() {
		GenericApplicationContext ctx = new GenericApplicationContext();
		ctx.registerBeanDefinition("single", new RootBeanDefinition(ArrayList.class));
		RootBeanDefinition prototype = new RootBeanDefinition(ArrayList.class);
		prototype.setScope(BeanDefinition.SCOPE_PROTOTYPE);
		ctx.registerBeanDefinition("prototype", prototype);
		ctx.refresh();
		SpringContextUtil.getInstance().setApplicationContext(ctx);
		// With the second argument false only the singleton comes back; with true, both ArrayList
		// bean definitions are counted.
		assertEquals("[single]", SpringContextUtil.getBeans(ArrayList.class, false, true).keySet().toString());
		assertEquals(2, SpringContextUtil.getBeans(ArrayList.class, true, true).size());
	}
}
