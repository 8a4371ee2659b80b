/*
 * Shows the app screen for a manual look. It starts the server and opens MainActivity, searching
 * only when -Dsearch is given. It waits until no thumbnail is still pending, then draws the window
 * into a bitmap and writes it. Native graphics mode makes the drawing produce real pixels.
 */
package com.rallevio.imageexplorer;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.rallevio.imageexplorer.helper.ImageHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * 앱 시작 (테스트 아님): Flickr 대체 서버, MainActivity 를 Robolectric 에서 띄우고 -Dsearch 검색어를 검색,
 * 화면을 target/screen.png 로 저장. mvn -q test -Dtest=Launch -Dsearch=cat
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        AppTest.startServer();
        String text = System.getProperty("search");
        MainActivity activity = text == null ? Robolectric.setupActivity(MainActivity.class) : AppTest.search(text);
        // Lets layout and getView run so thumbnail downloads get queued before the wait looks for
        // pending ones; the second idle redraws with the arrived bitmaps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // An empty map passes at once, as with no search.
        AppTest.waitFor(() -> !activity.mBitmaps.containsValue(null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        ImageHelper.saveBitmapToFile("target/screen.png", bitmap);
        AppTest.stopServer();
    }
}
