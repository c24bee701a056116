// Stand-in for the Cloud Foundry firehose: each "appId message" line of standard input is one log message.
package io.pivotal.pde.loggregator;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.cloudfoundry.doppler.ContainerMetricsRequest;
import org.cloudfoundry.doppler.DopplerClient;
import org.cloudfoundry.doppler.Envelope;
import org.cloudfoundry.doppler.EventType;
import org.cloudfoundry.doppler.FirehoseRequest;
import org.cloudfoundry.doppler.LogMessage;
import org.cloudfoundry.doppler.MessageType;
import org.cloudfoundry.doppler.RecentLogsRequest;
import org.cloudfoundry.doppler.StreamRequest;
import org.springframework.stereotype.Component;

import reactor.core.publisher.Flux;

@Component
public class StubDopplerClient implements DopplerClient {

	@Override
	public Flux<Envelope> firehose(FirehoseRequest request) {
		// Ignores the request and builds envelopes from standard input, unlike the real client,
		// which streams them from Doppler.
		return Flux.fromStream(new BufferedReader(new InputStreamReader(System.in)).lines())
				.map(line -> line.split(" ", 2))
				.map(parts -> Envelope.builder()
						.eventType(EventType.LOG_MESSAGE)
						.origin("stubs")
						.logMessage(LogMessage.builder()
								.applicationId(parts[0])
								.message(parts[1])
								.messageType(MessageType.OUT)
								.timestamp(System.currentTimeMillis())
								.build())
						.build());
	}

	@Override
	public Flux<Envelope> containerMetrics(ContainerMetricsRequest request) {
		// Empty here, unlike the real client, which queries Doppler.
		return Flux.empty();
	}

	@Override
	public Flux<Envelope> recentLogs(RecentLogsRequest request) {
		return Flux.empty();
	}

	@Override
	public Flux<Envelope> stream(StreamRequest request) {
		return Flux.empty();
	}
}
