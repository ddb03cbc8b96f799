package com.ixlenex.adam.skin;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

/**
 * Colours by name from an installed skin package; where it has none of that name, or no skin
 * package is installed under the name given, the app's own colour of that name.
 */
public enum Skin
{
	instance;

	private Context context;
	private String skinPackage;
	private Resources skinResources;

	public void load(Context context, String packageName)
	{
		this.context = context;
		skinPackage = packageName;
		try
		{
			skinResources = context.getPackageManager().getResourcesForApplication(packageName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			skinResources = null;
		}
	}

	public int getColor(String name)
	{
		if (skinResources != null)
		{
			int id = skinResources.getIdentifier(name, "color", skinPackage);
			if (id != 0)
				return skinResources.getColor(id);
		}
		Resources own = context.getResources();
		return own.getColor(own.getIdentifier(name, "color", context.getPackageName()));
	}
}
