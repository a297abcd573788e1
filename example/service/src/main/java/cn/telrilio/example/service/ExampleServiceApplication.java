/*
 * Starts the example service, whose book, stock, messaging and article demos sit in its
 * subpackages, as a Spring Boot application.
 */
package cn.telrilio.example.service;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class ExampleServiceApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleServiceApplication.class, args);
    }
}
