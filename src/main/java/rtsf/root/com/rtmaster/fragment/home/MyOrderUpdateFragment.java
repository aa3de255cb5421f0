package rtsf.root.com.rtmaster.fragment.home;

/**
 * 已完成的维修订单: the read-only "my order" view of UpdateDetailFragment (page type 1: rating and status shown).
 */
public class MyOrderUpdateFragment extends UpdateDetailFragment {

    @Override
    public int getPageType() {
        // The only override; the rest is inherited from UpdateDetailFragment.
        return 1;
    }
}
