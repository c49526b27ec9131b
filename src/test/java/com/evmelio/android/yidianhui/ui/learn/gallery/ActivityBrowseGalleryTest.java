/*
 * Tests the full-screen image browser that opens from a set's grid. openImage opens the first set
 * through ActivityTwoLevelGalleryTest, taps an image cell and builds ActivityBrowseGallery from
 * the recorded intent. page polls the pager's built pages for one whose download button is tagged
 * with the image address and whose picture view has a tag, which means its image is in place. The
 * tests cover swiping with abstracts, an image that arrives after its page is left, saving an
 * image with success and failure toasts, and the share board.
 */
package com.evmelio.android.yidianhui.ui.learn.gallery;

import static com.evmelio.android.yidianhui.ShopTestSupport.findText;
import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.BitmapAjaxCallback;
import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.util.PublicConstants;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityBrowseGalleryTest {

	/**
	 * Base of every image address in the set's data; tests append the file name to it.
	 */
	private static final String IMAGES = "http://www.gallery-service.example/images/";

	private ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = ShopTestSupport.startServer();
	}

	/** what a test started is finished before the next test begins */
	@After
	public void finishRequests() throws Exception {
		ShopTestSupport.finishRequests();
	}

	/** Opens the first set's image in the given cell, as a tap on it does, and lets its pages be built */
	static ActivityBrowseGallery openImage(int cell) throws Exception {
		final ActivityTwoLevelGallery set = ActivityTwoLevelGalleryTest.openSet(0);
		// The set's three image cells are added after its load reply, so the tap waits for them.
		waitFor(() -> ActivityTwoLevelGalleryTest.cells(set).getChildCount() == 3);
		ActivityTwoLevelGalleryTest.cells(set).getChildAt(cell).performClick();
		ActivityBrowseGallery browse = Robolectric.buildActivity(ActivityBrowseGallery.class,
				shadowOf(set).getNextStartedActivity()).setup().get();
		// Advancing the main looper clock by 100 ms lets the pager build its pages and run posted
		// work before a test looks at them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return browse;
	}

	/** The page that shows the image, once it has been shown, with the image loaded in it */
	static View page(ActivityBrowseGallery browse, String image) throws Exception {
		final ViewPager pager = (ViewPager) browse.findViewById(R.id.browse_pager);
		// A one-element array lets the lambda, which can only capture effectively final locals,
		// hand back the page it finds.
		final View[] found = new View[1];
		waitFor(() -> {
			// Only pages the pager has created are its children, so a page far from the current
			// one is not found until the pager reaches it.
			for (int i = 0; i < pager.getChildCount(); i++) {
				View page = pager.getChildAt(i);
				// The download button holds the page's image address as its tag, and pager_pic
				// holds a tag once its image is set, so both must match.
				if ((IMAGES + image).equals(page.findViewById(R.id.download).getTag())
						&& page.findViewById(R.id.pager_pic).getTag() != null) {
					found[0] = page;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	@Test
	public void swipesThroughTheImagesWithTheirAbstracts() throws Exception {
		ActivityBrowseGallery browse = openImage(0);
		assertNotNull(findText(browse.findViewById(R.id.browse_bar), "海报作品01"));
		View first = page(browse, "image1.png");
		// Once its image is loaded, the picture view shows and the temp_image1 placeholder is
		// hidden.
		assertEquals(View.VISIBLE, first.findViewById(R.id.pager_pic).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.temp_image1).getVisibility());
		TextView abstract1 = (TextView) first.findViewById(R.id.image_abstract);
		assertEquals(View.VISIBLE, abstract1.getVisibility());
		assertEquals("海报的主色与留白", abstract1.getText().toString());

		ViewPager pager = (ViewPager) browse.findViewById(R.id.browse_pager);
		pager.beginFakeDrag();
		pager.fakeDragBy(-pager.getWidth() * 0.6f);
		pager.endFakeDrag();
		assertEquals(1, pager.getCurrentItem());
		// the second image has no abstract
		assertEquals(View.GONE, page(browse, "image2.png").findViewById(R.id.image_abstract).getVisibility());
	}

	@Test
	public void anImageThatComesAfterItsPageIsLeftGoesToItsPage() throws Exception {
		// no image kept in memory, so each page waits for its image
		BitmapAjaxCallback.clearCache();
		final ActivityTwoLevelGallery set = ActivityTwoLevelGalleryTest.openSet(0);
		waitFor(() -> ActivityTwoLevelGalleryTest.cells(set).getChildCount() == 3);
		ActivityTwoLevelGalleryTest.cells(set).getChildAt(0).performClick();
		final ViewPager pager = (ViewPager) Robolectric.buildActivity(ActivityBrowseGallery.class,
				shadowOf(set).getNextStartedActivity()).setup().get().findViewById(R.id.browse_pager);
		// the swipe to the second image comes right after the pages are built, before the first image can come
		pager.addOnAdapterChangeListener((view, oldAdapter, newAdapter) ->
				new Handler(Looper.getMainLooper()).postAtFrontOfQueue(() -> pager.setCurrentItem(1, true)));
		// The swipe is posted at the front of the main queue when the adapter is set, so it runs
		// ahead of work already queued there while the looper is advanced.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The first two children are the pages for images 1 and 2, so each is checked for its own
		// image and not for whichever image came last.
		final View[] pages = { pager.getChildAt(0), pager.getChildAt(1) };
		// Both placeholders gone means both pages have received an image.
		waitFor(() -> pages[0].findViewById(R.id.temp_image1).getVisibility() == View.GONE
				&& pages[1].findViewById(R.id.temp_image1).getVisibility() == View.GONE);
		for (int i = 0; i < 2; i++) {
			String image = IMAGES + "image" + (i + 1) + ".png";
			assertEquals(image, pages[i].findViewById(R.id.download).getTag());
			assertEquals(image, pages[i].findViewById(R.id.pager_pic).getTag());
			assertEquals(View.VISIBLE, pages[i].findViewById(R.id.pager_pic).getVisibility());
		}
	}

	@Test
	public void downloadSavesTheImage() throws Exception {
		View page = page(openImage(2), "image3.png");
		// The expected file is the image's name under the app's download directory constant.
		File saved = new File(PublicConstants.AQUYER_FILE_PATH_DOWNLOAD_IMAGE, "image3.png");
		page.findViewById(R.id.download).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("保存至" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		// The saved bytes must equal those of the file the server serves from its data directory.
		assertArrayEquals(Files.readAllBytes(new File(ShopServer.DATA_DIR, "www/images/image3.png").toPath()),
				Files.readAllBytes(saved.toPath()));

		// a download that fails says so
		server.setFailing(true);
		// Counting toasts before the second click lets the wait see a new toast even though the
		// success toast still exists.
		final int toasts = ShadowToast.shownToastCount();
		page.findViewById(R.id.download).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareOpensTheShareBoardEvenWithoutAnAbstract() throws Exception {
		// Image 2 has no abstract, which is why the description field in the shared text below is
		// empty.
		page(openImage(1), "image2.png").findViewById(R.id.share).performClick();
		ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("分享到", board.getTitle().toString());
		// The shared text has title, description, picture and link fields, and the image address
		// fills both the picture and the link.
		String content = "\n标题：艺点汇图库分享\n描述:\n图片：" + IMAGES + "image2.png\n链接：" + IMAGES + "image2.png";
		assertEquals("微信" + content, board.getItems()[0].toString());
		assertEquals("QQ空间" + content, board.getItems()[2].toString());
		// The board lists three targets; the first and third are checked by text.
		assertEquals(3, board.getItems().length);
	}
}
