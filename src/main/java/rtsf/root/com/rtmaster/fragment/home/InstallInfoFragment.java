/*
 * Hosts three list fragments, one each for the install, update and back buttons, in three separate
 * containers, and switches which one is visible. The install list is created when the page is
 * built. The update and back lists are created the first time they are selected, and after that
 * they are only shown or hidden. Switching goes through homeButtonListen: it hides the fragment
 * recorded in currentFragment, shows or creates the chosen one, then records the new id.
 * currentFragment also decides which child receives forwarded activity results.
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.HomeButtonListen;
import rtsf.root.com.rtmaster.listen.XListViewFresh;

public class InstallInfoFragment extends BaseFragment implements View.OnClickListener, XListViewFresh {
    private ArrayList<View> items;

    private BaseFragment installInfo;
    private BaseFragment updateInfo;
    private BaseFragment backInfo;
    /**
     * Holds the id of the button whose fragment is visible. It starts at the install button
     * because that list is the only one created in initPage, and both hideFragment and
     * onActivityResult switch on it.
     */
    private int currentFragment = R.id.btn_install_info;
    public HomeButtonListen homeButtonListen;

    public InstallInfoFragment() {
        super(R.layout.install_info);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {

        createViewPager(view);
    }

    /**
     * Returns null until initPage has run, because the listener is only built in createViewPager.
     */
    public HomeButtonListen getHomeButtonListen(){
        return homeButtonListen;
    }

    protected void createViewPager(View view) {
        installInfo = new InstallInfoListFragment();
        // The install list is committed straight away, so the initial value of currentFragment
        // names a fragment that exists.
        createFragment(installInfo, R.id.btn_install_info);


        View buttonInstall = view.findViewById(R.id.btn_install_info);
        View buttonUpdate = view.findViewById(R.id.btn_update_info);
        View buttonBack = view.findViewById(R.id.btn_back_info);

        buttonInstall.setOnClickListener(this);
        buttonUpdate.setOnClickListener(this);
        buttonBack.setOnClickListener(this);

        // Selecting a button always hides the current fragment first. The update or back list is
        // then created on first use, or shown if it already exists. Choosing the visible button
        // again hides and then reshows the same fragment.
        homeButtonListen = new HomeButtonListen() {

            @Override
            public void setButtonCode(View v) {
                switch (v.getId()) {
                    case R.id.btn_install_info:
                        hideFragment();
                        showFragment(installInfo);
                        break;
                    case R.id.btn_update_info:
                        hideFragment();
                        if (updateInfo == null) {
                            updateInfo = new UpdateInfoListFragment();
                            createFragment(updateInfo, v.getId());
                        } else
                            showFragment(updateInfo);
                        break;
                    case R.id.btn_back_info:
                        hideFragment();
                        if (backInfo == null) {
                            backInfo = new BackInfoListFragment();
                            createFragment(backInfo, v.getId());
                        } else
                            showFragment(backInfo);
                        break;
                }
                // Must come after hideFragment, which reads the old id to know what to hide.
                currentFragment = v.getId();
            }
        };

    }

    /**
     * Each key maps to its own container, so the three lists never replace one another. A key
     * outside the three ids commits an empty transaction.
     */
    public void createFragment(BaseFragment bf, int key) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        switch (key) {
            case R.id.btn_install_info:
                fragmentTransaction.replace(R.id.install_info_fragment, bf);
                break;
            case R.id.btn_update_info:
                fragmentTransaction.replace(R.id.update_info_fragment, bf);
                break;
            case R.id.btn_back_info:
                fragmentTransaction.replace(R.id.back_info_fragment, bf);
                break;
        }

        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Hides whichever child currentFragment names, in its own committed transaction separate from
     * the later show.
     */
    public void hideFragment() {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        switch (currentFragment) {
            case R.id.btn_install_info:
                fragmentTransaction.hide(installInfo);
                break;
            case R.id.btn_update_info:
                fragmentTransaction.hide(updateInfo);
                break;
            case R.id.btn_back_info:
                fragmentTransaction.hide(backInfo);
                break;

        }
        fragmentTransaction.commit();
    }

    public void showFragment(BaseFragment bf) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();

        fragmentTransaction.show(bf);
        fragmentTransaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (currentFragment){
            case R.id.btn_install_info:
                installInfo.onActivityResult(requestCode,resultCode,data);
                break;
            case R.id.btn_update_info:
                updateInfo.onActivityResult(requestCode,resultCode,data);
                break;
            case R.id.btn_back_info:
                backInfo.onActivityResult(requestCode,resultCode,data);
                break;
        }
    }

    @Override
    public void fresh() {

        if (updateInfo!=null)
            ((XListViewFresh) updateInfo).fresh();
    }
}
