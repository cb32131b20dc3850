/*
 * Confirms that a plan was published. It shows the screenshot and date stored in SPHelper and
 * offers two buttons. One button opens the user's plans and the other opens the home screen.
 * Either button starts its screen and then closes this one.
 */
package com.pridatra.arone_pockethouse.View.DIY;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.View.PersonalInfo.mine.MyPlanActivity;
import com.pridatra.arone_pockethouse.View.PersonalSpace.PersonalHomePageActivity;
import com.pridatra.arone_pockethouse.utils.SPHelper;

/*
 * 方案发布成功：显示发布的效果图和日期，可去看我的方案或回到首页
 * */
public class DIYPublishActivity extends Activity implements OnClickListener {
	private ImageView diy_publish_image;
	private TextView diy_publish_date;
	private Button diy_publish_myplan, diy_publish_home;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diy_publish);
		// Registered so that ApplicationConst.exit() can close it; onBackPressed removes it again.
		ApplicationConst.getInstance().addActivity(this);
		SPHelper spHelper = new SPHelper(this);
		diy_publish_image = (ImageView) findViewById(R.id.diy_publish_image);
		diy_publish_date = (TextView) findViewById(R.id.diy_publish_date);
		diy_publish_myplan = (Button) findViewById(R.id.diy_publish_myplan);
		diy_publish_home = (Button) findViewById(R.id.diy_publish_home);
		// The screenshot taken for the publish and its date, stored by DIYMainActivity.
		if (spHelper.getDiyImagePath() != null) {
			// The image is decoded only when a path is stored; otherwise the layout's own image
			// stays.
			diy_publish_image.setImageBitmap(BitmapFactory.decodeFile(spHelper.getDiyImagePath()));
		}
		diy_publish_date.setText("发布于 " + spHelper.getDiyCreateTime());
		diy_publish_myplan.setOnClickListener(this);
		diy_publish_home.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click that is not on the my-plans button goes to the home screen.
		Intent intent = new Intent(this, v == diy_publish_myplan ? MyPlanActivity.class : PersonalHomePageActivity.class);
		startActivity(intent);
		// Closes this screen only after the next one has been started, so the user lands on the
		// new screen.
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		ApplicationConst.activityList.remove(this);
		finish();
	}
}
