/*
 * Pairs a view, which shows a result of type T or an error message, with a presenter.
 */
package com.ixlenex.adam.unfollow.presenter;

import android.app.Activity;

public interface UnfollowContract
{
	interface View<T>
	{
		void showUsers(T users);

		void showError(String message);
	}

	interface Presenter
	{
		void start();

		void attachActivity(Activity activity);
	}
}
