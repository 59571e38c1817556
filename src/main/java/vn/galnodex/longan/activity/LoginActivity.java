/*
 * Shows only the login layout and adds no behavior beyond what BaseActivity provides.
 */
package vn.galnodex.longan.activity;

import android.os.Bundle;

import vn.galnodex.longan.R;

public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }
}
