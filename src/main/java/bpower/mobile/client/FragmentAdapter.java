/*
 * Supplies the five pages of a view pager, creating FragmentMain, FragmentSet, FragmentAround,
 * FragmentMSG and FragmentAbout for positions 0 to 4.
 */
package bpower.mobile.client;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class FragmentAdapter extends FragmentPagerAdapter {
	public static final int TAB_COUNT = 5;

	public FragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int id) {
		// Positions outside 0 to 4 fall through and return null; getCount keeps the pager within
		// that range.
		Fragment fragment = null;
		switch (id) {
		case 0:
			fragment = new FragmentMain();
			break;
		case 1:
			fragment = new FragmentSet() ;
			break;
		case 2:
			fragment = new FragmentAround();
			break;
		case 3:
			fragment = new FragmentMSG();
			break;
		case 4:
			fragment = new FragmentAbout();
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return TAB_COUNT;
	}

}
