/*
 * Shows one search result at full size. onCreate looks up the FlickrVo at the "position" extra in
 * the shared ImageHelper.list, downloads its "z" size on a background thread, and stores it in
 * mBitmap on the UI thread. The save and share buttons do nothing until mBitmap is set. Save
 * writes to the download folder and toasts the path. Share writes a temp file and offers it
 * through a chooser.
 */
package com.rallevio.imageexplorer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.rallevio.imageexplorer.bean.FlickrVo;
import com.rallevio.imageexplorer.helper.ADHelper;
import com.rallevio.imageexplorer.helper.FlickrOpenApi;
import com.rallevio.imageexplorer.helper.ImageHelper;

import java.io.File;

/**
 * 선택한 이미지를 크게 보여주고 저장, 공유하는 화면
 */
public class PhotoActivity extends Activity {

    /**
     * Stays null if the download fails, which keeps both buttons inert.
     */
    Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        ImageView photo = findViewById(R.id.photo);

        // Without the extra, position 0 is used; the list must already hold that index, or get
        // throws.
        FlickrVo vo = ImageHelper.list.get(getIntent().getIntExtra("position", 0));
        new Thread(() -> {
            try {
                Bitmap bitmap = FlickrOpenApi.getImage(vo.getImageUrl("z"));
                runOnUiThread(() -> {
                    mBitmap = bitmap;
                    photo.setImageBitmap(bitmap);
                });
            } catch (Exception e) {
                // Any exception from the download, including a missing photo, ends in the same
                // toast and leaves mBitmap null.
                runOnUiThread(() -> Toast.makeText(this, R.string.image_failed, Toast.LENGTH_SHORT).show());
            }
        }).start();

        findViewById(R.id.save_button).setOnClickListener(v -> {
            if (mBitmap != null) {
                String path = ImageHelper.saveImageToDownloadFolder(mBitmap);
                // A null path means the save failed, so the failure text is shown instead.
                Toast.makeText(this, path != null ? path : getString(R.string.save_failed), Toast.LENGTH_LONG).show();
            }
        });
        findViewById(R.id.share_button).setOnClickListener(v -> {
            if (mBitmap != null) {
                // The file goes to the temp folder, which the next MainActivity.onCreate empties.
                String path = ImageHelper.saveImageToTempFolder(mBitmap);
                if (path == null) {
                    Toast.makeText(this, R.string.save_failed, Toast.LENGTH_LONG).show();
                    return;
                }
                Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                        .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                startActivity(Intent.createChooser(send, getString(R.string.share)));
            }
        });
    }

    //화면을 떠날 때 전면광고
    @Override
    public void finish() {
        // Called on every finish, before super.finish closes the screen.
        ADHelper.displayInterstitial();
        super.finish();
    }
}
