/*
 * Downloads images and writes bitmaps to an ImageExplorer folder under the public Downloads
 * directory. Both save methods build a timestamped file path, create the folder if needed and hand
 * off to saveBitmapToFile, returning the path or null on failure. removeTempFolder empties the
 * Temp subfolder that saveImageToTempFolder fills. The list is public and static, so one instance
 * is shared across the process.
 */
package com.rallevio.imageexplorer.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.rallevio.imageexplorer.bean.FlickrVo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Image 조회 및 제어관련 Method들 모음
 */
public class ImageHelper {
    //이미지 정보 관리 리스트
    public static ArrayList<FlickrVo> list = new ArrayList<FlickrVo>();

    //이미지 다운로드 폴더
    private String imageFolder = "/ImageExplorer/Images";

    //이미지 temp 폴더
    private String tempFolder = "/ImageExplorer/Temp";

    // Image 조회
    public static Bitmap getImage(String url) {
        // Any failure is swallowed and null is returned, so callers must check for null;
        // BitmapFactory also returns null when the bytes are not a decodable image.
        InputStream is = null;
        BufferedInputStream bis = null;
        Bitmap bmImg = null;
        try {
            URL aURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            bis = new BufferedInputStream(is);
            bmImg = BitmapFactory.decodeStream(bis);
        } catch (Exception ee) {
        } finally {
            try {
                if (is != null) is.close();
                if (bis != null) bis.close();
            } catch (Exception eee) {
            }
        }
        return bmImg;
    }

    //Download 폴더에 이미지 저장
    public static String saveImageToDownloadFolder(Bitmap bitmap) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd_HHmmss");

        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File mediaDir = new File(path.getAbsolutePath() + File.separator + "ImageExplorer");
        // Names have one-second resolution, so two saves in the same second share a path and the
        // later one overwrites the earlier.
        String filePath = mediaDir.getAbsolutePath() + File.separator + sd.format(Calendar.getInstance().getTime()) + ".jpg";
        if (!mediaDir.exists()) {
            // The mkdirs result is not checked; if it fails, the save below fails and null is
            // returned.
            mediaDir.mkdirs();
        }

        return saveBitmapToFile(filePath, bitmap) ? filePath : null;
    }

    //Temp 폴더에 이미지 저장
    public static String saveImageToTempFolder(Bitmap bitmap) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd_HHmmss");

        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Temp sits inside the same ImageExplorer folder used by saveImageToDownloadFolder.
        File mediaDir = new File(path.getAbsolutePath() + File.separator + "ImageExplorer" + File.separator + "Temp");
        String filePath = mediaDir.getAbsolutePath() + File.separator + sd.format(Calendar.getInstance().getTime()) + ".jpg";
        if (!mediaDir.exists()) {
            mediaDir.mkdirs();
        }

        return saveBitmapToFile(filePath, bitmap) ? filePath : null;
    }

    //Temp 폴더에 있는 화일들 삭제
    public static void removeTempFolder() {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File mediaDir = new File(path.getAbsolutePath() + File.separator + "ImageExplorer" + File.separator + "Temp");
        if (mediaDir.exists()) {
            File[] list = mediaDir.listFiles();
            // listFiles returns null on an I/O error or if the path is not a directory.
            if (list == null) {
                return;
            }
            for (File file : list) {
                // Delete results are ignored, and only direct children are deleted, so a nonempty
                // subdirectory stays in place.
                file.delete();
            }
        }
    }

    //BitMap에서 File에 저장
    public static boolean saveBitmapToFile(String path, Bitmap bitmap) {
        File file = new File(path);
        OutputStream out = null;

        try {
            // Returns false without error if the file already exists; the stream below then
            // truncates and overwrites it.
            file.createNewFile();
            out = new FileOutputStream(file);
            // Encodes as PNG, where the quality argument has no effect; a false result from
            // compress is passed back as failure.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
