/*
 * Downloads a newer APK through the system DownloadManager and opens the installer for it.
 * onCreate reads the float extra "version", which names the file, and calls DownLoad once
 * write-storage permission is held, or later when onRequestPermissionsResult grants it. DownLoad
 * enqueues the request, keeps its id in ref and registers a receiver. When the download completes,
 * the receiver looks up that id, checks through isSignedLikeThisApp that the file is this package
 * with the same signatures, and only then starts an ACTION_VIEW intent with a FileProvider Uri.
 * onDestroy unregisters the receiver.
 */
package com.zenroro.analyzer;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.Arrays;

public class UpdateActivity extends AppCompatActivity{

    /**
     * Taken from the intent extra; getFloat gives 0 when the key is missing.
     */
    private float version;
    /**
     * The id returned by enqueue. The receiver filters its query by it, because
     * ACTION_DOWNLOAD_COMPLETE is broadcast for other downloads as well.
     */
    private long ref;
    /**
     * Null until DownLoad runs, which is why onDestroy checks it before unregistering.
     */
    private BroadcastReceiver onComplete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        ImageView iv = findViewById(R.id.search_loader);
        Glide.with(this).load(R.drawable.loader).into(iv);

        Bundle bundle = getIntent().getExtras();
        version = bundle.getFloat("version");

        if (haveStoragePermission()){
            DownLoad();
        }
    }

    //Разрешение для сохранения файла
    public boolean haveStoragePermission() {
        // On API 23 and later, a missing permission starts the system request with code 1 and
        // returns false; the download then waits for onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    return true;
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    return false;
                }
        } else {
            //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    //Запрос на разрешение
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, matching the single storage permission requested; a
        // denial, or an empty result from a cancelled request, leaves the screen without a
        // download.
        if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
            DownLoad();
        }
    }

    //Скачивание файла
    private void DownLoad(){

        // The float's text loses its separator: version 1.25f gives "1.25" and then "125", so the
        // file is ls125.apk, and 2.0f gives "20".
        String ver = version+"";
        ver = ver.replace(".","").replace(",","");

        String url = "https://updates.example/apk/ls"+ver+".apk";

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription("New Version of application");   //appears the same in Notification bar while downloading
        request.setTitle("LoveSecret");
        request.setVisibleInDownloadsUi(false);

        // Saved in a subfolder of this app's external files directory, under the same
        // ls<version>.apk name as the download address.
        request.setDestinationInExternalFilesDir(this, "/lovesecret", "ls"+ver+".apk");
        DownloadManager downloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        ref = downloadManager.enqueue(request);

        // После завершения загрузки запускаем установку
        onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {

                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(ref);
                    Cursor c = ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).query(query);

                    // An empty cursor opens nothing; the cursor is still closed below.
                    if(c.moveToFirst()){
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if(DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)){
                            String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            if(uriString.substring(0,7).matches("file://")){
                                uriString = uriString.substring(7);
                            }
                            // A file that is not this package, or is signed differently, is never
                            // offered for install; the cursor is closed before the early return.
                            if (!isSignedLikeThisApp(ctxt, uriString)) {
                                c.close();
                                return;
                            }
                            String mType = c.getString(c.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));

                            Intent intent2 = new Intent(Intent.ACTION_VIEW);
                            intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            // The authority is the package name plus ".provider" and has to match
                            // a FileProvider declared for this app; the read-permission flag lets
                            // the installer open the content Uri.
                            Uri contentUri = FileProvider.getUriForFile(ctxt, ctxt.getApplicationContext().getPackageName()+".provider", new File(uriString) );
                            intent2.setDataAndType(contentUri,mType);
                            startActivity(intent2);
                        }
                    }
                    c.close();
                }
            }
        };
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    protected void onDestroy() {
        // The download's receiver goes with the screen that registered it.
        if (onComplete != null) unregisterReceiver(onComplete);
        super.onDestroy();
    }

    // Скачанный файл должен быть этим же приложением с той же подписью
    private boolean isSignedLikeThisApp(Context ctx, String path) {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
        // A file that can't be parsed as a package, carries no signatures, or has a different
        // package name is rejected before this app's own info is read.
        if (archive == null || archive.signatures == null || !ctx.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals compares the two signature arrays element by element, so both must
            // hold the same signatures in the same order.
            return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
