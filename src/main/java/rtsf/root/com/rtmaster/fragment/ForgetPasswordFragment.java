/*
 * First step of the password reset: it checks the typed mobile number and, if it is valid,
 * replaces this fragment with the code-verification step carrying that number.
 */
package rtsf.root.com.rtmaster.fragment;

import android.os.Bundle;
import android.view.View;

import com.best.six.man.definedview.editview.ClearEditView;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.base.BaseFragment;
import rtsf.root.com.rtmaster.util.StringUtil;

/**
 * 忘记密码一
 */
public class ForgetPasswordFragment extends BaseFragment {
    public ForgetPasswordFragment() {
        super(R.layout.forget_password_mobile);
    }

    @Override
    protected void initPage(View view, Bundle savedInstanceState) {
        next(view);
    }

    public void next(final View view) {
        view.findViewById(R.id.forget_getcheckcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearEditView mobile = (ClearEditView) view.findViewById(R.id.forget_edit_mobile);
                String mobileText = mobile.getText().toString();
                // An empty entry and a number rejected by StringUtil.isMobile each show their own
                // error on the field and stop. Only a passing number moves on.
                if (mobileText == null || "".equals(mobileText)) {
                    mobile.showError(getResources().getDrawable(R.drawable.error_editsharp), "请输入注册手机号");
                    return;

                } else if (StringUtil.isMobile(mobileText) == false) {
                    mobile.showError(getResources().getDrawable(R.drawable.error_editsharp), "请输入正确手机号");
                    return;

                }
                // The next step reads the mobile number from its own field, so setMobile is called
                // before the fragment is shown.
                ForgetPasswordCheckCodeFragment f = new ForgetPasswordCheckCodeFragment();
                f.setMobile(mobile.getText().toString());
                activity.replaceFragment(f);
            }
        });
    }
}
