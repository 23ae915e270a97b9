/*
 * Loads bitmaps into ImageViews off the UI thread, keyed by the string in each view's tag, which
 * is either a URL or a drawable resource id. loadImage first checks a static map of weakly held
 * bitmaps that every instance shares. On a miss it shows a placeholder AsyncDrawable that weakly
 * points at a new ImageTask, then runs the task. A later call for the same view can find that task
 * through the placeholder and cancel it, and the task shows its result only if the view's tag
 * still matches.
 */
package com.telvovo.pushdialog;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class ImageLoader {
    public static final String TAG = "ImageLoader";

    /**
     * Static, so all loaders share one cache; an entry hits only until its bitmap is garbage
     * collected, and after that the image is loaded again.
     */
    private static HashMap<String, WeakReference<Bitmap>> mBitmapMap;
    private Bitmap mLoadingBitmap;
    private Resources mResources;

    public ImageLoader(Resources resources, int loadingImageResId) {
        if (mBitmapMap == null) {
            mBitmapMap = new HashMap<String, WeakReference<Bitmap>>();
        }
        mResources = resources;
        mLoadingBitmap = BitmapFactory.decodeResource(resources, loadingImageResId);
    }

    /**
     * The caller must set the view's tag to the URL or resource id string first;
     * isPictureInResources chooses between decoding a resource and downloading.
     */
    public void loadImage(ImageView imageView , boolean isPictureInResources) {
        String currentUrl = (String) imageView.getTag();

        WeakReference<Bitmap> bmpReference = mBitmapMap.get(currentUrl);
        if (bmpReference != null) {
            Bitmap bmp = bmpReference.get();
            if (bmp != null) {
                imageView.setImageBitmap(mBitmapMap.get(currentUrl).get());
                return;
            }
        }
        if (cancelPotentialWork(currentUrl, imageView)) {
            final ImageTask task = new ImageTask(currentUrl, isPictureInResources);
            final AsyncDrawable asyncDrawable = new AsyncDrawable(mResources, mLoadingBitmap,
                    task);
            imageView.setImageDrawable(asyncDrawable);
            task.execute(imageView);
        }
    }

    /**
     * Returns whether a new task should start. If the view's placeholder points at a task for
     * different data, that task is cancelled. For example, a view loading A that is rebound to B
     * cancels A and returns true, while rebinding it to A again returns false and keeps the
     * running task. A cancelled AsyncTask skips onPostExecute, so its bitmap is neither shown nor
     * cached.
     */
    public static boolean cancelPotentialWork(Object data, ImageView imageView) {
        final ImageTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.mUrl;
            // If bitmapData is not yet set or it differs from the new data
            if (bitmapData == null || !bitmapData.equals(data)) {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            } else {
                // The same work is already in progress
                return false;
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    /**
     * Placeholder that carries a weak link to its loading task, so the view records which load is
     * in flight without keeping a finished task alive.
     */
    private static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<ImageTask> bitmapWorkerTaskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, ImageTask bitmapWorkerTask) {
            super(res, bitmap);
            bitmapWorkerTaskReference = new WeakReference<ImageTask>(bitmapWorkerTask);
        }

        public ImageTask getBitmapWorkerTask() {
            return bitmapWorkerTaskReference.get();
        }
    }

    private static ImageTask getBitmapWorkerTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    private class ImageTask extends AsyncTask<ImageView, Void, Bitmap> {
        public static final int BUFFER_SIZE = 8196;
        private WeakReference<ImageView> mReferencedImageView;
        private String mUrl;
        private boolean isPictureInResources;

        public ImageTask(String url, boolean isPictureInResources) {
            mUrl = url;
            this.isPictureInResources = isPictureInResources;
        }

        @Override
        protected Bitmap doInBackground(ImageView... params) {
            Bitmap bitmap = null;
            final ImageView imageView = params[0];
            if (imageView != null) {
                // Re-reads the tag so mUrl holds what the view carried when the work began;
                // onPostExecute compares against it.
                mUrl = (String) params[0].getTag();// 此句与用于检测
                mReferencedImageView = new WeakReference<ImageView>(params[0]);
                if(isPictureInResources){
                    // Resource mode: the tag is a drawable id written as decimal text and parsed
                    // back to an int.
                    bitmap  = BitmapFactory.decodeResource(imageView.getResources(), Integer.parseInt(mUrl));
                }else{
                    HttpURLConnection urlConn = null;
                    BufferedInputStream bs = null;
                    try {
                        URL url = new URL(mUrl);
                        urlConn = (HttpURLConnection) url.openConnection();
                        // Only the connect step is limited, to 3000 ms; reading has no timeout
                        // here. Any I/O failure leaves bitmap null.
                        urlConn.setConnectTimeout(3000);
                        bs = new BufferedInputStream(urlConn.getInputStream(), BUFFER_SIZE);
                        bitmap = BitmapFactory.decodeStream(bs);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (urlConn != null)
                            urlConn.disconnect();
                        if (bs != null) {
                            try {
                                bs.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            final ImageView imageView = mReferencedImageView.get();
            if (imageView != null) {
                if (result != null) {
                    String url = (String) imageView.getTag();
                    // The view may have been rebound to another tag while this ran, as a recycled
                    // row is; the bitmap is then cached but not shown.
                    if (mUrl.equals(url))
                        imageView.setImageBitmap(result);
                    mBitmapMap.put(mUrl, new WeakReference<Bitmap>(result));
                }
            } else {
                // With the view gone, the bitmap is recycled and not cached.
                if (result != null)
                    result.recycle();
            }
        }
    }

}
