/*
 * Login screen: themes the button and fields with the skin's primary color, shows a banner ad,
 * checks that both fields are filled and calls Instagram.login. While a login is running the
 * button is disabled and a progress bar shows; success opens the main screen and closes this one,
 * and failure re-enables the button and shows the message under the password field. Editing either
 * field hides both error messages.
 */
package com.ixlenex.adam.unfollow.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.follow.assisrtant.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixlenex.adam.skin.Skin;
import com.ixlenex.adam.unfollow.insta.Instagram;

public class LoginActivity extends AppCompatActivity {
	private TextInputEditText usernameField;
	private TextInputEditText passwordField;
	private TextInputLayout usernameLayout;
	private TextInputLayout passwordLayout;
	private Button loginButton;
	private ProgressBar progressBar;


	public static void start(Context context) {
		Intent i = new Intent(context, LoginActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// Status bar color can only be set from Lollipop on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(Skin.instance.getColor("colorPrimary"));
		}

		AdView mAdView = (AdView) findViewById(R.id.id_adview);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		findViews();
		setListeners();
	}

	private void findViews() {

		loginButton = (Button) findViewById(R.id.id_login_btn);
		loginButton.getBackground().setColorFilter(Skin.instance.getColor("colorPrimary"), PorterDuff.Mode.MULTIPLY);

		usernameField = (TextInputEditText) findViewById(R.id.id_loginname);
		usernameField.setTextColor(Skin.instance.getColor("colorPrimary"));
		usernameLayout = (TextInputLayout) findViewById(R.id.id_loginname_layout);

		passwordField = (TextInputEditText) findViewById(R.id.id_passwd);
		passwordField.setTextColor(Skin.instance.getColor("colorPrimary"));
		passwordLayout = (TextInputLayout) findViewById(R.id.id_passwd_layout);

		progressBar = (ProgressBar) findViewById(R.id.id_progressbar);
	}

	private void setListeners() {
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String username = usernameField.getText().toString();
				final String password = passwordField.getText().toString();

				// Only the first missing field is reported, the username before the password.
				if (TextUtils.isEmpty(username)) {
					usernameLayout.setError("Please input user name");
				} else if (TextUtils.isEmpty(password)) {
					passwordLayout.setError("Please input passwd");
				} else {
					progressBar.setVisibility(View.VISIBLE);
					// Disabling the button prevents a second login request while one is pending.
					loginButton.setEnabled(false);

					Instagram.instance.login(username, password, new Instagram.AuthCallback() {
						@Override
						public void onSuccess() {
							progressBar.setVisibility(View.GONE);
							MainActivity.start(LoginActivity.this);
							finish();
						}

						@Override
						public void onError(String error) {
							progressBar.setVisibility(View.GONE);
							loginButton.setEnabled(true);
							// Every login failure, including a server message, is shown under the
							// password field.
							passwordLayout.setError(error);
						}
					});
				}
			}
		});

		usernameField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Any edit hides both errors, since only one of them is shown at a time.
				usernameLayout.setErrorEnabled(false);
				passwordLayout.setErrorEnabled(false);
			}
		});

		passwordField.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				usernameLayout.setErrorEnabled(false);
				passwordLayout.setErrorEnabled(false);
			}
		});

	}
}
