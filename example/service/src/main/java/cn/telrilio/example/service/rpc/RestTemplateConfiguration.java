/*
 * Builds the RestTemplate used by CallerController, with service names resolved through the load
 * balancer.
 */
package cn.telrilio.example.service.rpc;

import cn.telrilio.starter.gray.rest.RestInterceptor;

import java.util.Collections;

import org.springframework.cloud.client.loadbalancer.LoadBalanced;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
public class RestTemplateConfiguration {

    @Bean
    @LoadBalanced
    public RestTemplate restTemplate(RestInterceptor restInterceptor) {
        RestTemplate restTemplate = new RestTemplate();
        // setInterceptors leaves the gray starter's RestInterceptor as the only interceptor, so
        // every call from this template passes through it.
        restTemplate.setInterceptors(Collections.singletonList(restInterceptor));
        return restTemplate;
    }
}
