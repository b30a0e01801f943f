package it.talnelix.locationengineframework.proximity;

/**
 * Keeps the reference to a <code>LocationEngineProximityListener</code>
 * which wants to be informed about proximity alerts.
 * <p/>
 * Only one listener is held at a time, in a static field.
 */
public class ProximityListenerContainer {

    /**
     * A single static slot: each setListener call replaces the previous listener, and passing null
     * clears it.
     */
    private static LocationEngineProximityListener mListener = null;

    public static void setListener(LocationEngineProximityListener listener) {
        mListener = listener;
    }

    public static LocationEngineProximityListener getListener() {
        return mListener;
    }
}
