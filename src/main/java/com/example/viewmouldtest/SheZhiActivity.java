/*
 * Settings screen that restores and persists a night-mode switch, shows the stored project path,
 * and offers an update check. The update path runs from the click handler through network and
 * install-permission checks and a version comparison. It then opens a bottom dialog whose
 * convertView starts xiazai. xiazai downloads the APK into the app's external Downloads folder,
 * updates the dialog's progress views, and on success passes the file to isSignedLikeThisApp
 * before launching the system installer. The private preferences file "iappfile" is the shared
 * state: it supplies path, isChecked, http and versionName, and the switch writes isChecked back.
 */
package com.example.viewmouldtest;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.kongzue.baseokhttp.HttpRequest;
import com.kongzue.baseokhttp.listener.OnDownloadListener;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import top.limuyang2.ldialog.LDialog;
import top.limuyang2.ldialog.base.BaseLDialog;
import top.limuyang2.ldialog.base.ViewHandlerListener;
import top.limuyang2.ldialog.base.ViewHolder;

/**
 * 设置界面
 */
public class SheZhiActivity extends AppCompatActivity {
    /**
     * Starts true so that below Android O, where the update click never reassigns it, the install
     * step is allowed; on O and later each update click overwrites it with the system's current
     * answer.
     */
    boolean hasInstallPermission = true;
    /**
     * Opens the system page where the user can let this package install unknown apps; the package:
     * URI scopes that page to this app. A toast asks the user to turn the switch on. Called only
     * when the update click finds the permission missing.
     */
    private void startInstallPermissionSettingActivity() {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(intent, 111);
        Toast.makeText(SheZhiActivity.this,"请打开安装未知应用开关", Toast.LENGTH_SHORT).show();
    }

    /**
     * Opened in onCreate and read again inside the listeners, so it must be assigned before any of
     * them can fire.
     */
    SharedPreferences iappfile;
    @SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shezhi);

        //获取到界面对象，并赋予作用
        Switch dnSwitch=findViewById(R.id.switch1);
        ImageView imageView=findViewById(R.id.imageView10);
        //布局
        ConstraintLayout gxConstraintLayout=findViewById(R.id.constraintLayout);
        ConstraintLayout clConstraintLayout5=findViewById(R.id.constraintLayout5);
        //文本控件
        TextView filepath = findViewById(R.id.textView16);
        iappfile = getSharedPreferences("iappfile", Context.MODE_PRIVATE);
        // The stored project path is only displayed here; the default text applies when no path
        // has been saved.
        String path = iappfile.getString("path", "/storage/emulated/0/iApp/ProjectApp");
        filepath.setText(path);
        Boolean isChecked = iappfile.getBoolean("isChecked", false);
        // The saved state is applied before the change listener is attached below, so restoring it
        // does not save again, open the dialog or change the night mode.
        if (isChecked){
            //开关保持开
            dnSwitch.setChecked(true);
        }else {
            //开关保持关
            dnSwitch.setChecked(false);
        }

        //点击事件监听
        //返回按钮
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //实现覆盖动画
                finish();
                // Set right after finish so that this exit uses the fade_out animation instead of
                // the default transition.
                overridePendingTransition(android.R.anim.fade_out,0);
            }
        });
        //黑夜模式按钮
        dnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // The choice is saved, with apply writing in the background, before the dialog and
                // the mode change, so the next onCreate restores the new state.
                SharedPreferences.Editor edit = iappfile.edit();
                edit.putBoolean("isChecked",b);
                edit.apply();
                //弹窗
                LDialog.Companion.init(getSupportFragmentManager())
                        .setLayoutRes(R.layout.loadtc)//dialog的布局文件id
                        .setHeightDp(100)//dialog的高度dp值
                        .setBackgroundDrawableRes(R.drawable.mdialog1)//dialog的背景图片
                        .setGravity(Gravity.CENTER)//dialog的位置
                        .setWidthScale(0.96f)//屏幕宽度的缩放比例
                        .setVerticalMargin(0f)//相对于父view对应gravity方向的margin值，单位像素。

                        .setAnimStyle(R.style.LDialogBottomAnimation)
                        .setViewHandlerListener(new ViewHandlerListener() {
                            /**
                             * 对布局控件的处理
                             * @param viewHolder viewHolder
                             * @param dialog 本体
                             */
                            @Override
                            public void convertView(@NotNull ViewHolder viewHolder, @NotNull BaseLDialog<?> dialog) {
                                // Closes this settings screen 2000 ms later. The task runs on the
                                // Timer's background thread, not the UI thread, and then ends that
                                // thread.
                                Timer timer = new Timer();
                                TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        finish();
                                        timer.cancel();
                                    }
                                };
                                timer.schedule(task, 2000);//两秒后关闭窗口等待转完

                            }
                        }).show();
                // setDefaultNightMode applies to the whole app, and AppCompat recreates running
                // activities to use the new mode; the dialog's timer then finishes this screen
                // after 2000 ms.
                if (b){
                    //黑夜
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }else {
                    //日光
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }

            }
        });
        //发送反馈按钮
        clConstraintLayout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //暂时放弃
                Toast.makeText(SheZhiActivity.this,"暂时放弃，如有需求可进群反馈",Toast.LENGTH_SHORT).show();
            }
        });
        //检查更新
        gxConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, only a toast is shown; the permission and version checks run only with
                // a connection.
                if (Main1Activity.isNetworkConnected(SheZhiActivity.this)){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // canRequestPackageInstalls exists only from API 26 (O), hence the version
                        // guard.
                        hasInstallPermission = getPackageManager().canRequestPackageInstalls();
                    }
                if (hasInstallPermission){
                    //判断分支
                    //iApp的http源
                    String http = iappfile.getString("http", "");
                    //iApp当前版本
                    String savedVersionName = iappfile.getString("versionName", "");
                    // Reads this app's installed versionName so that it can be compared with the
                    // one saved under versionName.
                    PackageManager pm = getPackageManager();
                    PackageInfo pi = null;
                    try {
                        pi = pm.getPackageInfo(getPackageName(),0);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                    String versionName = pi.versionName;
                    // Either condition stops the download: an http value that does not start with
                    // "http", which includes the empty default, or a saved versionName equal to
                    // the installed one. For example, saved 1.3 against installed 1.2, with an
                    // http value starting with "http", opens the dialog and downloads.
                    if (!http.startsWith("http")||savedVersionName.equals(versionName)){
                        Toast.makeText(SheZhiActivity.this,"已是最新版本",Toast.LENGTH_SHORT).show();
                    }else {
                        //开始下载最新apk
                        LDialog.Companion.init(getSupportFragmentManager())
                                .setLayoutRes(R.layout.gengxindialog)//dialog的布局文件id
                                .setHeightDp(300)//dialog的高度dp值
                                .setBackgroundDrawableRes(R.drawable.mdialog)//dialog的背景图片
                                .setGravity(Gravity.BOTTOM)//dialog的位置
                                .setWidthScale(1f)//屏幕宽度的缩放比例
                                .setVerticalMargin(0f)//相对于父view对应gravity方向的margin值，单位像素。
                                .setAnimStyle(R.style.LDialogBottomAnimation)
                                .setViewHandlerListener(new ViewHandlerListener() {
                                    /**
                                     * 对布局控件的处理
                                     */
                                    @Override
                                    public void convertView(@NotNull ViewHolder viewHolder, @NotNull BaseLDialog<?> dialog) {
                                        ProgressBar progressBar = viewHolder.getView(R.id.progressBar);
                                        TextView textView = viewHolder.getView(R.id.textView19);
                                        TextView textView1 = viewHolder.getView(R.id.textView18);
                                        textView1.setText("APP"+"更新");
                                        // The name is fixed and the folder is app-specific
                                        // external storage, so each download writes to the same
                                        // path.
                                        File apkFile = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),"1.apk");
                                        // The download starts as soon as the dialog builds its
                                        // views; progress and status go to this dialog's bar and
                                        // text.
                                        xiazai(http,apkFile,progressBar,textView);
                                        ConstraintLayout clTc = viewHolder.getView(R.id.tc);
                                        ConstraintLayout clQr = viewHolder.getView(R.id.qr);
                                        // Both handlers only show a toast asking the user to wait;
                                        // neither one dismisses the dialog.
                                        clTc.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Toast.makeText(SheZhiActivity.this,"等待一会就好",Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                        clQr.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Toast.makeText(SheZhiActivity.this,"等待一会就好",Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }).show();

                    }

                }else {
                    //跳转权限界面
                    startInstallPermissionSettingActivity();
                }
                }else {
                    Toast.makeText(SheZhiActivity.this,"无网络连接",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
    /**
     * Downloads url into file, shows progress in pb and tv, and opens the installer only if the APK
     * passes the signature check.
     */
    public void xiazai(String url, File file,ProgressBar pb,TextView tv){
            // The three listener callbacks drive the dialog views during the download and the
            // install step at the end.
            HttpRequest.DOWNLOAD(SheZhiActivity.this, url, file, new OnDownloadListener() {
                @Override
                public void onDownloading(int progress) {
                    // The bar is updated only when tv is non-null, so passing a null text view
                    // also leaves the bar unchanged. A value of 42 shows "42%", while 100 shows
                    // the completion text instead of a percentage.
                    if (tv != null){
                        if (progress==100){
                            tv.setText("下载完成");
                        }else {
                            tv.setText(progress+"%");
                        }
                        pb.setProgress(progress);
                    }
                }
                @Override
                public void onDownloadSuccess(File file) {
                    // A file that fails the signature check is deleted and nothing is launched;
                    // the dialog shows no message for that case.
                    if (!isSignedLikeThisApp(file)){
                        file.delete();
                        return;
                    }
                    if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
                        //安卓7.0及以上
                        Uri apkUri = FileProvider.getUriForFile(SheZhiActivity.this, "com.example.viewmouldtest.fileprovider",file);

                        Intent install = new Intent(Intent.ACTION_VIEW);
                        install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        startActivity(install);
                    }else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                        startActivity(intent);
                    }

                }

                // A failure is shown in the dialog and as a toast. The dialog can then be left
                // with back.
                @Override
                public void onDownloadFailed(Exception e) {
                    if (tv != null){
                        tv.setText("下载失败");
                    }
                    Toast.makeText(SheZhiActivity.this,"下载失败",Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * Returns true only when the archive parses, carries at least one signature, has this app's
     * package name, and has a signature set equal to the installed app's. Comparing sets ignores
     * order and repeated entries. Every failed check, and a failed lookup of the installed
     * package, gives false.
     */
    private boolean isSignedLikeThisApp(File file) {
        PackageManager pm = getPackageManager();
        // getPackageArchiveInfo returns null when the file cannot be parsed as a package, which
        // the next check turns into false.
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null
                    && new HashSet<>(Arrays.asList(installed.signatures)).equals(new HashSet<>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
