/*
 * Boots a Spring context whose single bean streams platform log messages and prints each payload
 * to standard output.
 */
package io.pivotal.pde.loggregator;

import org.cloudfoundry.doppler.DopplerClient;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class LoggregatorApplication {

	@Bean
	LoggregatorNgMessageSource loggregatorNgMessageSource(DopplerClient dopplerClient) {
		// The lambda acts as the output channel: it prints each JSON payload and returns true to
		// report the message as accepted.
		return new LoggregatorNgMessageSource(dopplerClient, (message, timeout) -> {
			System.out.println(message.getPayload());
			return true;
		});
	}
	
	public static void main(String[] args) throws InterruptedException {
		SpringApplication.run(LoggregatorApplication.class, args);
		// Joining the current thread blocks the main thread forever, which keeps the process alive
		// while the subscription runs.
		Thread.currentThread().join();
	}

}
