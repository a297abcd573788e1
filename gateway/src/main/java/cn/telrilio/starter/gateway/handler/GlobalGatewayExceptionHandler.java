/*
 * Turns any exception that escapes the reactive gateway into a JSON ResultBo failure. handle asks
 * resolve for a code and message pair, logs it with the request URI, then writes the body through
 * a ServerResponse whose Context supplies the writers and view resolvers set through the Lombok
 * setters. The HTTP status is GatewayConst.GATEWAY_ERROR in every case, and only the body's code
 * and message vary.
 */
package cn.telrilio.starter.gateway.handler;

import cn.telrilio.starter.common.model.Pair;
import cn.telrilio.starter.common.model.ResultBo;
import cn.telrilio.starter.gateway.constant.GatewayConst;
import cn.telrilio.starter.gateway.constant.GatewayExceptionType;

import java.net.ConnectException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeoutException;

import lombok.Setter;
import lombok.extern.slf4j.Slf4j;
import org.springframework.boot.web.reactive.error.ErrorWebExceptionHandler;
import org.springframework.cloud.gateway.support.NotFoundException;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.codec.HttpMessageReader;
import org.springframework.http.codec.HttpMessageWriter;
import org.springframework.web.reactive.function.server.ServerResponse;
import org.springframework.web.reactive.result.view.ViewResolver;
import org.springframework.web.server.ResponseStatusException;
import org.springframework.web.server.ServerWebExchange;
import reactor.core.publisher.Mono;

/**
 * Answers every gateway error with status {@link GatewayConst#GATEWAY_ERROR} and the code and
 * message of the {@link GatewayExceptionType} that fits it.
 */
@Slf4j
@Setter
public class GlobalGatewayExceptionHandler implements ErrorWebExceptionHandler {

    /**
     * These start empty, so messageWriters must be set before any error is handled: writeTo looks
     * there for a writer that can encode the JSON body.
     */
    private List<ViewResolver> viewResolvers = Collections.emptyList();

    private List<HttpMessageWriter<?>> messageWriters = Collections.emptyList();

    private List<HttpMessageReader<?>> messageReaders = Collections.emptyList();

    @Override
    public Mono<Void> handle(ServerWebExchange exchange, Throwable ex) {
        Pair<Integer, String> type = resolve(ex);
        // The exception is passed after the last placeholder, so SLF4J logs its stack trace
        // instead of formatting it into the message.
        log.error("Gateway handle url:{} fail, type:{}", exchange.getRequest().getURI(), type.getRight(), ex);
        return ServerResponse.status(GatewayConst.GATEWAY_ERROR)
                .contentType(MediaType.APPLICATION_JSON)
                .bodyValue(ResultBo.fail(type.getLeft(), type.getRight()))
                .flatMap(response -> response.writeTo(exchange, new ServerResponse.Context() {
                    @Override
                    public List<HttpMessageWriter<?>> messageWriters() {
                        return messageWriters;
                    }

                    @Override
                    public List<ViewResolver> viewResolvers() {
                        return viewResolvers;
                    }
                }));
    }

    /**
     * The checks run in order and the first match wins. Only the exception's own type is tested,
     * never its cause. For example, a ResponseStatusException with 404 gives ROUTE_NOT_FOUND, one
     * with 503 gives SYSTEM_ERROR, and a ConnectException wrapped in another exception also gives
     * SYSTEM_ERROR.
     */
    private Pair<Integer, String> resolve(Throwable ex) {
        if (ex instanceof NotFoundException) {
            return GatewayExceptionType.ROUTE_NOT_FOUND;
        }
        if (ex instanceof ResponseStatusException && ((ResponseStatusException) ex).getStatus() == HttpStatus.NOT_FOUND) {
            return GatewayExceptionType.ROUTE_NOT_FOUND;
        }
        if (ex instanceof ConnectException) {
            return GatewayExceptionType.CONNECTION_TIMEOUT;
        }
        if (ex instanceof TimeoutException) {
            return GatewayExceptionType.RED_TIMEOUT;
        }
        return GatewayExceptionType.SYSTEM_ERROR;
    }
}
