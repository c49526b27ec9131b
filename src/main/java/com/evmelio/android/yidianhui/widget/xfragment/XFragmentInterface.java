package com.evmelio.android.yidianhui.widget.xfragment;

/**
 * 
 * <p>
 * Description:
 *         This interface will implements by the XFragment class
 */
public interface XFragmentInterface {
	/**
	 * XFragment calls this from onStart, passing the fragment that just started.
	 */
	public void setSelectedFragment(XFragment selectedFragment);

}
