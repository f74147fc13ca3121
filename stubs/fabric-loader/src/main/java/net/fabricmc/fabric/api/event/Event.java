package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Stand-in of Fabric API's event: keeps its listeners in registration order. Shared by both
 * Minecraft stand-ins, as it names no Minecraft type.
 */
public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /**
     * The host's side: calls each listener in order.
     */
    public void fire(Consumer<T> call) {
        listeners.forEach(call);
    }
}
