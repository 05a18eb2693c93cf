/*
 * Opens a stored PDF in another app. It checks that the file exists, exposes the file through a
 * FileProvider content URI with a read grant, and lets the user pick a viewer from a chooser
 * titled with the courseware title.
 */
package com.veldelin.simpleness.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.veldelin.simpleness.app.AppContext;

import java.io.File;

/**
 * 打开文档课件(下载好的或在线打开时临时下载的 PDF)
 */
public class PdfUtils {

    private static final String TAG = "PdfUtils";

    /**
     * 打开路径为 path 的文档，交给系统中的 PDF 阅读器显示。
     * 文件按存储的内容原样交出，这里不对文件内容做任何转换。
     *
     * @param context      页面
     * @param path         文档文件路径
     * @param coursewareId 课件id
     * @param app          AppContext
     * @param title        课件标题
     */
    public static void pdfDecode(Context context, String path, int coursewareId, AppContext app, String title) {
        // Dismissed first, so the loading indicator is gone on every path, including the
        // missing-file return.
        DialogUtils.dismissLoading();
        File file = new File(path);
        if (!file.exists()) {
            ToastUtils.makeText(context, "文件不存在,请您重新下载", Toast.LENGTH_SHORT);
            return;
        }
        AppLog.d(TAG, "open document " + coursewareId + " : " + title);
        // 文件经 FileProvider(授权名为 包名.fileprovider)交给其它应用
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        // Gives the chosen viewer temporary read access to the content URI; without it the viewer
        // could not read the file.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(Intent.createChooser(intent, title));
        } catch (ActivityNotFoundException e) {
            ToastUtils.makeText(context, "没有可以打开文档的应用,请安装PDF阅读器", Toast.LENGTH_SHORT);
        }
    }
}
