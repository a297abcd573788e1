/*
 * Bean Validation constraint checked by AnyPatternValidator. ValidatorTest expects a null value to
 * pass unless require is true.
 */
package cn.telrilio.starter.common.validator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The value, or each element of a collection or array, matches the regex.
 */
@Documented
@Constraint(validatedBy = AnyPatternValidator.class)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface AnyPattern {

    String regex();

    String message() default "格式错误";

    // When true, ValidatorTest expects a null value to be reported with this message.
    boolean require() default false;

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
