/*
 * Keeps the map by reference, so later changes to it show through getParams.
 */
package event;

import java.util.Map;

/**
 * The parameters of an event, by name.
 */
public final class EventPayload {
    private final Map<String, Object> params;

    public EventPayload(Map<String, Object> params) {
        this.params = params;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
