/*
 * Binds each fragment to its host activity in onCreate, then on every start tells that host it is
 * the selected fragment; subclasses supply their own back-press handling.
 */
package com.evmelio.android.yidianhui.widget.xfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class XFragment extends Fragment implements XFragmentInterface {

	private XFragmentInterface mXFragmentInterface;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getActivity() instanceof XFragmentInterface) {
			mXFragmentInterface = (XFragmentInterface) getActivity();
		} else {
			// Throwing here keeps mXFragmentInterface non-null before onStart uses it.
			throw new ClassCastException(
					"Hosting activity must implement XFragmentInterface");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		mXFragmentInterface.setSelectedFragment(this);
	}

	public abstract boolean onBackPressed();

}
