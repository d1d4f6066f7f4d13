package tv.dalneno;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tv.dalneno.testing.ContentServer;
import tv.dalneno.testing.Ui;
import tv.dalneno.ui.HomeActivity;

/**
 * The host's part of the README's start command (build/start.sh), not a test: runs the launcher
 * activity in Robolectric against the content server, prints what the screen shows and saves a
 * screenshot to target/home.png. Left out of `mvn test`; start.sh runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class StartApp {
    @Test
    public void run() throws Exception {
        if (System.getProperty("dalneno.api_base_url") == null) ContentServer.start();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Ui.settle(Long.getLong("start.seconds", 4) * 1000);
        View root = activity.getWindow().getDecorView();
        System.out.println("---- Home screen ----");
        System.out.print(Ui.visibleText(root));
        System.out.println("---------------------");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
