/*
 * Shows a chooser of cancel types for one order and passes that order to a follow-up screen
 * centred as a dialog: tv_judan opens CancelInstallFragment, tv_yq opens YanqiFragment, tv_kfqx
 * opens KehuCancelFragment and tv_dhjj opens DhjjFragment, while cancel just closes the host
 * activity. Each before handler copies token and itemId from the host activity's intent into the
 * OpenDialog, adds a postUrl and in most cases a status, calls go and then finishes the host
 * activity. The host intent must therefore carry token, itemId, and either postUrl (for tv_judan)
 * or menuType (for the other three).
 */
package rtsf.root.com.rtmaster.fragment.home;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.DialogClickLinten;
import rtsf.root.com.rtmaster.util.OpenDialog;

public class CancelInstallTypeFragment extends BaseFragment {

    public CancelInstallTypeFragment() {
        // The layout id is handed to BaseFragment, which inflates it before initPage receives the
        // resulting view.
        super(R.layout.cancel_type_install);
    }


    @Override
    protected void initPage(final View view, Bundle savedInstanceState) {
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the host without opening any follow-up screen.
                activity.finish();
            }
        });
        // Unlike the other three buttons, this one forwards the host's own postUrl unchanged and
        // adds no status extra.
        view.findViewById(R.id.tv_judan).setOnClickListener(new OpenDialog(getActivity(), CancelInstallFragment.class,
                Gravity.CENTER, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                openDialog.addIntent("token",activity.getIntent().getStringExtra("token"));
                openDialog.addIntent("itemId",activity.getIntent().getStringExtra("itemId"));
                openDialog.addIntent("postUrl",activity.getIntent().getStringExtra("postUrl"));
                openDialog.go();
                // Every follow-up handler closes this chooser right after go, and its callBack is
                // empty, so nothing here runs once the follow-up screen is done.
                activity.finish();
            }

            @Override
            public void callBack() {

            }
        }));
        view.findViewById(R.id.tv_yq).setOnClickListener(new OpenDialog(getActivity(), YanqiFragment.class,
                Gravity.CENTER, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                openDialog.addIntent("token",activity.getIntent().getStringExtra("token"));
                openDialog.addIntent("itemId",activity.getIntent().getStringExtra("itemId"));
                String menuType=activity.getIntent().getStringExtra("menuType");
                // Each menuType-based button sends its own fixed status: 3 here, 1 on tv_kfqx, 2
                // on tv_dhjj.
                openDialog.addIntent("status","3");
                // menuType picks the endpoint family: "0" gives Setup, "1" gives WorkSheet, and
                // any other value, for example "2", gives ReturnGoods. equals is called on the
                // extra itself, so the host intent must contain menuType.
                if(menuType.equals("0")){
                    openDialog.addIntent("postUrl","/mobile/Setup/remark");
                }else if(menuType.equals("1")){
                    openDialog.addIntent("postUrl","/mobile/WorkSheet/remark");
                }else{
                    openDialog.addIntent("postUrl","/mobile/ReturnGoods/remark");
                }
                openDialog.go();
                activity.finish();
            }

            @Override
            public void callBack() {

            }
        }));
        view.findViewById(R.id.tv_kfqx).setOnClickListener(new OpenDialog(getActivity(), KehuCancelFragment.class,
                Gravity.CENTER, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                openDialog.addIntent("token",activity.getIntent().getStringExtra("token"));
                openDialog.addIntent("itemId",activity.getIntent().getStringExtra("itemId"));
                String menuType=activity.getIntent().getStringExtra("menuType");
                openDialog.addIntent("status","1");
                // Same menuType mapping as tv_yq, but it targets the delOrder action instead of
                // remark.
                if(menuType.equals("0")){
                    openDialog.addIntent("postUrl","/mobile/Setup/delOrder");
                }else if(menuType.equals("1")){
                    openDialog.addIntent("postUrl","/mobile/WorkSheet/delOrder");
                }else{
                    openDialog.addIntent("postUrl","/mobile/ReturnGoods/delOrder");
                }
                openDialog.go();
                activity.finish();
            }

            @Override
            public void callBack() {

            }
        }));
        view.findViewById(R.id.tv_dhjj).setOnClickListener(new OpenDialog(getActivity(), DhjjFragment.class,
                Gravity.CENTER, new DialogClickLinten() {
            @Override
            public void before(OpenDialog openDialog) {
                openDialog.addIntent("token",activity.getIntent().getStringExtra("token"));
                openDialog.addIntent("itemId",activity.getIntent().getStringExtra("itemId"));
                String menuType=activity.getIntent().getStringExtra("menuType");
                openDialog.addIntent("status","2");
                // Identical to the tv_kfqx mapping; only the status value and the target fragment
                // differ.
                if(menuType.equals("0")){
                    openDialog.addIntent("postUrl","/mobile/Setup/delOrder");
                }else if(menuType.equals("1")){
                    openDialog.addIntent("postUrl","/mobile/WorkSheet/delOrder");
                }else{
                    openDialog.addIntent("postUrl","/mobile/ReturnGoods/delOrder");
                }
                openDialog.go();
                activity.finish();
            }

            @Override
            public void callBack() {

            }
        }));
    }

}
