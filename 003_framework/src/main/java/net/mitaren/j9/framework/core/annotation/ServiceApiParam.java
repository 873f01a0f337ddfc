package net.mitaren.j9.framework.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 定义Service接口缺省参数Param */
@Target({ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ServiceApiParam {
	/** 　数据ID */
	String paramId() default "";
	/** 数据类型 */
	String paramClass() default "";
	/** 检查参数合法性 */
	String check() default "";
}
