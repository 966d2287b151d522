// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.bean;

import java.io.Serializable;

/**
 * Base of the beans filled from the server's JSON by ReflectUtil; Serializable so they travel in
 * intent extras.
 */
public class BaseBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
