/*
 * Checks a field against the regex from @AnyPattern. A null value passes unless require is set.
 * Otherwise CollectionUtils.toArray turns the value into strings, and every one of them must
 * match.
 */
package cn.telrilio.starter.common.validator;

import cn.telrilio.starter.common.util.java.CollectionUtils;

import java.util.List;
import java.util.regex.Pattern;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class AnyPatternValidator implements ConstraintValidator<AnyPattern, Object> {
    private String message;

    private boolean require;

    private Pattern pattern;

    @Override
    public void initialize(AnyPattern annotation) {
        this.message = annotation.message();
        this.require = annotation.require();
        // Compiled once when the validator is initialized and reused on every isValid call.
        this.pattern = Pattern.compile(annotation.regex());
    }


    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        if(value == null){
            if (!require) {
                return true;
            }
            // Turns off the default violation and reports the annotation's message in its place.
            context.disableDefaultConstraintViolation();
            context.buildConstraintViolationWithTemplate(message).addConstraintViolation();
            return false;
        }
        List<String> array = CollectionUtils.toArray(value);
        for (String str : array) {
            // matches() needs the whole string to match, so a regex of \d+ rejects "12a".
            if (!pattern.matcher(str).matches()) {
                context.disableDefaultConstraintViolation();
                context.buildConstraintViolationWithTemplate(message).addConstraintViolation();
                return false;
            }
        }
        // A value that yields an empty list has nothing to check, so it passes.
        return true;
    }
}
