// Stand-in for IntelliJ IDEA's MessageBus: a project's connections, and publishers that call every subscriber.
package com.intellij.util.messages;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MessageBus {
    private final List<MessageBusConnection> connections = new CopyOnWriteArrayList<>();

    public MessageBusConnection connect() {
        return new MessageBusConnection(connections);
    }

    /**
     * The connection is dropped when parent is disposed.
     */
    public MessageBusConnection connect(Disposable parent) {
        MessageBusConnection connection = connect();
        Disposer.register(parent, connection);
        return connection;
    }

    /**
     * host: a listener whose every call goes, on the caller's thread, to each handler subscribed to
     * the topic now.
     */
    public <L> L syncPublisher(Topic<L> topic) {
        Class<L> listenerClass = topic.getListenerClass();
        return listenerClass.cast(Proxy.newProxyInstance(listenerClass.getClassLoader(), new Class<?>[]{listenerClass},
                (proxy, method, args) -> {
                    for (MessageBusConnection connection : connections) {
                        for (Object handler : connection.handlers(topic)) {
                            try {
                                method.invoke(handler, args);
                            } catch (InvocationTargetException e) {
                                throw e.getCause();
                            }
                        }
                    }
                    return null;
                }));
    }
}
