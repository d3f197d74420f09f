// Stand-in for the host's event broker: post is asynchronous (one daemon thread), send is synchronous.
package com.kms.katalon.core.event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.LoggerFactory;

public class SimpleEventBroker implements IEventBroker {
    private record Subscription(String topic, EventHandler handler) {
        boolean matches(String t) {
            return topic.endsWith("*") ? t.startsWith(topic.substring(0, topic.length() - 1)) : topic.equals(t);
        }
    }

    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();

    private final ExecutorService poster = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "event-broker");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public boolean send(String topic, Object data) {
        Map<String, Object> properties = new HashMap<>();
        properties.put(DATA, data);
        Event event = new Event(topic, properties);
        for (Subscription s : subscriptions) {
            if (s.matches(topic)) {
                try {
                    s.handler().handleEvent(event);
                } catch (RuntimeException e) {
                    LoggerFactory.getLogger(SimpleEventBroker.class).warn("Event handler failed on " + topic, e);
                }
            }
        }
        return true;
    }

    @Override
    public boolean post(String topic, Object data) {
        poster.execute(() -> send(topic, data));
        return true;
    }

    @Override
    public boolean subscribe(String topic, EventHandler handler) {
        return subscriptions.add(new Subscription(topic, handler));
    }

    @Override
    public boolean subscribe(String topic, String filter, EventHandler handler, boolean headless) {
        // The filter and headless arguments are ignored in this stub, unlike the Eclipse broker,
        // which applies the filter to incoming events and, when headless is false, runs the
        // handler on the UI thread.
        return subscribe(topic, handler);
    }

    @Override
    public boolean unsubscribe(EventHandler handler) { return subscriptions.removeIf(s -> s.handler() == handler); }
}
