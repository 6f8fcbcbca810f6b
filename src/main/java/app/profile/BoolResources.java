/*
 * Holds a single int constant, assigned in the static block so that callers read it at runtime
 * instead of copying it in at compile time.
 */
package app.profile;

public final class BoolResources {
    public static final int bypass_private_route;

    static {
        bypass_private_route = 2130903040;
    }
}
