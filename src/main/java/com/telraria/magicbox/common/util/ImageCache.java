package com.telraria.magicbox.common.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Hashtable;

public class ImageCache {

    private static Hashtable<String, Bitmap> images = new Hashtable<String, Bitmap>();

    /**
     * This method is to get Bitmap from ImageCache.If Bitmap not found it will
     * be added into ImageCache.
     */
    public static Bitmap getImage(int resourceId, Resources resources) {
        String key = String.valueOf(resourceId);
        Bitmap bitmap = images.get(key);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(resources, resourceId);
            if (bitmap != null) {
                images.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * This method is to get Bitmap from ImageCache.If Bitmap not found it will
     * be added into ImageCache.
     */
    public static Bitmap getImageBitmap(String imagePath) {

        Bitmap bitmap = images.get(imagePath);
        if (bitmap == null) {

            bitmap = BitmapFactory.decodeFile(imagePath);
            if (bitmap != null) {
                images.put(imagePath, bitmap);
            } else {
                return null;
            }

        }
        return bitmap;
    }

    /**
     * This method is to delete Image from ImageCache.
     */
    public static void deleteImage(String key) {
        images.remove(key);
    }

    public static void deleteImg(String key) {
        String k = String.valueOf(key);
        images.remove(k);
    }

}
