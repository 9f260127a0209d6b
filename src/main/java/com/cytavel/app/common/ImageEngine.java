/*
 * Shows and stores images. loadImage picks a source by the form of the string: a remote URL, an
 * absolute file path, or a key for a bundled drawable. Remote and file loads go through the
 * Universal Image Loader singleton, which must be initialised before these methods run. saveImage
 * writes a bitmap as a JPEG to external storage and returns the new file's path.
 */
package com.cytavel.app.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cytavel.app.R;
import com.cytavel.app.util.LocalPicType;
import com.cytavel.app.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageEngine {

    public static int IC_DEFAULT = R.drawable.ic_default;


    public static void loadImage(String url, ImageView view) {
        if(StringUtils.isEmpty(url)){
            view.setImageResource(IC_DEFAULT);
        }else if(url.startsWith("http")){
            DisplayImageOptions options = getDisplayImageOptions();
            ImageLoader.getInstance().displayImage(url, view, options);
        } else if(url.startsWith("/")) {
            String imgPath = "file://" + url;
            Bitmap bmp = loadImageSync(imgPath);
            view.setImageBitmap(bmp);
        }else{
            Integer resDrawable = LocalPicType.getDrawable(url.startsWith("yun") ? url.substring(3) : url);
            if(resDrawable == null){
                resDrawable = IC_DEFAULT;
            }
            view.setImageResource(resDrawable);
        }
    }

    /**
     * The default icon is shown while loading and on failure. Results are cached in memory and on
     * disk. RGB_565 uses 2 bytes per pixel and drops alpha.
     */
    private static DisplayImageOptions getDisplayImageOptions() {
        return new DisplayImageOptions.Builder()
                    .showImageOnLoading(IC_DEFAULT)
                    .showImageOnFail(IC_DEFAULT)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Blocks until the image is decoded, so it belongs off the UI thread for remote URLs.
     */
    public static Bitmap loadImageSync(String url) {
        DisplayImageOptions options = getDisplayImageOptions();
        return ImageLoader.getInstance().loadImageSync(url, options);
    }

    /**
     * A failed load is replaced by the default drawable, so a file is still written whenever
     * storage is mounted. Returns the saved path, or null when saveImage fails.
     */
    public static String downloadImageSync(Context context, String url, String path) {
        Bitmap bitmap = loadImageSync(url);
        if(bitmap == null){
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_default);
        }
        return saveImage(context, bitmap, path);
    }

    /**
     * Returns null when external storage is not mounted or the write throws. A null path defaults
     * to Android/data/<package>/image under external storage. File names use the current
     * milliseconds, so two saves in the same millisecond to one folder share a name.
     */
    public static String saveImage(Context context, Bitmap bitmap, String path) {
        String rePath = null;
        if((Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED)){
            FileOutputStream fos;

            if(path == null) {
                path = Environment.getExternalStorageDirectory().getAbsoluteFile().getPath();
                path += "/Android/data/" + context.getPackageName()+"/image";
            }
            File filePath = new File(path);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }

            rePath = path + "/ytx" + System.currentTimeMillis() + ".jpg";
            File file = new File(rePath);

            // The whole JPEG at quality 100 is built in memory before the file is opened. The
            // finally block closes the stream even when write or flush fails.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 100代表不压缩
            byte[] buffer = baos.toByteArray();
            try {
                fos = new FileOutputStream(file);
                try {
                    fos.write(buffer);
                    fos.flush();
                } finally {
                    fos.close();
                }
                return rePath;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
