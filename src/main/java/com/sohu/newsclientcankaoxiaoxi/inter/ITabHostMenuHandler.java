/*
 * Each call passes the simple class name of the screen that sent the key, as
 * Utility2_1.handKeyToTabHost does, so the tab host can tell which screen asked.
 */
package com.sohu.newsclientcankaoxiaoxi.inter;

import java.io.Serializable;

/**
 * The tab host, as the screens it embeds reach it: they hand it Back and the Menu key. It is put
 * into their intents with putSerializable.
 */
public interface ITabHostMenuHandler extends Serializable {

	boolean exitTabHost(String clazzSimpleName);

	void showMenuInTabHost(String clazzSimpleName);

	void hideMenuOrExit(String clazzSimpleName);
}
