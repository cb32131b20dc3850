package com.pridatra.arone_pockethouse.View.DIY;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.TestSupport;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.fragment.plan.details.PlanSingleActivity;
import com.pridatra.arone_pockethouse.db.DBHelper;
import com.pridatra.arone_pockethouse.db.DBModelManager;
import com.pridatra.arone_pockethouse.utils.pullrefresh.PullToRefreshGridView;
import com.velrora.sdk.ARViewActivity;
import com.velrora.sdk.jni.IGeometry;
import com.velrora.sdk.jni.IVelroraSDKAndroid;
import com.velrora.sdk.jni.Vector2d;

/** The steps of the AR editor's jobs that several of its tests go through, as a person takes them. */
final class DIYSteps {
	private DIYSteps() {}

	/** The hub, its first-run guide skipped (as a returning user has it). */
	static PersonalHomePageActivity hub() {
		TestSupport.ownAsyncTasks();
		PersonalHomePageActivity hub = Robolectric.buildActivity(PersonalHomePageActivity.class).setup().get();
		TestSupport.tap(hub.findViewById(R.id.div_skip_guild_btn));
		return hub;
	}

	static ActivityController<DIYMainActivity> openFromHub() {
		return openFrom(hub());
	}

	/** A device that has not stored this model and its colours yet (the tests of one run share the app's one database). */
	static void notStored(int modelID) {
		new DBModelManager(RuntimeEnvironment.getApplication()).DeleteModelByModelId(modelID);
		DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase()
				.delete(DBHelper.TABLE_MODEL_PHOTOS, "modelID = ?", new String[] { String.valueOf(modelID) });
	}

	/** The hub's centre button (tapped over the hub's first-run guide, if it shows), and the editor once its timed guide is over. */
	static ActivityController<DIYMainActivity> openFrom(PersonalHomePageActivity hub) {
		TestSupport.ownAsyncTasks();
		// the editor's statics as a new process has them (earlier tests ran in this one)
		DIYMainActivity.showflag = 0;
		DIYMainActivity.ModelPath = null;
		TestSupport.tap(hub.findViewById(R.id.diy_btn));
		ActivityController<DIYMainActivity> diy = Robolectric.buildActivity(DIYMainActivity.class, started(hub, DIYMainActivity.class)).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		return diy;
	}

	/** A plan's screen (opened with its id, as a notification opens it), its "修改方案", and the editor with the plan. */
	static ActivityController<DIYMainActivity> redesign(int planId, final String name) {
		hub();
		final PlanSingleActivity plan = Robolectric.buildActivity(PlanSingleActivity.class, new Intent().putExtra("planid", planId)).setup().get();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return name.equals(((TextView) plan.findViewById(R.id.plan_single_name)).getText().toString());
			}
		});
		plan.findViewById(R.id.plan_single_modify).performClick();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(plan).peekNextStartedActivity() != null;
			}
		});
		ActivityController<DIYMainActivity> diy = Robolectric.buildActivity(DIYMainActivity.class, started(plan, DIYMainActivity.class)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return diy;
	}

	/** Takes the room photo (the capture waits 1.2 s for the focus). */
	static void photograph(Activity diy) {
		// the camera has opened, as it has by the time a person taps
		shadowOf(Looper.getMainLooper()).idle();
		diy.findViewById(R.id.diy_btn_camera).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
	}

	/** The editor's furniture button: the furniture list, the editor behind it. */
	static ActivityController<FurnitureChooseActivity> furnitureList(ActivityController<DIYMainActivity> diy) {
		diy.get().findViewById(R.id.diy_furniture_list).performClick();
		Intent next = started(diy.get(), FurnitureChooseActivity.class);
		diy.pause().stop();
		return Robolectric.buildActivity(FurnitureChooseActivity.class, next).setup();
	}

	static GridView grid(Activity choose) {
		return ((PullToRefreshGridView) choose.findViewById(R.id.furniture_grid)).getRefreshableView();
	}

	/** The add button of the listed furniture with this name; back in the editor once its model is loaded. */
	static void add(ActivityController<DIYMainActivity> diy, final Activity choose, final String name) {
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return grid(choose).getChildCount() > 0;
			}
		});
		TestSupport.rowWith(grid(choose), name).findViewById(R.id.furniture_gridview_btn).performClick();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(choose).peekNextStartedActivity() != null;
			}
		});
		started(choose, DIYMainActivity.class);
		diy.restart().resume();
		TestSupport.await(new Callable<Boolean>() {
			public Boolean call() {
				return DIYMainActivity.ModelPath == null;
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** The AR view the scene is drawn in, under the editor's controls. */
	static View scene(Activity diy) {
		return ((ViewGroup) ((ViewGroup) diy.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	/** One finger on the screen: down at the first point, moved through the others, up at the last. */
	static void touch(Activity diy, float... xy) {
		int[] at = new int[2];
		scene(diy).getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			send(diy, MotionEvent.obtain(t, t + i, action, at[0] + xy[i], at[1] + xy[i + 1], 0));
		}
		send(diy, MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP, at[0] + xy[xy.length - 2], at[1] + xy[xy.length - 1], 0));
	}

	/** A tap on the middle of the scene, where a new model is placed. */
	static void tapMiddle(Activity diy) {
		touch(diy, scene(diy).getWidth() / 2f, scene(diy).getHeight() / 2f);
	}

	/** Two fingers on the model at (x, y): the second, 60 px to its right, goes round to below it. */
	static void turn(Activity diy, float x, float y) {
		int[] at = new int[2];
		scene(diy).getLocationInWindow(at);
		x += at[0];
		y += at[1];
		long t = SystemClock.uptimeMillis();
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		send(diy, fingers(t, MotionEvent.ACTION_DOWN, x, y));
		send(diy, fingers(t, MotionEvent.ACTION_POINTER_DOWN | second, x, y, x + 60, y));
		for (int i = 1; i <= 4; i++) {
			double a = Math.PI / 8 * i;
			send(diy, fingers(t, MotionEvent.ACTION_MOVE, x, y, x + (float) (60 * Math.cos(a)), y + (float) (60 * Math.sin(a))));
		}
		send(diy, fingers(t, MotionEvent.ACTION_POINTER_UP | second, x, y, x, y + 60));
		send(diy, fingers(t, MotionEvent.ACTION_UP, x, y));
	}

	private static MotionEvent fingers(long t, int action, float... xy) {
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < p.length; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, p.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** The model the scene shows at this point of the AR view (within a finger's reach), or null. */
	static IGeometry modelAt(Activity diy, float x, float y) {
		return sdk(diy).getGeometryAt(x, y);
	}

	/** Where the scene shows this model, in the AR view's coordinates. */
	static Vector2d whereIs(Activity diy, IGeometry model) {
		return sdk(diy).getViewportCoordinatesFrom3DPosition(1, model.getTranslation());
	}

	private static IVelroraSDKAndroid sdk(Activity diy) {
		try {
			Field sdk = ARViewActivity.class.getDeclaredField("velroraSDK");
			sdk.setAccessible(true);
			return (IVelroraSDKAndroid) sdk.get(diy);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void send(Activity diy, MotionEvent e) {
		diy.getWindow().getDecorView().dispatchTouchEvent(e);
		e.recycle();
	}

	static Intent started(Activity from, Class<?> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}
}
