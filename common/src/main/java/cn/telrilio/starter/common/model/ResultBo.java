package cn.telrilio.starter.common.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The uniform response body: code 0 on success, the failure's code and message otherwise.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ResultBo<T> {

    public static final int FAIL = -1;

    private int code;

    private String msg;

    private T data;

    public static <T> ResultBo<T> fail(String msg) {
        return fail(FAIL, msg);
    }

    public static <T> ResultBo<T> fail(int code, String msg) {
        return new ResultBo<>(code, msg, null);
    }
}
