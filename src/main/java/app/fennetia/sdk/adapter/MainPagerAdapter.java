/*
 * Backs a ViewPager with a fixed list of ranking pages, each of which supplies its own view and
 * title. instantiateItem adds the page's view to the container and returns that same view as the
 * page key. isViewFromObject matches that key by identity, and destroyItem removes the view again.
 */
package app.fennetia.sdk.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.fragment.RankingFragment;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class MainPagerAdapter extends PagerAdapter {
    private final MainPageV4Activity activity;
    private final ArrayList<RankingFragment.RankingPage> pages;

    public MainPagerAdapter(MainPageV4Activity activity, ArrayList<RankingFragment.RankingPage> pages) {
        super();
        this.activity = activity;
        this.pages = pages;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object obj) {
        viewGroup.removeView((View) obj);
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return obj == view;
    }

    @Override
    public int getCount() {
        return this.pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int i) {
        // The page's view must already exist; checkNotNull throws if getView returned null.
        View view = this.pages.get(i).getView();
        Intrinsics.checkNotNull(view);
        container.addView(view);
        return view;
    }

    @Override
    public String getPageTitle(int i) {

        // The title is resolved through the activity, which lets the page read string resources.
        return this.pages.get(i).getTypeTitle(this.activity);
    }
}
