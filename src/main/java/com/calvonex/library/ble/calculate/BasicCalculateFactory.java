package com.calvonex.library.ble.calculate;

import com.skybeacon.sdk.locate.SKYBeacon;

import java.util.List;

/**
 * Turns the filtered beacons of one scan window into a result.
 */
public interface BasicCalculateFactory {
    CalculateResult calculate(List<SKYBeacon> beacons);
}
