/*
 * Runs the whole app as one Robolectric test. It starts a BackendServer, points the API, Graph and
 * places base URLs at it, and launches SplashActivity. It then advances the main looper in steps
 * while real threads run. Finally it prints every visible non-empty text in the window, renders
 * the window to a 480x800 PNG and stops the server.
 */
package com.synelia.taxiexchange;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.synelia.api.ApiConstants;
import com.synelia.places.GooglePlacesImpl;
import com.synelia.taxiexchange.activities.SplashActivity;

import standin.backend.BackendServer;

/**
 * The start command's host part (README, "Start"): starts the backend stand-in, launches the
 * launcher activity under Robolectric with the real application, lets the splash delay pass,
 * then prints what the screen shows and writes target/screen.png. Run with
 * mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the server choose a free port, which is why the URLs below are read back
        // from it.
        BackendServer server = BackendServer.start(0);
        ApiConstants.API_URL = server.baseUrl();
        ApiConstants.FACEBOOK_GRAPH_URL = server.baseUrl();
        GooglePlacesImpl.BASE_URL = server.baseUrl() + "maps/api/";
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 40 rounds of 100 ms of looper time plus 50 ms of real sleep move the main thread about 4
        // s ahead, so delayed posts run and background threads get real time to answer.
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " at " + server.baseUrl());
        print(root);
        // The decor view is measured and laid out at exactly 480x800 before drawing, so the image
        // does not depend on the sandbox display size.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(png);
        // The quality value of 100 has no effect for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== screen written to " + png.getAbsolutePath());
        server.stop();
    }

    private static void print(View view) {
        // isShown is false when the view or any ancestor is not visible, so hidden branches are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews too, so they print here with a [button] prefix; views with empty
        // text print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println((view instanceof Button ? "[button] " : "") + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
