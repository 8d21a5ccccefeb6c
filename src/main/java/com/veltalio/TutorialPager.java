/*
 * Builds a swipeable tutorial whose page count is the length of the titles array. Page n, counted
 * from 0, takes the n-th title, text and both image entries, the shared background color and the
 * page number n + 1. The other three arrays must therefore be at least as long as titles.
 */
package com.veltalio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Tutorial: one ScreenSlidePageFragment a page, built from the tutorial string arrays.
 */
public class TutorialPager extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_pager);

		final String[] titles = getResources().getStringArray(R.array.tutorial_titles);
		final String[] texts = getResources().getStringArray(R.array.tutorial_texts);
		final String[] images1 = getResources().getStringArray(R.array.tutorial_images1);
		final String[] images2 = getResources().getStringArray(R.array.tutorial_images2);
		final int color = getResources().getColor(R.color.tutorial_bg);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// The state adapter keeps only nearby page fragments and calls getItem again when a page
		// comes back.
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return ScreenSlidePageFragment.newInstance(color, position + 1, titles[position],
						texts[position], images1[position], images2[position]);
			}

			@Override
			public int getCount() {
				return titles.length;
			}
		});
	}
}
