package io.pivotal.pde.loggregator;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class LoggregatorApplication {

	
	public static void main(String[] args) {
		SpringApplication.run(LoggregatorApplication.class, args);
		
	}

}
