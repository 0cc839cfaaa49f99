/*
 * Runs as a JUnit test under native graphics so that drawing the decor view gives real pixels, and
 * it waits for the weather to finish loading before capturing text and image.
 */
package com.evsafen.taiwanrails;

import static com.evsafen.taiwanrails.JieTestTools.hasText;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.evsafen.taiwanrails.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): starts the replacement server, launches MainActivity the way a
 * phone does, prints what the home screen shows and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JieRailStart {

    @Test
    public void start() throws Exception {
        JieTestTools.startStubServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the loading line is gone and a temperature is shown, so the dump reflects
        // the loaded weather.
        JieTestTools.waitFor(() -> !hasText(activity, "天氣資訊載入中") && hasText(activity, "°C"));
        StringBuilder screen = new StringBuilder("== " + activity.getActionBar().getTitle() + "\n");
        for (TextView textView : JieTestTools.findTexts(activity.getWindow().getDecorView(), "")) {
            // Only TextViews with text are printed, one per line, under a header with the action
            // bar title.
            if (textView.getText().length() > 0) screen.append(textView.getText()).append('\n');
        }
        System.out.println(screen);
        View root = activity.getWindow().getDecorView();
        // Sized from the decor view after setup() has laid it out; Bitmap.createBitmap throws if
        // either size is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target directory is absent, so the command expects to run
        // from the project root.
        try (FileOutputStream output = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        }
        System.out.println("screen written to target/home.png");
    }
}
