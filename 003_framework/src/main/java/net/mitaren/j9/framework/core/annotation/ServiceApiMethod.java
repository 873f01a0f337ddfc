package net.mitaren.j9.framework.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** 定义Service接口缺省参数Method */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ServiceApiMethod {
	/** 业务名 */
	String actionName() default "";
	/** 强制使用 actionName */
	boolean forceOnlyActionName() default false;
	/** 是否继承ServiceApi */
	boolean inherited() default false;
	/** 是否只处理无效(，可能过滤掉好几个共有方法）的method */
	boolean validityFilterOnly() default true;
	/** 是否跳过输入输出结果的log */
	boolean skipLog() default false;
}
