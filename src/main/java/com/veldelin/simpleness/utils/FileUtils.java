/*
 * Groups file helpers for images, text and directories. Instance methods use the stored Context to
 * reach app-specific directories. Static methods write to fixed external paths (/netschool/pic/
 * and GiftUtil.path) or to a cache directory. The image helpers decode with BitmapFactory and
 * re-encode as JPEG at a given quality; the static ones return the new path, or null on failure.
 * compressImage lowers the quality in steps of 10 until the output fits the size limit.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.veldelin.live.GiftUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

/**
 * 文件读写工具类
 * <p>
 * 实例方法写入应用自己的目录：图片在外部存储的 Pictures 目录(存储卡不可用时为内部 files 目录)，文本在内部 files 目录。
 */
public class FileUtils {

    /** 聊天发送的图片副本所在目录 */
    private static final String PIC_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/netschool/pic/";

    private Context context;

    public FileUtils(Context context) {
        this.context = context;
    }

    /**
     * 图片所在目录，与调用方计算上传路径的规则一致
     */
    private File getPictureDir() {
        // Picks the Pictures directory under app-specific external storage only when the storage
        // is mounted; otherwise it uses internal files.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        }
        return context.getFilesDir();
    }

    /**
     * 把图片按 JPEG 质量 quality 写到图片目录下的 fileName
     */
    public void writeImage(Bitmap bitmap, String fileName, int quality) {
        File dir = getPictureDir();
        // The result of mkdirs is not checked. A failed creation shows up as an IOException when
        // the stream opens, which is printed and swallowed.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            FileOutputStream fos = new FileOutputStream(new File(dir, fileName));
            try {
                // The inner finally closes the stream even if compress or flush throws; the outer
                // catch then prints the exception.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除文件
     */
    public void deleteFile(String path) {
        File file = new File(path);
        // A missing file is ignored silently, and the result of delete is not reported to the
        // caller.
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 把文本写到内部 files 目录下的 fileName，已存在时覆盖
     */
    public void writeStringToFile(String fileName, String content) {
        try {
            // Naming "UTF-8" fixes the encoding regardless of the platform default.
            // FileOutputStream truncates any existing file before writing.
            OutputStreamWriter writer = new OutputStreamWriter(
                    new FileOutputStream(new File(context.getFilesDir(), fileName)), "UTF-8");
            try {
                writer.write(content);
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 文件是否存在
     */
    public static boolean fileIsExists(String path) {
        return new File(path).exists();
    }

    /**
     * 把礼物动图缓存到礼物目录，文件名为 name + ".gif"
     */
    public static void savaBitmap(String name, byte[] data) throws IOException {
        // Unlike the instance writers, this method lets IOException reach the caller instead of
        // printing it.
        File dir = new File(GiftUtil.path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream fos = new FileOutputStream(new File(dir, name + ".gif"));
        try {
            fos.write(data);
            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * 删除目录及其中的所有文件
     */
    public static boolean deleteDirectory(File dir) {
        // Deletes depth-first, removing the contents before the directory itself, because
        // File.delete fails on a non-empty directory. listFiles is null for a non-directory or an
        // unreadable one, and then only dir.delete is tried. The return value reflects only the
        // top directory.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return dir.delete();
    }

    /**
     * 把图片按 JPEG 质量 quality 另存到 /netschool/pic/ 下的 picName
     *
     * @return 新文件的路径，失败时为 null
     */
    public static String writeImage(String picPath, String picName, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(picPath);
        // A null bitmap means the source could not be decoded, for example because it is missing
        // or in an unsupported format.
        if (bitmap == null) {
            return null;
        }
        File dir = new File(PIC_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A file with the same name in the directory is overwritten.
        File file = new File(dir, picName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * 压缩图片，逐步降低 JPEG 质量直到不超过 maxSize KB，结果写到应用缓存目录
     *
     * @return 压缩后文件的路径，失败时为 null
     */
    public static String compressImage(Context context, String path, int maxSize) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Starts at quality 100 and drops 10 per pass, stopping at the first size within the limit
        // or at quality 10. Example: with maxSize 200 and sizes of 900, 500, 310 and 190 KB at
        // qualities 100 to 70, it stops at 70. Integer division floors the size, so 200.9 KB
        // counts as 200. If even quality 10 is too large, that output is still written.
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        while (baos.size() / 1024 > maxSize && quality > 10) {
            baos.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // Uses the external cache when getExternalCacheDir returns a directory, and the internal
        // cache otherwise.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Keeps the base name without its last extension, so "IMG_01.png" becomes
        // "compress_IMG_01.jpg". Because the test is dot > 0, a name starting with a dot stays
        // whole: ".pic" becomes "compress_.pic.jpg".
        File file = new File(dir, "compress_" + (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Writes only the bytes of the final pass, because reset discarded each earlier
            // attempt.
            baos.writeTo(fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }
}
