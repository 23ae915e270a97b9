package com.telvovo.pushdialog;

import static com.eldetia.coolpianofree.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.eldetia.coolpianofree.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    private static Bitmap loaded(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    @Test
    public void loadsFromAUrlAndFromTheResources() {
        TestSupport.startServers();
        // The loader takes the resources and the id of the placeholder drawable.
        ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication().getResources(), R.drawable.loadingimage);

        final ImageView fromUrl = new ImageView(RuntimeEnvironment.getApplication());
        fromUrl.setTag("http://files.example/apps/growth.png");
        loader.loadImage(fromUrl, false);
        // The placeholder is already set when loadImage returns. Its bitmap is kept so later
        // checks can tell when the real image replaced it.
        final Bitmap placeholder = loaded(fromUrl);
        assertEquals(48, placeholder.getWidth());
        waitUntil("the image from the URL", () -> loaded(fromUrl) != placeholder);
        assertEquals(64, loaded(fromUrl).getWidth());
        // The centre pixel of growth.png is an opaque blue, given as ARGB.
        assertEquals(0xff1e88e5, loaded(fromUrl).getPixel(32, 32));

        final ImageView fromResources = new ImageView(RuntimeEnvironment.getApplication());
        // A resource image is named by its id as decimal text.
        fromResources.setTag(String.valueOf(R.drawable.bg_window));
        loader.loadImage(fromResources, true);
        waitUntil("the image from the resources", () -> loaded(fromResources) != placeholder);
        assertEquals(16, loaded(fromResources).getWidth());

        // A second view with the same URL is served from the loader's cache at once.
        ImageView again = new ImageView(RuntimeEnvironment.getApplication());
        again.setTag("http://files.example/apps/growth.png");
        loader.loadImage(again, false);
        // There is no wait here, so the cached image must be set during loadImage itself.
        assertNotSame(placeholder, loaded(again));
        assertEquals(64, loaded(again).getWidth());
    }

    @Test
    public void aReusedViewKeepsItsNewImageWhenTheEarlierDownloadEnds() {
        TestSupport.startServers();
        ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication().getResources(), R.drawable.loadingimage);
        String growth = "http://files.example/apps/growth.png";
        // The query makes this a URL that no other test loads.
        String feelTraining = "http://files.example/apps/feeltraining.png?reused";
        final ImageView warm = new ImageView(RuntimeEnvironment.getApplication());
        warm.setTag(growth);
        loader.loadImage(warm, false);
        // Loading growth.png here puts it in the cache, so the later loadImage calls get it at
        // once.
        waitUntil("the cached image", () -> loaded(warm).getWidth() == 64);

        final ImageView reused = new ImageView(RuntimeEnvironment.getApplication());
        reused.setTag(feelTraining);
        // This download of feelTraining is still running when the view is retagged on the next
        // line.
        loader.loadImage(reused, false);
        reused.setTag(growth);
        // growth.png is cached, so the reused view shows it at once.
        loader.loadImage(reused, false);
        final ImageView later = new ImageView(RuntimeEnvironment.getApplication());
        later.setTag(feelTraining);
        loader.loadImage(later, false);
        // Once a second view has received feelTraining's image, the test takes the earlier
        // download for the reused view to have ended too.
        waitUntil("the later view's image", () -> loaded(later).getWidth() == 64);
        // The reused view must still show growth's blue centre, so the late feelTraining result
        // did not overwrite the view's newer image.
        assertEquals(0xff1e88e5, loaded(reused).getPixel(32, 32));
        ImageView again = new ImageView(RuntimeEnvironment.getApplication());
        again.setTag(growth);
        loader.loadImage(again, false);
        // growth.png is still served from the cache after the other downloads.
        assertEquals(0xff1e88e5, loaded(again).getPixel(32, 32));
    }
}
