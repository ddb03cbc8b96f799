/*
 * Binds a list of friends to rows showing avatar, full name, user name and an unfollow control.
 * Tapping a row opens that user's page through ErrorMessages.openUserPage; tapping the button
 * sends FriendshipApi.unfollow. The progress of each unfollow is kept as a number in the Friend
 * itself, not in the recycled holder, so any rebind redraws the right widgets. When a reply
 * arrives, the friend's state is updated and every row is redrawn from those stored states.
 */
package com.ixlenex.adam.unfollow.ui.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.follow.assisrtant.R;
import com.ixlenex.adam.unfollow.model.Friend;
import com.ixlenex.adam.unfollow.model.FriendshipStatus;
import com.ixlenex.adam.unfollow.insta.ErrorMessages;
import com.ixlenex.adam.unfollow.insta.FriendshipApi;

import java.util.ArrayList;
import java.util.List;

public class UserAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty, so getItemCount is 0 before setUsers; setUsers keeps the caller's list itself,
     * not a copy made here.
     */
    private List<Friend> items = new ArrayList<>();

    private final Context context;

    public UserAdapter(Context context) {
        this.context = context;
    }

    /**
     * Each of the three show methods makes exactly one of button, spinner and check icon visible,
     * matching states 0, 1 and 2 in bindItem.
     */
    private void showUnfollowButton(ItemViewHolder holder) {
        holder.unfollowButton.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.GONE);
        holder.okIcon.setVisibility(View.GONE);
    }

    private void showProgress(ItemViewHolder holder) {
        holder.unfollowButton.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.okIcon.setVisibility(View.GONE);
    }

    private void showDone(ItemViewHolder holder) {
        holder.unfollowButton.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        holder.okIcon.setVisibility(View.VISIBLE);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the item root's layout_ attributes are not applied
        // from the RecyclerView.
        ItemViewHolder holder = new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.frient_list_item, null));
        // Tints the button background by multiplying it with the primary color, once per holder
        // rather than on every bind.
        holder.unfollowButton.getBackground().setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        return holder;
    }

    public void bindItem(final ItemViewHolder holder, int position) {
        // A position outside the list leaves the holder with its old content and listeners.
        if (position >= 0 && position < items.size()) {
            final Friend friend = items.get(position);
            holder.fullNameText.setText(friend.fullName);
            holder.nameText.setText(friend.userName);
            holder.headerImage.setImageURI(friend.profilePicUrl);
            holder.itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ErrorMessages.openUserPage(context, friend.userName);
                }
            });

            // 0: not yet unfollowed, 1: request running, 2: unfollowed
            switch (friend.state) {
                case 0:
                    showUnfollowButton(holder);
                    break;
                case 1:
                    showProgress(holder);
                    break;
                case 2:
                    showDone(holder);
                    break;
                // Any other state value leaves the widget visibility from the holder's previous
                // bind.
                default:
                    break;
            }

            // Listeners are set again on every bind because holders are reused; each closure
            // captures this row's friend and holder. The holder may show another friend by the
            // time the reply comes, so the reply rebinds the rows from the stored state.
            holder.unfollowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is stored on the Friend before the request, so a rebind while it
                    // runs still shows the spinner.
                    friend.state = 1;
                    showProgress(holder);

                    FriendshipApi.unfollow(friend.userId, new FriendshipApi.ResultCallback<FriendshipStatus>() {
                        @Override
                        public void onSuccess(FriendshipStatus status) {
                            // A reply that still reports following puts the row back to state 0,
                            // so the button can be tapped again.
                            if (!status.following) {
                                // it's unfollowed
                                friend.state = 2;
                            } else {
                                friend.state = 0;
                            }
                            // All rows are refreshed rather than one position, because the
                            // friend's position is not tracked and this holder may now show
                            // someone else.
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onError(String errorMessage) {
                            // On failure the friend goes back to state 0 and the rows are redrawn
                            // before any toast.
                            friend.state = 0;
                            notifyDataSetChanged();
                            // A null or empty message resets the row without a toast.
                            if (context != null && !TextUtils.isEmpty(errorMessage)) {
                                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        }
    }

    public void setUsers(List<Friend> users) {
        if (users != null) {
            // A null or empty list is ignored, so the old rows stay; for example, passing an empty
            // list after five users still shows five rows.
            if (users.size() > 0) {
                this.items = users;
                notifyDataSetChanged();
            }
        }
    }

    @Override public int getItemCount() {
        return items.size();
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Looks up every row widget once when the holder is created, so bindItem needs no findViewById
     * calls.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView headerImage;

        public TextView nameText, fullNameText;

        public Button unfollowButton;

        public ProgressBar progressBar;

        public ImageView okIcon;

        public View itemRoot;

        public ItemViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView.findViewById(R.id.id_item_root);
            headerImage = (SimpleDraweeView) itemView.findViewById(R.id.id_header);
            nameText = (TextView) itemView.findViewById(R.id.id_name);
            fullNameText = (TextView) itemView.findViewById(R.id.id_full_name);
            unfollowButton = (Button) itemView.findViewById(R.id.id_unfollow);
            progressBar = (ProgressBar) itemView.findViewById(R.id.id_progressbar);
            okIcon = (ImageView) itemView.findViewById(R.id.id_ok);
        }
    }
}
