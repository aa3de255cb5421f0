/*
 * Shows one fragment, named by class in the intent's "key" bundle, in a window placed by the
 * "Gravity" extra, and passes that fragment's result back to the caller. The fragment reports
 * through onDestroyCall, which stores the value as the "result" extra under result code 10001.
 */
package rtsf.root.com.rtmaster.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;

import java.util.ArrayList;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.listen.FragmentCaLLBack;

/**
 * 遮罩页面(从底部弹出)
 */

public class ShadeActivity extends BaseActivity implements FragmentCaLLBack {

    /**
     * 遮罩类
     */
    private BaseFragment bf = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shade);
        Intent intent = getIntent();
        // Without this extra the window sits at the bottom; any Gravity constant may be passed.
        int gravity = intent.getIntExtra("Gravity", Gravity.BOTTOM);
        Window window = getWindow();
        window.setGravity(gravity);// 出现方式默认从底部显示
        Bundle bundle = intent.getBundleExtra("key");
        try {
            // The bundle under "key" must exist and name a BaseFragment subclass with a public
            // no-argument constructor; the caught failures are only printed.
            bf = (BaseFragment) Class.forName(bundle.getString("key")).newInstance();
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.shade_fragment, bf);
        fragmentTransaction.commit();
    }

    //Fragment回调
    @Override
    public void onDestroyCall(Object obj) {
        // Lists become a string-list extra and Integers an int extra. Any other value, including
        // null, yields an intent without "result". setResult does not finish the activity, so the
        // caller receives the result only once the activity finishes.
        Intent intent = new Intent();
        if (obj instanceof ArrayList) {
            intent.putStringArrayListExtra("result", (ArrayList<String>) obj);
        } else if (obj instanceof Integer) {
            intent.putExtra("result", (Integer) obj);
        }
        setResult(10001, intent);
    }
}
