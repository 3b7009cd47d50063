/*
 * Starts the main screen and waits for the recommendation list, then runs 50 more rounds of
 * main-looper idling 20 ms apart. It prints every visible text and saves the whole window as a PNG
 * under target. Native graphics mode and a fixed 400dp by 720dp screen make the drawing real and
 * its size fixed.
 */
package com.brameria.oldmanstore;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brameria.oldmanstore.main.activity.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * 启动命令（不在普通测试里运行）：启动服务器替身和应用，等推荐页有了数据，
 * 打印屏幕上的文字，并把屏幕存为 target/start-screen.png
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		MainActivity act = startMain();
		ListView list = recommendList(act);
		// 等图标和轮播图下载完
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		View screen = act.getWindow().getDecorView();
		printTexts(screen);
		// The bitmap takes the decor view's laid-out size, and createBitmap throws on a zero width
		// or height, so the window must be laid out by this point.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("屏幕截图：target/start-screen.png");
	}

	private static void printTexts(View view) {
		// Hidden or gone views and views of zero height are skipped together with their whole
		// subtree, so text in collapsed parts of the screen is not printed.
		if (view.getVisibility() != View.VISIBLE || view.getHeight() == 0) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
