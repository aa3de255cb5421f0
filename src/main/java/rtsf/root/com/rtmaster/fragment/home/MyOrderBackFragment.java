package rtsf.root.com.rtmaster.fragment.home;

/**
 * 已完成的退货订单: the read-only "my order" view of BackDetailFragment (page type 1: rating and status shown).
 */
public class MyOrderBackFragment extends BackDetailFragment {

    @Override
    public int getPageType() {
        // The only override; the rest is inherited from BackDetailFragment.
        return 1;
    }
}
