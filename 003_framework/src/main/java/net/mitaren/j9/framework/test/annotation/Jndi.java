/*
 * @Inherited with a class target lets a test subclass see its superclass's Jndi annotation when it
 * declares none.
 */
package net.mitaren.j9.framework.test.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 测试时绑定到JNDI的数据源
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Jndi {

	/**
	 * Each element is a nested DataSource annotation; the default empty array declares none.
	 */
	DataSource[] dataSources() default {};

	/**
	 * 是否继承父类声明的数据源
	 */
	boolean inheritLocations() default true;

}
