/*
 * Abstract base that adds nothing, so each subclass implements logEvent itself.
 */
package analytics;

public abstract class BaseAnalyticsListener
implements AnalyticsListener {
}
