/*
 * Callback for amplitude updates, either one int or a byte array.
 */
package com.galdadex.android.utils;

public interface OnAmplitudeChangeListener {
    public void onAmplitudeChange(int amplitude);
    public void onAmplitudeChange(byte[] amplitudes);

}
