/*
 * Shows the about screen with the version label string followed directly by the build's version
 * name, and closes on back.
 */
package cn.taldalin.passwordbook.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.taldalin.passwordbook.BuildConfig;
import cn.taldalin.passwordbook.R;

/**
 * 关于我们：显示应用版本
 */
public class AboutUsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);

		TextView versionTV = (TextView) findViewById(R.id.tv_version);
		// The two parts are joined with no separator, so any space belongs in the label resource.
		versionTV.setText(getString(R.string.version) + BuildConfig.VERSION_NAME);
	}

	public void back(View v) {
		finish();
	}
}
