/*
 * Runs the default Bean Validation provider over a form to check the two custom constraints.
 * Violation messages are gathered into a set, so each case states exactly which constraints should
 * fail. The cases cover a pattern applied per element and with require, enum names with an
 * exclusion, and an enum field's value compared ignoring case.
 */
package cn.telrilio.starter.common;

import static org.assertj.core.api.Assertions.assertThat;

import cn.telrilio.starter.common.validator.AnyPattern;
import cn.telrilio.starter.common.validator.EnumValidate;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.Validation;
import javax.validation.Validator;

import org.junit.jupiter.api.Test;

class ValidatorTest {

    private final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

    enum Color {
        RED("r"), GREEN("g"), BLUE("b");

        private final String code;

        Color(String code) {
            this.code = code;
        }
    }

    static class Form {
        @AnyPattern(regex = "\\d+", message = "digits only")
        Object number;

        @AnyPattern(regex = "\\d+", require = true, message = "required")
        String required = "1";

        @EnumValidate(forEnum = Color.class, exclude = "BLUE", message = "bad color")
        Object color;

        @EnumValidate(forEnum = Color.class, field = "code", ignoreCase = true, message = "bad code")
        String code;
    }

    private Set<String> messages(Form form) {
        Set<ConstraintViolation<Form>> violations = validator.validate(form);
        return violations.stream().map(ConstraintViolation::getMessage).collect(Collectors.toSet());
    }

    @Test
    void anyPatternChecksValueEachElementAndRequire() {
        Form form = new Form();
        // Optional fields are null and required holds "1", so nothing fails: null passes when
        // require is false.
        assertThat(messages(form)).isEmpty();
        form.number = Arrays.asList("12", "3");
        assertThat(messages(form)).isEmpty();
        // An array is checked element by element, so "x" fails even though "12" matches.
        form.number = new String[]{"12", "x"};
        assertThat(messages(form)).containsExactly("digits only");
        // A bare Integer 7 is expected to pass the digit pattern, leaving only the nulled required
        // field to fail.
        form.number = 7;
        form.required = null;
        assertThat(messages(form)).containsExactly("required");
    }

    @Test
    void enumValidateUsesNamesFieldExcludeAndCase() {
        Form form = new Form();
        form.color = Arrays.asList("RED", "GREEN");
        // Matched against each constant's code field with ignoreCase, so "R" matches "r".
        form.code = "R";
        assertThat(messages(form)).isEmpty();
        // BLUE is a constant but is excluded, and "x" matches no code.
        form.color = "BLUE";
        form.code = "x";
        assertThat(messages(form)).containsExactlyInAnyOrder("bad color", "bad code");
        // ignoreCase is false for color, so "red" fails against the name RED, while a null code
        // passes.
        form.color = "red";
        form.code = null;
        assertThat(messages(form)).containsExactly("bad color");
    }
}
