package com.vellefen.sinaweibo.slidingmenu.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.vellefen.sinaweibo.slidingmenu.lib.SlidingMenu;

/**
 * The contract an activity meets to host a SlidingMenu. It sets the content shown behind the main
 * view and opens or closes the menus.
 */
public interface SlidingActivityBase {

	/**
	 * Set the Behind View Content from a layout resource.
	 * 
	 * @param layoutResID
	 *            Resource ID to be inflated.
	 */
	public void setBehindContentView(int layoutResID);

	/**
	 * Set the Behind View Content to an explicit view.
	 * 
	 * @param view
	 *            The desired content to display.
	 */
	public void setBehindContentView(View view);

	/**
	 * Set the Behind View Content to an explicit view with the given layout
	 * parameters.
	 * 
	 * @param view
	 *            The desired content to display.
	 * @param layoutParams
	 *            Layout parameters for the view.
	 */
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	public SlidingMenu getSlidingMenu();

	public void toggle();

	public void showContent();

	public void showMenu();

	public void showSecondaryMenu();

	/**
	 * Controls whether the action bar slides together with the content.
	 */
	public void setSlidingActionBarEnabled(boolean b);

}
