/*
 * Wraps each intercepted Feign client call: it opens the shared RpcContext, resolves the call's
 * timeouts and decode settings into it, proceeds, and closes the context on every exit. Timeouts
 * need the client's Feign Target, found once per proxy by reflection and cached, because its type
 * forms the config key used in property names. Decode exceptions, thrown directly or carried as a
 * cause, are rethrown as the exception ExceptionUtils derives from them rather than Feign's
 * wrapper.
 */
package cn.telrilio.starter.rpc.aop;

import cn.telrilio.starter.common.util.AopTargetUtils;
import cn.telrilio.starter.common.util.ExceptionUtils;
import cn.telrilio.starter.common.util.java.FieldUtils;
import cn.telrilio.starter.rpc.annotation.Decode;
import cn.telrilio.starter.rpc.annotation.Options;
import cn.telrilio.starter.rpc.context.RpcContext;
import cn.telrilio.starter.rpc.model.DecodeBo;

import feign.Feign;
import feign.Request;
import feign.Target;
import feign.codec.DecodeException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.support.AopUtils;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.core.env.Environment;

/**
 * @description RpcClient代理处理，动态代理设置该OpenFeign客户的解码器，超时配置等
 */
@Slf4j
public class RpcClientAdvice implements MethodInterceptor {

	public static final String TARGET = "target";

	private final RpcContext rpcContext;
	private final Environment environment;

	/**
	 * Keyed by the client proxy bean; computeIfAbsent makes the reflective lookup run once per
	 * proxy even when calls race.
	 */
	private final ConcurrentHashMap<Object, Target<?>> methodTargetMap = new ConcurrentHashMap<>();

	public RpcClientAdvice(RpcContext rpcContext, Environment environment) {
		this.rpcContext = rpcContext;
		this.environment = environment;
	}

	@Override
	public Object invoke(MethodInvocation invocation) throws Throwable {
		try {
			// preProcess comes before the settings are saved, and the finally block pairs it with
			// postProcess on both normal return and any exception.
			rpcContext.preProcess();
			//解析并保存超时与解码配置
			parseAndSaveConfig(invocation);
			return invocation.proceed();
		} catch (DecodeException exception) {
			throw ExceptionUtils.getRealException(exception);
		} catch (RuntimeException exception) {
			// Hystrix (feign.hystrix.enabled) wraps the DecodeException in its own exception.
			if (exception.getCause() instanceof DecodeException) {
				throw ExceptionUtils.getRealException(exception.getCause());
			}
			throw exception;
		} finally {
			rpcContext.postProcess();
		}
	}

	/**
	 * 目前只加载了解码器，设置timeout option
	 */
	private void parseAndSaveConfig(MethodInvocation invocation) {
		parseAndSaveOptions(invocation);
		parseAndSaveDecode(invocation);
	}

	private void parseAndSaveOptions(MethodInvocation invocation) {
		Target<?> target = methodTargetMap.computeIfAbsent(invocation.getThis(), o -> getTarget(o));
		// Feign.configKey builds the key from the client interface and method signature, for
		// example UserClient#get(Long) for get(Long) on UserClient.
		String optionKey = Feign.configKey(target.type(), invocation.getMethod());
		if (log.isDebugEnabled()) {
			log.debug("Create method http option key:{}", optionKey);
		}
		// Precedence, with -1 meaning unset: per-method property first, then @Options on the
		// method or else the client class, then the global property. Each timeout is resolved on
		// its own.
		OptionsBo optionsBo = resolveFromEnv(optionKey);
		// Example: a method property sets connect to 1000 and leaves read at -1; an @Options on
		// the class with its defaults then fills only read with 5000, and resolveFromGlobal
		// changes nothing.
		resolveFromAnnotation(optionsBo, invocation);
		resolveFromGlobal(optionsBo);
		// Options are added only if at least one timeout was resolved; if both stay -1 the call
		// adds none. The final true is Feign's followRedirects flag.
		if (optionsBo.getConnectTimeoutMills() != -1 || optionsBo.getReadTimeoutMills() != -1) {
			rpcContext.addRequestOptions(new Request.Options(optionsBo.getConnectTimeoutMills(), TimeUnit.MILLISECONDS, optionsBo.getReadTimeoutMills(), TimeUnit.MILLISECONDS, true));
		}
	}

	private String buildOptionsKey(String optionKey, String timeoutKey) {
		// For key UserClient#get(Long) and connection-timeout-mills this gives
		// ishow.rpc.UserClient#get(Long).connection-timeout-mills.
		return "ishow.rpc." + optionKey + "." + timeoutKey;
	}

	private void parseAndSaveDecode(MethodInvocation invocation) {
		Method method = invocation.getMethod();
		Decode annotation = AnnotationUtils.findAnnotation(method, Decode.class);
		if (annotation == null) {
			Class<?> clazz = AopUtils.getTargetClass(invocation.getThis());
			annotation = AnnotationUtils.findAnnotation(clazz, Decode.class);
		}
		if (annotation != null) {
			rpcContext.setDecode(annotation);
		} else {
			// Without any @Decode the default from DecodeBo is stored, so every call sets a decode
			// setting in the context.
			rpcContext.setDecode(DecodeBo.defaultDecode());
		}
	}

	/**
	 * 获取动态代理的RPC客户端
	 */
	private Target<?> getTarget(Object proxyTarget) {
		// The object unwrapped by AopTargetUtils is cast to an InvocationHandler, and the Target
		// is read from its field named by TARGET.
		InvocationHandler handler = (InvocationHandler) AopTargetUtils.getJdkDynamicProxyTargetObject(proxyTarget);
		return FieldUtils.get(handler, TARGET);
	}

	private OptionsBo resolveFromEnv(String optionKey) {
		Long connectTimeoutMills = environment.getProperty(buildOptionsKey(optionKey, "connection-timeout-mills"), Long.class, -1L);
		Long readTimeoutMills = environment.getProperty(buildOptionsKey(optionKey, "read-timeout-mills"), Long.class, -1L);
		return OptionsBo.builder().connectTimeoutMills(connectTimeoutMills).readTimeoutMills(readTimeoutMills).build();
	}

	private void resolveFromAnnotation(OptionsBo optionsBo, MethodInvocation invocation) {
		// A method-level @Options wins over the one on the client class.
		Options annotation = AnnotationUtils.findAnnotation(invocation.getMethod(), Options.class);
		if (annotation == null) {
			annotation = AnnotationUtils.findAnnotation(AopUtils.getTargetClass(invocation.getThis()), Options.class);
		}
		if (annotation != null) {
			// Only timeouts still -1 are filled, so a per-method property keeps priority; with
			// defaults of 3000 and 5000, a found @Options sets both unless it declares -1.
			if (optionsBo.getConnectTimeoutMills() == -1) {
				optionsBo.setConnectTimeoutMills(annotation.connectTimeoutMills());
			}
			if (optionsBo.getReadTimeoutMills() == -1) {
				optionsBo.setReadTimeoutMills(annotation.readTimeoutMills());
			}
		}
	}

	private void resolveFromGlobal(OptionsBo optionsBo) {
		if (optionsBo.getConnectTimeoutMills() == -1) {
			optionsBo.setConnectTimeoutMills(environment.getProperty("ishow.rpc.global.connection-timeout-mills", Long.class, -1L));
		}
		if (optionsBo.getReadTimeoutMills() == -1) {
			optionsBo.setReadTimeoutMills(environment.getProperty("ishow.rpc.global.read-timeout-mills", Long.class, -1L));
		}
	}

	/**
	 * Holds the two timeouts while they are resolved, -1 meaning not yet set; Lombok supplies the
	 * builder and the accessors the steps use.
	 */
	@Data
	@Builder
	@NoArgsConstructor
	@AllArgsConstructor
	private static class OptionsBo {
		private Long connectTimeoutMills;
		private Long readTimeoutMills;
	}

}
