package n5;

/**
 * The config an ad is made with: its name (logged with each event) and its ad unit id.
 */
public final class ff0 {
    public final String r;
    public final String s;

    public ff0(String name, String adUnitId) {
        this.r = name;
        this.s = adUnitId;
    }
}
