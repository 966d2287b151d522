// Replacement of the maker's helper library cn.rick.core, written from its callers in this app.
package cn.rick.core.anim;

/**
 * The pair of window animations played when an activity finishes.
 */
public class AnimBean {

	private int enterAnim;
	private int exitAnim;

	public AnimBean(int enterAnim, int exitAnim) {
		this.enterAnim = enterAnim;
		this.exitAnim = exitAnim;
	}

	public int getEnterAnim() {
		return enterAnim;
	}

	public int getExitAnim() {
		return exitAnim;
	}
}
