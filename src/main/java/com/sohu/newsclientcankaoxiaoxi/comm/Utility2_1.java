/*
 * Helpers shared by the screens: an exception's stack trace as text, hiding or toggling the tab
 * host's home menu, and routing Back and the Menu key from an embedded screen to the tab host
 * through ITabHostMenuHandler.
 */
package com.sohu.newsclientcankaoxiaoxi.comm;

import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.sohu.newsclientcankaoxiaoxi.inter.ITabHostMenuHandler;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Utility2_1 {

	/**
	 * 异常的堆栈信息
	 */
	public static String getErrorInfo(Exception e) {
		// printStackTrace into a StringWriter gives the full trace, causes included, as one string
		// that can go into a single log call.
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * Hides the home menu when it shows.
	 * @return whether it was showing and is now hidden
	 */
	public static boolean hideHomeMenu(LinearLayout homeMenu) {
		if (homeMenu.getVisibility() != View.VISIBLE) {
			return false;
		}
		// The short fade keeps the menu taking the touch that hid it, so a tap on an item still
		// chooses the item.
		homeMenu.startAnimation(new AlphaAnimation(1f, 0f));
		homeMenu.getAnimation().setDuration(200);
		homeMenu.setVisibility(View.GONE);
		return true;
	}

	/**
	 * With canShow the menu switches between shown and hidden (the Menu key); without it the menu
	 * is only hidden (an item chosen).
	 */
	public static void hideHomeMenu(LinearLayout homeMenu, boolean canShow) {
		// Shown menu: the first call hides it and returns true, so nothing more happens. Hidden
		// menu with canShow: it is shown. Hidden menu without canShow: it stays hidden.
		if (!hideHomeMenu(homeMenu) && canShow) {
			homeMenu.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Back and the Menu key of a screen that the tab host embeds belong to the tab host.
	 * @return whether the key was handed on
	 */
	public static boolean handKeyToTabHost(ITabHostMenuHandler tabHost, int keyCode, KeyEvent event, String clazzSimpleName) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			tabHost.hideMenuOrExit(clazzSimpleName);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() <= 0) {
			tabHost.showMenuInTabHost(clazzSimpleName);
			return true;
		}
		// Other keys return false, so the calling screen passes them on to super.onKeyDown.
		return false;
	}
}
