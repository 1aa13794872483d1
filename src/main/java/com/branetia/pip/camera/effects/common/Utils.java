package com.branetia.pip.camera.effects.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.branetia.views.AdsBanner;

import java.io.File;

public class Utils {
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=";
    private static final String FACEBOOK_PAGE = "https://facebook.example/pip.camera.effects";

    /**
     * Opens the package's page in the store app, or on the web where no store app answers.
     */
    public static void goToMarket(Context context, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            openLink(context, STORE_LINK + packageName);
        }
    }

    public static void goToApp(Context context, String packageName) {
        goToMarket(context, packageName);
    }

    public static void onFacebookLike(Context context) {
        openLink(context, FACEBOOK_PAGE);
    }

    private static void openLink(Context context, String link) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
        }
    }

    public static void onShareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, STORE_LINK + context.getPackageName());
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Sends the photo to the given app, or through a chooser when packageName is null. A file Uri
     * is handed on through the FileProvider, since other apps can't read it.
     */
    public static void onShareImage(Context context, Uri uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, shareable(context, uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            if (packageName != null) {
                intent.setPackage(packageName);
                context.startActivity(intent);
            } else {
                context.startActivity(Intent.createChooser(intent, "Share via"));
            }
        } catch (ActivityNotFoundException e) {
        }
    }

    public static void setAs(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(shareable(context, uri), "image/jpeg");
        intent.putExtra("mimeType", "image/jpeg");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Set as:"));
    }

    private static Uri shareable(Context context, Uri uri) {
        if (uri != null && "file".equals(uri.getScheme())) {
            return AdsBanner.fromFile(context, new File(uri.getPath()));
        }
        return uri;
    }

    /**
     * Where the camera writes the photo it takes; the FileProvider's external path covers it.
     */
    public static File getTempMediaFile() {
        return new File(Environment.getExternalStorageDirectory(), "pip_camera_temp.jpg");
    }

    /**
     * The folder of the photos the editor saves and the saved-photos screen lists.
     */
    public static File getPhotoFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + "/PipCameraEffects");
        folder.mkdirs();
        return folder;
    }
}
