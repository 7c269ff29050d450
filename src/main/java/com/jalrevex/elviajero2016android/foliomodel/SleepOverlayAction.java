/*
 * Pause step read from a sleep element; ms defaults to 0 and loop to 1.
 */
package com.jalrevex.elviajero2016android.foliomodel;

public class SleepOverlayAction extends BaseOverlayAction {
    public int loopCount;
    public int timeInMs;
}
