package com.rallaro.utils;

/**
 * Class NavigationItem defines the navigation item which will be used to populate the row of the navigation list.
 * A navigation item has a title and an icon.
 * 
 */
public final class NavigationItem {
	public String	title;
	/**
	 * Resource id passed to setBackgroundResource for the row's image.
	 */
	public int 	iconRes;
}
