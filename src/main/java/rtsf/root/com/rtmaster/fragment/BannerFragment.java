/*
 * Loads the advert list from /mobile/advert/lists with the login token, builds one ViewPager page
 * and one indicator dot per advert, and loads each picture in the background. Tapping a picture
 * opens BannerDetailFragment with the advert id. A Timer ticks every five seconds and posts
 * through a Handler, which advances the pager; the page-change listener then moves the highlighted
 * dot. viewPageIndex is shared between that listener and the tick handler, and the timer stops on
 * a reload, on a destroyed activity, or in onDestroyView.
 */
package rtsf.root.com.rtmaster.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.base.BasePageAdapter;
import rtsf.root.com.rtmaster.fragment.home.BannerDetailFragment;
import rtsf.root.com.rtmaster.listen.AsyncTaskResult;
import rtsf.root.com.rtmaster.listen.ImageAsyncTaskResult;
import rtsf.root.com.rtmaster.listen.MenuClickListener;
import rtsf.root.com.rtmaster.util.HttpPostClient;
import rtsf.root.com.rtmaster.util.ImageAsyncTask;
import rtsf.root.com.rtmaster.util.MenuClick;

/**
 * Description : 首页Banner滚动
 */

public class BannerFragment extends BaseFragment {
    private ViewPager viewPage;
    /**
     * viewPageIndex is the page whose dot is highlighted; pageTotal is the advert count, used to
     * wrap the auto-scroll back to the first page.
     */
    private int viewPageIndex = 0,pageTotal=0;
    private TimerTask timerTask;
    private Timer timer;
    /**
     * Created in showPhoto. Timer ticks run on the timer's own thread, so they reach the ViewPager
     * only through this Handler, which is bound to the looper of the thread that ran showPhoto.
     */
    private Handler taskHandler;
    private JSONObject loginInfo = null;
    /**
     * Kept so that loadData, which runs later from a posted Runnable, can find the indicator and
     * loading views.
     */
    private View view;

    public BannerFragment() {
        super(R.layout.banner_viewpager);
    }

    @Override
    protected void initPage(View view, Bundle saveInstance) {
        loginInfo = activity.getLoginInfo();
        this.view = view;
        initBanner(view);
    }

    /** banner
     * @param view
     */
    protected void initBanner(final View view){
        final LinearLayout linearLayout  = (LinearLayout) view.findViewById(R.id.banner_layout);
        viewPage = (ViewPager) view.findViewById(R.id.home_viewPage);
        viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
                //滑动
            }

            @Override
            public void onPageSelected(int position) {
                // Nothing changes once the activity is destroyed.
                if(activity.isDestroyed()){
                    // 如果当前Activity销毁
                }else {
                    // Highlights the dot at the new position and dims the one at the old
                    // viewPageIndex, then records the new position; for example, moving from page
                    // 1 to page 2 lights dot 2, dims dot 1 and sets viewPageIndex to 2.
                    ImageView imageView = (ImageView) linearLayout.getChildAt(position);
                    imageView.setImageDrawable(getResources().getDrawable(R.mipmap.dot_true));
                    ImageView imageView2 = (ImageView) linearLayout.getChildAt(viewPageIndex);
                    imageView2.setImageDrawable(getResources().getDrawable(R.mipmap.dot_false));
                    viewPageIndex = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //状态改变
            }
        });

        // Posting the load with a 10 ms delay lets initPage return first; the request then starts
        // from the view's message queue.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 10);
    }

    protected void loadData(){
        HashMap<String, String> params = new HashMap<>();
        try {
            // If the token is missing, the exception is printed and the request goes out without
            // it.
            params.put("token", loginInfo.getString("token"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final AVLoadingIndicatorView loading = (AVLoadingIndicatorView) view.findViewById(R.id.loading);
        // The fragment-level indicator is hidden before the request; each page has its own
        // indicator, which is hidden when its picture arrives.
        loading.hide();
        new HttpPostClient(getActivity(), "/mobile/advert/lists", new AsyncTaskResult() {
                @Override
                public void httpServiceResult(String result) {
                    try {
                        JSONObject json = new JSONObject(result);
                        // Only a status of 1 builds pages; any other status, or a parse error,
                        // builds nothing.
                        if (json.getInt("status") == 1) {
                            // 载入图片
                            JSONArray list = json.getJSONArray("data");
                            //循环建立点点的图片.
                            ArrayList<View> viewList = new ArrayList<View>();
                            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.banner_layout);
                            // Set before the loop so that the auto-scroll wraps at the advert
                            // count.
                            pageTotal  =list.length();
                            for (int i = 0; i < list.length(); i++) {
                                View v = LayoutInflater.from(getActivity()).inflate(R.layout.home_banner, null);
                                viewList.add(v);
                                ImageView imageView = new ImageView(getActivity());
                                // Only the first dot starts highlighted, matching the pager's
                                // first page.
                                if (i == 0) {
                                    imageView.setImageDrawable(getResources().getDrawable(R.mipmap.dot_true));
                                } else {
                                    imageView.setImageDrawable(getResources().getDrawable(R.mipmap.dot_false));
                                }
                                linearLayout.addView(imageView);
                                final ImageView banner = (ImageView) v.findViewById(R.id.banner_id);
                                JSONObject data = list.getJSONObject(i);
                                final String id = data.getString("id");
                                // An advert without picture_url still gets a page and a dot, but
                                // no picture and no tap handler.
                                if(data.has("picture_url")){
                                    String imgUrl = data.getString("picture_url");
                                    final AVLoadingIndicatorView loadingView = (AVLoadingIndicatorView) v.findViewById(R.id.loading);
                                    if(imgUrl != null) {
                                        // The result callback sets the bitmap and hides that
                                        // page's loading indicator.
                                        ImageAsyncTask imageAsyncTask = new ImageAsyncTask(new ImageAsyncTaskResult() {
                                            @Override
                                            public void imageAsyncTaskResult(Bitmap image) {
                                                // 同步更新UI
                                                banner.setImageBitmap(image);
                                                loadingView.hide();
                                            }
                                        });
                                        imageAsyncTask.execute(imgUrl);
                                    }
                                    // before adds the advert id as an intent extra and then calls
                                    // go, so the detail page knows which advert to show; callBack
                                    // does nothing.
                                    banner.setOnClickListener(new MenuClick(activity, BannerDetailFragment.class, new MenuClickListener() {
                                        @Override
                                        public void before(MenuClick menuClick) {
                                            menuClick.addIntent("id", id);
                                            menuClick.go();
                                        }

                                        @Override
                                        public void callBack() {

                                        }
                                    }));
                                }
                            }
                            BasePageAdapter adapter = new BasePageAdapter(viewList);
                            viewPage.setAdapter(adapter);
                            // 开启自动滚动
                            showPhoto();
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        ).execute(params);
    }

    /**
     * Starts the auto-scroll: the first tick comes 5 s after this call, and each later tick 5 s
     * after the previous one.
     */
    protected void showPhoto() {
        // A reload replaces the running timer.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        taskHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // The timer stops when a tick finds the activity destroyed, on a reload, or when
                // the fragment's view is destroyed.
                if(activity.isDestroyed()) {
                    // 如果当前Activity销毁
                    timer.cancel();
                }else {
                    // Wraps to the first page after the last; with pageTotal 3 and viewPageIndex
                    // 2, index becomes 3 and is reset to 0. The page-change listener then updates
                    // viewPageIndex and the dots.
                    int index = viewPageIndex + 1;
                    if (index >= pageTotal) {
                        index = 0;
                    }
                    viewPage.setCurrentItem(index);
                }
            }
        };
        this.timerTask = new TimerTask() {
            @Override
            public void run() {
                // The timer thread only queues an empty Message; all pager work happens in
                // handleMessage.
                Message message = new Message();
                taskHandler.sendMessage(message);
            }
        };
        timer.schedule(timerTask, 5000,5000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view loads the banners and starts the timer again.
        if (timer != null) {
            timer.cancel();
        }
    }
}
