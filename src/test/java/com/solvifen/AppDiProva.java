package com.solvifen;

import android.app.Application;

/**
 * Application of every test (robolectric.properties): each test is a new install, so the profile
 * singletons that a previous test loaded, with its Context, are dropped.
 */
public class AppDiProva extends Application
{
	@Override
	public void onCreate()
	{
		super.onCreate();
		UserReferences.userReferences = null;
		UserReferences.userReferences_temp = null;
	}
}
