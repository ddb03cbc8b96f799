/*
 * Main screen after login: a ViewPager with two tabs, unfollow and profile, driven by a tab
 * indicator. Closing the screen cancels every queued Volley request.
 */
package com.ixlenex.adam.unfollow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.follow.assisrtant.R;
import com.ixlenex.adam.unfollow.volley.VolleyWrapper;
import com.viewpagerindicator.TabPageIndicator;

public class MainActivity extends AppCompatActivity {

	/**
	 * Tab titles; their count sets the number of pages, and the order must match the cases in
	 * getItem.
	 */
	private static final String[] TITLES = new String[] {"UnFollow", "Me"};

	static class MainPagerAdapter extends FragmentPagerAdapter
	{
		public MainPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position)
		{
			// Only positions 0 and 1 get a fragment; getCount keeps the pager from asking for
			// others.
			Fragment fragment = null;

			switch (position)
			{
				case 0:
					fragment = UnfollowFragment.newInstance();
					break;
				case 1:
					fragment = ProfileFragment.newInstance();
					break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TITLES[position % TITLES.length];
		}
	}

	public static void start(Context context) {
		Intent i = new Intent(context, MainActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setupPager();
	}

	private void setupPager() {
		MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.id_viewpager);
		pager.setAdapter(pagerAdapter);

		TabPageIndicator tabPageIndicator = (TabPageIndicator) findViewById(R.id.id_indicator);
		tabPageIndicator.setViewPager(pager);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelled requests do not deliver their callbacks, so pending follower fetches stop once
		// the screen is gone.
		VolleyWrapper.instance.cancelAll();
	}
}
