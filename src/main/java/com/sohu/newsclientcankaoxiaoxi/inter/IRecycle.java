/*
 * One method, recycle(), that an owner calls to release what the object holds.
 */
package com.sohu.newsclientcankaoxiaoxi.inter;

public interface IRecycle {

	void recycle();
}
