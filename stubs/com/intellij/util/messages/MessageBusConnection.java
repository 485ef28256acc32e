// Stand-in for IntelliJ IDEA's MessageBusConnection: the handlers one subscriber put on a bus.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MessageBusConnection implements Disposable {
    private final List<MessageBusConnection> bus;
    private final Map<Topic<?>, List<Object>> handlers = new ConcurrentHashMap<>();

    MessageBusConnection(List<MessageBusConnection> bus) {
        this.bus = bus;
        bus.add(this);
    }

    public <L> void subscribe(Topic<L> topic, L handler) {
        handlers.computeIfAbsent(topic, t -> new CopyOnWriteArrayList<>()).add(handler);
    }

    public void disconnect() {
        bus.remove(this);
    }

    @Override
    public void dispose() {
        disconnect();
    }

    List<Object> handlers(Topic<?> topic) {
        return handlers.getOrDefault(topic, List.of());
    }
}
