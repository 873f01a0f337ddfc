package net.mitaren.j9.framework.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 定义Service接口缺省参数 */
@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface ServiceApi {
	/** BeanId */
	String beanId() default "";
	/**　缺省业务名 */
	String generaName() default "";
}
