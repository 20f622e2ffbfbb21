/*
 * Feeds a ViewPager with one ItemFragment per entry of a typed resource array and gives it a
 * carousel look by scaling pages as they scroll. getItem builds each fragment with a starting
 * scale. onPageScrolled later resizes the two pages around the scroll point, finding their
 * fragments through the tag FragmentPagerAdapter gives them. onPageSelected passes the new page
 * index to the hosting LaunchActivity when it implements OnPageSelectListner.
 */
package com.evnonex.photoeditorformen.adapters;

import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.activities.LaunchActivity;
import com.evnonex.photoeditorformen.fragments.ItemFragment;
import com.evnonex.photoeditorformen.view.CarouselLinearLayout;

public class CarouselPagerAdapter extends FragmentPagerAdapter
        implements ViewPager.OnPageChangeListener {

    public static final float BIG_SCALE = 1.0f;
    public static final float SMALL_SCALE = 0.7f;
    /**
     * Scale range a page covers while it scrolls from centre to side: 1.0 - 0.7 = 0.3.
     */
    public static final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;

    private FragmentManager fragmentManager;
    private LaunchActivity context;
    /**
     * Scale last chosen by getItem; although a field, it only carries the value into the fragment
     * created in the same call.
     */
    private float scale;
    private OnPageSelectListner onPageSelectListner;
    private TypedArray pagerItems;


    public CarouselPagerAdapter(LaunchActivity context, FragmentManager fm, TypedArray pagerItems) {
        super(fm);
        fragmentManager = fm;
        this.context = context;
        this.pagerItems = pagerItems;
        if (context instanceof OnPageSelectListner) {
            onPageSelectListner = (OnPageSelectListner) context;

        }

    }

    @Override
    public Fragment getItem(int position) {

        // make the first pager bigger than others

        try {
            // Only the page at LaunchActivity.DEFAULT_PAGE_INDICATOR starts full size, every other
            // page at 0.7. Positions below getCount are already under the array length, so the
            // modulo leaves them unchanged.
            if (position == LaunchActivity.DEFAULT_PAGE_INDICATOR)
                scale = BIG_SCALE;
            else
                scale = SMALL_SCALE;

            // make the position in valid range
            position = position % pagerItems.length();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ItemFragment.newInstance(context, position, scale, pagerItems.getResourceId(position, 0));


    }

    @Override

    public int getCount() {

        int totalCount = 0;
        try {

            totalCount = pagerItems.length();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalCount;


    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // With positionOffset 0.5 the front page scales to 1.0 - 0.3 * 0.5 = 0.85 and the next one
        // to 0.7 + 0.3 * 0.5 = 0.85, so the two sizes meet halfway.
        if (positionOffset >= 0f && positionOffset <= 1f) {

            try {
                // Both pages are looked up before either is scaled, so if one lookup throws, for
                // example when position + 1 has no fragment, neither page changes on this call.
                CarouselLinearLayout front = getRootView(position);
                CarouselLinearLayout back = getRootView(position + 1);
                // scale the first item
                front.setScaleBoth(BIG_SCALE - DIFF_SCALE * positionOffset);
                // scale the second item
                back.setScaleBoth(SMALL_SCALE + DIFF_SCALE * positionOffset);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {

        onPageSelectListner.onPageSelect(position);


    }

    private CarouselLinearLayout getRootView(int position) {

        return (CarouselLinearLayout)
                fragmentManager.findFragmentByTag(getFragmentTag(position))
                        .getView().findViewById(R.id.root_container);

    }

    private String getFragmentTag(int position) {

        // Rebuilds the tag FragmentPagerAdapter gives its fragments from the pager's view id and
        // the position, so the adapter can reach fragments the manager already holds.
        return "android:switcher:" + context.pager.getId() + ":" + position;

    }

    public interface OnPageSelectListner {

        void onPageSelect(int position);
    }

}
