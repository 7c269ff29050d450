package com.jalrevex.elviajero2016android.webview;

/**
 * Receives the touch events that the page reports and answers its scroll queries.
 */
public interface JavascriptEventHandler {
    void onJSEvent(String event, int touchX, int touchY, int deltaX, int deltaY, boolean isBubbling);

    boolean canScroll(int touchX, int touchY, int deltaX, int deltaY);
}
