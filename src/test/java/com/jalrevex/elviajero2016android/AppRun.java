/*
 * Starts the app under Robolectric against a local distribution server, gives it about three
 * seconds of real time to load, then prints the visible view tree and saves a PNG of the window.
 * The server's URL goes into settings before the activity is built. When -Dfolio_dir is set, the
 * reader is started on that folder instead of the library.
 */
package com.jalrevex.elviajero2016android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrevex.elviajero2016android.configuration.SettingsService;
import com.jalrevex.elviajero2016android.folioview.FolioActivity;
import com.jalrevex.elviajero2016android.stubs.DistributionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's run command (not part of `mvn test`): starts the app in Robolectric as Android starts it,
 * LibraryActivity against the distribution stand-in serving -Dlibrary (default stubs/library), or
 * FolioActivity on the folio folder -Dfolio_dir; prints what the screen shows and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h960dp-port-mdpi")
public class AppRun {
    @Test
    public void run() throws Exception {
        DistributionServer server = DistributionServer.start(new File(System.getProperty("library", "stubs/library")));
        MainApplication.getApplication().getApplicationGraph().get(SettingsService.class).set("DistributionServerUrl", server.getUrl());
        String folioDir = System.getProperty("folio_dir");
        // A folio_dir property switches the started activity to the reader and passes the absolute
        // path as the "folio_dir" extra.
        ActivityController<? extends Activity> controller = folioDir == null
                ? Robolectric.buildActivity(LibraryActivity.class)
                : Robolectric.buildActivity(FolioActivity.class, new Intent().putExtra("folio_dir", new File(folioDir).getAbsolutePath()));
        Activity activity = controller.setup().get();
        // Each of the 30 rounds sleeps 100 ms so worker threads can finish, then runs what they
        // posted to the main looper, about 3 s in total.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : "") + ", title: " + activity.getTitle());
        print(root, "");
        // Math.max(1, ...) keeps the bitmap at least 1 x 1, because createBitmap rejects a zero
        // size, which a window that never got laid out would have.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/screen.png");
        server.stop();
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so the dump lists
        // only what is drawn.
        if (view.getVisibility() != View.VISIBLE) return;
        // Only TextView and its subclasses add their quoted text to the line.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + text);
        if (view instanceof ViewGroup) {
            // Children are printed depth first, each level two spaces deeper than its parent.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
