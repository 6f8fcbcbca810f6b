/*
 * Providers call one of the two methods when a load ends; a load skipped for an empty unit id
 * calls neither.
 */
package adload;

import core.AdConfig;

/**
 * Receives the result of one ad load.
 */
public abstract class AdLoadListener {
    public abstract void onLoaded(AdConfig config);

    public abstract void onLoadFailed(AdConfig config, String reason);
}
