/*
 * The whole contract is one setter, so an implementing test must store the File itself.
 */
package net.mitaren.j9.framework.test;

import java.io.File;

/**
 * 测试实例实现此接口时，由AppConfigTestExecutionListener传入
 * {@link net.mitaren.j9.framework.test.annotation.AppContextConfiguration}载入的配置文件
 */
public interface AppContextAware {

	void setConfigHome(File configHome);

}
