/*
 * Holds the two validated fields that DemoController binds. ErrorAnswerTest shows that phone is
 * required and that colors accepts a single name or a list.
 */
package cn.telrilio.example.service.web;

import cn.telrilio.starter.common.validator.AnyPattern;
import cn.telrilio.starter.common.validator.EnumValidate;

import lombok.Data;

@Data
public class DemoForm {

    public enum Color {
        RED, GREEN
    }

    @AnyPattern(regex = "1\\d{10}", require = true, message = "手机号格式错误")
    private String phone;

    @EnumValidate(forEnum = Color.class, message = "颜色不支持")
    private Object colors;
}
