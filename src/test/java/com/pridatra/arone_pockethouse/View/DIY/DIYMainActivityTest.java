/*
 * Exercises the AR editor through Robolectric, with DIYSteps opening it from the hub or from a
 * plan, taking room photos, adding furniture and sending touches. The tests cover the capture,
 * retake and back flow (counted by screenshot files), the first-run guide, and editing one placed
 * sofa: moving, turning, recolouring, animating, showing details and deleting it. They also cover
 * redesigning plan 2 with a floor layer, a category swap and a reset, and publishing plan 1 twice
 * with an unchanged model count. The tests share the app's one database and the editor's statics,
 * so DIYSteps.notStored and DIYSteps.openFrom clear what an earlier test could leave.
 */
package com.pridatra.arone_pockethouse.View.DIY;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.pridatra.arone_pockethouse.Const.Const;
import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;
import com.pridatra.arone_pockethouse.db.DBUserManager;
import com.pridatra.arone_pockethouse.utils.PlanFunctions;
import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.Vector2d;
import com.velrora.sdk.jni.Vector3d;

/** The AR editor. */
@RunWith(RobolectricTestRunner.class)
public class DIYMainActivityTest {
	private static int photos() {
		// listFiles returns null when the folder does not exist yet, and that case counts as 0. So
		// the first photo ever taken moves the count from 0 to 1.
		File[] files = new File(Environment.getExternalStorageDirectory(), "ModelScreenshot").listFiles();
		return files == null ? 0 : files.length;
	}

	@Test
	public void aRoomPhotoIsTakenRetakenAndLeadsToTheFurniture() {
		DIYMainActivity diy = DIYSteps.openFromHub().get();
		View camera = diy.findViewById(R.id.diy_btn_camera);
		View bottom = diy.findViewById(R.id.DIY_Bottom);
		assertEquals(View.VISIBLE, camera.getVisibility());
		// The count is taken as a baseline, because earlier tests in the run may already have
		// saved photos.
		int before = photos();
		DIYSteps.photograph(diy);
		assertEquals(before + 1, photos());
		assertEquals(View.VISIBLE, bottom.getVisibility());
		// Retaking hides the bottom bar and brings back the camera button.
		diy.findViewById(R.id.reTake_camera).performClick();
		assertEquals(View.GONE, bottom.getVisibility());
		assertEquals(View.VISIBLE, camera.getVisibility());
		DIYSteps.photograph(diy);
		diy.findViewById(R.id.diy_next_step).performClick();
		assertEquals(View.VISIBLE, diy.findViewById(R.id.diy_furniture_list).getVisibility());
		assertEquals(View.VISIBLE, diy.findViewById(R.id.diy_publish).getVisibility());

		// Back returns to the capture, where a photo is taken again; Back there leaves for the hub
		diy.findViewById(R.id.diy_btn_back).performClick();
		assertEquals(View.VISIBLE, camera.getVisibility());
		DIYSteps.photograph(diy);
		// Three photographs have been taken since the baseline: the first, the retake, and the one
		// after Back. So the count is before + 3.
		assertEquals(before + 3, photos());
		// The system Back key leaves the screen on the capture, and only the on-screen back button
		// leaves for the hub.
		diy.onBackPressed();
		assertEquals(View.VISIBLE, camera.getVisibility());
		diy.findViewById(R.id.diy_btn_back).performClick();
		DIYSteps.started(diy, PersonalHomePageActivity.class);
		assertTrue(diy.isFinishing());
	}

	@Test
	public void theFirstRunGuidePlacesTheBundledModelAndPlaysItsAnimation() {
		// on a first run (the hub's guide not skipped) the hub stores the bundled model, 254
		ActivityController<DIYMainActivity> controller = DIYSteps.openFrom(Robolectric.buildActivity(PersonalHomePageActivity.class).setup().get());
		DIYMainActivity diy = controller.get();
		DIYSteps.photograph(diy);
		diy.findViewById(R.id.diy_next_step).performClick();
		DIYSteps.add(controller, DIYSteps.furnitureList(controller).get(), "木质茶几");
		// the guide asks for a touch on the model, then for its colour and its animation
		DIYSteps.tapMiddle(diy);
		diy.findViewById(R.id.diy_furniture_changecolor_intro).performClick();
		// Idling runs the UI work posted by the colour step before the animation step is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		diy.findViewById(R.id.diy_furniture_anim_intro).performClick();
		// Two seconds of main-looper time are long enough for the animation to end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// the guide's next step shows once the animation has ended
		assertNotNull(diy.findViewById(R.id.div_intro4_btn));
	}

	@Test
	public void aPlacedPieceIsMovedTurnedRecolouredAnimatedShownAndDeleted() {
		// Model 501 and its colours are cleared from the shared database, so this test starts
		// without them.
		DIYSteps.notStored(501);
		ActivityController<DIYMainActivity> controller = DIYSteps.openFromHub();
		final DIYMainActivity diy = controller.get();
		DIYSteps.photograph(diy);
		diy.findViewById(R.id.diy_next_step).performClick();
		DIYSteps.add(controller, DIYSteps.furnitureList(controller).get(), "北欧三人布艺沙发");
		// These are the scene's centre in AR-view coordinates. For example, a 1080×1920 view gives
		// (540, 960).
		float x = DIYSteps.scene(diy).getWidth() / 2f, y = DIYSteps.scene(diy).getHeight() / 2f;
		// The model under the centre is captured before the tap, so later lookups can be compared
		// by identity.
		IGeometry sofa = DIYSteps.modelAt(diy, x, y);
		DIYSteps.tapMiddle(diy);
		// One finger drags right in 10 px steps and ends 50 px from the centre.
		DIYSteps.touch(diy, x, y, x + 10, y, x + 20, y, x + 30, y, x + 40, y, x + 50, y);
		assertSame(sofa, DIYSteps.modelAt(diy, x + 50, y));
		// The details button follows the model to x + 50, within 1 px.
		assertEquals(x + 50, diy.findViewById(R.id.diy_furniture_inf).getX(), 1);
		// moved with one finger and turned with two
		float turned = sofa.getRotation().getEulerAngleRadians().getZ();
		DIYSteps.turn(diy, x + 50, y);
		// The turn must change the Z Euler angle by more than 0.1 rad. A smaller change fails the
		// check.
		assertNotEquals(turned, sofa.getRotation().getEulerAngleRadians().getZ(), 0.1);

		// its two colours (texture photos 1 and 2) in turn
		diy.findViewById(R.id.diy_furniture_changecolor).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Each colour tap moves the model's texture photo id one step, from 1 to 2.
		assertEquals(1, (int) diy.ModelPhotosIdMap.get(sofa));
		diy.findViewById(R.id.diy_furniture_changecolor).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, (int) diy.ModelPhotosIdMap.get(sofa));

		// its animation, named in its model file
		View anim = diy.findViewById(R.id.diy_furniture_anim);
		assertEquals(View.VISIBLE, anim.getVisibility());
		anim.performClick();
		// While the animation plays, the button shows the pause drawable. Once two seconds have
		// passed, it shows its normal drawable again.
		assertEquals(R.drawable.furniture_pause, shadowOf(anim.getBackground()).getCreatedFromResId());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(R.drawable.diy_furniture_anim, shadowOf(anim.getBackground()).getCreatedFromResId());

		// its details with the price the server has, and its goods page
		diy.findViewById(R.id.diy_furniture_inf).performClick();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// The details window is null until it opens, and the price arrives later from the
				// server. Both are checked in one polled condition.
				return diy.infwindow != null && "2399.0元".equals(((TextView) diy.infwindow.getContentView().findViewById(R.id.furniture_inf_money)).getText().toString());
			}
		});
		assertEquals("0.85cm X0.9cm X2.1cm", ((TextView) diy.infwindow.getContentView().findViewById(R.id.furniture_inf_size)).getText().toString());
		diy.infwindow.getContentView().findViewById(R.id.furniture_inf_details).performClick();
		Intent goods = DIYSteps.started(diy, DIYInfWebViewActivity.class);
		// Goods id 101 is passed in the "id" extra, which is the same extra the page screen's
		// tests supply.
		assertEquals(101, goods.getIntExtra("id", 0));

		diy.findViewById(R.id.diy_furniture_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(DIYSteps.modelAt(diy, x + 50, y));
	}

	/**
	 * Maps a model ID back to its geometry through ModelIdMap, returning the first match or null.
	 * The comparison unboxes the map value, so equal IDs match by value.
	 */
	private static IGeometry model(DIYMainActivity diy, int modelID) {
		for (java.util.Map.Entry<IGeometry, Integer> e : diy.ModelIdMap.entrySet()) {
			if (e.getValue() == modelID) return e.getKey();
		}
		return null;
	}

	@Test
	public void aPlanIsOpenedWithItsLayersAndModelsAndRedesigned() throws Exception {
		ActivityController<DIYMainActivity> controller = DIYSteps.redesign(2, "安静的主卧");
		final DIYMainActivity diy = controller.get();
		IGeometry bed = model(diy, 504), cabinet = model(diy, 505);
		assertNotNull(bed);
		assertNotNull(cabinet);

		// the plan's floor layer laid over its background
		File bg = new File(Const.ROOT_DIR + "/plan_2/bg.jpg");
		// The background file's pixel at (10, 10) is recorded. A change to that pixel proves the
		// chosen floor layer was written into the file.
		int before = BitmapFactory.decodeFile(bg.getPath()).getPixel(10, 10);
		diy.findViewById(R.id.diy_furniture_floor).performClick();
		GridView floors = (GridView) diy.findViewById(R.id.diy_furniture_floor_listView);
		floors.performItemClick(floors.getAdapter().getView(0, null, floors), 0, 0);
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return BitmapFactory.decodeFile(bg.getPath()).getPixel(10, 10) != before;
			}
		});

		diy.findViewById(R.id.other_background).performClick();
		// the cabinet swapped for another of its category where it stood
		Vector2d at = DIYSteps.whereIs(diy, cabinet);
		DIYSteps.touch(diy, at.getX(), at.getY());
		assertEquals(View.VISIBLE, diy.findViewById(R.id.diy_furniture_list).getVisibility());
		// The cabinet's position is kept so the replacement can be checked against it after the
		// swap.
		Vector3d place = cabinet.getTranslation();
		final FurnitureChooseActivity choose = DIYSteps.furnitureList(controller).get();
		// The furniture list is opened with the touched cabinet's category, passed as the string
		// "5".
		assertEquals("5", choose.getIntent().getStringExtra("modeltype"));
		final ExpandableListView filters = (ExpandableListView) choose.findViewById(R.id.furniture_choose_list);
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				// Group 2 has three children once the filters have loaded. Clicking before that
				// would hit an empty group.
				return filters.getExpandableListAdapter().getChildrenCount(2) == 3;
			}
		});
		// the brand group (品牌), then 木言
		filters.performItemClick(null, 2, 2);
		// Flat positions count headers and expanded children. With groups 0 and 1 closed, position
		// 2 is group 2's header, and after it opens, position 4 is its second child.
		filters.performItemClick(null, 4, 1);
		DIYSteps.add(controller, choose, "旧款书架");
		IGeometry shelf = model(diy, 507);
		assertNull(model(diy, 505));
		// Only x and z are compared, so the shelf's height is left unchecked.
		assertEquals(place.getX(), shelf.getTranslation().getX(), 0.001);
		assertEquals(place.getZ(), shelf.getTranslation().getZ(), 0.001);

		// the bed moved, then put back where the plan has it
		at = DIYSteps.whereIs(diy, bed);
		DIYSteps.touch(diy, at.getX(), at.getY(), at.getX() + 20, at.getY(), at.getX() + 40, at.getY(), at.getX() + 60, at.getY(), at.getX() + 80, at.getY());
		// After the 80 px drag, x must be more than 1 away from 0. The reset must then bring it
		// back to the plan's position (0, z = −2).
		assertNotEquals(0, bed.getTranslation().getX(), 1);
		diy.findViewById(R.id.diy_furniture_reset).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, bed.getTranslation().getX(), 0.001);
		assertEquals(-2, bed.getTranslation().getZ(), 0.001);
	}

	@Test
	public void aPlanWithColouredFurnitureIsRedesignedAndPublishedUnderItsStyle() throws Exception {
		TestSupport.signInAndDropTheHub("13800002301", "123456");
		DIYSteps.notStored(501);
		ActivityController<DIYMainActivity> controller = DIYSteps.redesign(1, "暖阳北欧客厅");
		DIYMainActivity diy = controller.get();
		// the sofa in the colour the plan gave it (its texture photo 1)
		assertEquals(1, (int) diy.ModelPhotosIdMap.get(model(diy, 501)));
		diy.findViewById(R.id.diy_publish).performClick();
		// The size of the models list passed to the save screen is the baseline for the second
		// publish.
		int models = ((List<?>) DIYSteps.started(diy, DIYSaveActivity.class).getSerializableExtra("models")).size();
		// back from the save screen, published again: the same models, once each
		diy.findViewById(R.id.diy_publish).performClick();
		Intent next = DIYSteps.started(diy, DIYSaveActivity.class);
		// Publishing again after coming back must pass the same number of models, with none added
		// twice.
		assertEquals(models, ((List<?>) next.getSerializableExtra("models")).size());
		// The editor is paused and stopped, as it would be behind the save screen.
		controller.pause().stop();
		final DIYSaveActivity save = Robolectric.buildActivity(DIYSaveActivity.class, next).setup().get();
		assertEquals("现代简约风格", ((TextView) save.findViewById(R.id.diy_style)).getText().toString());
		save.findViewById(R.id.diy_publish_btn).performClick();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return save.isFinishing();
			}
		});
		DIYSteps.started(save, DIYPublishActivity.class);
		String token = new DBUserManager(RuntimeEnvironment.getApplication()).getUserToken();
		// This reads the first entry of the user's own recommended plans from the server. It must
		// be plan 1 stored with styleID 5.
		JSONObject mine = new PlanFunctions().Plan_userOwnRecommendPlan(token, 1, 5).getJSONObject("data").getJSONObject("page").getJSONArray("list").getJSONObject(0);
		assertEquals(1, mine.getInt("pid"));
		assertEquals(5, mine.getInt("styleID"));
	}
}
