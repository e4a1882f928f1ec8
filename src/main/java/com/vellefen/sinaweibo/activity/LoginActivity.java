/*
 * Signs the user in with the account and password typed into two fields, through LoginAsyncTask,
 * and on success opens MainFragmentActivity and closes this screen. The login button and the Done
 * key on either field both call doLogin, which sends nothing unless both fields are non-empty. The
 * auto-login checkbox is mirrored in isAutoLogin; when it is unchecked, a successful login stores
 * user id 0. Outcomes reach loginSuccess or loginFailure from onPostRun and also from refresh
 * through numeric codes.
 */
package com.vellefen.sinaweibo.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.vellefen.sinaweibo.R;
import com.vellefen.sinaweibo.app.WeiboApplication;
import com.vellefen.sinaweibo.asynctask.LoginAsyncTask;
import com.vellefen.sinaweibo.domain.User;
import com.vellefen.sinaweibo.theme.SettingChangeListener;
import com.vellefen.sinaweibo.utils.Utils;
import com.vellefen.sinaweibo.utils.UtilsForActivity;

public class LoginActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener{

	private ImageButton loginButton;
	private ImageButton cancelButton;
	private EditText userNameText;
	private EditText passWordText;
	private CheckBox autoLoginCheckBox;
	/**
	 * Read from the checkbox in initView and again on each checkbox click, then read in onPostRun
	 * when the login finishes.
	 */
	private boolean isAutoLogin;

	public LoginActivity() {
		super();
		setLayoutResID(R.layout.weibo_login);
		setTitleFlag(false);
	}
	
	@Override
	public void initView() {
		loginButton = (ImageButton) findViewById(R.id.login);
		cancelButton = (ImageButton) findViewById(R.id.cancel);
		userNameText = (EditText) findViewById(R.id.loginAccountInput);
		passWordText = (EditText) findViewById(R.id.loginPasswordInput);
		autoLoginCheckBox = (CheckBox) findViewById(R.id.auto_login);
		isAutoLogin = autoLoginCheckBox.isChecked();
		// Resizes the window when the soft keyboard opens, so the fields and buttons stay
		// reachable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	@Override
	public void initListener() {
		userNameText.setOnEditorActionListener(this);
		passWordText.setOnEditorActionListener(this);
		loginButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		autoLoginCheckBox.setOnClickListener(this);
	}
	@Override
	public void initThemeResBacground() {
		
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void refresh(Object... params) {
		// params[0] must be an Integer. 102 is success, 103 is failure and 40 is no network; other
		// codes are ignored.
		int type = (Integer) params[0];
		switch (type) {
		case 103:
			loginFailure();
			break;
		case 102:
			loginSuccess();
			break;
		case 40:
			mApp.showToast(R.string.no_internet, Toast.LENGTH_SHORT,true);
			break;
		default:
			break;
		}
	}
	
	private void loginFailure() {
		// Only error code 21325 shows a message; any other errorCode value fails silently.
		switch (WeiboApplication.errorCode) {
		case 21325:
			mApp.showToast(R.string.invalid_grant,Toast.LENGTH_SHORT, true);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 登录成功后先退出应用（不清除数据）再进入主界面
	 */
	private void loginSuccess() {
		Utils.exitAppNoPoPNoClearData();
		Intent intent = new Intent(LoginActivity.this, MainFragmentActivity.class);
		startActivity(intent);
		// Finishing keeps the login screen from returning on Back from the main screen.
		finish();
	}

	protected void doActivitySettingChange(SettingChangeListener.UpdateType updateType) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			doLogin();
			break;
		case R.id.cancel:
			UtilsForActivity.hideSoftKeyboardNotAlways(this);
			finish();
			break;
		case R.id.auto_login:
			isAutoLogin = autoLoginCheckBox.isChecked();
			break;
		default:
			break;
		}
	}

	private void doLogin() {
		String userName = userNameText.getText().toString();
		String passWord = passWordText.getText().toString();
		// With either field empty, the login fails silently and sends no request.
		if(!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(passWord)){
			LoginAsyncTask task = new LoginAsyncTask(this){
				@Override
				protected void onPostRun(User result) {
					// A null user means failure. When auto-login is off, user id 0 is stored
					// before loginSuccess runs.
					if(result != null){
						if(!isAutoLogin){
							Utils.setUserId(LoginActivity.this,0L);
						}
						loginSuccess();
					}else{
						loginFailure();
					}
				}
			};
			task.execute(userName,passWord);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the Done action logs in. Returning false leaves the keyboard's default handling in
		// place.
		if(actionId == EditorInfo.IME_ACTION_DONE){
			doLogin();
		}
		return false;
	}
}
