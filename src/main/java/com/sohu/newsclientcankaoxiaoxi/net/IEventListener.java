/*
 * Callbacks for one BaseEntity request: onDataReady carries the result in the entity, and
 * onDataError reports a failure.
 */
package com.sohu.newsclientcankaoxiaoxi.net;

public interface IEventListener {

	void onDataReady(BaseEntity entity);

	void onDataError(BaseEntity entity);
}
