package rtsf.root.com.rtmaster.fragment.home;

/**
 * 已完成的安装订单: the read-only "my order" view of InstallDetailFragment (page type 1: rating and status shown).
 */
public class MyOrderInstallFragment extends InstallDetailFragment {

    @Override
    public int getPageType() {
        // The only override; the rest is inherited from InstallDetailFragment.
        return 1;
    }
}
