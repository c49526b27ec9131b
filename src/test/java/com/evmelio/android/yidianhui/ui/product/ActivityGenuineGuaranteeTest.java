/*
 * Checks that the genuine-guarantee screen fills each of its four image views from the matching
 * drawable, pairing the two arrays by index.
 */
package com.evmelio.android.yidianhui.ui.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.ImageView;

import com.evmelio.android.yidianhui.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityGenuineGuaranteeTest {

	@Test
	public void showsItsFourPictures() {
		ActivityGenuineGuarantee genuine = Robolectric.buildActivity(ActivityGenuineGuarantee.class).setup().get();
		int[] views = { R.id.genuine1, R.id.genuine2, R.id.genuine3, R.id.genuine4 };
		int[] pictures = { R.drawable.genuine1, R.drawable.genuine2, R.drawable.genuine3, R.drawable.genuine4 };
		for (int i = 0; i < views.length; i++) {
			ImageView image = (ImageView) genuine.findViewById(views[i]);
			// getCreatedFromResId reports which resource Robolectric built the drawable from, so
			// two pictures swapped between views fail the check.
			assertEquals(pictures[i], shadowOf(image.getDrawable()).getCreatedFromResId());
		}
	}
}
