/*
 * Finds the folder and file extension of a downloaded book's page thumbnails. initialize must run
 * first. For image-based content it picks OPS/content/image; otherwise it picks images/thumbnails
 * under OPS or OEBPS. It takes the extension from the first file listed there, and each folder
 * path it stores ends with "/". Until a folder is found, both values stay empty and
 * isThumbnailsExist reports false.
 */
package com.telraria.magicbox.reader.utils;

import android.os.Environment;

import com.telraria.magicbox.application.MagicBoxApp;
import com.telraria.magicbox.reader.activities.ReaderLaunchActivity;
import com.telraria.magicbox.reader.managers.TenantReaderManager;

import java.io.File;

public class ThumbnailUtilities {

    private String thumbNailFolderName="";
    private String thumbNailExtension="";

    public String getThumbNailFolderName(){
        return thumbNailFolderName;
    }
    public String getThumbNailExtension(){
        return thumbNailExtension;
    }

    public void initialize(ReaderLaunchActivity readerLaunchActivity)
    {
        // If the tenant check throws, initialization continues as if thumbnails were visible.
        boolean isVisible=false;
        try {
            isVisible=TenantReaderManager.getInstance().isThumbnailVisible();
            if(!isVisible)
                return;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        try
        {
            File imageFile;
            if(readerLaunchActivity.bookInfoData.getContentImageType().trim().equalsIgnoreCase("ImageBased")){
                StringBuffer sbImageSource=new StringBuffer();
                sbImageSource.append(MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath());
                sbImageSource.append("/.MagicFolder/content/en/"+readerLaunchActivity.productID+"/OPS/content/image/");
                imageFile = new File(sbImageSource.toString());
                if(!imageFile.exists())
                    return;
                // The folder is stored before the directory is listed, so for an empty directory
                // the folder stays set while the extension stays empty, because the exception from
                // index 0 is caught.
                thumbNailFolderName=sbImageSource.toString();
                String firstFileName=imageFile.list()[0];
                // The extension runs from the last period, so "page01.jpg" gives ".jpg".
                int period = firstFileName.lastIndexOf(".");
                thumbNailExtension = firstFileName.substring(period);
            }else {
                StringBuffer sbThumbnail=new StringBuffer();
                sbThumbnail.append(MagicBoxApp.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath());
                sbThumbnail.append("/.MagicFolder/content/en/"+readerLaunchActivity.productID+"/");
                sbThumbnail.append(ReaderLaunchActivity.isOPSFolder ? "OPS/images/" : "OEBPS/images/");
                imageFile = new File(sbThumbnail.toString());
                if(!imageFile.exists())
                    return;
                imageFile = new File(sbThumbnail.toString() +"thumbnails/");
                if(!imageFile.exists())
                    return;
                if(imageFile.list() !=null && imageFile.list().length>0) {
                    // The folder is stored only when the directory has entries; for an empty one
                    // the next line throws, and both values stay empty.
                    thumbNailFolderName = imageFile.getAbsolutePath()+"/";
                }
                String firstFileName=imageFile.list()[0];
                int period = firstFileName.lastIndexOf(".");
                thumbNailExtension = firstFileName.substring(period);
                // A _t suffix is folded into the extension, so "p5_t.png" gives "_t.png".
                if(firstFileName.endsWith("_t"+thumbNailExtension))
                    thumbNailExtension="_t"+thumbNailExtension;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    public Boolean isThumbnailsExist(){
        // Compares by reference: the field starts as the "" literal, and any path that initialize
        // assigns is a different string object, so the result is true once a folder was stored.
        if(thumbNailFolderName!="")
            return true;
        else
            return false;
    }

}
