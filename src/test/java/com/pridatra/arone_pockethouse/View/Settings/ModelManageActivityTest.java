/*
 * Tests the model grid against models the test writes itself. download creates an empty zip and a
 * thumbnail, both named from the model id, and adds a row pointing at the zip. open builds the
 * screen, lets its loads settle, enters choosing mode and waits for the expected count. One test
 * deletes a single chosen model, then all models through the confirm dialog, then taps delete with
 * nothing left. The other checks the info button's goods page intent.
 */
package com.pridatra.arone_pockethouse.View.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.concurrent.Callable;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.Const.Const;
import com.pridatra.arone_pockethouse.View.DIY.DIYInfWebViewActivity;
import com.pridatra.arone_pockethouse.db.DBModelManager;
import com.pridatra.arone_pockethouse.entity.MyModel;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshGridView;

/** The downloaded 3D models, chosen and deleted with their files and rows, and each one's goods page. */
@RunWith(RobolectricTestRunner.class)
public class ModelManageActivityTest {
	private final DBModelManager models = new DBModelManager(RuntimeEnvironment.getApplication());

	private File download(int modelID) throws Exception {
		// Directories are made first so createNewFile does not fail on a missing parent; the files
		// are empty, since only whether they exist is checked.
		new File(Const.ROOT_DIR).mkdirs();
		// For id 9101 this gives 9101_0.zip and, below, 9101_thumb.jpg.
		File zip = new File(Const.ROOT_DIR, modelID + "_0.zip");
		zip.createNewFile();
		new File(Const.ROOT_DIR_THUMB).mkdirs();
		new File(Const.ROOT_DIR_THUMB, modelID + "_thumb.jpg").createNewFile();
		MyModel model = new MyModel();
		model.setModelID(modelID);
		model.setName("沙发" + modelID);
		model.setBrand("木子家居");
		model.setModelSavepath(zip.getPath());
		model.setGoodsUrl("http://shop.example/apiv2/eshop/goodsDetail?id=" + modelID);
		models.AddModel(model);
		return zip;
	}

	/** Lets the screen's reads of the models come back, as a person waits before tapping on. */
	private static void settle(long millis) throws Exception {
		// Idles the main looper every 50 ms for the whole span instead of stopping at a condition,
		// since an early count match could be overwritten by a later load.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50))
			shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Opens the screen and enters choosing, which reads the models once more after the screen's own two loads. */
	private GridView open(final int count) throws Exception {
		ModelManageActivity screen = Robolectric.buildActivity(ModelManageActivity.class).setup().get();
		final GridView grid = ((PullToRefreshGridView) screen.findViewById(R.id.model_grid)).getRefreshableView();
		// Lets the screen's own two loads land before choosing, so none of them replaces the grid
		// after the choose click.
		settle(1500);
		screen.findViewById(R.id.model_choose_btn).performClick();
		settle(500);
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == count;
			}
		});
		return grid;
	}

	@Test
	public void chosenModelsGoWithTheirFilesAndRows() throws Exception {
		models.DeleteModel();
		// 19101 ends in the other's id: its files stay when 9101 goes
		File first = download(9101), second = download(19101);
		GridView grid = open(2);
		android.app.Activity screen = (android.app.Activity) grid.getContext();
		// Position 0 is 9101, as the asserts that follow show.
		grid.performItemClick(null, 0, 0);
		screen.findViewById(R.id.model_manage_delete).performClick();
		assertFalse(first.exists());
		assertTrue(second.exists());
		// Names are matched whole: 19101_0.zip ends in "9101_0.zip", yet its files and row stay.
		assertFalse(new File(Const.ROOT_DIR_THUMB, "9101_thumb.jpg").exists());
		assertTrue(new File(Const.ROOT_DIR_THUMB, "19101_thumb.jpg").exists());
		assertNull(models.getModelByModelId("9101"));
		// The grid has one item at once, with no wait.
		assertEquals(1, grid.getAdapter().getCount());

		Button all = (Button) screen.findViewById(R.id.model_manage_allchoose);
		all.performClick();
		// Choosing all switches the button label to its deselect-all text.
		assertEquals("全不选", all.getText().toString());
		screen.findViewById(R.id.model_manage_delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认全部删除吗？", shadowOf(confirm).getMessage().toString());
		// The negative button is the one that confirms here; the files are gone only after the
		// looper is idled.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(second.exists());
		assertNull(models.getModelByModelId("19101"));

		screen.findViewById(R.id.model_manage_delete).performClick();
		// With no models left, delete shows a toast with a custom view, read through its TextView.
		assertEquals("没有模型可以删除", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}

	@Test
	public void theInfoButtonOpensTheModelsGoodsPage() throws Exception {
		models.DeleteModel();
		download(285);
		GridView grid = open(1);
		// Idled so the grid has laid out a child before getChildAt(0).
		shadowOf(android.os.Looper.getMainLooper()).idle();
		grid.getChildAt(0).findViewById(R.id.model_infbtn).performClick();
		Intent page = shadowOf((android.app.Activity) grid.getContext()).getNextStartedActivity();
		assertEquals(DIYInfWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("1", page.getStringExtra("flag"));
		// The "id" extra carries the model id, alongside flag "1".
		assertEquals(285, page.getIntExtra("id", 0));
	}
}
