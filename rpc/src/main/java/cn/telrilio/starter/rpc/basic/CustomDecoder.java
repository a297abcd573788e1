/*
 * Decodes Feign responses in one of two ways. When the RpcContext carries an RtDecode, a 2xx body
 * is parsed as a JSON envelope and its code is checked against the expected value. Only the data
 * field is then mapped to the target type. Without an RtDecode, decoding falls to the Spring
 * chain. The field names and the expected code come from RtDecode.
 */
package cn.telrilio.starter.rpc.basic;

import cn.telrilio.starter.common.exception.BizRuntimeException;
import cn.telrilio.starter.common.util.JsonUtils;
import cn.telrilio.starter.rpc.context.RpcContext;
import cn.telrilio.starter.rpc.properties.RtDecode;

import com.fasterxml.jackson.databind.JsonNode;

import feign.FeignException;
import feign.Response;
import feign.Util;
import feign.codec.DecodeException;
import feign.codec.Decoder;
import feign.optionals.OptionalDecoder;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.cloud.openfeign.support.ResponseEntityDecoder;
import org.springframework.cloud.openfeign.support.SpringDecoder;

public class CustomDecoder implements Decoder {

    /**
     * Success statuses are the half-open range [200, 300), so a 300 status already fails.
     */
    public static final int HTTP_OK = 200;
    public static final int HTTP_RD = 300;

    private final Decoder delegate;
    private final RpcContext context;

    public CustomDecoder(ObjectFactory<HttpMessageConverters> messageConverters, RpcContext context) {
        // Chain order is Optional unwrapping, then ResponseEntity unwrapping, then Spring message
        // converters for the plain body.
        this.delegate = new OptionalDecoder(
                new ResponseEntityDecoder(new SpringDecoder(messageConverters)));
        this.context = context;
    }

    public CustomDecoder(Decoder decoder, RpcContext context) {
        this.delegate = decoder;
        this.context = context;
    }

    @Override
    public Object decode(Response response, Type type) throws IOException, DecodeException, FeignException {
        RtDecode decode = context.getRtDecoder();
        if (decode == null) {
            return delegate.decode(response, type);
        }
        int status = response.status();
        if (status >= HTTP_OK && status < HTTP_RD) {
            // The whole body is read as UTF-8 text, so the envelope is parsed once and the data
            // node is taken from that tree.
            String result = Util.toString(response.body().asReader(StandardCharsets.UTF_8));
            JsonNode jsonNode = JsonUtils.toJsonNode(result);
            String codeField = decode.getCodeField();
            String msgField = decode.getMessageField();
            String dataField = decode.getDataField();
            int code = jsonNode.get(codeField).intValue();
            String msg = jsonNode.get(msgField).asText();
            // Example: with expected code 0, a body code of 500 and message "fail" throws
            // BizRuntimeException(500, "fail"), and the data field is never read.
            if (code != decode.getCode()) {
                throw new BizRuntimeException(code, msg);
            }
            // For generic targets such as List<User>, the raw class and its type arguments are
            // passed separately, because a ParameterizedType is not a Class.
            if (type instanceof ParameterizedType) {
                ParameterizedType parameterizedType = (ParameterizedType) type;
                Type rawType = parameterizedType.getRawType();
                Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
                return JsonUtils.deserializeGeneric(jsonNode.get(dataField).toString(), (Class<?>) rawType, actualTypeArguments);
            }
            return JsonUtils.deserialize(jsonNode.get(dataField), (Class<?>) type);
        }
        throw new DecodeException(status, "http status " + status + " invalid!", response.request());
    }
}
