/*
 * Pairs an event name with its payload. Both are kept exactly as given, null included, and never
 * change.
 */
package event;

/**
 * One analytics event: its name and the payload of its parameters.
 */
public final class Event {
    private final String name;
    private final EventPayload payload;

    public Event(String name, EventPayload payload) {
        this.name = name;
        this.payload = payload;
    }

    public String getName() {
        return name;
    }

    public EventPayload getPayload() {
        return payload;
    }
}
