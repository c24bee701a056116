/*
 * Tests the loggregator message source: standard input feeds two lines whose JSON output is
 * checked, and a mocked Doppler client backed by a sink tests JSON mapping and subscription
 * stopping.
 */
package io.pivotal.pde.loggregator;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.Mockito.mock;

import java.io.ByteArrayInputStream;

import org.cloudfoundry.doppler.DopplerClient;
import org.cloudfoundry.doppler.LogMessage;
import org.cloudfoundry.doppler.MessageType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import reactor.core.publisher.Sinks;

@SpringBootTest
@ExtendWith(OutputCaptureExtension.class)
class LoggregatorApplicationTests {

	static {
		// A static block replaces standard input before the Spring context is built, so anything
		// reading it then sees these two lines.
		System.setIn(new ByteArrayInputStream("app-1 hello\napp-2 bye\n".getBytes()));
	}

	/**
	 * Replays every past item to each new subscriber and tracks the subscriber count.
	 */
	Sinks.Many<Object> firehose = Sinks.many().replay().all();

	/**
	 * Every call on the mocked client answers with the sink's flux.
	 */
	LoggregatorNgMessageSource source = new LoggregatorNgMessageSource(mock(DopplerClient.class, i -> firehose.asFlux()), null);

	@Test
	void relaysEachLogMessageAsJson(CapturedOutput output) {
		assertThat(output.getOut()).contains("\"appId\":\"app-1\"", "\"message\":\"hello\"", "\"appId\":\"app-2\"", "\"message\":\"bye\"");
	}

	@Test
	void pojoToJson() {
		LogMessage logMessage = LogMessage.builder().applicationId("app-1").message("hi").messageType(MessageType.ERR).timestamp(1L).build();
		assertThat(source.pojoToJson(logMessage)).containsEntry("applicationId", "app-1");
		// Even a null message must give a map with the source type.
		assertThat(source.pojoToJson(null)).containsEntry("sourceType", "loggregator-source");
	}

	@Test
	void stopEndsTheFirehoseSubscription() {
		source.start();
		source.stop();
		source.start();
		// One subscriber after start, stop, start shows that stop cancelled the first
		// subscription.
		assertThat(firehose.currentSubscriberCount()).isOne();
	}
}
