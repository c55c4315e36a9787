/*
 * Turns a stored wallpaper name into a Uri. A null or empty name picks the first file listed in
 * the wps asset folder. The name wallpaper points to the saved file in the app's files directory,
 * and any other value is used as an asset path.
 */
package com.fendarex.lockscreen12.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class WallpaperUriResolver {


    public static Uri resolveUri(Context context, String wp){
        // If the wps folder is empty or cannot be listed, path stays empty and the Uri points at
        // the asset root.
        if(wp==null||wp.length()==0){
            String path="";
            try {
                String[] list = context.getAssets().list("wps");
                if(list.length>0){
                    path="wps/"+list[0];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return Uri.parse("file:///android_asset/"+path);
        }else if("wallpaper".equals(wp)){
            File target = new File(context.getFilesDir() + File.separator + "wallpaper");
            return Uri.fromFile(target);
        }else{
            return Uri.parse("file:///android_asset/" + wp);
        }
    }

}
