/*
 * Renders the collage app's home screen in a Robolectric test and saves it as a PNG. The media
 * provider is registered and permissions are granted before the activity is built, so its setup
 * sees both. The laid-out decor view is then drawn into a bitmap and written under
 * target/screenshots.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.bramerel.awesome.filter.grid.picartcollage.MainCollageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.MediaStoreProvider;

/**
 * The start: launches the home screen under Robolectric, with the media-store stand-in registered and storage
 * permission granted, and writes target/screenshots/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MediaStoreProvider.register();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
        // setup() drives the activity through create, start and resume and makes it visible, so
        // the decor view has been laid out and has a size.
        MainCollageActivity activity = Robolectric.buildActivity(MainCollageActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // Under w360dp-h640dp-xhdpi (2x density), the 360dp width gives a bitmap 720 pixels wide;
        // a zero size would make createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File out = new File("target/screenshots/home.png");
        // Creates target/screenshots when absent; the result is ignored, so an existing folder is
        // fine.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Home screen written to " + out.getAbsolutePath());
    }
}
