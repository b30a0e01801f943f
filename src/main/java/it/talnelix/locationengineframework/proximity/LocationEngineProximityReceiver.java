package it.talnelix.locationengineframework.proximity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

/**
 * The BroadcastReceiver that reacts to the Proximity system notification.
 * <p/>
 * If a listener is registered to the ProximityListenerContainer, this
 * class will forward the calls to its <code>onEnterRegion</code> and
 * <code>onExitRegion</code> method.
 *
 */

public class LocationEngineProximityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        LocationEngineProximityListener listener =
                ProximityListenerContainer.getListener();

        // With no listener registered, the alert is dropped without notice.
        if (listener != null) {
            // An intent without the entering extra counts as entering, so it calls onEnterRegion.
            boolean entering = intent.getBooleanExtra(LocationManager.KEY_PROXIMITY_ENTERING, true);

            if (entering) {
                listener.onEnterRegion();
            } else {
                listener.onExitRegion();
            }
        }
    }
}
