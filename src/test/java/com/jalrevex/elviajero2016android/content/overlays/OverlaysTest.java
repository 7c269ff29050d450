package com.jalrevex.elviajero2016android.content.overlays;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Xml;

import com.jalrevex.elviajero2016android.ApplicationModule;
import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.content.overlays.binding.OverlayBindingActionService;
import com.jalrevex.elviajero2016android.foliomodel.Overlay;
import com.jalrevex.elviajero2016android.model.Article;
import com.jalrevex.elviajero2016android.model.Orientation;
import com.jalrevex.elviajero2016android.signal.SignalFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.inject.Inject;

import dagger.Module;

@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {
    @Module(injects = OverlaysTest.class, addsTo = ApplicationModule.class, library = true, complete = false)
    static class TestModule {
    }

    @Rule public TemporaryFolder _folder = new TemporaryFolder();
    @Inject OverlayFactory _factory;
    @Inject OverlayBindingActionService _bindings;
    private Article _article;
    private File _dir;

    @Before
    public void setUp() throws IOException {
        MainApplication.getApplication().getApplicationGraph().plus(new TestModule()).inject(this);
        _dir = _folder.newFolder("a1");
        png(new File(_dir, "red.png"));
        _article = new Article("a1", "A", _dir, false, new SignalFactory());
    }

    /** Reads the overlay element and makes its content as the reader does, brought in view and focused. */
    private IOverlayView show(String xml) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        parser.nextTag();
        IOverlayView view = _factory.contentForOverlay(RuntimeEnvironment.getApplication(), _article, Overlay.read(parser, _dir), _article, Orientation.PORTRAIT);
        view.getLifecycleDelegate().onInView();
        view.getLifecycleDelegate().onFocus();
        return view;
    }

    @Test
    public void imageOverlayRendersItsAssetAtItsSize() throws Exception {
        ImageOverlayView view = (ImageOverlayView) show("<overlay type=\"image\" id=\"i\" portrait=\"10,20,40,30\" portraitAsset=\"red.png\"/>");
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(40, bitmap.getWidth());
        assertEquals(0xffff0000, bitmap.getPixel(1, 1));
    }


    private static void png(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffff0000);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

}
