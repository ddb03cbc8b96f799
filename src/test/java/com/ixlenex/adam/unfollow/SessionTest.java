/*
 * Robolectric tests of signing in, signing out and keeping a session, run against ServiceStandIn,
 * which TestUnApplication starts. Sign-in goes through the real screen: the fields are filled, the
 * button is clicked, and Screens.waitFor runs the main loop until the reply is handled. The checks
 * cover the saved preferences, the error shown under each field, the cookies that logout clears,
 * and a restart done by resetting Instagram's fields in memory and repeating the steps of
 * UnApplication.onCreate.
 */
package com.ixlenex.adam.unfollow;

import android.app.Activity;
import android.app.Application;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputLayout;
import android.widget.Button;
import android.widget.TextView;

import com.follow.assisrtant.R;
import com.ixlenex.adam.unfollow.insta.FriendshipApi;
import com.ixlenex.adam.unfollow.insta.Instagram;
import com.ixlenex.adam.unfollow.model.FriendshipStatus;
import com.ixlenex.adam.unfollow.ui.InstaActivity;
import com.ixlenex.adam.unfollow.ui.LoginActivity;
import com.ixlenex.adam.unfollow.ui.MainActivity;
import com.ixlenex.adam.unfollow.volley.VolleyWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	private Activity signInWith(String username, String password) throws Exception
	{
		// A null skin adds no skin extra to the launch intent.
		Activity login = Screens.launch(null);
		((TextView) login.findViewById(R.id.id_loginname)).setText(username);
		((TextView) login.findViewById(R.id.id_passwd)).setText(password);
		// The click only starts the request; callers wait on their own signal.
		login.findViewById(R.id.id_login_btn).performClick();
		return login;
	}

	private static CharSequence errorOf(Activity activity, int layoutId)
	{
		return ((TextInputLayout) activity.findViewById(layoutId)).getError();
	}

	@Test
	public void signInWithGoodPairOpensMainAndSavesSession() throws Exception
	{
		Activity login = signInWith("alice", "wonderland");
		Screens.waitFor(login::isFinishing);
		assertEquals(MainActivity.class, Screens.next().getClass());
		assertEquals("alice", PreferenceManager.getDefaultSharedPreferences(app).getString("sp_key_name", ""));
		// 36 is the length of a UUID in its usual text form: 32 hex digits plus 4 dashes.
		assertEquals(36, PreferenceManager.getDefaultSharedPreferences(app).getString("sp_key_uuid", "").length());
	}

	@Test
	public void signInShowsMessagesOfEmptyFieldsAndOfService() throws Exception
	{
		Activity login = signInWith("", "wonderland");
		// Read straight after the click with no waiting, so an empty field must be reported before
		// any request is made.
		assertEquals("Please input user name", errorOf(login, R.id.id_loginname_layout));

		login = signInWith("alice", "");
		assertEquals("Please input passwd", errorOf(login, R.id.id_passwd_layout));

		login = signInWith("alice", "looking-glass");
		Button button = (Button) login.findViewById(R.id.id_login_btn);
		// The button stays disabled while the request runs; its being enabled again is the sign
		// that the reply was handled.
		assertFalse(button.isEnabled());
		Screens.waitFor(button::isEnabled);
		assertEquals("The password you entered is incorrect.", errorOf(login, R.id.id_passwd_layout));
		assertFalse(login.isFinishing());
		assertFalse(Instagram.instance.isLoggedIn());

		// The service answers without its user, as for an account under a challenge.
		login = signInWith("henry", "gatekeeper");
		Button henrysButton = (Button) login.findViewById(R.id.id_login_btn);
		Screens.waitFor(henrysButton::isEnabled);
		// henry's reply carries no logged_in_user, so the app shows its own "Login failed" instead
		// of the service's message.
		assertEquals("Login failed", errorOf(login, R.id.id_passwd_layout));
		assertFalse(login.isFinishing());
		assertFalse(Instagram.instance.isLoggedIn());
	}

	@Test
	public void logOutEndsSessionAtServiceAndHere() throws Exception
	{
		Screens.signIn();
		// The test expects the default CookieHandler to be a CookieManager whose store holds the
		// session cookies.
		CookieStore cookies = ((CookieManager) CookieHandler.getDefault()).getCookieStore();
		// Kept so they can be put back after logout.
		List<HttpCookie> sessionCookies = cookies.getCookies();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		main.findViewById(R.id.id_logout).performClick();
		Screens.waitFor(main::isFinishing);
		assertEquals(LoginActivity.class, Screens.next().getClass());
		assertFalse(Instagram.instance.isLoggedIn());
		// Logout must empty the cookie store on this side as well.
		assertTrue(cookies.getCookies().isEmpty());

		// The old session's cookies no longer pass at the service.
		for (HttpCookie cookie : sessionCookies)
			cookies.add(URI.create("http://127.0.0.1/"), cookie);
		// With the old cookies put back under the server's address, the service still refuses
		// them, which shows the session ended there too and not only here.
		assertEquals("login_required", Screens.await(FriendshipApi::getAllFollowing));
	}

	@Test
	public void sessionAndCookiesSurviveRestart() throws Exception
	{
		Screens.signIn();

		// The app's memory is dropped; it starts again from what it kept, as UnApplication does.
		Instagram.instance.mUser = new Instagram.UserInfo();
		Instagram.instance.mUuid = "";
		// The request queue and session are set up again as at launch, so the cookies can only
		// come from what was saved.
		VolleyWrapper.instance.initialize(app);
		Instagram.instance.loadSession();

		// Started with no intent; the reloaded session should send it on to the main screen.
		Robolectric.buildActivity(InstaActivity.class).setup();
		assertEquals(MainActivity.class, Screens.next().getClass());

		Object status = Screens.<FriendshipStatus>await(callback -> FriendshipApi.unfollow(3, callback));
		// The unfollow succeeds only if the restored cookies are accepted.
		assertFalse(((FriendshipStatus) status).following);
	}

	@Test
	public void unfollowReplyWithoutStatusIsAnError()
	{
		// A reply that is "ok" but has no friendship_status parses to null, not to a status with
		// following false.
		assertNull(FriendshipStatus.parse("{\"status\": \"ok\"}"));
	}
}
