package it.talnelix.locationengineframework.proximity;

/**
 * This interface will be used to get notifications about Proximity alerts.
 */
public interface LocationEngineProximityListener {
    /**
     * Called when a proximity alert reports entering the region; onExitRegion when leaving.
     */
    void onEnterRegion();
    void onExitRegion();
}
