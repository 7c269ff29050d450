// GENERATED SKELETON: replace with the real implementation
package com.jalrevex.elviajero2016android.library.operation;

import android.content.Context;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.net.Uri;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.GestureDetector;
import android.graphics.Rect;
import org.json.JSONObject;
import org.json.JSONException;
import java.io.File;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Collection;
import java.util.HashMap;
import dagger.ObjectGraph;
import com.jalrevex.elviajero2016android.*;
import com.jalrevex.elviajero2016android.analytics.*;
import com.jalrevex.elviajero2016android.analytics.overlays.*;
import com.jalrevex.elviajero2016android.auth.*;
import com.jalrevex.elviajero2016android.configuration.*;
import com.jalrevex.elviajero2016android.content.*;
import com.jalrevex.elviajero2016android.content.delegates.*;
import com.jalrevex.elviajero2016android.content.overlays.*;
import com.jalrevex.elviajero2016android.content.overlays.binding.*;
import com.jalrevex.elviajero2016android.content.overlays.web.*;
import com.jalrevex.elviajero2016android.debug.log.*;
import com.jalrevex.elviajero2016android.distribution.*;
import com.jalrevex.elviajero2016android.entitlement.*;
import com.jalrevex.elviajero2016android.entitlement.exceptions.*;
import com.jalrevex.elviajero2016android.foliomodel.*;
import com.jalrevex.elviajero2016android.foliomodel.parser.*;
import com.jalrevex.elviajero2016android.folioview.*;
import com.jalrevex.elviajero2016android.folioview.controller.*;
import com.jalrevex.elviajero2016android.folioview.gesture.*;
import com.jalrevex.elviajero2016android.folioview.model.*;
import com.jalrevex.elviajero2016android.folioview.view.*;
import com.jalrevex.elviajero2016android.image.*;
import com.jalrevex.elviajero2016android.jsapi.*;
import com.jalrevex.elviajero2016android.library.*;
import com.jalrevex.elviajero2016android.library.model.*;
import com.jalrevex.elviajero2016android.library.preview.*;
import com.jalrevex.elviajero2016android.library.settings.*;
import com.jalrevex.elviajero2016android.model.*;
import com.jalrevex.elviajero2016android.model.vo.*;
import com.jalrevex.elviajero2016android.pdf.*;
import com.jalrevex.elviajero2016android.persistence.*;
import com.jalrevex.elviajero2016android.purchasing.*;
import com.jalrevex.elviajero2016android.signal.*;
import com.jalrevex.elviajero2016android.signal.collection.*;
import com.jalrevex.elviajero2016android.utils.*;
import com.jalrevex.elviajero2016android.utils.concurrent.*;
import com.jalrevex.elviajero2016android.utils.factories.*;
import com.jalrevex.elviajero2016android.web.*;
import com.jalrevex.elviajero2016android.webview.*;
import com.jalrevex.elviajero2016android.image.BitmapFactory;

public class FolioParse extends Operation<FolioParse.Progress> {
    public String getFolioId() { return null; }
    @javax.inject.Inject public FolioParse() { super(false); }
    protected void doWork() throws Throwable { }
    public static class Progress {
    }
    /** Called by OperationFactory right after the graph made the parse (h4 fills it). */
    void init(Folio folio, int focusIndex) { }
}
