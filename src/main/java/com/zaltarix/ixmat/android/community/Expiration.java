/*
 * Checks two things: whether the current time is past a fixed cutoff date, and whether a newer
 * build is published. For the second, it fetches a properties document keyed by the package name
 * and compares its versionCode with the installed one. Both checks are static and independent. The
 * network check blocks on I/O, and any failure reports no update.
 */
package com.zaltarix.ixmat.android.community;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.GregorianCalendar;
import java.util.Properties;

final class Expiration
{
	/***********************************************************************************************
	 * Member Variables
	 ***********************************************************************************************/
	private static final String VERSION_URL = "http://www.update-service.example/ixmat/?service=versioninfo&id=";

	private static final int year = 2165;
	private static final int month = 11;
	private static final int day = 18;

	private static final GregorianCalendar EXPIRATION =
			new GregorianCalendar(
					year,           // The calendar's year 
					month,          // The calendar's month (zero-based)
					day);           // The day of the month


	/***********************************************************************************************
	 * Methods
	 ***********************************************************************************************/
	static boolean expired()
	{
		// True only once the current time is strictly after midnight starting the cutoff day, in
		// the default time zone.
		return (new GregorianCalendar()).getTimeInMillis() > EXPIRATION.getTimeInMillis();
	}


	static boolean newVersionAvailable(Activity activity)
	{
		boolean newVersionAvailable = false;

		// This package name is the lookup key for the installed package info and the id appended
		// to the query.
		String authority = activity.getClass().getPackage().getName();
		try
		{
			int versionCode =  activity.getPackageManager().getPackageInfo(authority, 0).versionCode;
			URL versionURL = new URL(VERSION_URL + authority);

			Properties versionInfo = new Properties();
			versionInfo.load(versionURL.openStream());

			// A document without versionCode defaults to "0", which never exceeds an installed
			// code.
			if (Integer.parseInt(versionInfo.getProperty("versionCode", "0")) > versionCode)
				newVersionAvailable = true;


		} catch (PackageManager.NameNotFoundException e)
		{
		} catch (MalformedURLException e)
		{
		} catch (IOException e)
		{
		} catch (NumberFormatException e)
		{
		} catch (Exception e) // extra caution
		{
		}
		// Stays false whenever any step throws, since every catch is empty.
		return newVersionAvailable;
	}
}
