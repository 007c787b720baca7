// Stand-in for Forge's event bus: register(Class) subscribes the class's static @SubscribeEvent methods,
// post(event) calls each listener whose parameter type accepts the event.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus {

    private final List<Method> listeners = new ArrayList<>();

    public void register(Class<?> target) {
        for (Method method : target.getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 1) {
                listeners.add(method);
            }
        }
    }

    /**
     * Listeners run in registration order, with none of the priorities, cancellation or return
     * value that Forge's post provides.
     */
    public void post(Object event) {
        for (Method listener : listeners) {
            if (!listener.getParameterTypes()[0].isInstance(event)) continue;
            try {
                listener.invoke(null, event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                throw new RuntimeException("Listener " + listener + " failed", e.getCause() == null ? e : e.getCause());
            }
        }
    }
}
