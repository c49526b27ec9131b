/*
 * Shows one product's detail page and the actions a shopper can take on it. onCreate inflates the
 * layout and initWidget binds views and listeners. Each onResume reads the stored username and
 * token; when the goods id differs from the last one loaded, it loads the web description,
 * requests the product data and records a browse. The inner AsyncDataHttp client's detail handler
 * fills the shared bean field, which then drives the banner, the prices, the recommendation grid,
 * the spec dialogs and the cart and favorite requests. Tapping a recommended item opens a new
 * instance of this same activity with that item's id.
 */
package com.evmelio.android.yidianhui.ui.product;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmelio.android.yidianhui.R;
import com.evmelio.android.yidianhui.ui.index.bean.BannerItemBean;
import com.evmelio.android.yidianhui.ui.main.BaseActitity;
import com.evmelio.android.yidianhui.ui.main.MainActivity;
import com.evmelio.android.yidianhui.ui.main.MeiQiaActivity;
import com.evmelio.android.yidianhui.ui.product.adapter.GalleryAdapter;
import com.evmelio.android.yidianhui.ui.product.adapter.GoodsCommendListGridAdapter;
import com.evmelio.android.yidianhui.ui.product.bean.GoodsCommendListEntity;
import com.evmelio.android.yidianhui.ui.product.bean.detailsbean.GoodsDetailsBean;
import com.evmelio.android.yidianhui.ui.product.dialog.GoodsColorDialog;
import com.evmelio.android.yidianhui.ui.product.dialog.GoodsOtherDialog;
import com.evmelio.android.yidianhui.ui.product.dialog.ShowPromptDialog;
import com.evmelio.android.yidianhui.ui.product.json.Json2ProductDetails;
import com.evmelio.android.yidianhui.util.PreferenceManagerUtils;
import com.evmelio.android.yidianhui.util.SystemInfo;
import com.evmelio.android.yidianhui.util.UmSocializeComponent;
import com.evmelio.android.yidianhui.util.UtilManager;
import com.evmelio.android.yidianhui.widget.GalleryBanner;
import com.evmelio.android.yidianhui.widget.XGridView;
import com.evmelio.android.yidianhui.widget.XListView;
import com.evmelio.android.yidianhui.widget.XProgressWebView;
import com.evmelio.android.yidianhui.widget.XTitleBar;
import com.evmelio.android.yidianhui.widget.xdialog.XProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.mechat.mechatlibrary.MCClient;
import com.mechat.mechatlibrary.MCOnlineConfig;
import com.mechat.mechatlibrary.MCUserConfig;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/** 商品详情页面 */
public class ActivityProductDetails extends BaseActitity implements
		AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

	/**
	 * Spec dialog used whenever bean's spec list is not exactly one spec keyed "1"; a new one is
	 * built from bean on each open.
	 */
	private GoodsOtherDialog goodsOtherDialog;

	/**
	 * Spec dialog used only when bean has exactly one spec and its key is "1"; rebuilt on each
	 * open.
	 */
	private GoodsColorDialog colorDialog;

	/**
	 * Shared by all three progress-showing requests: each onStart replaces it with a new dialog
	 * and each onFinish dismisses whichever dialog is current.
	 */
	private XProgressDialog progressDialog;

	private GalleryBanner gallery;

	private GalleryAdapter galleryAdapter;

	private XTitleBar titleBar;

	private TextView details_title;

	private TextView details_money;

	private TextView goods_salenum;

	private TextView goods_marketprice;

	private XProgressWebView mProgressWebView;

	private XListView goodsCommentList;

	private XGridView showGoodsGrid;

	private RadioGroup productDetailsGroup;

	private LinearLayout focus_indicator_container;

	/**
	 * Index of the indicator dot last enabled. It starts at the int default 0, which matches dot 0
	 * being created enabled, so the first selection change disables dot 0.
	 */
	private int preSelImgIndex;

	private GoodsCommendListGridAdapter commendListGridAdapter;

	private Button addShoppingCart, favorites_add_btn;

	/**
	 * A single client instance serves every request made from this page.
	 */
	private AsyncDataHttp asyncDataHttp = new AsyncDataHttp();

	/**
	 * Parsed detail response; null until getProductDetails succeeds. The click handlers check it
	 * before opening dialogs or posting, because the cart and favorite requests read
	 * bean.goods_info.goods_id.
	 */
	private GoodsDetailsBean bean;

	private TextView selectProperty, activityPrice;

	/**
	 * goodsId comes once from the "gc_id" intent extra in initWidget; username is re-read from
	 * preferences on every onResume and passed to the spec dialogs.
	 */
	private String goodsId, username;

	/**
	 * token is re-read on every onResume, and an empty token sends cart and favorite clicks to the
	 * login prompt. oldGoodsId starts empty so the first onResume with a real id always loads.
	 */
	private String token, oldGoodsId = "";

	private TextView goods_storage, goodsUpperLimit;

	private UmSocializeComponent component;

	private ScrollView scroll;

	/**
	 * Root of the inflated layout, kept so the spec dialogs can be anchored to it with
	 * showAtLocation.
	 */
	private View view;

	private LinearLayout activitPriceLayout;

	private Button home, icon_service, share, fenlei;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflating into a field instead of calling setContentView with a layout id keeps the root
		// view available as the dialog anchor.
		view = getLayoutInflater().inflate(R.layout.activity_product_details,
				null);
		setContentView(view);

		initWidget();

	}

	@Override
	protected void initWidget() {
		component = new UmSocializeComponent(this);
		component.initShareController();
		// Grid column count and window width both come from SystemInfo; the width also becomes the
		// banner's minimum height, so the banner is as tall as the screen is wide.
		int num = SystemInfo.getGridNums(this);
		int height = SystemInfo.getWindowWidth(this);
		commendListGridAdapter = new GoodsCommendListGridAdapter(this, num);
		galleryAdapter = new GalleryAdapter(this, height);
		gallery = (GalleryBanner) findViewById(R.id.details_gallery_banner);
		focus_indicator_container = (LinearLayout) findViewById(R.id.focus_indicator_container);
		titleBar = (XTitleBar) findViewById(R.id.details_bar);
		details_title = (TextView) findViewById(R.id.details_title);
		details_money = (TextView) findViewById(R.id.details_money);
		goods_salenum = (TextView) findViewById(R.id.goods_salenum);
		goods_marketprice = (TextView) findViewById(R.id.goods_marketprice);
		mProgressWebView = (XProgressWebView) findViewById(R.id.product_details_webview);
		productDetailsGroup = (RadioGroup) findViewById(R.id.product_details_group);
		showGoodsGrid = (XGridView) findViewById(R.id.show_goods_grid);
		goodsCommentList = (XListView) findViewById(R.id.goods_comment_list);
		selectProperty = (TextView) findViewById(R.id.select_property);
		goodsUpperLimit = (TextView) findViewById(R.id.goods_upper_limit);
		activityPrice = (TextView) findViewById(R.id.activity_price);
		activitPriceLayout = (LinearLayout) findViewById(R.id.activity_price_layout);
		addShoppingCart = (Button) findViewById(R.id.add_shopping_cart);
		favorites_add_btn = (Button) findViewById(R.id.favorites_add_btn);
		goods_storage = (TextView) findViewById(R.id.goods_storage);
		scroll = (ScrollView) findViewById(R.id.scroll);
		icon_service = (Button) findViewById(R.id.icon_service);
		home = (Button) findViewById(R.id.home);
		share = (Button) findViewById(R.id.share);
		fenlei = (Button) findViewById(R.id.fenlei);
		// setFlags replaces all paint flags, leaving only strike-through on the market price.
		goods_marketprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		gallery.setMinimumHeight(height);
		showGoodsGrid.setNumColumns(num);
		showGoodsGrid.setAdapter(commendListGridAdapter);
		showGoodsGrid.setOnItemClickListener(this);
		gallery.setOnItemSelectedListener(this);
		selectProperty.setOnClickListener(this);
		addShoppingCart.setOnClickListener(this);
		favorites_add_btn.setOnClickListener(this);
		home.setOnClickListener(this);
		icon_service.setOnClickListener(this);
		share.setOnClickListener(this);
		fenlei.setOnClickListener(this);

		// Checks only the first child, then routes every child's click to onClick, where the tab
		// ids switch the visible panel.
		for (int i = 0; i < productDetailsGroup.getChildCount(); i++) {
			if (i == 0) {
				RadioButton defaultRbtn = (RadioButton) productDetailsGroup
						.getChildAt(i);
				defaultRbtn.setChecked(true);
			}
			productDetailsGroup.getChildAt(i).setOnClickListener(this);
		}
		titleBar.setMidddleText(ActivityProductDetails.this
				.getString(R.string.goods_details));
		titleBar.createActivityBackImageView(ActivityProductDetails.this);
		gallery.setAdapter(galleryAdapter);
		// Read only here, so goodsId stays fixed for this activity instance; another product
		// always gets a new instance via onItemClick.
		goodsId = getIntent().getStringExtra("gc_id");
	}

	@Override
	public void onResume() {
		super.onResume();
		username = PreferenceManagerUtils.getString(ActivityProductDetails.this,
				"username");
		token = PreferenceManagerUtils.getString(ActivityProductDetails.this,
				"token");

		// Reloads when the id is null or differs from the last loaded one. Example: first resume
		// compares "" with "123", loads, and stores "123"; returning later with the same id skips
		// every request, so data survives dialogs and child screens.
		if (goodsId == null || !oldGoodsId.equals(goodsId)) {
			mProgressWebView.loadUrl(String.format(
					"http://shop.example/wap/tmpl/product_info.html?goods_id=%s", goodsId));
			// Picks the WebView resume call by platform version; onPause mirrors the same check
			// with the matching pause call.
			if (SystemInfo.isV43Over()) {
				mProgressWebView.onResume();
			} else {
				mProgressWebView.resumeTimers();
			}
			asyncDataHttp.getProductDetails(UtilManager.getGoodsDetailsUrl(
					goodsId, username));
			((RadioButton) productDetailsGroup.getChildAt(0)).setChecked(true);
			oldGoodsId = goodsId;
			mProgressWebView.clearHistory();

			// Records this product as browsed using goodsId and token; the response is ignored.
			asyncDataHttp.getGoodsbrowse();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity here before the event reaches super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// Stops any load in progress, then pauses the web view with the call matching onResume's
		// version branch.
		mProgressWebView.stopLoading();
		if (SystemInfo.isV43Over()) {
			mProgressWebView.onPause();
		} else {
			mProgressWebView.pauseTimers();
		}

		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Steps back through the web description's history first, and only finishes the activity
		// when there is none.
		if (mProgressWebView.canGoBack()) {
			mProgressWebView.goBack();
		} else {
			super.finish();
		}
	}

	/**
	 * 为第 index 张轮播图添加焦点指示点，第一个默认选中
	 * 
	 * @param index
	 */
	private void InitFocusIndicatorContainer(int index) {
		// Uses the banner index as the view id; only dot 0 starts enabled, and onItemSelected
		// later moves the enabled state from dot to dot.
		ImageView imageView = new ImageView(this);
		imageView.setId(index);
		imageView.setPadding(5, 5, 5, 5);
		imageView.setImageResource(R.drawable.banner_focus);
		if (0 == index) {
			imageView.setEnabled(true);
		} else {
			imageView.setEnabled(false);
		}
		focus_indicator_container.addView(imageView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the banner's automatic play, which getProductDetails starts when there is more
		// than one image.
		gallery.stopGallery();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.favorites_add_btn:
		case R.id.add_shopping_cart:
			// Both buttons do nothing until the product data has loaded.
			if (bean == null) {
				break;
			}
			if (v.getId() == R.id.add_shopping_cart) {
				if (!TextUtils.isEmpty(token)) {
					// Choice of path: exactly one spec keyed "1" opens the color dialog, any other
					// non-empty spec list opens the other dialog, and no specs posts straight to
					// the cart. Example: [{key "1"}] gives the color dialog; [{key "1"},{key "2"}]
					// gives the other one.
					if (bean.specName.size() > 0) {
						boolean oneSpec = bean.specName.size() == 1;
						if (bean.specName.get(0).key.equals("1") & oneSpec) {
							if (bean != null) {
								colorDialog = new GoodsColorDialog(
										ActivityProductDetails.this, bean);
								colorDialog
										.setUsername(ActivityProductDetails.this.username);
								colorDialog.showAtLocation(view,
										Gravity.TOP, 0, 0);
							}
						} else {
							if (bean != null) {
								goodsOtherDialog = new GoodsOtherDialog(
										ActivityProductDetails.this, bean);
								goodsOtherDialog
										.setUsername(ActivityProductDetails.this.username);
								goodsOtherDialog.showAtLocation(view,
										Gravity.TOP, 0, 0);
							}
						}
					} else {
						asyncDataHttp
								.addShoppingCart("https://shop.example/mobile/index.php?act=member_cart&op=cart_add");
					}
				} else {
					// With no token, a prompt dialog is shown instead of any cart action.
					ShowPromptDialog.showDialog(ActivityProductDetails.this);
				}
			} else if (v.getId() == R.id.favorites_add_btn) {
				if (!TextUtils.isEmpty(token)) {
					// Favoriting also needs a token; the request sends the loaded goods id.
					asyncDataHttp
							.favoritesAdd("https://shop.example/mobile/index.php?act=member_favorites&op=favorites_add");
				} else {
					ShowPromptDialog.showDialog(ActivityProductDetails.this);
				}

			}
			break;
		case R.id.share:
			// Uses the share parameters set in getProductDetails, which are set only when storage
			// is not "0" and IsHaveBuy is not "1".
			component.getmController().openShare(ActivityProductDetails.this,
					false);
			break;
		case R.id.select_property:// 选择属性弹窗
			// Same spec rule as the cart button, but this path needs no token.
			if (bean != null && bean.specName.size() > 0) {
				boolean oneSpec = bean.specName.size() == 1;
				if (bean.specName.get(0).key.equals("1") & oneSpec) {
					if (bean != null) {
						colorDialog = new GoodsColorDialog(
								ActivityProductDetails.this, bean);
						colorDialog
								.setUsername(ActivityProductDetails.this.username);
						colorDialog.showAtLocation(view, Gravity.TOP, 0, 0);
					}
				} else {
					if (bean != null) {
						goodsOtherDialog = new GoodsOtherDialog(
								ActivityProductDetails.this, bean);
						goodsOtherDialog
								.setUsername(ActivityProductDetails.this.username);
						goodsOtherDialog.showAtLocation(view, Gravity.TOP, 0, 0);
					}
				}
			}
			break;
		// The three tab ids each show one panel (web description, comments or recommended grid)
		// and hide the other two.
		case R.id.product_details:
			mProgressWebView.setVisibility(View.VISIBLE);
			showGoodsGrid.setVisibility(View.GONE);
			goodsCommentList.setVisibility(View.GONE);
			break;
		case R.id.product_comment:
			mProgressWebView.setVisibility(View.GONE);
			showGoodsGrid.setVisibility(View.GONE);
			goodsCommentList.setVisibility(View.VISIBLE);
			break;
		case R.id.goods_commend_list:
			mProgressWebView.setVisibility(View.GONE);
			showGoodsGrid.setVisibility(View.VISIBLE);
			goodsCommentList.setVisibility(View.GONE);
			break;
		case R.id.home:
			// Home and fenlei both finish this page and open MainActivity, passing "current" as 0
			// or 1 respectively.
			Intent mIntent = new Intent(this, MainActivity.class);
			mIntent.putExtra("current", 0);	
			finish();
			startActivity(mIntent);
			break;
		case R.id.fenlei:
			Intent mIntent1 = new Intent(this, MainActivity.class);
			mIntent1.putExtra("current", 1);
			finish();
			startActivity(mIntent1);
			break;
		case R.id.icon_service:
			// Opens the customer service screen through the base class's newInstance helper.
			Intent meiIntent = newInstance(MeiQiaActivity.class);
			startActivity(meiIntent);
			break;
		}
		scroll.scrollBy(0, 0);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Maps the gallery position onto the image count. Example: 3 images and position 7
			// give dot 1, which is enabled, and the previous dot is disabled. With a single image
			// no dots exist, so the resulting exception is caught and logged.
			int _realIndex = position
					% galleryAdapter.getBannerChildrens().size();
			focus_indicator_container.getChildAt(_realIndex).setEnabled(true);
			if (preSelImgIndex > -1)
				focus_indicator_container.getChildAt(preSelImgIndex).setEnabled(
						false);
			preSelImgIndex = _realIndex;
		} catch (Exception e) {
			Log.i("tag", String.valueOf(e));
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Stops this page's banner, resets its scroll and panel to the description, then opens a
		// new detail page for the tapped item's goods_id.
		gallery.stopGallery();
		GoodsCommendListEntity entity = (GoodsCommendListEntity) commendListGridAdapter
				.getItem(position);
		Intent mIntent = new Intent(this, ActivityProductDetails.class);
		mIntent.putExtra("gc_id", entity.goods_id);
		scroll.scrollTo(0, 0);
		mProgressWebView.setVisibility(View.VISIBLE);
		showGoodsGrid.setVisibility(View.GONE);
		goodsCommentList.setVisibility(View.GONE);
		startActivity(mIntent);
	}
	
	
	/** Meiqia 在线客服*/
	private void onlineConfig() {
        // Fills the real name, phone and nickname extra all from the stored "username" value, then
        // opens the conversation screen.
        MCOnlineConfig onlineConfig = new MCOnlineConfig();
        
        MCUserConfig mcUserConfig = new MCUserConfig(); // 修改用户详情
        Map<String, String> userInfo = new HashMap<>(); // 用户信息
        userInfo.put("realName", PreferenceManagerUtils.getString(ActivityProductDetails.this,"username"));
        userInfo.put("tel", PreferenceManagerUtils.getString(ActivityProductDetails.this,"username"));
        Map<String, String> userInfoExtra = new HashMap<>(); // 用户信息扩展字段
        userInfoExtra.put(getString(R.string.personal_profile_title_nickname), PreferenceManagerUtils.getString(ActivityProductDetails.this,"username"));
        mcUserConfig.setUserInfo(ActivityProductDetails.this, userInfo, userInfoExtra, null);
        MCClient.getInstance().startMCConversationActivity(onlineConfig);
	}
	
	
	/**
	 * Each method attaches response handlers created on the main thread; the library delivers
	 * their callbacks on that thread, so the handlers update views directly.
	 */
	private class AsyncDataHttp extends AsyncHttpClient {

		public void getProductDetails(String url) {
			super.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					progressDialog = new XProgressDialog(
							ActivityProductDetails.this,
							ActivityProductDetails.this
									.getString(R.string.xlistview_header_hint_loading));
					progressDialog.showProgress();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					progressDialog.dismissProgress();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// Decodes the body with the platform default charset.
					String data = new String(responseBody);
					try {
						// The parser returns a bean or null. Null, or any exception thrown while
						// filling the page (for example an unparsable upper_limit), shows the
						// invalid-commodity dialog.
						bean = new Json2ProductDetails().changJson(data);

						if (bean != null) {
							// goods_image holds comma-separated image paths. Example:
							// "a.jpg,b.jpg" gives two banner images, two dots and autoplay.
							String[] image = bean.goods_image.split(",");

							details_money.setText("￥"
									+ bean.goods_info.goods_price);
							details_title
									.setText(bean.goods_info.goods_name);
							goods_salenum.setText("销量"
									+ bean.goods_info.goods_salenum + "件");
							goods_marketprice
									.setText("￥"
											+ bean.goods_info.goods_marketprice);
							goods_storage.setText("库存 "
									+ bean.goods_info.goods_storage + "件");

							// A non-empty promotion title shows the promotion price row and
							// strikes the normal price. Otherwise setting DITHER_FLAG replaces the
							// strike-through flag and the row is hidden.
							if (!TextUtils.isEmpty(bean.goods_info.title)) {
								activityPrice
										.setText("￥"
												+ bean.goods_info.promotion_price
												+ "("
												+ bean.goods_info.title
												+ ")");
								activitPriceLayout.setVisibility(View.VISIBLE);
								details_money.getPaint().setFlags(
										Paint.STRIKE_THRU_TEXT_FLAG);
							} else {
								details_money.getPaint().setFlags(
										Paint.DITHER_FLAG);
								activitPriceLayout.setVisibility(View.GONE);
							}
								
							// Shows the purchase limit only when it parses to a positive integer.
							// Example: "5" shows "最多购买数:5件", while "0" or an empty value hides the
							// row.
							if (!TextUtils.isEmpty(bean.goods_info.upper_limit)) {
								
								if (Integer.valueOf(bean.goods_info.upper_limit) > 0) {
									goodsUpperLimit.setText("最多购买数:"
										+ bean.goods_info.upper_limit + "件");
									goodsUpperLimit.setVisibility(View.VISIBLE);
								} else {
									goodsUpperLimit.setVisibility(View.GONE);
								}
								
							} else {
								goodsUpperLimit.setVisibility(View.GONE);
							}

							// Joins the spec titles, each followed by two spaces; with no specs
							// the text stays empty and the selector is hidden.
							StringBuffer sb = new StringBuffer();
							for (GoodsDetailsBean.SpecNameChildren details : bean.specName) {
								sb.append(details.title + "  ");
							}
							if (!TextUtils.isEmpty(sb.toString())) {
								selectProperty.setText("选择  " + sb);
								selectProperty.setVisibility(View.VISIBLE);
							} else {
								selectProperty.setVisibility(View.GONE);
							}

							// Clears old dots before this response adds new ones.
							if (focus_indicator_container.getChildCount() > 0) {
								focus_indicator_container.removeAllViews();
							}

							// Appends one banner entry per image path, but creates dots only when
							// there are at least two images, matching onItemSelected's modulo over
							// the image list.
							for (int i = 0; i < image.length; i++) {
								BannerItemBean.BannerChildren children = (new BannerItemBean())
										.new BannerChildren();
								children.image = image[i];
								bean.images.add(children);

								if (image.length > 1) {
									InitFocusIndicatorContainer(i);
								}
							}

							galleryAdapter.setBannerChildrens(bean.images);
							galleryAdapter.notifyDataSetChanged();
							gallery.setCount(bean.images.size());
							if (bean.images.size() > 1) {
								gallery.playGallery();
							}
							commendListGridAdapter
									.setCommendListEntities(bean.goods_commend_list);
							commendListGridAdapter.notifyDataSetChanged();
							// Stock "0" disables the cart button. Otherwise IsHaveBuy "1" disables
							// it with a notice; any other value keeps it enabled and sets the
							// share parameters from the first image and the product name.
							if ("0".equals(bean.goods_info.goods_storage)) {
								addShoppingCart.setEnabled(false);
								addShoppingCart.setText("商品库存不足");
							} else {
								addShoppingCart.setEnabled(true);
								addShoppingCart
										.setText(ActivityProductDetails.this
												.getString(R.string.add_shopping_cart));
								if ("1".equals(bean.IsHaveBuy)) {
									addShoppingCart.setEnabled(false);
									addShoppingCart.setText("已参加活动");
								} else {
									if ("0".equals(bean.IsHaveBuy)) {
										addShoppingCart.setEnabled(true);
										addShoppingCart
												.setText(ActivityProductDetails.this
														.getString(R.string.add_shopping_cart));
									}

									String shareContent = bean.goods_info.goods_name;

									component
											.componentShareParams(
													image.length > 0 ? image[0]
															: "",
													shareContent,
													"示例商城官方旗舰店",
													String.format("http://shop.example/wap/tmpl/product_detail.html?goods_id=%s", bean.goods_info.goods_id));
								}
							}
						} else {
							ShowPromptDialog
									.InvalidCommodityDialog(ActivityProductDetails.this);
						}
					} catch (Exception e) {
						ShowPromptDialog
								.InvalidCommodityDialog(ActivityProductDetails.this);
					}
				}

				// Network failure leaves the page unfilled; onFinish still dismisses the progress
				// dialog.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {

				}
			});
		}

		/** 添加到购物车 */
		public void addShoppingCart(String url) {
			// Callers ensure bean is non-null before calling; the quantity is always 1.
			RequestParams params = new RequestParams();
			params.add("key", token);
			params.add("goods_id", bean.goods_info.goods_id);
			params.add("quantity", "1");
			super.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					progressDialog = new XProgressDialog(
							ActivityProductDetails.this,
							ActivityProductDetails.this
									.getString(R.string.xlistview_header_hint_loading));
					progressDialog.showProgress();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					progressDialog.dismissProgress();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String data = new String(responseBody);
					try {
						JSONObject jo = new JSONObject(data);
						// A "datas" value of "1" means success. Any other value is parsed as a
						// JSON object and its "error" text, if present, is shown; if parsing
						// fails, the failure toast is shown instead.
						if ("1".equals(jo.getString("datas"))) {
							ShowPromptDialog.showCartDialog(
									ActivityProductDetails.this, "加入购物车成功",
									true);
							Toast.makeText(ActivityProductDetails.this,
									"加入购物车成功", Toast.LENGTH_LONG).show();
						} else {
							JSONObject json = new JSONObject(
									jo.getString("datas"));
							if (json.has("error")) {
								Toast.makeText(ActivityProductDetails.this,
										json.getString("error"),
										Toast.LENGTH_LONG).show();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(ActivityProductDetails.this, "加入购物车失败",
								Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {

				}
			});
		}

		/** 添加收藏 */
		public void favoritesAdd(String url) {
			RequestParams params = new RequestParams();
			params.add("goods_id", bean.goods_info.goods_id);
			params.add("key", token);
			super.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					progressDialog = new XProgressDialog(
							ActivityProductDetails.this,
							ActivityProductDetails.this
									.getString(R.string.xlistview_header_hint_loading));
					progressDialog.showProgress();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					progressDialog.dismissProgress();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String data = new String(responseBody);
					try {
						JSONObject jo = new JSONObject(data);
						// Same response rule as the cart request: "1" is success, otherwise an
						// "error" field is shown, and a parse failure shows the favorite-failed
						// toast.
						if ("1".equals(jo.getString("datas"))) {
							Toast.makeText(ActivityProductDetails.this, "收藏成功",
									Toast.LENGTH_LONG).show();
						} else {
							JSONObject json = new JSONObject(
									jo.getString("datas"));
							if (json.has("error")) {
								Toast.makeText(ActivityProductDetails.this,
										json.getString("error"),
										Toast.LENGTH_LONG).show();
							}
						}

					} catch (Exception e) {
						Log.i("tag", String.valueOf(e));
						Toast.makeText(ActivityProductDetails.this, "收藏失败", Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {

				}
			});
		}
		
		/**
		 * Sends goodsId and token as query values exactly as stored, with no progress dialog, and
		 * both callbacks ignore the result.
		 */
		public void getGoodsbrowse() {
			String url = String.format("https://shop.example/mobile/index.php?act=member_goodsbrowse&op=addbrowse&gid=%s&key=%s", goodsId,token);
			super.get(url,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {

						}
					});
		}

	}
}
