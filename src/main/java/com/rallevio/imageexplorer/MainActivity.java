/*
 * Shows image search results in a grid. The search button calls search with page 1, which fetches
 * PER_PAGE results on a background thread. Back on the UI thread it replaces or extends the shared
 * ImageHelper.list and refreshes the adapter. The adapter draws each cell straight from that list,
 * showing a placeholder and queuing a one-time thumbnail download on mThreadManager. Scrolling to
 * the end requests the next page. Tapping a cell opens PhotoActivity, which reads the same list at
 * the tapped position.
 */
package com.rallevio.imageexplorer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.rallevio.imageexplorer.bean.FlickrVo;
import com.rallevio.imageexplorer.helper.ADHelper;
import com.rallevio.imageexplorer.helper.FlickrOpenApi;
import com.rallevio.imageexplorer.helper.ImageHelper;
import com.rallevio.imageexplorer.helper.ImageThreadManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 검색어로 Flickr 이미지를 찾아 grid 로 보여주는 첫 화면
 */
public class MainActivity extends Activity {

    //한 번에 조회하는 이미지 수
    static final int PER_PAGE = 12;

    /**
     * Holds the thumbnail download threads queued by getView; it is started in onCreate and
     * stopped in onDestroy.
     */
    ImageThreadManager mThreadManager = new ImageThreadManager();

    //URL 별 썸네일, 조회중이면 null
    HashMap<String, Bitmap> mBitmaps = new HashMap<>();

    /**
     * Last search text, reused by onScroll so later pages continue the same query.
     */
    String mText;
    /**
     * Last page that actually arrived; a failed request leaves it unchanged, so the next scroll
     * asks for the same following page again.
     */
    int mPage;
    /**
     * True from the search call until its reply is handled, which keeps onScroll from issuing
     * overlapping page requests.
     */
    boolean mLoading;
    /**
     * Starts true so scrolling before any search fetches nothing. With 24 matches, pages 1 and 2
     * each give 12, so this stays false; page 3 gives 0 and sets it true.
     */
    boolean mLastPage = true;

    BaseAdapter mAdapter = new BaseAdapter() {
        public int getCount() {
            return ImageHelper.list.size();
        }

        public Object getItem(int position) {
            return ImageHelper.list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(MainActivity.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (150 * getResources().getDisplayMetrics().density)));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            String url = ImageHelper.list.get(position).imageUrl;
            // Three states per URL: no key means never requested, a null value means a download is
            // queued or running, and a bitmap means it is done.
            Bitmap bitmap = mBitmaps.get(url);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(R.drawable.placeholder);
                if (!mBitmaps.containsKey(url)) {
                    // Marking the URL before queuing stops repeated getView calls for the same
                    // cell from queuing duplicate downloads.
                    mBitmaps.put(url, null);
                    mThreadManager.addThread(new Thread(() -> {
                        Bitmap image = ImageHelper.getImage(url);
                        // The map and adapter are only touched on the UI thread, so the result is
                        // handed back there.
                        runOnUiThread(() -> {
                            mBitmaps.put(url, image);
                            // Cells are recycled, so the whole grid is refreshed to let whichever
                            // cell now shows this URL pick up the bitmap.
                            notifyDataSetChanged();
                        });
                    }));
                }
            }
            return imageView;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // ImageHelper.list is static and outlives an activity, so it is emptied here, along with
        // files left in the temp folder by an earlier share.
        ImageHelper.removeTempFolder();
        ImageHelper.list.clear();
        // Started before the adapter is attached, so thumbnails queued by the first getView calls
        // get run.
        mThreadManager.runTread();

        ADHelper.settingAdmob(this);
        ADHelper.loadAdmobInterstitialAd(this);

        EditText searchText = findViewById(R.id.search_text);
        findViewById(R.id.search_button).setOnClickListener(v -> search(searchText.getText().toString(), 1));

        GridView grid = findViewById(R.id.grid);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, PhotoActivity.class).putExtra("position", position)));
        grid.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            //grid 끝에 오면 다음 page 조회
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires once the last visible index reaches the end; for example, 12 items with 4
                // visible from index 8 gives 12 >= 12. totalItemCount > 0 keeps an empty grid from
                // triggering it.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !mLoading && !mLastPage) {
                    search(mText, mPage + 1);
                }
            }
        });
    }

    //Flickr 이미지 목록 조회, page 1 이면 새 검색
    void search(String text, int page) {
        mText = text;
        mLoading = true;
        new Thread(() -> {
            // A null list means the request failed; "q" asks for the square thumbnail size.
            ArrayList<FlickrVo> list = FlickrOpenApi.getImageList(page, PER_PAGE, text, "q");
            runOnUiThread(() -> {
                mLoading = false;
                if (list == null) {
                    Toast.makeText(this, R.string.search_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                mPage = page;
                // Page 1 is a new search, so it replaces the list; later pages append to it.
                if (page == 1) {
                    ImageHelper.list.clear();
                }
                ImageHelper.list.addAll(list);
                mLastPage = list.size() < PER_PAGE;
                mAdapter.notifyDataSetChanged();
            });
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Stops queued downloads before the activity is torn down.
        mThreadManager.stopThread();
        super.onDestroy();
    }
}
