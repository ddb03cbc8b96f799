/*
 * Stand-in for the ad request of Google's ads library, which is not served: it asks for nothing.
 */
package com.google.android.gms.ads;

public class AdRequest
{
	public static class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
