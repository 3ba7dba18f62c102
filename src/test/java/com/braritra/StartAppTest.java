/*
 * Starts LoginActivity with native graphics at a fixed 360x640 dp mdpi size and checks that it is
 * prefilled with ACCOUNT and USER. It then draws the window's decor view onto a bitmap and writes
 * that bitmap as a PNG.
 */
package com.braritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

import com.braritra.activity.LoginActivity;
import com.braritra.activity.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program: the stand-in server, then the launcher LoginActivity pointed at it through the
 * app's own settings, and saves the screen it shows as target/screens/login.png
 * (README: mvn -B test -Dtest=StartAppTest).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartAppTest extends AppTestBase {

    @Test
    public void startsAtTheLoginScreenAndSavesIt() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Lets pending work finish before the fields are read.
        idleAll();

        // the login screen, filled with the account and user of the last session
        assertNotNull(activity.findViewById(R.id.login_login));
        assertEquals(ACCOUNT, ((EditText) activity.findViewById(R.id.login_zhangtao)).getText().toString());
        assertEquals(USER, ((EditText) activity.findViewById(R.id.login_yonghu)).getText().toString());

        View root = activity.getWindow().getDecorView();
        // An unlaid-out decor view reports size 0, so 360x640 is used, which at mdpi equals the
        // configured dp size in pixels.
        int w = root.getWidth() > 0 ? root.getWidth() : 360;
        int h = root.getHeight() > 0 ? root.getHeight() : 640;
        // Measuring and laying out with exact specs happens only when the view has no size yet, so
        // draw has bounds to render into.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filling with white first makes areas the view leaves transparent come out white in the
        // PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);

        File file = new File("target/screens/login.png");
        // mkdirs creates target/screens if it is absent, and the file is overwritten on each run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(file.length() > 0);
        System.out.println("[start] login screen saved as " + file.getAbsolutePath());
    }
}
