/*
 * Checks that a value, or each element of a collection, is one of the allowed constants of the
 * enum named in @EnumValidate. initialize builds the allowed set from each constant's name, or
 * from the toString of a chosen field, then removes the excluded entries and applies case folding.
 * isValid applies the same folding to each input string and rejects the first one that is not in
 * the set. A null value passes unless require is set.
 */
package cn.telrilio.starter.common.validator;

import cn.telrilio.starter.common.util.java.CollectionUtils;
import cn.telrilio.starter.common.util.java.FieldUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.springframework.util.StringUtils;

public class EnumValidator implements ConstraintValidator<EnumValidate, Object> {

    private String message;

    private boolean require;

    /**
     * Either lowercasing or identity, applied both to the allowed set and to the input, so the two
     * always compare in the same case.
     */
    private Function<String, String> caseFunction;

    private Set<String> allowSet = new HashSet<>();

    @Override
    public void initialize(EnumValidate annotation) {
        this.message = annotation.message();
        this.require = annotation.require();
        caseFunction = annotation.ignoreCase() ? String::toLowerCase : Function.identity();
        Class<? extends Enum> aEnum = annotation.forEnum();
        Enum[] enumArray = aEnum.getEnumConstants();
        for (Enum anEnum : enumArray) {
            String value;
            // With a field name set, the allowed value is that field's value on each constant,
            // converted with toString; otherwise the constant's name is used.
            if (!StringUtils.isEmpty(annotation.field())) {
                value = FieldUtils.get(anEnum, annotation.field()).toString();
            } else {
                value = anEnum.name();
            }
            allowSet.add(value);
        }
        // Exclusions are removed before case folding, so they must match the stored values
        // exactly: excluding "green" does not remove "GREEN" even when ignoreCase is set.
        if (annotation.exclude().length > 0) {
            List<String> excludeList = Arrays.asList(annotation.exclude());
            allowSet.removeAll(excludeList);
        }
        // The set is rebuilt after folding; with constants RED and GREEN, ignoreCase on and GREEN
        // excluded, it ends as {"red"}, so "Red" passes and "green" fails.
        allowSet = allowSet.stream().map(caseFunction).collect(Collectors.toSet());
    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        if(value == null){
            if (!require) {
                return true;
            }
            context.disableDefaultConstraintViolation();
            context.buildConstraintViolationWithTemplate(message).addConstraintViolation();
            return false;
        }
        List<String> array = CollectionUtils.toArray(value);
        for (String str : array) {
            str = caseFunction.apply(str);
            if (!allowSet.contains(str)) {
                // The first string that is not allowed stops the loop and reports the annotation's
                // message instead of the default one.
                context.disableDefaultConstraintViolation();
                context.buildConstraintViolationWithTemplate(message).addConstraintViolation();
                return false;
            }
        }
        return true;
    }
}
