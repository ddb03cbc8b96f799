/*
 * Starting screen: loads the skin for the package name passed in the launch extras, then opens the
 * main screen for a signed-in user or the login screen otherwise, and closes itself.
 */
package com.ixlenex.adam.unfollow.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.follow.assisrtant.R;
import com.ixlenex.adam.skin.Skin;
import com.ixlenex.adam.unfollow.insta.Instagram;

public class InstaActivity extends AppCompatActivity {


    private void routeByLoginState() {
        if (Instagram.instance.isLoggedIn()) {
            MainActivity.start(InstaActivity.this);
        } else {
            LoginActivity.start(this);
        }
        // Closing this activity keeps it out of the back stack behind the screen just opened.
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pkgname = "";
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            pkgname = bundle.getString("bundle_key_package_name", "");
        }
        Skin.instance.load(getApplicationContext(), pkgname);

        setContentView(R.layout.activity_insta);

        routeByLoginState();
    }

}
