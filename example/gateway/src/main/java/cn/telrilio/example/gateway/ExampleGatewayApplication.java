/*
 * Starts the gateway example as a Spring Boot application; GatewayTest calls main directly and
 * passes its routes as arguments.
 */
package cn.telrilio.example.gateway;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ExampleGatewayApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleGatewayApplication.class, args);
    }
}
