/*
 * Configures the Universal Image Loader singleton and wraps its display calls with two option
 * sets: a cached default set with a placeholder and fade-in, and an uncached rounded-corner set.
 * initImageLoader has to run before any display or cache-clearing call, since those go through
 * ImageLoader.getInstance(). A separate helper writes a Bitmap as a JPEG file into the
 * application's temp directory.
 */
package com.jalsarel.treasurear.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.TreasureApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * init ImageLoader
     */
    public static void initImageLoader() {
        // With no cache directory the loader gets no disk cache setting; otherwise images on disk
        // expire after 604800 seconds, which is 7 × 24 × 3600, seven days. Both branches share a 2
        // MiB (2 × 1024 × 1024 bytes) frequency-limited memory cache, three threads below normal
        // priority, a 5 s connect and 30 s read timeout, and LIFO order so the latest request
        // loads first.
        if (TreasureApplication.getInstance().getCacheDir() == null) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    TreasureApplication.getInstance().getApplicationContext()).threadPoolSize(3)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory().memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                    .tasksProcessingOrder(QueueProcessingType.LIFO).defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                    .imageDownloader(new BaseImageDownloader(TreasureApplication.getInstance().getApplicationContext(), 5 * 1000, 30 * 1000))
                    .writeDebugLogs()
                    .build();
            ImageLoader.getInstance().init(config);
        } else {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    TreasureApplication.getInstance().getApplicationContext()).threadPoolSize(3)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory().memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                    .tasksProcessingOrder(QueueProcessingType.LIFO).diskCache(new LimitedAgeDiskCache(TreasureApplication.getInstance().getCacheDir(), 604800L))
                    .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                    .imageDownloader(new BaseImageDownloader(TreasureApplication.getInstance().getApplicationContext(), 5 * 1000, 30 * 1000))
                    .writeDebugLogs()
                    .build();
            ImageLoader.getInstance().init(config);
        }
    }


    /**
     * DisplayImageOptions for default
     */
    public static DisplayImageOptions getDefaultOptions() {
        // The same loading_bg image stands in while loading, for an empty URL and on failure.
        // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha, and the fade-in lasts
        // 100 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_bg)
                .showImageForEmptyUri(R.drawable.loading_bg)
                .showImageOnFail(R.drawable.loading_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();
        return options;
    }


    /**
     * DisplayImageOptions for round corner images, default images
     *
     * @param round
     */
    public static DisplayImageOptions getRoundCornerOptions(int round) {
        // Nothing is cached, and only an empty URL gets the default head image; round is the
        // corner radius handed to RoundedBitmapDisplayer.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_head_img)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(round))
                .build();
        return options;
    }


    /**
     * display image with default options {@link #getDefaultOptions()}
     *
     * @param imageUrl  : image url
     * @param imageView : image will dislay on
     */
    public static void displayImage(String imageUrl, ImageView imageView) {
        ImageLoader.getInstance().displayImage(imageUrl, imageView, getDefaultOptions());
    }


    /**
     * display round image
     *
     * @param imageUrl  : image url
     * @param imageView : image will dislay on
     * @param round     : round radius
     */
    public static void displayRoundImage(String imageUrl, ImageView imageView, int round) {
        // Every round image first clears the whole memory and disk cache, so images cached with
        // the default options are fetched again afterwards.
        cleanCache();
        ImageLoader.getInstance().displayImage(imageUrl, imageView, getRoundCornerOptions(round));
    }


    /**
     * clean image memory and disk cache
     */
    public static void cleanCache() {
        ImageLoader.getInstance().getMemoryCache().clear();
        ImageLoader.getInstance().getDiskCache().clear();
    }


    /**
     * save the Bitmap to File
     *
     * @param b:
     * @param fileName:
     * @return : saved picture file
     */
    public static File saveBitmap(Bitmap b, String fileName) {
        File tempDir = TreasureApplication.getInstance().getTempDir();
        // Creates the temp directory on first use so the file below can be opened.
        if (!tempDir.exists()) {
            tempDir.mkdirs();

        }
        FileOutputStream fos = null;
        File f = new File(tempDir, fileName);
        try {
            // An old file of the same name is removed; FileOutputStream then creates it afresh.
            if (f.exists()) {
                f.delete();
            } else {
                f.createNewFile();
            }
            fos = new FileOutputStream(f);
            if (null != fos) {
                // JPEG at quality 80 out of 100; any transparency is lost.
                b.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                fos.flush();
            }
            // On an I/O error the trace is printed and the same File is still returned below, so
            // the return value alone doesn't show whether writing succeeded.
            return f;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, and an error while closing is ignored.
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {

            }
        }
        return f;
    }


}
