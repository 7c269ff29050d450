/*
 * Link action read from a link element. The uri is kept as written, and each flag is false unless
 * its attribute is true.
 */
package com.jalrevex.elviajero2016android.foliomodel;

import android.net.Uri;

public class OpenLinkAction extends BaseOverlayAction {
    public Uri uri;
    public boolean openInApp;
    public boolean requestConfirmation;

    public OpenLinkAction(Uri uri, boolean requestConfirmation, boolean openInApp) {
        this.uri = uri;
        this.requestConfirmation = requestConfirmation;
        this.openInApp = openInApp;
    }
}
