/*
 * Carries the two values an AdInstance is built from; both are set once in the constructor and
 * never change.
 */
package core;

/**
 * The config an ad is made with: its name (logged with each event) and its ad unit id.
 */
public final class AdConfig {
    public final String name;
    public final String adUnitId;

    public AdConfig(String name, String adUnitId) {
        this.name = name;
        this.adUnitId = adUnitId;
    }
}
