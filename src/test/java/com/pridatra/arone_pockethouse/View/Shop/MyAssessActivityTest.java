/*
 * Signs in seed user 4, opens received order 9409's detail and reviews its first item in
 * MyAssessActivity. A photo is picked and waited for in the static Bimp lists, then previewed in
 * PicturePreviewActivity and deleted there. A second photo is added and the review is sent as
 * positive and anonymous. Afterwards the reopened detail shows the first item marked 已评价 and the
 * second still 评价. The second item's review screen starts with no photo, and the goods page
 * fetched from the shop server contains the anonymous review text.
 */
package com.pridatra.arone_pockethouse.View.Shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.utils.Bimp;

/** Reviewing one item of a received order (seed order 9409 of user 4), with photos, one previewed and removed. */
@RunWith(RobolectricTestRunner.class)
public class MyAssessActivityTest {
	/**
	 * Bimp.tempSelectBitmap is static, so its size reflects photos added from any screen; this
	 * waits for exactly n.
	 */
	private static void awaitPhotos(final int n) {
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return Bimp.tempSelectBitmap.size() == n;
			}
		});
	}

	/**
	 * Uses the row's child index, which matches the goods position only while the rows are laid
	 * out from the top.
	 */
	private static TextView reviewButton(OrderDetailActivity detail, int row) {
		ListView goods = (ListView) detail.findViewById(R.id.orderdetail_goods_listview);
		return (TextView) goods.getChildAt(row).findViewById(R.id.myorder_item_good_btn1);
	}

	@Test
	public void aReviewWithAPhotoMarksTheItemReviewed() throws Exception {
		TestSupport.signIn("13800000004", "654321");
		OrderDetailActivity detail = OrderDetailActivityTest.open("9409");
		reviewButton(detail, 0).performClick();
		// The review screen is built from the intent the first row's button started, so it gets
		// that item's extras.
		final MyAssessActivity assess = Robolectric.buildActivity(MyAssessActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals("简约落地灯", ((TextView) assess.findViewById(R.id.assess_goods_title)).getText().toString());

		// a photo goes up through the upload client; tapping it previews it, where it is removed
		assess.findViewById(R.id.take_camera).performClick();
		TestSupport.pickPicture(assess);
		awaitPhotos(1);
		// The stored path is the uploaded copy's URL, not the picked file's.
		assertTrue(Bimp.photoPath.get(0).startsWith("http://cdn.example/upload_"));
		GridView photos = (GridView) assess.findViewById(R.id.take_photo_view);
		// A null view at position 0 taps the first photo, which opens the preview.
		photos.performItemClick(null, 0, 0);
		Intent preview = shadowOf(assess).getNextStartedActivity();
		assertEquals("1", preview.getStringExtra("ActivityID"));
		PicturePreviewActivity picture = Robolectric.buildActivity(PicturePreviewActivity.class, preview).setup().get();
		picture.findViewById(R.id.preview_delete).performClick();
		assertTrue(picture.isFinishing());
		// After the preview's delete, both the static path list and the review screen's grid
		// adapter are empty, although the review screen was never rebuilt.
		assertEquals(0, Bimp.photoPath.size());
		assertEquals(0, photos.getAdapter().getCount());

		// A new photo is needed because the first one was deleted in the preview.
		assess.findViewById(R.id.take_camera).performClick();
		TestSupport.pickPicture(assess);
		awaitPhotos(1);
		((EditText) assess.findViewById(R.id.assess_content_new)).setText("灯光柔和，做工不错");
		assess.findViewById(R.id.positive_assess_bt).performClick();
		// Marks the review anonymous; the page check at the end expects the 匿名用户： prefix.
		assess.findViewById(R.id.anonymous_click).performClick();
		assess.findViewById(R.id.show_assess).performClick();
		TestSupport.awaitToast("评论成功");
		// After the success toast, the review screen returns to OrderDetailActivity.
		Intent back = shadowOf(assess).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), back.getComponent().getClassName());

		OrderDetailActivity after = OrderDetailActivityTest.open("9409");
		assertEquals("已评价", reviewButton(after, 0).getText().toString());
		assertEquals("评价", reviewButton(after, 1).getText().toString());
		// the next review starts with no photo
		reviewButton(after, 1).performClick();
		MyAssessActivity next = Robolectric.buildActivity(MyAssessActivity.class, shadowOf(after).getNextStartedActivity()).setup().get();
		assertEquals(0, ((GridView) next.findViewById(R.id.take_photo_view)).getAdapter().getCount());
		// Reads the goods detail page for id 103 from the shop server to confirm the review was
		// stored with the anonymous prefix.
		assertTrue(TestSupport.page("http://shop.example/apiv2/eshop/goodsDetail?id=103").contains("匿名用户：灯光柔和，做工不错"));
	}
}
