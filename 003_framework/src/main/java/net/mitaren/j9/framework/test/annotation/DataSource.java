/*
 * @Target({}) allows no declaration target, so this annotation can only appear as a member value,
 * as in Jndi.dataSources.
 */
package net.mitaren.j9.framework.test.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 一个DriverManagerDataSource的定义，name为其JNDI名称
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface DataSource {

	String name();

	Class<? extends java.sql.Driver> driverClass();

	String url();

	// username and password default to empty strings, not null.
	String username() default "";

	String password() default "";

}
