/*
 * Runs the app end to end under Robolectric against a local FlickrServer, started once for the
 * whole class, and sets flickr.host to its address. The search helper starts MainActivity and
 * waits until the reply is handled. openPhoto taps the first cell and waits for PhotoActivity's
 * photo. Tests share the static ImageHelper.list.
 */
package com.rallevio.imageexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallevio.imageexplorer.bean.FlickrVo;
import com.rallevio.imageexplorer.helper.FlickrOpenApi;
import com.rallevio.imageexplorer.helper.ImageHelper;
import com.sun.net.httpserver.HttpServer;

import flickr.FlickrServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * 앱의 각 기능을 MainActivity 에서 시작해 Flickr 대체 서버 상대로 시험
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    static HttpServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back from the server
        // address.
        sServer = FlickrServer.start(0);
        startServerProperty();
    }

    /**
     * Kept separate so the unreachable-server test can restore the address in its finally block.
     */
    static void startServerProperty() {
        System.setProperty("flickr.host", "http://127.0.0.1:" + sServer.getAddress().getPort());
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop(0);
        System.clearProperty("flickr.host");
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, about 5 seconds. Each pass runs the main looper's
        // pending tasks, which is where runOnUiThread callbacks execute under Robolectric. The
        // final assert fails the test on timeout.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static MainActivity search(String text) throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((TextView) activity.findViewById(R.id.search_text)).setText(text);
        activity.findViewById(R.id.search_button).performClick();
        // mLoading turns false only inside the UI-thread callback, so the list and grid are
        // updated by the time this returns.
        waitFor(() -> !activity.mLoading);
        return activity;
    }

    static PhotoActivity openPhoto(MainActivity activity) throws InterruptedException {
        GridView grid = activity.findViewById(R.id.grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Robolectric records the started intent instead of launching it, so PhotoActivity is
        // built from that intent to receive its position extra.
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        waitFor(() -> photo.mBitmap != null);
        return photo;
    }

    @Test
    public void searchGivesAskedPageOfMatchesWithFetchableUrls() throws Exception {
        // 대소문자 무시, 게시일 최신순, 미래에 찍힌 1017 과 cat 이 아닌 사진 제외
        ArrayList<FlickrVo> list = FlickrOpenApi.getImageList(2, 5, "CAT", "q");
        // Page 2 with 5 per page is matches 6 to 10, in posting order.
        assertEquals(List.of("1005", "1008", "1011", "1014", "1003"), list.stream().map(vo -> vo.id).collect(Collectors.toList()));
        // The "q" thumbnail is 150 wide, while the "z" photo is 640 by 480.
        assertEquals(150, FlickrOpenApi.getImage(list.get(0).imageUrl).getWidth());
        Bitmap photo = FlickrOpenApi.getImage(list.get(0).getImageUrl("z"));
        assertEquals(640, photo.getWidth());
        assertEquals(480, photo.getHeight());
    }

    @Test
    public void searchFillsGridAndMoreResultsAreAppended() throws Exception {
        GridView grid = search("cat").findViewById(R.id.grid);
        // One full page of PER_PAGE, 12, items.
        assertEquals(12, grid.getCount());
        assertEquals("1004", ImageHelper.list.get(0).id);

        // Scrolling to the last cell triggers page 2; a total of 13 means that page held a single
        // match.
        grid.setSelection(11);
        waitFor(() -> grid.getCount() == 13);
        assertEquals("1001", ImageHelper.list.get(12).id);
    }

    @Test
    public void unreachableServerGivesMessage() throws Exception {
        // Nothing listens on port 1, so every request fails to connect.
        System.setProperty("flickr.host", "http://127.0.0.1:1");
        try {
            // getImage reports failure by throwing, while the search path turns failure into a
            // toast.
            assertThrows(Exception.class, () -> FlickrOpenApi.getImage(new FlickrVo("1", "60", "1001", "s0ad", null).getImageUrl("z")));
            search("cat");
            assertEquals("Search failed: the server could not be reached or read.", ShadowToast.getTextOfLatestToast());
        } finally {
            startServerProperty();
        }
    }

    @Test
    public void thumbnailsArrive() throws Exception {
        GridView grid = search("dog").findViewById(R.id.grid);
        // Waits until cell 1 holds a 150-wide thumbnail instead of the placeholder.
        waitFor(() -> ((BitmapDrawable) ((ImageView) grid.getChildAt(1)).getDrawable()).getBitmap().getWidth() == 150);
    }

    @Test
    public void photoOpensLarger() throws Exception {
        assertEquals(640, openPhoto(search("cat")).mBitmap.getWidth());
    }

    @Test
    public void failedPhotoFetchGivesMessage() throws Exception {
        ImageHelper.list.clear();
        // An entry the server has no photo for, so the fetch in PhotoActivity fails; with no
        // extra, it opens position 0.
        ImageHelper.list.add(new FlickrVo("1", "60", "1001", "wrong", null));
        Robolectric.setupActivity(PhotoActivity.class);
        waitFor(() -> "The photo could not be loaded.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void saveWritesToDownloadFolderAndShowsPath() throws Exception {
        PhotoActivity photo = openPhoto(search("cat"));
        photo.findViewById(R.id.save_button).performClick();
        String path = ShadowToast.getTextOfLatestToast();
        assertTrue(path, path.contains("/Download/ImageExplorer/") && new File(path).length() > 0);
        File folder = new File(path).getParentFile();
        // Moves the folder aside and leaves a plain file in its place, so the next save cannot
        // write there.
        folder.renameTo(new File(folder + ".old"));
        folder.createNewFile();
        photo.findViewById(R.id.save_button).performClick();
        assertEquals("The photo could not be saved.", ShadowToast.getTextOfLatestToast());
        photo.findViewById(R.id.share_button).performClick();
        // Three toasts: the path, the failed save, and the share, which fails the same way and
        // starts no chooser.
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void shareOffersFileAndStartRemovesIt() throws Exception {
        PhotoActivity photo = openPhoto(search("cat"));
        photo.findViewById(R.id.share_button).performClick();
        // The chooser wraps the send intent in EXTRA_INTENT.
        Intent send = shadowOf(photo).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(shared.exists());
        // Starting MainActivity again empties the temp folder, so the shared file is gone.
        Robolectric.setupActivity(MainActivity.class);
        assertFalse(shared.exists());
    }

    @Test
    public void bannerShowsAndInterstitialShowsOnce() throws Exception {
        MainActivity activity = search("cat");
        TextView banner = activity.findViewById(R.id.adview_admob);
        assertTrue(banner.isShown() && banner.getText().length() > 0);
        openPhoto(activity).finish();
        assertEquals("Interstitial ad (AdMob stand-in)", ShadowToast.getTextOfLatestToast());
        openPhoto(activity).finish();
        // Only one toast in the whole test, so the second finish showed no interstitial.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
