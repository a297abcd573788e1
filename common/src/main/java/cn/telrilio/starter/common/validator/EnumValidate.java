package cn.telrilio.starter.common.validator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The value, or each element of a collection or array, is one of the enum's constants: their
 * names, or the values of their {@link #field()}, less {@link #exclude()}.
 */
@Documented
@Constraint(validatedBy = EnumValidator.class)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface EnumValidate {

    Class<? extends Enum> forEnum();

    String field() default "";

    String[] exclude() default {};

    boolean ignoreCase() default false;

    String message() default "取值错误";

    boolean require() default false;

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
