/*
 * Delivers each posted value to the observers registered under its name. The lookup and the list
 * copy happen under the instance lock, but the observers are called after the lock is released. An
 * observer that registers another observer while a value is being delivered therefore does not
 * disturb the loop. The newly registered observer only hears later posts.
 */
package com.cysano.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One center for the whole app: a value posted under a name goes, on the posting thread, to each
 * observer registered for that name.
 */
public class NotificationCenter {

    public interface Observer {
        void onNotification(Object value);
    }

    /**
     * One shared instance, created when the class loads and handed out by defaultCenter().
     */
    private static final NotificationCenter defaultCenter = new NotificationCenter();

    private final Map<String, List<Observer>> observers = new HashMap<>();

    public static NotificationCenter defaultCenter() {
        return defaultCenter;
    }

    /**
     * Observers are never removed. Adding the same observer twice under one name makes it run
     * twice for each post.
     */
    public synchronized void addObserver(String name, Observer observer) {
        List<Observer> list = observers.get(name);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(name, list);
        }
        list.add(observer);
    }

    public void postNotification(String name, Object value) {
        List<Observer> list;
        synchronized (this) {
            list = observers.get(name);
            // Copying the list lets observers run outside the lock. A name with no observers
            // yields an empty list, so the post does nothing.
            list = list == null ? new ArrayList<Observer>() : new ArrayList<>(list);
        }
        for (Observer observer : list) {
            observer.onNotification(value);
        }
    }
}
