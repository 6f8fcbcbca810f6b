package adload;

import n5.ff0;

/**
 * Receives the result of one ad load.
 */
public abstract class AdLoadListener {
    public abstract void onLoaded(ff0 config);

    public abstract void onLoadFailed(ff0 config, String reason);
}
