/*
 * Checks whether the installed app version differs from the latest version reported by PvpHelper
 * and, if it does, downloads an APK on a new thread and opens the system install prompt for it.
 * updatingAppIfNeeded makes the check and starts the thread. updateAppFromExternalSource streams
 * the file into the app's external files directory, and installApk hands it to the package
 * installer through a view intent. Failures are logged and otherwise ignored.
 */
package com.evdevia.pvpclient.models;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PvpUpdater {

    Context context;
    PvpHelper pvpHelper;

    public void updatingAppIfNeeded() {

        try {
            PackageInfo pInfo = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0);
            final String latestVersion = this.pvpHelper.getLatestVersion();
            // Any difference triggers an update, not only a newer version; an empty latest version
            // means there is nothing to compare.
            if (!latestVersion.equals("") && !latestVersion.equals(pInfo.versionName)) {

                final String apkDownloadUrl = pvpHelper.getApkDownloadUrl();
                final String apkBaseUrl = pvpHelper.getApkBaseUrl();
                // An empty download URL skips the update; the download runs on its own thread so
                // network I/O does not block the calling thread.
                if (!apkDownloadUrl.equals("")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                updateAppFromExternalSource(apkDownloadUrl, apkBaseUrl, latestVersion);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void updateAppFromExternalSource(String downloadUrl, String baseUrl, String version) {
        try {
            Log.v("DownloadAPK", "Trying to download APK");
            URL url = new URL(downloadUrl);
            //create the new connection
            HttpURLConnection urlConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            //set up some things on the connection
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            // Files go in a downloadapk folder under the app's external files directory.
            File file = new File(context.getExternalFilesDir(null) + "/downloadapk");
            if (!file.exists()) {
                file.mkdir();
                Log.v("DownloadAPK", "Directory Created.");
            }

            // The file name is the download URL with the base URL removed, e.g. a base ending
            // "apps/" and a URL ending "apps/app-2.apk" gives "app-2.apk".
            String fileName = downloadUrl.replace(baseUrl, "");
            File outputFile = new File(file, fileName);
            if (!outputFile.exists()) {
                outputFile.createNewFile();
                Log.v("DownloadAPK", "File Created");
            }

            //the streams are closed when done, or when a read or write fails
            try (FileOutputStream fos = new FileOutputStream(outputFile);
                 InputStream is = urlConnection.getInputStream()) {

                // Copies in 1 KB chunks until read returns -1; opening the FileOutputStream
                // truncates any older file of the same name.
                byte[] buffer = new byte[1024];    //1 KB buffer
                int bytesRead; //number of bytes read into the buffer
                while ((bytesRead = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, bytesRead); //write the buffer to our file-output-stream and save it in the file
                }
            } finally {
                // Disconnects after the copy, whether it finished or threw.
                urlConnection.disconnect();
            }

            Log.v("DownloadAPK", "downloading finished");

            // Installation is tried only after a complete download; any exception above skips it.
            this.installApk(outputFile.getAbsolutePath());

        } catch (Exception e) {
            Log.v("DownloadAPK", "exception in downloadData");
            e.printStackTrace();
        }
    }

    private void installApk(String apkAbsolutePath) {
        Log.v("DownloadAPK", "Trying to install new APK");
        Intent promptInstall = new Intent();
        promptInstall.setAction(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the activity is started from a plain Context, not an
        // Activity.
        promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri = Uri.fromFile(new File(apkAbsolutePath));
        // This MIME type routes the intent to the system package installer.
        promptInstall.setDataAndType(uri, "application/vnd.android.package-archive");

        context.startActivity(promptInstall);
    }

}
