/*
 * Renders the guide screen and one widget of each provider size into PNG files, using Robolectric
 * with native graphics so that drawing yields real pixels. start hosts the widgets on a Phone and
 * passes each view to shoot, which fixes its size, lays it out, draws it onto a bitmap and writes
 * the file.
 */
package jp.rendalio.mephotowidget2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on its host: `mvn -q test -Dtest=AppStart`. It opens the guide, adds a widget of
 * each size and writes what they show to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        Phone phone = new Phone();
        // setupActivity runs the activity through create, start and resume, so its layout is
        // inflated before the decor view is drawn.
        MainActivity guide = Robolectric.setupActivity(MainActivity.class);
        shoot(guide.getWindow().getDecorView(), 480, 1600, "guide");
        shoot(phone.view(phone.addWidget(MePhotoWidget.class, R.layout.appwidget_analogclock01)), 300, 300, "widget_2x2");
        shoot(phone.view(phone.addWidget(MePhotoWidget4x2.class, R.layout.appwidget_analogclock02)), 600, 300, "widget_4x2");
        shoot(phone.view(phone.addWidget(MePhotoWidget6x4.class, R.layout.appwidget_analogclock02)), 900, 600, "widget_6x4");
    }

    private static void shoot(View view, int width, int height, String name) throws IOException {
        // EXACTLY specs force the given size whatever the layout asks for, so each screenshot has
        // exactly the pixel size passed in.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        // Creates target/screens on first use, since FileOutputStream cannot create a file in a
        // missing folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file.getAbsolutePath());
    }
}
