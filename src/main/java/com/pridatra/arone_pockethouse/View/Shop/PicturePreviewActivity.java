/*
 * Shows one selected picture and lets the user delete it. The "ActivityID" extra chooses which
 * pair of static Bimp lists is used: "2" picks listbitmap and picturepath, and any other value, or
 * none, picks tempSelectBitmap and photoPath. The fields point at those shared lists, so a delete
 * here changes what the calling screen sees after this one closes. A delete removes the same index
 * from the bitmap list and the path list, then closes.
 */
package com.pridatra.arone_pockethouse.View.Shop;

import java.util.ArrayList;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pridatra.arone_pockethouse.R;
import com.pridatra.arone_pockethouse.Const.ApplicationConst;
import com.pridatra.arone_pockethouse.utils.Bimp;

/*
 * 图片预览界面：评价(ActivityID "1")和退货申请(ActivityID "2")选中的图片，可删除
 * */
public class PicturePreviewActivity extends Activity {
	private ImageButton preview_back;
	private ImageView preview_image;
	private Button preview_delete;
	private int position;
	// 该界面对应的图片和地址列表，两者下标一致
	private ArrayList<Bitmap> bitmaps;
	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_preview);
		ApplicationConst.getInstance().addActivity(this);
		position = getIntent().getIntExtra("position", 0);
		if ("2".equals(getIntent().getStringExtra("ActivityID"))) {
			// This assigns references, not copies, so the removals in the delete handler act on
			// the Bimp lists themselves.
			bitmaps = Bimp.listbitmap;
			urls = Bimp.picturepath;
		} else {
			bitmaps = Bimp.tempSelectBitmap;
			urls = Bimp.photoPath;
		}
		preview_back = (ImageButton) findViewById(R.id.preview_back);
		preview_image = (ImageView) findViewById(R.id.preview_image);
		preview_delete = (Button) findViewById(R.id.preview_delete);
		if (position < bitmaps.size()) {
			preview_image.setImageBitmap(bitmaps.get(position));
		}
		preview_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		preview_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each list is bounds-checked on its own, so a shorter path list does not throw.
				// Because the int overload of remove removes by index, position 1 with 3 entries
				// in each list leaves 2 entries, and later pictures shift down one place.
				if (position < bitmaps.size()) {
					bitmaps.remove(position);
				}
				if (position < urls.size()) {
					urls.remove(position);
				}
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		ApplicationConst.activityList.remove(this);
		finish();
	}
}
