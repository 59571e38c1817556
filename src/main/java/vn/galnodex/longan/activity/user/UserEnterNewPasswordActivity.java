/*
 * Lets a logged-in user set a new password. The confirm button is enabled only when both trimmed
 * fields hold at least six characters and match; pressing it posts the password, its confirmation
 * and the session user's access token to v1/user/changePassword. A response with status 200 shows
 * its message as a toast and closes the screen, while any other status, an empty body or
 * unparsable JSON shows a dialog. Each finish call in this class first sets hasResult, so finish
 * reports RESULT_OK with "type" 100 in its extras. One passwordService is created and then reused,
 * and it is cancelled before each new request, on loading-dialog visibility changes and in
 * onDestroy.
 */
package vn.galnodex.longan.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import app.callback.VisibilityCallback;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemUser;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.JsonParser;

public class UserEnterNewPasswordActivity extends BaseActivity {
	private TextView buttonBack;
	private EditText editPassword;
	private EditText editConfirmPassword;
	private TextView buttonConfirm;
	/**
	 * Extras returned by the screen launched with request code 401, or null. finish adds "type"
	 * 100 to them before passing them back.
	 */
	private Bundle resultExtras;
	
	private ApiClient passwordService;
	
	/**
	 * When true, finish sets RESULT_OK for the caller. It is set before each finish call made in
	 * this class.
	 */
	private boolean hasResult = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_enter_new_password);
		
		initViews();
		initState();
		setupListeners();
	}

	private void initViews() {
		setupTransparentStatusBar();
		
		buttonBack = findViewById(R.id.buttonBack);
		editPassword = findViewById(R.id.editPassword);
		editConfirmPassword = findViewById(R.id.editConfirmPassword);
		buttonConfirm = findViewById(R.id.buttonConfirm);
	}
	
	private void initState() {
		
	}
	
	/**
	 * Runs on every text change in either field. For example, "abcdef" and "abcdef " trim to the
	 * same six characters and enable the button, while "abcde" in the first field disables it
	 * without reading the second.
	 */
	private void validateInputs() {
		final String password = editPassword.getText().toString().trim();
		
        if (password.length() < 6) {
        	buttonConfirm.setEnabled(false);
            return;
        }
		
		final String passwordConfirm = editConfirmPassword.getText().toString().trim();
		
		if (passwordConfirm.length() < 6) {
        	buttonConfirm.setEnabled(false);
            return;
        }
		
		boolean matches = password.equals(passwordConfirm);
		buttonConfirm.setEnabled(matches);
	}
	
	private void onConfirmClicked() {
		changePassword();
	}
	
	/**
	 * Checks the network, then a session user, then a non-blank access token. Each failed check
	 * shows a dialog and sends nothing.
	 */
	private void changePassword() {
		if (!MyApplication.getInstance().isNetworkAvailable()) {
			showYesDialog(getString(R.string.msg_network_error));
			return;
		}
		
		final ItemUser user = MyApplication.getInstance().getSession().getUser();
		
		if (user == null) {
			showYesDialog(getString(R.string.msg_empty_data));
			return;
		}
		
		final String accessToken = user.getAccessToken();
		
		if (MyApplication.getInstance().isBlank(accessToken)) {
			showYesDialog(getString(R.string.msg_empty_data));
			return;
		}
		
		// Cancel the running request when the loading dialog goes away
		showLoading(true, null, new VisibilityCallback() {
			@Override
			public void onVisibilityChanged(boolean status) {
				if (passwordService != null) {
					passwordService.cancel();
				}
			}
		});
		
		// Values are trimmed the same way validateInputs trims them, so what was checked is what
		// gets sent.
		String password = editPassword.getText().toString().trim();
		String rePassword = editConfirmPassword.getText().toString().trim();
		
		// Reuses one client and cancels any request still running on it before sending the next
		// one.
		if (passwordService == null) {
			passwordService = new ApiClient(UserEnterNewPasswordActivity.this);
		} else {
			passwordService.cancel();
		}
		
		RequestParams params = new RequestParams();
		params.put("password", password);
		params.put("confirm_password", rePassword);
		params.put("access_token", accessToken);
		
		passwordService.request(true, ApiHelper.buildApiUrl("v1/user/changePassword"), params, new ApiClient.ApiCallback() {
			@Override
			public void onFailure(int statusCode) {
				// Callbacks that arrive while the screen is closing are dropped, so no dialog
				// appears on a finishing activity.
				if (isFinishing() || isDestroyed()) return;
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoading();
						showYesDialog(getString(R.string.msg_network_error));
					}
				});
			}
			
			@Override
			public void onSuccess(int statusCode, final String content) {
				if (isFinishing() || isDestroyed()) return;
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoading();
						handleChangeResponse(content);
					}
				});
			}
		});
	}
	
	/**
	 * Runs on the UI thread after the loading dialog is dismissed. The body must be a JSON object
	 * whose "status" is 200. For example, status 200 with a "msg" toasts that msg and finishes
	 * with RESULT_OK, while status 400 shows the msg in a dialog and keeps the screen open.
	 */
	private void handleChangeResponse(final String content) {
		if (MyApplication.getInstance().isBlank(content)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showYesDialog(getString(R.string.msg_empty_data));
				}
			});
			return;
		}
		
		final JSONObject jObj = JsonParser.parseJsonObject(content.trim());
		
		if (jObj == null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showYesDialog(getString(R.string.msg_empty_data));
				}
			});
			return;
		}
		
		final int status = JsonParser.optInt(jObj, "status");
		final String msg = JsonParser.optString(jObj, "msg");
		
		if (status != 200) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showYesDialog(msg);
				}
			});
			return;
		}
		
		showToastMessage(msg);
		
		// Marks a result so that finish hands RESULT_OK back to the caller.
		hasResult = true;
		finish();
	}
	
	private void setupListeners() {
		editPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				validateInputs();
			}
			
			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		editConfirmPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				validateInputs();
			}
			
			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(editPassword);
				
				hasResult = true;
				finish();
			}
		});
		
		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(editPassword);
				
				onConfirmClicked();
			}
		});
		
		// Hides the description text while the soft keyboard is up and shows it again when the
		// keyboard closes.
		addKeyboardListener(new KeyboardStateListener() {
			@Override
			public void onKeyboardStateChanged(boolean isShown) {
				TextView text = findViewById(R.id.textScreenUserDescription);
				text.setVisibility(isShown ? View.GONE : View.VISIBLE);
			}
		});
	}
	
	/**
	 * Builds a result only when hasResult is set; otherwise no result is set here. "type" is
	 * always written as 100, even into extras that came back from request 401.
	 */
	@Override
	public void finish() {
		if (hasResult) {
			Intent intent = new Intent();
			
			if (resultExtras == null) {
				resultExtras = new Bundle();
				resultExtras.putInt("type", 100);
			} else {
				resultExtras.putInt("type", 100);
			}
			
			intent.putExtras(resultExtras);
			setResult(RESULT_OK, intent);
		}
		
		super.finish();
	}
	
	/**
	 * Handles only a RESULT_OK for request code 401. Its extras become the ones this screen
	 * returns, and the screen closes at once.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK && requestCode == 401) {
			hasResult = true;
			
			resultExtras = (data == null ? null : data.getExtras());
			finish();
		}
	}
	
	/**
	 * Consumes the back key on release and finishes with a result, the same way the back button
	 * does.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hideKeyboard(editPassword);
			
			hasResult = true;
			finish();
			
			return true;
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Cancels any request still running on the client before the activity is torn down.
	 */
	@Override
	public void onDestroy() {
		if (passwordService != null) {
			passwordService.cancel();
		}
		
		super.onDestroy();
	}
}
