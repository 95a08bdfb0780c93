/*
 * Shows a full-screen splash with the app version and a main image sized from the screen width.
 * After two seconds it posts SplashStartRunnable through a Handler created on the UI thread.
 */
package com.prinodor.mmbang.hyyys.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinodor.mmbang.hyyys.R;
import com.prinodor.mmbang.hyyys.base.BaseActivity;
import com.prinodor.mmbang.hyyys.base.MyApplication;
import com.prinodor.mmbang.hyyys.util.DisplayUtil;
import com.prinodor.mmbang.hyyys.util.VersionUtils;

public class SplashActivity extends BaseActivity {

	Context context;

	

	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		
		context = this;
		// Android requires requestWindowFeature before setContentView and throws if content has
		// already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash);
		TextView textView = (TextView) findViewById(R.id.version);
		
		textView.setText("v" + VersionUtils.getVersionName(this));
		ImageView imgMain=(ImageView)this.findViewById(R.id.imgMain);
		// Width is the screen width less 45dp, and height is width × 1.21 truncated; a width of
		// 1000 px gives a height of 1210 px. FIT_XY stretches the image to exactly these bounds.
		int imgWidth=((MyApplication) ((Activity) context)
				.getApplication()).getScreenWidth()-DisplayUtil.dipToPx(this,45);
		RelativeLayout.LayoutParams imgMainLayoutParams=new RelativeLayout.LayoutParams(imgWidth,
				(int) (imgWidth*1.21));
		imgMain.setScaleType(ScaleType.FIT_XY);
		imgMain.setLayoutParams(imgMainLayoutParams);
		
		new Handler().postDelayed(new SplashStartRunnable(this), 2000L);
	}

	
}
