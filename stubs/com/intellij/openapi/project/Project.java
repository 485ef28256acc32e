// Stand-in for IntelliJ IDEA's Project: a folder opened as a project, with its message bus and services.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.messages.MessageBus;

import java.util.HashMap;
import java.util.Map;

public class Project implements Disposable {
    private final String name;
    private final String basePath;
    private final MessageBus messageBus = new MessageBus();
    private final Map<Class<?>, Object> services = new HashMap<>();
    private volatile boolean open = true;

    /**
     * host: opens a project on the folder at basePath, or one with no folder when it is null. The
     * host closes it with Disposer.dispose, which disposes its services first.
     */
    public Project(String name, String basePath) {
        this.name = name;
        this.basePath = basePath;
        ProjectManager.getInstance().opened(this);
    }

    public String getName() {
        return name;
    }

    public String getBasePath() {
        return basePath;
    }

    public boolean isOpen() {
        return open;
    }

    public MessageBus getMessageBus() {
        return messageBus;
    }

    /**
     * One instance a class and project, made on first use with a constructor taking the project,
     * else a no-arg one. A Disposable service is disposed with the project.
     */
    public synchronized <T> T getService(Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        if (service == null) {
            try {
                try {
                    service = serviceClass.getDeclaredConstructor(Project.class).newInstance(this);
                } catch (NoSuchMethodException e) {
                    service = serviceClass.getDeclaredConstructor().newInstance();
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create service " + serviceClass.getName(), e);
            }
            services.put(serviceClass, service);
            if (service instanceof Disposable) {
                Disposer.register(this, (Disposable) service);
            }
        }
        return serviceClass.cast(service);
    }

    @Override
    public void dispose() {
        open = false;
        ProjectManager.getInstance().closed(this);
    }
}
