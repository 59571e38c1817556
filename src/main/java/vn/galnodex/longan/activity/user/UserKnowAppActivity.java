/*
 * Shows a fixed layout under a transparent status bar, with no input handling or state of its own.
 */
package vn.galnodex.longan.activity.user;

import android.os.Bundle;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;

public class UserKnowAppActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_know_app);
		
		setupTransparentStatusBar();
	}
}
