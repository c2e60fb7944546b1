/*
 * Holder for one request: the URL and type are fixed in the constructor, while the result and
 * status are set later by the connection.
 */
package com.sohu.newsclientcankaoxiaoxi.net;

/**
 * One request of NetConnection and its result. The type: 1 text, 3 image bytes, 4 a file saved.
 */
public class BaseEntity {

	private String baseUrl;
	private int entityType;
	/**
	 * A String for type 1, a byte[] for type 3 and the saved file's path for type 4, as
	 * NetConnectionTest reads them; null until set.
	 */
	private Object object;
	private int entityStatus;

	public BaseEntity(String baseUrl, int entityType) {
		this.baseUrl = baseUrl;
		this.entityType = entityType;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public int getEntityType() {
		return entityType;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}

	public void setEntityStatus(int entityStatus) {
		this.entityStatus = entityStatus;
	}
}
