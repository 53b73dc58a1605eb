package com.jalsarel.treasurear.ui.mission;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jalsarel.treasurear.R;
import com.jalsarel.treasurear.util.ImageUtil;

/**
 * Shows one image, given as a URL under the extra "image", over the whole screen; a tap closes
 * it.
 */
public class ShowImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image);

		ImageView imgShow = (ImageView) findViewById(R.id.imgShow);
		ImageUtil.displayImage(getIntent().getStringExtra("image"), imgShow);
		imgShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
