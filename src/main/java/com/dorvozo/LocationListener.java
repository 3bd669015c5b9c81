/*
 * Callback through which one LocationData position reaches an implementer.
 */
package com.dorvozo;

import com.dorvozo.model.LocationData;

public interface LocationListener {

    public void onLocation(LocationData location);

}
