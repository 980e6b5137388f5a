/*
 * Writes a real 40x30 PNG into the app's files directory, hands its path to ImageLoader.loadImage
 * together with a placeholder resource, and polls until the ImageView holds a bitmap of exactly
 * those dimensions. This proves that the loader decoded the file itself, rather than leaving only
 * the placeholder in the view.
 */
package com.weltatra.yizhiliao;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltatra.yizhiliao.util.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The image library as the app's own ImageLoader joins it. */
@RunWith(RobolectricTestRunner.class)
public class SdkJoinTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void imageLoaderLoadsAFileThroughGlide() throws Exception {
        File file = new File(app.getFilesDir(), "photo.png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);
        // Gives the view a fixed size equal to the file's 40x30, so the bitmap that finally lands
        // in it can be compared exactly against the source dimensions.
        view.setLayoutParams(new ViewGroup.LayoutParams(40, 30));

        ImageLoader.loadImage(activity, file.getPath(), view, R.mipmap.default_avatar);

        // Loading completes asynchronously, so the check is polled. Requiring a BitmapDrawable
        // that is exactly 40 by 30 keeps the placeholder, or any other image, from satisfying it.
        TestSupport.waitUntil(() -> {
            Drawable d = view.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 40
                    && ((BitmapDrawable) d).getBitmap().getHeight() == 30;
        });
    }
}
