/*
 * Collects a phone number, sends it to the server, then opens UserOTPConfirmActivity with request
 * code 401. The "type" extra picks the flow: "facebook" or "google" posts the session's guest user
 * details with the phone to v1/oauth/register, "forgot_password" posts just the phone to
 * v1/oauth/forget, and other types get an invalid-data dialog. The confirm button is enabled once
 * the trimmed number has at least ten characters. When the OTP screen returns RESULT_OK, its
 * extras go straight back to this screen's caller; cancelling a registration returns "type" 101
 * instead.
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

import app.callback.SwipeCallback;
import app.callback.VisibilityCallback;

import org.json.JSONObject;

import vn.galnodex.longan.R;
import vn.galnodex.longan.activity.BaseActivity;
import vn.galnodex.longan.app.MyApplication;
import vn.galnodex.longan.model.ItemUser;
import vn.galnodex.longan.service.ApiClient;
import vn.galnodex.longan.service.RequestParams;
import vn.galnodex.longan.util.ApiHelper;
import vn.galnodex.longan.util.JsonParser;

public class UserEnterPhoneActivity extends BaseActivity {
	private TextView buttonBack;
	private EditText editPhone;
	private TextView buttonConfirm;
	/**
	 * When true, finish returns RESULT_OK carrying resultExtras, if there are any.
	 */
	private boolean resultSet = false;
	/**
	 * Holds either the extras from the OTP screen or the "type" 101 bundle built by the cancel
	 * dialog.
	 */
	private Bundle resultExtras;
	
	private ApiClient phoneService;
	
	/**
	 * Replaced by the "type" extra in loadIntentData.
	 */
	private String type = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_enter_phone);
		
		initViews();
		loadIntentData();
		setupListeners();
	}

	private void initViews() {
		setupTransparentStatusBar();
		
		buttonBack = findViewById(R.id.buttonBack);
		editPhone = findViewById(R.id.editText);
		buttonConfirm = findViewById(R.id.buttonConfirm);
	}
	
	/**
	 * Without extras the screen closes at once. A prefilled "phone" is shown with the cursor after
	 * its last character. The explicit updateConfirmButton call is needed because the text watcher
	 * is only added later in onCreate, so setText here does not reach it.
	 */
	private void loadIntentData() {
		Bundle b = getIntent().getExtras();
		
		if (b == null) {
			finish();
			return;
		}
		
		type = b.getString("type");
		
		String phone = b.getString("phone", "");
		editPhone.setText(phone);
		editPhone.setSelection(phone.length());
		
		updateConfirmButton();
	}
	
	/**
	 * The forgot-password flow just closes with no result. Other flows ask first: the choice
	 * handled in onSwipeLeft returns RESULT_OK with "type" 101, and onSwipeRight does nothing.
	 */
	private void confirmCancel() {
		if (type != null && type.equals("forgot_password")) {
			finish();
			return;
		}
		
		showCustomDialog(true, getString(R.string.notification), getString(R.string.msg_cancel_register), getString(R.string.cancel), getString(R.string.close), new SwipeCallback() {
			@Override
			public void onSwipeLeft() {
				resultSet = true;
				
				if (resultExtras == null) {
					resultExtras = new Bundle();
				}
				
				resultExtras.putInt("type", 101);
				
				finish();
			}

			@Override
			public void onSwipeRight() { }
		});
	}
	
	/**
	 * Checks only the length, not the characters. For example, "0912 345 678" trims to twelve
	 * characters and enables the button, while a nine-character entry keeps it disabled.
	 */
	private void updateConfirmButton() {
		final String phone = editPhone.getText().toString().trim();
		buttonConfirm.setEnabled(phone.length() >= 10);
	}
	
	/**
	 * Repeats the length rule of updateConfirmButton, with separate messages for empty and short
	 * input, and focuses the field in both cases.
	 */
	private void validateAndSubmit() {
		final String phone = editPhone.getText().toString().trim();
		
		if (phone.isEmpty()) {
			showToast(R.string.msg_phone_empty);
			editPhone.requestFocus();
			return;
		}
		
		if (phone.length() < 10) {
			showToast(R.string.msg_phone_invalid_format);
			editPhone.requestFocus();
			return;
		}
		
		sendPhoneRequest();
	}
	
	/**
	 * The loading dialog is shown before the type checks, so each early return below dismisses it
	 * first.
	 */
	private void sendPhoneRequest() {
		if (!MyApplication.getInstance().isNetworkAvailable()) {
			showYesDialog(getString(R.string.msg_network_error));
			return;
		}
		
		// Cancel the running request when the loading dialog goes away
		showLoading(true, null, new VisibilityCallback() {
			@Override
			public void onVisibilityChanged(boolean status) {
				if (phoneService != null) {
					phoneService.cancel();
				}
			}
		});
		
		// Reuses one client and cancels any request still running on it before sending the next
		// one.
		if (phoneService == null) {
			phoneService = new ApiClient(UserEnterPhoneActivity.this);
		} else {
			phoneService.cancel();
		}
		
		RequestParams params = new RequestParams();
		// Stays empty for any type other than "facebook", "google" or "forgot_password", which is caught
		// below before any request is sent.
		String api = "";
		
		// Registration needs the guest user from the session. Without one, a dialog is shown whose
		// onSwipeRight handler closes the screen.
		if (type.equals("facebook") || type.equals("google")) {
			ItemUser social = MyApplication.getInstance().getSession().getGuestUser();
			
			if (social == null) {
				dismissLoading();
				showCustomDialog(false, null, getString(R.string.msg_data_invalid), null, getString(R.string.yes), new SwipeCallback() {
					@Override
					public void onSwipeLeft() { }
					
					@Override
					public void onSwipeRight() {
						finish();
					}
				});
				return;
			}
			
			api = "v1/oauth/register";
			
			params.put("type", type);
			// Social registration sends both password fields empty.
			params.put("password", "");
			params.put("confirm_password", "");
			params.put("social_id", social.getSocialId());
			params.put("email", social.getEmail());
			params.put("fullname", social.getFullname());
		} else if (type.equals("forgot_password")) {
			api = "v1/oauth/forget";
		}
		
		if (MyApplication.getInstance().isBlank(api)) {
			dismissLoading();
			showYesDialog(getString(R.string.msg_data_invalid));
			return;
		}
		
		// The phone is added for both flows, after the type-specific parameters.
		params.put("phone", editPhone.getText().toString().trim());
		
		phoneService.request(true, ApiHelper.buildApiUrl(api), params, new ApiClient.ApiCallback() {
			@Override
			public void onFailure(int status) {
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
			public void onSuccess(int status, final String content) {
				if (isFinishing() || isDestroyed()) return;
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoading();
						handleRequestResponse(content);
					}
				});
			}
		});
	}
	
	/**
	 * On status 200, the integer "result" from the body is passed to the OTP screen together with
	 * the type and the trimmed phone. For example, {"status":200,"result":5} launches it with
	 * result 5. Any other status shows "msg", and empty or non-object bodies show the empty-data
	 * message.
	 */
	private void handleRequestResponse(final String content) {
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
		
		if (status != 200) {
			final String msg = JsonParser.optString(jObj, "msg");
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showYesDialog(msg);
				}
			});
			return;
		}
		
		String phone = editPhone.getText().toString().trim();
		int result = JsonParser.optInt(jObj, "result");
		
		Bundle b = new Bundle();
		b.putInt("result", result);
		b.putString("type", type);
		b.putString("phone", phone);
		
		// Request code 401 is the one onActivityResult waits for.
		launchActivityWithBundleForResult(UserOTPConfirmActivity.class, b, 401);
	}
	
	private void setupListeners() {
		editPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateConfirmButton();
			}
			
			@Override
			public void afterTextChanged(Editable s) { }
		});
		
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(editPhone);
				
				confirmCancel();
			}
		});
		
		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard(editPhone);
				
				validateAndSubmit();
			}
		});
	}
	
	/**
	 * Unlike the password screen, no type is added here. The extras go back exactly as set by the
	 * cancel dialog or the OTP screen, or an intent without extras is sent when there are none.
	 */
	@Override
	public void finish() {
		if (resultSet) {
			Intent intent = new Intent();
			
			if (resultExtras != null) {
				intent.putExtras(resultExtras);
			}
			
			setResult(RESULT_OK, intent);
		}
		
		super.finish();
	}
	
	/**
	 * A RESULT_OK from the OTP screen ends this screen too and forwards its extras.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK && requestCode == 401) {
			resultSet = true;
			
			resultExtras = (data == null ? null : data.getExtras());
			finish();
		}
	}
	
	/**
	 * The back key goes through the same cancel confirmation as the back button.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmCancel();
			return true;
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Cancels any request still running on the client before the activity is torn down.
	 */
	@Override
	public void onDestroy() {
		if (phoneService != null) {
			phoneService.cancel();
		}
		
		super.onDestroy();
	}
}
