/*
 * Hosts one fragment in menu_frameLayout and picks which header bar to show, along two paths
 * chosen in onCreate. When the intent carries an "IntenId" extra, the "str" extra selects one of
 * four detail fragments, the activity's intent is replaced by one carrying that id as "itemId",
 * and only the title bar is shown. Otherwise the stored login row is loaded, a BaseFragment
 * subclass named in the "key" bundle is built by reflection, and the menu entry that LoadMenus
 * returns for that class name decides which header layout is shown and which header controls are
 * wired. The field bf is the shared target: header listeners read it when clicked, replaceFragment
 * updates it, and activity and permission results are forwarded to it.
 */
package rtsf.root.com.rtmaster.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.best.six.man.definedview.util.LoadMenus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseActivity;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.fragment.SystemDetailFragment;
import rtsf.root.com.rtmaster.fragment.home.BackDetailFragment;
import rtsf.root.com.rtmaster.fragment.home.BarCodeFragment;
import rtsf.root.com.rtmaster.fragment.home.InstallDetailFragment;
import rtsf.root.com.rtmaster.fragment.home.MyOrderFragment;
import rtsf.root.com.rtmaster.fragment.home.UpdateDetailFragment;
import rtsf.root.com.rtmaster.util.DBUtil;

public class MenuActivity extends BaseActivity {

    /**
     * Target for forwarded activity results and permission results and for the header button
     * listeners. It stays null for the message detail and when the menu fragment cannot be created.
     */
    private BaseFragment bf = null;
    /**
     * Id of the currently highlighted tab in the code 15 header. It starts at the install button,
     * which onCreate also styles as selected, and a click on the tab whose id matches it is
     * ignored.
     */
    private int tag = R.id.btn_install_info;

    /**
     * Returns the fragment that results are forwarded to; it is null until onCreate sets it and
     * stays null in the cases the field comment lists.
     */
    public BaseFragment getBf() {
        return bf;
    }

    private CameraManager manager;
    private DBUtil dbUtil;
    private Camera m_Camera = null;
    /**
     * Torch state for the code 25 light button: false means off, so the first click turns the
     * torch on.
     */
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // A non-null "IntenId" selects the detail path; the menu path below runs only when it is
        // absent.
        final String intenId = getIntent().getStringExtra("IntenId");
        if (intenId != null) {
            final String str = getIntent().getStringExtra("str");
            String id = getIntent().getStringExtra("IntenId");
            FrameLayout menuFrameLayout = (FrameLayout) findViewById(R.id.menu_frameLayout);
            LinearLayout tlayout = (LinearLayout) findViewById(R.id.linear_t);
            LinearLayout blayout = (LinearLayout) findViewById(R.id.linear_b);
            LinearLayout slayout = (LinearLayout) findViewById(R.id.linear_s);
            LinearLayout zlayout = (LinearLayout) findViewById(R.id.linear_zxing);
            // The detail pages use only the plain title bar, so the other three header layouts are
            // hidden.
            slayout.setVisibility(View.GONE);
            blayout.setVisibility(View.GONE);
            zlayout.setVisibility(View.GONE);
            tlayout.setVisibility(View.VISIBLE);
            TextView title = (TextView) findViewById(R.id.menu_title);
            View back = findViewById(R.id.menu_back);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Selects the detail fragment by "str"; a value not listed here falls through with no
            // fragment added and bf left null.
            switch (str) {
                case "returngoods":
                    title.setText("接单详情");
                    BackDetailFragment backDetailFragment = new BackDetailFragment();
                    // This intent is not started. setIntent below makes it what getIntent()
                    // returns from now on, so the id is readable as the "itemId" extra while
                    // "IntenId" and "str" are no longer present.
                    Intent backIntent = new Intent(MenuActivity.this, BackDetailFragment.class);
                    backIntent.putExtra("itemId", id);
                    setIntent(backIntent);
                    bf = backDetailFragment;
                    fragmentTransaction.replace(R.id.menu_frameLayout, backDetailFragment);
                    fragmentTransaction.commit();
                    break;
                case "msg":
                    title.setText("消息详情");
                    SystemDetailFragment systemDetailFragment = new SystemDetailFragment();
                    Intent systemIntent = new Intent(MenuActivity.this, SystemDetailFragment.class);
                    systemIntent.putExtra("itemId", id);
                    setIntent(systemIntent);
                    fragmentTransaction.replace(R.id.menu_frameLayout, systemDetailFragment);
                    fragmentTransaction.commit();
                    break;
                case "setup":
                    title.setText("接单详情");
                    InstallDetailFragment installDetailFragment = new InstallDetailFragment();
                    Intent installIntent = new Intent(MenuActivity.this, InstallDetailFragment.class);
                    installIntent.putExtra("itemId", id);
                    setIntent(installIntent);
                    bf = installDetailFragment;
                    fragmentTransaction.replace(R.id.menu_frameLayout, installDetailFragment);
                    fragmentTransaction.commit();
                    break;
                case "worksheet":
                    title.setText("接单详情");
                    UpdateDetailFragment updateDetailFragment = new UpdateDetailFragment();
                    Intent updateIntent = new Intent(MenuActivity.this, UpdateDetailFragment.class);
                    updateIntent.putExtra("itemId", id);
                    setIntent(updateIntent);
                    bf = updateDetailFragment;
                    fragmentTransaction.replace(R.id.menu_frameLayout, updateDetailFragment);
                    fragmentTransaction.commit();
                    break;

            }
        } else {
            manager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);

            // 从菜单列表中传过来的值，打开指定页面
            int invokingPage = 0;
            Bundle bundle = null;
            try {
                // Only the first LOGIN_INFO row is used. A null or empty result leaves the login
                // info unset, and a JSONException is only printed.
                dbUtil = new DBUtil(MenuActivity.this, 1);
                JSONArray findAll = dbUtil.findAll("LOGIN_INFO");
                if (findAll != null) {
                    if (findAll.length() > 0) {
                        JSONObject obj = findAll.getJSONObject(0);
                        setLoginInfo(obj);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = getIntent();
            // Without this bundle bf stays null and onCreate returns at the null check below, so
            // bundle is known to be non-null when it is read again later.
            bundle = intent.getBundleExtra("key");
            if (null != bundle) {
                try {
                    invokingPage = bundle.getInt("cache");
                    String name = bundle.getString("key");
                    // The "key" string must be the fully qualified name of a BaseFragment subclass
                    // with a public no-argument constructor; any of the three caught failures
                    // leaves bf null. A class of another type raises ClassCastException, which is
                    // not caught here.
                    bf = (BaseFragment) Class.forName(name).newInstance();

                    TextView titleTextView = (TextView) findViewById(R.id.menu_title);

                    // The menu map is looked up by the same class name. Its "menuCode" must parse
                    // as an int, since NumberFormatException is not caught.
                    HashMap<String, String> menu = LoadMenus.getMenu(name, MenuActivity.this);
                    LinearLayout tlayout = (LinearLayout) findViewById(R.id.linear_t);
                    LinearLayout blayout = (LinearLayout) findViewById(R.id.linear_b);
                    LinearLayout slayout = (LinearLayout) findViewById(R.id.linear_s);
                    LinearLayout zlayout = (LinearLayout) findViewById(R.id.linear_zxing);
                    // With no "title" entry, onCreate returns here after bf is set but before the
                    // fragment is added or any listener is wired.
                    if (menu.containsKey("title")) {
                        Log.i(TAG, "onCreate: " + Integer.parseInt(menu.get("menuCode")));
                        // Each branch shows exactly one of the four header layouts: 15 shows
                        // linear_s, 24 shows linear_b, 25 shows linear_zxing, and every other code
                        // shows linear_t.
                        if (Integer.parseInt(menu.get("menuCode")) == 15) {
                            slayout.setVisibility(View.VISIBLE);
                            tlayout.setVisibility(View.GONE);
                            blayout.setVisibility(View.GONE);
                            zlayout.setVisibility(View.GONE);
                        } else if (Integer.parseInt(menu.get("menuCode")) == 24) {
                            slayout.setVisibility(View.GONE);
                            tlayout.setVisibility(View.GONE);
                            zlayout.setVisibility(View.GONE);
                            blayout.setVisibility(View.VISIBLE);
                        } else if (Integer.parseInt(menu.get("menuCode")) == 25) {
                            zlayout.setVisibility(View.VISIBLE);
                            slayout.setVisibility(View.GONE);
                            tlayout.setVisibility(View.GONE);
                            blayout.setVisibility(View.GONE);
                        } else if (Integer.parseInt(menu.get("menuCode")) == 30) {
                            slayout.setVisibility(View.GONE);
                            blayout.setVisibility(View.GONE);
                            zlayout.setVisibility(View.GONE);
                            tlayout.setVisibility(View.VISIBLE);
                            // Code 30 takes its title from the launching intent's "name" extra
                            // rather than from the menu entry.
                            titleTextView.setText(getIntent().getStringExtra("name"));
                        } else {
                            if (menu.containsKey("title")) {
                                titleTextView.setText(menu.get("title"));
                            }
                            slayout.setVisibility(View.GONE);
                            blayout.setVisibility(View.GONE);
                            zlayout.setVisibility(View.GONE);
                            tlayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        return;
                    }
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
            if (bf == null) {
                return;
            }
            // replaceFragment stores bf again and commits. Commit only schedules the transaction,
            // so setPageType and activityCall reach the fragment before it is attached.
            replaceFragment(bf);
            bf.setPageType(invokingPage);
            bf.activityCall();
            // This repeats the lookup above, and menuCode drives the wiring switch below.
            HashMap<String, String> menu = LoadMenus.getMenu(bundle.getString("key"), MenuActivity.this);
            int menuCode = Integer.parseInt(menu.get("menuCode"));
            // The right header button gets a label and a listener only when "buttonTitle" is
            // passed; otherwise it keeps what the layout defines.
            String button = intent.getStringExtra("buttonTitle");
            if (button != null) {
                // Code 15 pages take the one-argument titleRightClick, the others the
                // no-argument one.
                int menuCode1 = Integer.parseInt(menu.get("menuCode"));
                if (menuCode1 == 15) {
                    TextView button1 = (TextView) findViewById(R.id.menu_button);
                    button1.setText(button);
                    // The listener reads the field bf at click time, so a later replaceFragment
                    // redirects the click to the new fragment.
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bf.titleRightClick(v);
                        }
                    });
                } else {
                    TextView button1 = (TextView) findViewById(R.id.menu_button);
                    button1.setText(button);
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            bf.titleRightClick();
                        }
                    });
                }
            }
            // Wires controls for the codes that have them; codes other than 15, 24 and 25 get only
            // the back button below.
            switch (menuCode) {
                case 15:
                    // The three tabs are mutually exclusive, and the install tab starts selected
                    // to match the initial value of tag.
                    TextView btn_install_info = (TextView) findViewById(R.id.btn_install_info);
                    TextView btn_update_info = (TextView) findViewById(R.id.btn_update_info);
                    TextView btn_back_info = (TextView) findViewById(R.id.btn_back_info);
                    btn_install_info.setBackgroundResource(R.drawable.home_text_shape_is);
                    btn_install_info.setTextColor(getResources().getColor(R.color.white));
                    // Each tab listener follows the same steps. It ignores a click on the selected
                    // tab and passes the view to the MyOrderFragment's HomeButtonListen. It gives
                    // the clicked tab the home_text_shape_is background with white text and the
                    // other two home_text_shape_un with c_4EB1EC, then records the clicked id in
                    // tag. The cast requires bf to be a MyOrderFragment whenever the menu code is
                    // 15.
                    btn_install_info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == tag) {
                                return;
                            }
                            ((MyOrderFragment) bf).getHomeButtonListen().setButtonCode(v);
                            btn_update_info.setBackgroundResource(R.drawable.home_text_shape_un);
                            btn_back_info.setBackgroundResource(R.drawable.home_text_shape_un);
                            btn_install_info.setBackgroundResource(R.drawable.home_text_shape_is);
                            btn_install_info.setTextColor(getResources().getColor(R.color.white));
                            btn_update_info.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                            btn_back_info.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                            // Recorded last, so a repeated click on this tab returns early at the
                            // check above.
                            tag = v.getId();
                        }
                    });
                    btn_update_info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == tag) {
                                return;
                            }
                            ((MyOrderFragment) bf).getHomeButtonListen().setButtonCode(v);
                            btn_install_info.setBackgroundResource(R.drawable.home_text_shape_un);
                            btn_back_info.setBackgroundResource(R.drawable.home_text_shape_un);
                            btn_update_info.setBackgroundResource(R.drawable.home_text_shape_is);
                            btn_update_info.setTextColor(getResources().getColor(R.color.white));
                            btn_install_info.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                            btn_back_info.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                            tag = v.getId();
                        }
                    });
                    btn_back_info.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == tag) {
                                return;
                            }
                            ((MyOrderFragment) bf).getHomeButtonListen().setButtonCode(v);
                            btn_update_info.setBackgroundResource(R.drawable.home_text_shape_un);
                            btn_install_info.setBackgroundResource(R.drawable.home_text_shape_un);
                            btn_back_info.setBackgroundResource(R.drawable.home_text_shape_is);
                            btn_back_info.setTextColor(getResources().getColor(R.color.white));
                            btn_install_info.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                            btn_update_info.setTextColor(getResources().getColor(R.color.c_4EB1EC));
                            tag = v.getId();
                        }
                    });
                    break;
                case 24://对账单
                    TextView maintainerSettleTime = (TextView) findViewById(R.id.menu_duizhang);
                    // Both formats use the default locale and time zone, so the month comes out as
                    // two digits, such as 07.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
                    SimpleDateFormat dateFormatM = new SimpleDateFormat("MM");
                    Date date = new Date();
                    String year = dateFormat.format(date);
                    String month = dateFormatM.format(date);
                    // For month 07, lastMonth is 6 and the label reads year followed by 年6月对账单,
                    // without zero padding.
                    int lastMonth = Integer.parseInt(month) - 1;
                    // 一月时上月为去年十二月
                    if (lastMonth == 0) {
                        lastMonth = 12;
                        year = String.valueOf(Integer.parseInt(year) - 1);
                    }
                    maintainerSettleTime.setText(year + "年" + lastMonth + "月对账单");
                    maintainerSettleTime.setTextColor(getResources().getColor(R.color.white));
                    break;
                case 25:
                    // In normal mode the input, choose and light icons are shown. Tapping the
                    // input icon swaps all three for the input_test icon, and tapping that icon
                    // swaps them back. Entering that mode tells the BarCodeFragment's listener 1
                    // and leaving it sends 0, while the choose icon sends 2 without changing any
                    // icon. Each cast requires bf to be a BarCodeFragment.
                    final ImageView imageView_i = (ImageView) findViewById(R.id.Imageview_input);
                    final ImageView imageView_c = (ImageView) findViewById(R.id.Imageview_choose);
                    final ImageView imageView_l = (ImageView) findViewById(R.id.Imageview_lighting);
                    final ImageView imageView_i_t = (ImageView) findViewById(R.id.Imageview_input_test);
                    imageView_i.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imageView_i_t.setVisibility(View.VISIBLE);
                            imageView_i.setVisibility(View.GONE);
                            imageView_c.setVisibility(View.GONE);
                            imageView_l.setVisibility(View.GONE);
                            ((BarCodeFragment) bf).getBarCodeListen().setBarCodeListen(1);
                        }
                    });
                    imageView_c.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((BarCodeFragment) bf).getBarCodeListen().setBarCodeListen(2);
                        }
                    });
                    imageView_l.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // When flag is true the torch was turned on by this button, so this
                            // branch turns it off. Both branches read and write the static camera
                            // of the scanner library's CameraManager, so that camera must already
                            // be open when the button is tapped.
                            if (flag) {
                                Camera.Parameters parameter = com.journeyapps.barcodescanner.camera.CameraManager.camera.getParameters();
                                parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                com.journeyapps.barcodescanner.camera.CameraManager.camera.setParameters(parameter);
                                //开关打开  //关闭闪光灯
                                imageView_l.setImageResource(R.mipmap.sacn_deng_sel);
                                // flag is flipped only after setParameters returns, so a call that
                                // throws leaves the recorded state unchanged.
                                flag = false;
                            } else {
                                //  打开闪光灯
                                Camera.Parameters parameter = com.journeyapps.barcodescanner.camera.CameraManager.camera.getParameters();
                                parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                com.journeyapps.barcodescanner.camera.CameraManager.camera.setParameters(parameter);
                                // 开关关闭
                                imageView_l.setImageResource(R.mipmap.sacn_deng_hig);
                                flag = true;
                            }
                        }
                    });
                    imageView_i_t.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imageView_i_t.setVisibility(View.GONE);
                            imageView_i.setVisibility(View.VISIBLE);
                            imageView_c.setVisibility(View.VISIBLE);
                            imageView_l.setVisibility(View.VISIBLE);
                            ((BarCodeFragment) bf).getBarCodeListen().setBarCodeListen(0);
                        }
                    });

                    break;
            }
            // The back button finishes the activity on the menu path. It is wired only when a
            // fragment was created and the menu entry has a title.
            findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Updates the field before committing so that header listeners and result forwarding target
     * the new fragment; the parameter shadows the field, hence this.bf.
     */
    @Override
    public void replaceFragment(BaseFragment bf) {
        this.bf = bf;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.menu_frameLayout, bf);
        // commit throws IllegalStateException if it is called after the activity has saved its
        // instance state.
        transaction.commit();
    }

    public void replaceFragment1(BaseFragment bf) {
        this.bf = bf;
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.menu_frameLayout, bf);
        // Unlike replaceFragment, this commit is allowed after the state is saved. The cost is
        // that the replacement can be lost if the activity is recreated from that saved state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded without a null check. For the message detail, or when fragment creation
        // failed, bf is null and this call throws.
        bf.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This works the same way as the result forwarding above and likewise depends on bf having
        // been set.
        bf.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private boolean isM() {
        //6.0以上
        return Build.VERSION.SDK_INT >= 23;
    }
}
