/*
 * Registers the beans that customise OpenFeign clients: a decoder, an HTTP client and a no-retry
 * policy that each back off when the application already defines one, plus post-processors, an
 * advisor with its advice, a header interceptor, a reporter and one RpcContext that are always
 * added. The same RpcContext bean is handed to both the decoder and the advice, so they share one
 * instance, and the advisor wraps that advice around Feign client methods. Bean methods are not
 * proxied, so dependencies arrive as parameters rather than by calling other bean methods.
 */
package cn.telrilio.starter.rpc;

import cn.telrilio.starter.rpc.base.RpcModuleReporter;
import cn.telrilio.starter.rpc.aop.RpcClientAdvice;
import cn.telrilio.starter.rpc.aop.RpcClientAdvisor;
import cn.telrilio.starter.rpc.base.CustomDecoder;
import cn.telrilio.starter.rpc.base.HeaderInterceptor;
import cn.telrilio.starter.rpc.context.RpcContext;
import cn.telrilio.starter.rpc.processor.ClientBeanPostProcessor;
import cn.telrilio.starter.rpc.processor.DecoderBeanPostProcessor;
import cn.telrilio.starter.rpc.properties.GlobalProperties;

import feign.Client;
import feign.Retryer;
import feign.codec.Decoder;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.autoconfigure.http.HttpMessageConverters;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.cloud.openfeign.ribbon.FeignRibbonClientAutoConfiguration;
import org.springframework.core.env.Environment;

/**
 * @description 自动配置Rpc相关Bean
 *
 */
@Configuration(proxyBeanMethods = false)
@AutoConfigureAfter(FeignRibbonClientAutoConfiguration.class)
@EnableConfigurationProperties({GlobalProperties.class})
public class RpcAutoConfiguration {

	/**
	 * OpenFeign全局解码器，容器中没有其他 {@link Decoder} 时生效
	 */
	@Bean
	@ConditionalOnMissingBean(Decoder.class)
	public CustomDecoder decoder(ObjectFactory<HttpMessageConverters> messageConverters, RpcContext rpcContext) {
		// The message converters come in through an ObjectFactory, so they are looked up via the
		// factory rather than resolved while this bean is built.
		return new CustomDecoder(messageConverters, rpcContext);
	}

	/**
	 * 默认HTTP客户端，不存在ApacheHttpClient和OkHttpClient时生效; configured after Feign's Ribbon client, so a load-balancing client comes first
	 */
	@Bean
	@ConditionalOnMissingClass({"feign.httpclient.ApacheHttpClient", "feign.okhttp.OkHttpClient"})
	@ConditionalOnMissingBean(Client.class)
	public Client defaultClient() {
		// The two nulls are Feign's SSL socket factory and hostname verifier, so no custom ones
		// are set for HTTPS connections.
		return new Client.Default(null, null);
	}

	/**
	 * 重试机制，默认不重试
	 */
	@Bean
	@ConditionalOnMissingBean(Retryer.class)
	public Retryer feignRetryer() {
		// With NEVER_RETRY a failed request is not attempted again, and the first error goes
		// straight to the caller.
		return Retryer.NEVER_RETRY;
	}
	
	/**
	 * 解码器的Bean后置处理器
	 */
	@Bean
	public DecoderBeanPostProcessor decoderBeanPostProcessor() {
		return new DecoderBeanPostProcessor();
	}

	/**
	 * 客户端BeanPostProcessor
	 */
	@Bean
	public ClientBeanPostProcessor clientBeanPostProcessor() {
		return new ClientBeanPostProcessor();
	}
	
	// The advice is the bean from feignClientAdvice, so the advisor applies that one instance to
	// every matched client method.
	@Bean
	public RpcClientAdvisor clientProxyAdvisor(RpcClientAdvice advice) {
		RpcClientAdvisor clientProxyAdvisor = new RpcClientAdvisor();
		clientProxyAdvisor.setAdvice(advice);
		return clientProxyAdvisor;
	}
	
	/**
	 * 请求context前置后置处理
	 */
	@Bean
	public RpcClientAdvice feignClientAdvice(RpcContext rpcContext, Environment environment) {
		return new RpcClientAdvice(rpcContext, environment);
	}
	
	@Bean
	public RpcContext rpcContext() {
		return new RpcContext();
	}

	
	/**
	 * 请求头拦截器
	 */
	@Bean
	public HeaderInterceptor requestHeaderInterceptor() {
		return new HeaderInterceptor();
	}

	@Bean
	public RpcModuleReporter rpcModuleReporter() {
		return new RpcModuleReporter();
	}
}
