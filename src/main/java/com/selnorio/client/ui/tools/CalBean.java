/*
 * Package-private base that gives choices a shared key field for subclasses to read and set.
 */
package com.selnorio.client.ui.tools;

/**
 * A choice of the loan calculator, shown by its key.
 */
abstract class CalBean {

	protected String key;

	public abstract String getKey();

	public abstract void setKey(String key);

}
