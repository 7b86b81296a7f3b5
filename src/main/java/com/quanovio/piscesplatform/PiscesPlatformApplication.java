/*
 * Starts the Spring Boot application: main hands this annotated class and the command-line
 * arguments to SpringApplication.run.
 */
package com.quanovio.piscesplatform;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 启动类
 */
@SpringBootApplication
public class PiscesPlatformApplication {
    public static void main(String[] args) {
        SpringApplication.run(PiscesPlatformApplication.class, args);
    }
}
