package com.ixlenex.adam.unfollow.model;

/**
 * An account in a page of followers or following.
 */
public class Friend
{
	public long userId;
	public String userName;
	public String fullName;
	public String profilePicUrl;
	/**
	 * 0: not yet unfollowed, 1: request running, 2: unfollowed
	 */
	public int state;
}
