/*
 * Unwraps a JSON response envelope when the thread's RpcContext holds a decode setting that is not
 * ignored: a 2xx body is parsed, its code field is checked against the expected code, and only its
 * data field is converted to the method's return type. Otherwise decoding goes to the delegate,
 * which by default is Spring's converter chain.
 */
package cn.telrilio.starter.rpc.base;

import cn.telrilio.starter.common.exception.BizRuntimeException;
import cn.telrilio.starter.common.util.JsonUtils;
import cn.telrilio.starter.rpc.context.RpcContext;
import cn.telrilio.starter.rpc.model.DecodeBo;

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
     * HTTP_OK and HTTP_RD bound the accepted status range as 200 inclusive to 300 exclusive.
     */
    public static final int HTTP_OK = 200;
    public static final int HTTP_RD = 300;
    private final Decoder delegate;
    private final RpcContext context;

    public CustomDecoder(ObjectFactory<HttpMessageConverters> messageConverters, RpcContext context) {
        // OptionalDecoder wraps ResponseEntityDecoder, which wraps SpringDecoder, so Optional and
        // ResponseEntity return types are unwrapped before message conversion.
        this.delegate = new OptionalDecoder(new ResponseEntityDecoder(new SpringDecoder(messageConverters)));
        this.context = context;
    }

    public CustomDecoder(Decoder decoder, RpcContext context) {
        this.delegate = decoder;
        this.context = context;
    }
    @Override
    public Object decode(Response response, Type type) throws IOException, DecodeException, FeignException {

        DecodeBo decode = context.getDecode();
        // Without a per-call decode setting, or when it is marked ignored, the response goes to
        // the delegate untouched.
        if (decode == null || decode.getIgnore()) {
            return delegate.decode(response, type);
        }

        int status = response.status();
        if (status >= HTTP_OK && status < HTTP_RD) {
            // The whole body is read here as UTF-8 text before parsing.
            String result = Util.toString(response.body().asReader(StandardCharsets.UTF_8));
            JsonNode jsonNode = JsonUtils.toJsonNode(result);
            // 检验 code
            String codeField = decode.getCodeField();
            String msgField = decode.getMessageField();
            String dataField = decode.getDataField();
            int code = jsonNode.get(codeField).intValue();
            String msg = jsonNode.get(msgField).asText();
            // With the default setting, {"code":0,"msg":"ok","data":{...}} passes, while
            // {"code":40001,"msg":"bad"} throws BizRuntimeException(40001, "bad").
            if (code != decode.getCode()) {
                throw new BizRuntimeException(code, msg);
            }
            // Generic return types such as List<Foo> are rebuilt from their raw class and type
            // arguments; plain classes deserialize directly.
            if (type instanceof ParameterizedType) {
                ParameterizedType parameterizedType = (ParameterizedType) type;
                Type rawType = parameterizedType.getRawType();
                Type[] actualTypeArguments = parameterizedType.getActualTypeArguments();
                return JsonUtils.deserializeGeneric(jsonNode.get(dataField).toString(), (Class) rawType, actualTypeArguments);
            }
            return JsonUtils.deserialize(jsonNode.get(dataField), (Class) type);
        } else {
            // Redirect and error statuses such as 302 or 500 fail here before any envelope check.
            throw new DecodeException(status, "http status " + status + " invalid!", response.request());
        }
    }
}
