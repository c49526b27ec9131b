/*
 * Tests the screen that shows one image set in two columns. tapSet builds ActivityGallery, waits
 * for its all-sets grid, taps a cell and returns the intent recorded for ActivityTwoLevelGallery.
 * openSet builds the activity from that intent, and ActivityBrowseGalleryTest uses it too. cells
 * reads the image cells from the first child of the multi-column view. The tests cover column
 * placement and the browse intent's extras, an empty set, a failed load with retry, and an error
 * message from the server for a set it does not have.
 */
package com.evmelio.android.yidianhui.ui.learn.gallery;

import static com.evmelio.android.yidianhui.ShopTestSupport.findText;
import static com.evmelio.android.yidianhui.ShopTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ShopTestSupport;
import com.evmelio.android.yidianhui.ui.learn.bean.PictureBean;
import com.evmelio.android.yidianhui.ui.learn.bean.PictureDetailsBean;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityTwoLevelGalleryTest {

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

	/** What a tap on the given cell of the gallery's grid (all sets) starts */
	private static Intent tapSet(int cell) throws Exception {
		ActivityGallery gallery = Robolectric.buildActivity(ActivityGallery.class).setup().get();
		final GridView grid = (GridView) gallery.findViewById(R.id.show_goods_grid);
		// The grid fills from a reply, so a tap before that would find no child at the cell.
		waitFor(() -> grid.getCount() > 0);
		grid.performItemClick(grid.getChildAt(cell), cell, grid.getItemIdAtPosition(cell));
		return shadowOf(gallery).getNextStartedActivity();
	}

	static ActivityTwoLevelGallery openSet(int cell) throws Exception {
		return Robolectric.buildActivity(ActivityTwoLevelGallery.class, tapSet(cell)).setup().get();
	}

	/** The image cells of the columns */
	static ViewGroup cells(ActivityTwoLevelGallery set) {
		// The first child of multi_listview holds every image cell, so its child count is the
		// number of images shown.
		return (ViewGroup) ((ViewGroup) set.findViewById(R.id.multi_listview)).getChildAt(0);
	}

	@Test
	public void showsTheSetsImagesAndATapBrowsesThem() throws Exception {
		final ActivityTwoLevelGallery set = openSet(0);
		assertNotNull(findText(set.findViewById(R.id.towlevel_bar), "海报作品01"));
		// Waiting for the third image's drawable lets image heights settle before cell positions
		// are compared.
		waitFor(() -> cells(set).getChildCount() == 3
				&& ((ImageView) cells(set).getChildAt(2).findViewById(R.id.tow_leval_image)).getDrawable() != null);
		assertEquals(View.GONE, set.findViewById(R.id.login).getVisibility());
		// two columns: the third image goes under the shorter second one
		assertEquals(cells(set).getChildAt(1).getLeft(), cells(set).getChildAt(2).getLeft());

		cells(set).getChildAt(2).performClick();
		Intent browse = shadowOf(set).getNextStartedActivity();
		assertEquals(ActivityBrowseGallery.class.getName(), browse.getComponent().getClassName());
		// The extras carry the tapped position, the set's title, and the whole set as imagebean,
		// which holds all three image addresses for paging.
		assertEquals(2, browse.getIntExtra("current", -1));
		assertEquals("海报作品01", browse.getStringExtra("title"));
		PictureDetailsBean bean = (PictureDetailsBean) browse.getSerializableExtra("imagebean");
		assertEquals(3, bean.picture_image_list.size());
		assertEquals("http://www.gallery-service.example/images/image3.png", bean.picture_image_list.get(2).images_url);
	}

	@Test
	public void aSetWithoutImagesSaysSo() throws Exception {
		// The set in cell 2 has no images, so the empty notice shows and the retry view stays
		// hidden.
		final ActivityTwoLevelGallery set = openSet(2);
		waitFor(() -> set.findViewById(R.id.gallery_isnull).isShown());
		assertEquals(View.GONE, set.findViewById(R.id.login).getVisibility());
	}

	@Test
	public void failedLoadShowsItAndATapLoadsAgain() throws Exception {
		// The intent is taken while the server still works, because the gallery grid needs its own
		// reply; only the set's load is made to fail.
		Intent open = tapSet(0);
		server.setFailing(true);
		final ActivityTwoLevelGallery set = Robolectric.buildActivity(ActivityTwoLevelGallery.class, open).setup().get();
		final TextView login = (TextView) set.findViewById(R.id.login);
		waitFor(() -> "加载失败".contentEquals(login.getText()) && login.isShown());

		server.setFailing(false);
		login.performClick();
		waitFor(() -> cells(set).getChildCount() == 3 && set.findViewById(R.id.multi_listview).isShown());
		assertEquals(View.GONE, login.getVisibility());
	}

	@Test
	public void theServersErrorIsShown() throws Exception {
		// a set that the server no longer has
		PictureBean.PictureListChildren gone = new PictureBean().new PictureListChildren();
		// The set goes straight into the intent extra without the gallery, so the screen asks for
		// an id that the server does not know.
		gone.picture_id = "99";
		gone.picture_title = "海报作品99";
		final ActivityTwoLevelGallery set = Robolectric.buildActivity(ActivityTwoLevelGallery.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityTwoLevelGallery.class).putExtra("children", gone))
				.setup().get();
		final TextView login = (TextView) set.findViewById(R.id.login);
		// The server's message appears in the retry view while the empty notice stays hidden,
		// which keeps an error apart from an empty set.
		waitFor(() -> "图集不存在".contentEquals(login.getText()));
		assertEquals(View.VISIBLE, login.getVisibility());
		assertEquals(View.GONE, set.findViewById(R.id.gallery_isnull).getVisibility());
	}
}
