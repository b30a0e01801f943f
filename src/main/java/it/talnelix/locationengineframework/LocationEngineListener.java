/*
 * Callback receiving each live fix, wrapped with status -1.
 */
package it.talnelix.locationengineframework;

import it.talnelix.locationengineframework.utilities.LocationEngineObj;

public interface LocationEngineListener {
    void onLocationChangeAsCriteria(LocationEngineObj parameterObj);
}
