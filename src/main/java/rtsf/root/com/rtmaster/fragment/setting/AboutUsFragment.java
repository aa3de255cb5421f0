/*
 * Settings page that inflates the setting_about_us layout through the base fragment constructor
 * and writes a fixed version string into its version text view.
 */
package rtsf.root.com.rtmaster.fragment.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;

/**
 * 关于我们
 */

public class AboutUsFragment extends BaseFragment {
    public AboutUsFragment() {
        super(R.layout.setting_about_us);

    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {

        TextView textView = (TextView) view.findViewById(R.id.version);
        textView.setText("2.0.12");

    }
}
