/*
 * Downloads the APK at the given URL into the app's cache directory as ApkUpdater.APK_NAME, while
 * a horizontal progress dialog shows the bytes received. onPreExecute creates that dialog on the
 * updater. doInBackground streams the file and returns 0 on success or 1 on any exception.
 * onPostExecute closes the dialog and either asks whether to install or reports failure. The
 * dialog lives in owner.progressDialog, shared with the listeners; dismissing it cancels the task,
 * and AsyncTask then skips onPostExecute.
 */
package com.prinodor.mmbang.hyyys.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

final class DownloadTask extends AsyncTask<String, Integer, Integer> {

    final ApkUpdater owner;

    DownloadTask(ApkUpdater apkUpdater) {
        owner = apkUpdater;
    }

    private Integer download(String... args) {
        Integer retVal = 0;

        try {
            URL url = new URL(args[0]);
            URLConnection connection = url.openConnection();
            if (connection != null) {
                // The content length sets the bar's maximum, and bytes are counted against it: a
                // 3000-byte file read as 1024, 1024 and 952 moves the progress to 1024, 2048 and
                // 3000.
                int fileLength = connection.getContentLength();

                owner.progressDialog.setMax(fileLength);

                byte buffer[] = new byte[1024];
                InputStream in = connection.getInputStream();
                OutputStream out = null;

                try {
                    File savedFile = new File(owner.context.getCacheDir(), ApkUpdater.APK_NAME);
                    // The FileOutputStream below truncates an existing file, so a previous
                    // download is overwritten rather than appended to.
                    if (!savedFile.exists()) {
                        savedFile.createNewFile();
                    }

                    // Readable by the package installer, writable only by this app.
                    String[] command = {"chmod", "644", savedFile.getAbsolutePath()};
                    Runtime.getRuntime().exec(command);

                    out = new FileOutputStream(savedFile);

                    int readLen = 0;
                    int sumLen = 0;
                    // The loop ends when read returns -1 at the end of the stream.
                    while ((readLen = in.read(buffer, 0, buffer.length)) > 0) {
                        out.write(buffer, 0, readLen);
                        sumLen += readLen;
                        owner.progressDialog.setProgress(sumLen);
                    }
                    out.flush();
                } finally {
                    in.close();
                    if (out != null) {
                        out.close();
                    }
                }

            } else {
                throw new IOException();
            }
        } catch (Exception e) {
            e.printStackTrace();
            retVal = 1;
        }

        return retVal;
    }

    @Override
    protected final Integer doInBackground(String... args) {
        return download(args);
    }

    @Override
    protected final void onPostExecute(Integer result) {
        try {
            // The field is cleared after dismissing so the dialog is not closed twice; the
            // dismissal also fires CancelOnDismissListener on a task that has already finished.
            if (owner.progressDialog != null) {
                owner.progressDialog.dismiss();
                owner.progressDialog = null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (result == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.context);
            builder.setTitle("安装提示");
            builder.setMessage("安装包下载成功!\n\n点击确定，立即安装。");
            builder.setPositiveButton("确定", new InstallOnClickListener(owner));
            builder.setNegativeButton("取消", new FinishOnClickListener(owner));

            builder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.context);
            builder.setTitle("提示");
            builder.setMessage("安装应用失败");
            builder.setPositiveButton("关闭", new DismissFinishOnClickListener(owner));

            builder.show();
        }
    }

    @Override
    protected final void onPreExecute() {
        owner.progressDialog = new ProgressDialog(owner.context);
        owner.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        owner.progressDialog.setCancelable(true);
        owner.progressDialog.setTitle("下载安装包");
        owner.progressDialog.setOnDismissListener(new CancelOnDismissListener(this));
        owner.progressDialog.show();
    }

    protected final void onProgressUpdate(Integer... progress) {
        owner.progressDialog.setProgress(progress[0]);
    }
}
