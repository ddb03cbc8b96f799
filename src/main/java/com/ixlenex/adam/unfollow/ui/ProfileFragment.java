/*
 * Profile tab: shows the signed-in user's picture and full name from Instagram.instance, and
 * offers logout, a store rating link and a tap on the profile that opens the user's page. Views
 * are found once in onCreateView, while the displayed data and the click handlers are refreshed on
 * each onStart, so a session changed elsewhere is shown when the tab returns.
 */
package com.ixlenex.adam.unfollow.ui;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.follow.assisrtant.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixlenex.adam.unfollow.util.StoreOpener;
import com.ixlenex.adam.unfollow.insta.ErrorMessages;
import com.ixlenex.adam.unfollow.insta.Instagram;

public class ProfileFragment extends Fragment
{
	private SimpleDraweeView avatar;
	private TextView usernameText;
	private TextView errorText;
	private Button logoutButton;
	private ProgressBar progressBar;
	private Button rateButton;
	private View profileLayout;

	public static ProfileFragment newInstance()
	{
		return new ProfileFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_me, container, false);

		logoutButton = (Button) v.findViewById(R.id.id_logout);
		logoutButton.getBackground().setColorFilter(getResources().getColor(R.color.colorGrey),
				PorterDuff.Mode.MULTIPLY);
		avatar = (SimpleDraweeView) v.findViewById(R.id.id_header);
		usernameText = (TextView) v.findViewById(R.id.id_username);
		errorText = (TextView) v.findViewById(R.id.id_errmsg);
		progressBar = (ProgressBar) v.findViewById(R.id.id_progressbar);
		rateButton = (Button)v.findViewById(R.id.id_rate);
		rateButton.getBackground().setColorFilter(getResources().getColor(R.color.colorPrimary),
				PorterDuff.Mode.MULTIPLY);

		profileLayout = v.findViewById(R.id.id_profile_rl);

		AdView mAdView = (AdView) v.findViewById(R.id.id_adview);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		return v;
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Clears an old logout error each time the tab becomes visible.
		errorText.setText("");

		// Empty values keep whatever the layout shows by default.
		if (!TextUtils.isEmpty(Instagram.instance.mUser.profilePicUrl))
			avatar.setImageURI(Instagram.instance.mUser.profilePicUrl);
		if (!TextUtils.isEmpty(Instagram.instance.mUser.fullName))
			usernameText.setText(Instagram.instance.mUser.fullName);

		rateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				StoreOpener.openStore(getActivity());
			}
		});

		logoutButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				errorText.setText("");
				progressBar.setVisibility(View.VISIBLE);
				logoutButton.setEnabled(false);

				// Instagram.logout clears the local session before the request, so the stored user
				// is gone even if onError is called here.
				Instagram.instance.logout(new Instagram.AuthCallback()
				{
					@Override
					public void onSuccess()
					{
						progressBar.setVisibility(View.GONE);
						LoginActivity.start(getActivity());
						// The host activity is closed so the back button cannot return to the
						// signed-out main screen.
						getActivity().finish();
					}

					@Override
					public void onError(String error)
					{
						progressBar.setVisibility(View.GONE);
						logoutButton.setEnabled(true);
						errorText.setText(error);
					}
				});
			}
		});

		profileLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Uses the username held in the session at the time of the tap.
				ErrorMessages.openUserPage(getContext(), Instagram.instance.mUser.username);
			}
		});
	}
}
