/*
 * Declares, at runtime, where a test class loads its configuration from. @Inherited lets a
 * subclass without its own annotation see its superclass's one.
 */
package net.mitaren.j9.framework.test.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 测试类使用的应用配置位置，可带"classpath:"或"file:"前缀
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AppContextConfiguration {

	/**
	 * The default is empty, so an annotation without locations lists nothing.
	 */
	String[] locations() default {};

	/**
	 * 是否继承父类声明的位置
	 */
	boolean inheritLocations() default true;

}
