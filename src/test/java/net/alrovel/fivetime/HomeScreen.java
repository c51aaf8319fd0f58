/*
 * Renders both widget sizes to files with Robolectric's widget manager, its log of started
 * services and native graphics. The test first creates the widgets and then replays the queued
 * service start, so the service fills in their views. Only after that does it hand each view to
 * save. That order matters because save only captures what is already in the views.
 */
package net.alrovel.fivetime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The launcher's part: adds one widget of each size, runs the UpdateService start that the providers
 * ask for, as Android would, and saves each widget as drawn on a home screen to target/home-4x1.png
 * and target/home-3x2.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreen {

    @Test
    public void addWidgets() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // createWidgets returns the ids of the widgets it made. Asking for one and taking index 0
        // keeps that id for getViewFor below.
        int id4x1 = shadowOf(manager).createWidgets(Widget5Provider4x1.class, R.layout.widget_layout_4x1, 1)[0];
        int id3x2 = shadowOf(manager).createWidgets(Widget5Provider3x2.class, R.layout.widget_layout_3x2, 1)[0];
        // Only the first queued start is replayed, because the WidgetProvider comment says that
        // one run draws both sizes. startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(UpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        save(shadowOf(manager).getViewFor(id4x1), 320, 100, "target/home-4x1.png");
        save(shadowOf(manager).getViewFor(id3x2), 240, 200, "target/home-3x2.png");
    }

    private static void save(View widget, int width, int height, String file) throws IOException {
        // EXACTLY specs force the view to the given pixel size whatever its layout params say, so
        // the image is 320x100 or 240x200.
        widget.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, width, height);
        // draw needs the measure and layout above, or the view has no size and nothing is drawn.
        // ARGB_8888 keeps the alpha channel, so transparent parts stay transparent in the PNG.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        widget.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect. The target directory
            // must already exist, or FileOutputStream throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
