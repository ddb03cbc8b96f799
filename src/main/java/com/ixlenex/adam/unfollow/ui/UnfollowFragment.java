/*
 * Shows the user's friends in a list with a progress overlay and a banner ad, and lets the
 * presenter fill it. The presenter is created in the constructor with this fragment as its view
 * and started in onCreate. Its results come back through showUsers or showError, which may run
 * before or after the views exist. The loading flag and the users list carry state across that
 * gap: onCreateView reads loading to set the overlay, and onActivityCreated hands the stored users
 * to the new adapter.
 */
package com.ixlenex.adam.unfollow.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.follow.assisrtant.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixlenex.adam.unfollow.model.Friend;
import com.ixlenex.adam.unfollow.presenter.UnfollowContract;
import com.ixlenex.adam.unfollow.presenter.UnfollowPresenter;
import com.ixlenex.adam.unfollow.util.AppLog;
import com.ixlenex.adam.unfollow.ui.adapter.UserAdapter;

import java.util.ArrayList;
import java.util.List;

public class UnfollowFragment extends Fragment implements UnfollowContract.View<List<Friend>> {

    /**
     * Holds the latest delivered users; showUsers replaces its contents in place rather than
     * swapping the reference.
     */
    private List<Friend> users = new ArrayList<>();

    private final UnfollowContract.Presenter presenter;

    private UserAdapter adapter;

    private View progressView;

    private RecyclerView recyclerView;

    /**
     * True from onCreate until showUsers or showError runs; onCreateView reads it to decide
     * whether the overlay starts visible.
     */
    private boolean loading = false;

    public UnfollowFragment() {
        // The presenter gets this fragment as its view, so its callbacks land in showUsers and
        // showError.
        presenter = new UnfollowPresenter(this);
    }

    public static UnfollowFragment newInstance() {
        return new UnfollowFragment();
    }

    private void hideProgress() {
        // The view is still null when a result arrives before onCreateView; clearing loading then
        // makes onCreateView start with the overlay hidden.
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        loading = false;
    }

    @Override
    public void showError(String message) {
        // A null or empty message shows no toast but still ends the loading state.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
        hideProgress();
    }

    @Override
    public void showUsers(List<Friend> users) {
        AppLog.debug("data coming");
        hideProgress();
        // A null list keeps the current users and adapter as they are; only the progress is
        // hidden.
        if (users != null) {
            this.users.clear();
            this.users.addAll(users);
            // Before onActivityCreated there is no adapter yet; it takes the copy above then.
            if (adapter != null) {
                adapter.setUsers(users);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppLog.debug("lifecycle");
        presenter.attachActivity(getActivity());
        // Runs after onCreateView, so recyclerView is already found; the adapter is built here and
        // seeded with any users already delivered.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new UserAdapter(getContext());
        recyclerView.setAdapter(adapter);
        adapter.setUsers(users);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug("lifecycle");
        // Set before start() so onCreateView, which runs later, knows a load is in progress,
        // unless start() has already delivered its result.
        loading = true;
        presenter.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.debug("lifecycle");
        View v = inflater.inflate(R.layout.fragment_un_follow, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.id_recyclerview);
        progressView = v.findViewById(R.id.id_progressbar_rl);
        if (loading) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
        // A new banner ad request is made each time the view is created.
        AdView mAdView = (AdView) v.findViewById(R.id.id_adview);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        return v;
    }
}
