package rtsf.root.com.rtmaster.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.io.Serializable;

import rtsf.root.com.rtmaster.R;
import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.listen.MenuClickListener;

/**
 * Opens MenuActivity showing the fragment class given, the same way OpenDialog opens
 * ShadeActivity. The class name travels in a Bundle under "key", with the page type as "cache".
 */
public class MenuClick implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Activity context;
    private Class<?> className;
    private MenuClickListener listener;
    private Intent intent;
    /**
     * Template only; go starts with a copy of it.
     */
    private Bundle bundle = new Bundle();

    public MenuClick(Activity context, Class<?> className) {
        this.context = context;
        this.className = className;
        // This intent is reused for every start, so extras put on it persist into later clicks
        // until overwritten.
        intent = new Intent(context, MenuActivity.class);
    }

    public MenuClick(Activity context, Class<?> className, MenuClickListener listener) {
        this.context = context;
        this.className = className;
        this.listener = listener;
        intent = new Intent(context, MenuActivity.class);
    }

    /**
     * Extras must be added before go for MenuActivity to receive them.
     */
    public void addIntent(String key, String value) {
        intent.putExtra(key, value);
    }

    /**
     * Goes into the "key" bundle; MenuActivity reads "cache" there as the fragment's page type.
     */
    public void addBundle(String key, int value) {
        bundle.putInt(key, value);
    }

    public void addSerializable(String key, Serializable value) {
        intent.putExtra(key, value);
    }

    /**
     * Text of MenuActivity's right title button.
     */
    public void setButtonTitle(String title) {
        intent.putExtra("buttonTitle", title);
    }

    @Override
    public void onClick(View v) {
        run();
    }

    /**
     * The row's id goes to the detail page as "itemId": a String tag on item_content_num, or an
     * Integer tag on the row itself (system messages).
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String itemId = null;
        View num = view.findViewById(R.id.item_content_num);
        if (num != null && num.getTag() instanceof String) {
            itemId = (String) num.getTag();
        } else if (view.getTag() instanceof Integer) {
            itemId = String.valueOf(view.getTag());
        }
        if (itemId == null) {
            // Header and footer rows of the list carry no id.
            return;
        }
        // Overwrites the previous click's itemId on the shared intent.
        intent.putExtra("itemId", itemId);
        run();
    }

    /**
     * With a listener, before receives this object and decides whether to call go; without one
     * the page opens at once.
     */
    public void run() {
        if (listener != null) {
            // The listener must call go itself; otherwise nothing opens.
            listener.before(this);
        } else {
            go();
        }
    }

    public void go() {
        // The same MenuClick is clicked again and again, so each start gets its own copies.
        Bundle key = new Bundle(bundle);
        // The class name is "key" inside the bundle that is itself sent as the "key" extra.
        key.putString("key", className.getName());
        Intent start = new Intent(intent);
        start.putExtra("key", key);
        // Request code 10001 is what the calling activity's onActivityResult receives.
        context.startActivityForResult(start, 10001);
        // callBack runs right after the start request, before any result comes back.
        if (listener != null) {
            listener.callBack();
        }
    }

    /**
     * Like go, and also passes token as the "token" extra when it is not null.
     */
    public void go(String token) {
        if (token != null) {
            // The token stays on the shared intent, so later starts without a token still carry
            // it.
            intent.putExtra("token", token);
        }
        go();
    }
}
