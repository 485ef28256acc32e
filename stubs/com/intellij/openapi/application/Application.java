// Stand-in for IntelliJ IDEA's Application: the Swing event thread, a pool of daemon threads and application services.
package com.intellij.openapi.application;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

public class Application {
    private final Map<Class<?>, Object> services = new HashMap<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "pooled");
        thread.setDaemon(true);
        return thread;
    });

    public void invokeLater(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    public void invokeAndWait(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(runnable);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /**
     * Takes no write lock and runs on any thread, unlike IntelliJ, which locks and requires the
     * event thread.
     */
    public void runWriteAction(Runnable action) {
        action.run();
    }

    public Future<?> executeOnPooledThread(Runnable action) {
        return pool.submit(action);
    }

    /**
     * One instance a class, made with its no-arg constructor on first use.
     */
    public synchronized <T> T getService(Class<T> serviceClass) {
        Object service = services.get(serviceClass);
        // Any class with a no-arg constructor becomes a service, unlike IntelliJ, which gives null
        // for unregistered ones.
        if (service == null) {
            try {
                service = serviceClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create service " + serviceClass.getName(), e);
            }
            services.put(serviceClass, service);
        }
        return serviceClass.cast(service);
    }
}
