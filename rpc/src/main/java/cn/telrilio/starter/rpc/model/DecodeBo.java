/*
 * Describes the response envelope that CustomDecoder expects: the success code, the names of the
 * code, message and data fields, and an ignore flag. Lombok generates the accessors and a builder.
 */
package cn.telrilio.starter.rpc.model;

import cn.telrilio.starter.rpc.annotation.Decode;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class DecodeBo {
    public static final String CODE_FIELD = "code";
    public static final String DATA_FIELD = "data";
    public static final String MESSAGE_FIELD = "msg";
    private int code;
    private String messageField;
    private String dataField;
    private String codeField;
    private Boolean ignore;


    /**
     * Copies each attribute of a Decode annotation, mapping its igrone value into ignore.
     */
    public static DecodeBo parse(Decode decode) {
        return DecodeBo
                .builder()
                .code(decode.code())
                .ignore(decode.igrone())
                .codeField(decode.codeField())
                .messageField(decode.messageField())
                .dataField(decode.dataField())
                .build();
    }

    /**
     * Default envelope: success code 0 in field "code", with fields "msg" and "data", not ignored.
     */
    public static DecodeBo defaultDecode() {
        return DecodeBo
                .builder()
                .code(0)
                .codeField(CODE_FIELD)
                .dataField(DATA_FIELD)
                .messageField(MESSAGE_FIELD)
                .ignore(false)
                .build();
    }

}
