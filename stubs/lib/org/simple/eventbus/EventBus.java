/*
 * Stand-in for AndroidEventBus (org.simple.eventbus), which no registry serves here. It keeps
 * the registered objects and delivers a posted event, by tag, to each @Subscriber method whose
 * one parameter takes the event (a primitive parameter takes its box), private methods too, on
 * the main looper (ThreadMode.MAIN, the only mode the app asks for).
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    private final List<Object> mSubscribers = new ArrayList<>();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public synchronized void register(Object subscriber) {
        if (subscriber != null && !mSubscribers.contains(subscriber)) {
            mSubscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        mSubscribers.remove(subscriber);
    }

    public void post(final Object event, String tag) {
        List<Object> subscribers;
        synchronized (this) {
            subscribers = new ArrayList<>(mSubscribers);
        }
        for (final Object subscriber : subscribers) {
            for (Class<?> c = subscriber.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (final Method method : c.getDeclaredMethods()) {
                    Subscriber annotation = method.getAnnotation(Subscriber.class);
                    if (annotation == null || !annotation.tag().equals(tag)
                            || method.getParameterTypes().length != 1
                            || !accepts(method.getParameterTypes()[0], event)) {
                        continue;
                    }
                    method.setAccessible(true);
                    Runnable call = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                method.invoke(subscriber, event);
                            } catch (Exception e) {
                                throw new RuntimeException(e);
                            }
                        }
                    };
                    // The annotation's mode is never read: every call runs on the main looper, at
                    // once when posting from it and otherwise queued to it. AndroidEventBus also
                    // has POST and ASYNC modes.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        call.run();
                    } else {
                        new Handler(Looper.getMainLooper()).post(call);
                    }
                }
            }
        }
    }

    private static boolean accepts(Class<?> type, Object event) {
        if (event == null) {
            return !type.isPrimitive();
        }
        if (type.isPrimitive()) {
            return (type == boolean.class && event instanceof Boolean)
                    || (type == int.class && event instanceof Integer)
                    || (type == long.class && event instanceof Long)
                    || (type == float.class && event instanceof Float)
                    || (type == double.class && event instanceof Double);
        }
        return type.isInstance(event);
    }
}
