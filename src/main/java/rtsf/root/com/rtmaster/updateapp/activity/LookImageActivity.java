/*
 * Reads a list of image URLs and a start index from the intent and pages through them full screen.
 * The adapter creates one ImageView per page and Glide loads its URL. A counter shows "page/total"
 * and is updated when a page is selected and once after the first page is set.
 */
package rtsf.root.com.rtmaster.updateapp.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;

/**
 * Full-screen pager over the "photos" URLs, starting at "current_item".
 */
public class LookImageActivity extends BaseActivity {

    private ArrayList<String> photos;
    private TextView indexView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.look_image_page);
        photos = getIntent().getStringArrayListExtra("photos");
        // A missing extra becomes an empty list, so the pager has 0 pages and the counter stays
        // blank.
        if (photos == null) {
            photos = new ArrayList<>();
        }
        int current = getIntent().getIntExtra("current_item", 0);
        indexView = (TextView) findViewById(R.id.look_image_index);
        ViewPager pager = (ViewPager) findViewById(R.id.look_image_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page's ImageView itself, so an identity check is
                // enough to match them.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(LookImageActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Glide.with(LookImageActivity.this).load(photos.get(position)).into(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same view instance that instantiateItem added.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // ViewPager clamps an out-of-range index to a valid page, so the counter reads
        // getCurrentItem rather than the raw extra; it is set explicitly here because this initial
        // jump is not relied on to call onPageSelected.
        pager.setCurrentItem(current);
        showIndex(pager.getCurrentItem());
    }

    private void showIndex(int position) {
        // The position is zero-based, so page index 2 of 5 shows "3/5".
        indexView.setText(photos.size() == 0 ? "" : (position + 1) + "/" + photos.size());
    }
}
