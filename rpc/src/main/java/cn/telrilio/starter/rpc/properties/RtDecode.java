/*
 * Holds the response-envelope rules that CustomDecoder checks: the expected success code and the
 * JSON field names for code, message and data.
 */
package cn.telrilio.starter.rpc.properties;

import cn.telrilio.starter.rpc.annotation.Decode;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class RtDecode {

    private int code;
    private String messageField;
    private String dataField;
    private String codeField;

    /**
     * Copies the four Decode annotation attributes one to one.
     */
    public static RtDecode parse(Decode decode) {
        return RtDecode.builder()
                .code(decode.code())
                .codeField(decode.codeField())
                .messageField(decode.messageField())
                .dataField(decode.dataField())
                .build();
    }
}
