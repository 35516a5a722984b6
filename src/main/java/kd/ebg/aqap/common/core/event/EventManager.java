/*
 * In-process event bus held as a single instance. Listeners for an event name are kept in
 * registration order and are never removed. emit calls each of them with the params; an unknown
 * event calls nothing, and a listener registered twice runs twice.
 */
package kd.ebg.aqap.common.core.event;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * 进程内事件总线：onAlways 注册的监听在每次事件触发时都被调用
 */
public class EventManager {

    private static final EventManager INSTANCE = new EventManager();

    private final Map<String, List<Consumer<String>>> listeners = new ConcurrentHashMap<>();

    public static EventManager getInstance() {
        return INSTANCE;
    }

    public void onAlways(String event, Consumer<String> listener) {
        listeners.computeIfAbsent(event, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void emit(String event, String params) {
        // An exception thrown by a listener propagates and skips the listeners after it.
        for (Consumer<String> listener : listeners.getOrDefault(event, new CopyOnWriteArrayList<>())) {
            listener.accept(params);
        }
    }
}
