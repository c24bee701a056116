/*
 * Subscribes to the Doppler firehose when the Spring Integration endpoint starts, turns each
 * log-message envelope into a JSON string, and sends it to the output channel set in the
 * constructor. Stopping the endpoint disposes of the subscription that starting created, so a stop
 * must follow a start. A separate helper builds a JSON object from a bean's readable properties by
 * reflection.
 */
package io.pivotal.pde.loggregator;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.UUID;

import net.minidev.json.JSONObject;

import org.cloudfoundry.doppler.DopplerClient;
import org.cloudfoundry.doppler.Envelope;
import org.cloudfoundry.doppler.EventType;
import org.cloudfoundry.doppler.FirehoseRequest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.integration.endpoint.MessageProducerSupport;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.support.GenericMessage;

import reactor.core.Disposable;
import reactor.core.publisher.Flux;

public class LoggregatorNgMessageSource extends MessageProducerSupport {
	
	@Autowired
	private final DopplerClient dopplerClient;

	/**
	 * Assigned in doStart and disposed of in doStop.
	 */
	private Disposable subscription;
	
	protected LoggregatorNgMessageSource(DopplerClient dopplerClient, MessageChannel outputChannel) {
		this.dopplerClient = dopplerClient;
		// Messages passed to sendMessage are delivered to this channel.
		this.setOutputChannel(outputChannel);
		System.out.println("In LoggregatorNgMessageSource()");
	}
	
	@Override
	protected void doStart() {
		System.out.println("In doStart()");
		
		// Each start uses a fresh random subscription id.
		Flux<Envelope> cfEvents = dopplerClient.firehose(FirehoseRequest.builder()
				.subscriptionId(UUID.randomUUID().toString())
				.build());
		
		System.out.println("Calling subscribe()");
		// Relay each incoming log message as a JSON string to the output channel
		subscription = cfEvents.subscribe(e -> {
			// Envelopes of any other event type are dropped without output.
			if (e.getEventType() == EventType.LOG_MESSAGE){
                JSONObject payload = new JSONObject();
				payload.put("appId", e.getLogMessage().getApplicationId());
				payload.put("message", e.getLogMessage().getMessage());
				payload.put("messageType", e.getLogMessage().getMessageType());
				payload.put("sourceType", e.getLogMessage().getSourceType());
				payload.put("sourceInstance", e.getLogMessage().getSourceInstance());
				payload.put("timestamp", e.getLogMessage().getTimestamp());
				this.sendMessage(new GenericMessage<>(payload.toJSONString()));
			}
		});
	}
	
	@Override
	protected void doStop() {
		System.out.println("In doStop()");
		// Cancels the firehose stream so that no more envelopes reach the callback, then lets the
		// superclass finish stopping.
		subscription.dispose();
		super.doStop();
	}

	/*
	 * The following code is a generic means to convert a POJO to a JSON Object
	 */
	public JSONObject pojoToJson(Object bean)
	{
		JSONObject properties = new JSONObject();
		
		// A null bean yields an object that holds only the sourceType entry.
		if (bean == null)
		{
			// Special case for LoggregatorNgMessageSource
			properties.put("sourceType", "loggregator-source");
			return properties;
		}
		try
		{
			// The property descriptors include the getClass getter, which is why the "class" entry
			// is skipped below.
			for (PropertyDescriptor property : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors())
			{ 
				String name = property.getName();
				// The getter runs before the name is checked. If a property has no read method,
				// the exception is caught below, and the properties gathered so far are returned.
				Object value = property.getReadMethod().invoke(bean);
				if (!name.equals("class"))
				{
					properties.put(name, value);
				}
			}
		} catch (Exception e)
		{ 
			// Failures are only printed; the caller gets the partial object.
			System.out.println(e.toString());
		}
		return properties;
	}
}
