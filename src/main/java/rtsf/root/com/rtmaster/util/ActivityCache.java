package rtsf.root.com.rtmaster.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import rtsf.root.com.rtmaster.activity.MenuActivity;
import rtsf.root.com.rtmaster.base.BaseActivity;

/**
 * The live BaseActivities, by the name each registers in onCreate, in the order they started.
 */
public class ActivityCache {

    /**
     * Static, so entries live as long as the process. Putting an existing name again replaces the
     * activity but keeps its first position.
     */
    private static LinkedHashMap<String, BaseActivity> activities = new LinkedHashMap<>();

    public static void addActivity(String name, BaseActivity activity) {
        activities.put(name, activity);
    }

    public static void removeActivity(String name) {
        activities.remove(name);
    }

    public static void finishAll() {
        // A copy is walked so that a removal made while an activity finishes cannot disturb the
        // iteration.
        for (BaseActivity activity : new ArrayList<>(activities.values())) {
            activity.finish();
        }
        // The map is emptied here too, so it is empty even before the activities are destroyed.
        activities.clear();
    }

    /**
     * The activity started last, or null when none is live.
     */
    public static Activity getActivity() {
        BaseActivity last = null;
        // Walks to the end of the map, which is the newest entry.
        for (BaseActivity activity : activities.values()) {
            last = activity;
        }
        return last;
    }

    /**
     * The latest activity whose class has this simple name.
     */
    public static Activity getActivityByName(String simpleName) {
        BaseActivity found = null;
        // There is no break, so a later match replaces an earlier one and the newest wins.
        for (BaseActivity activity : activities.values()) {
            if (activity.getClass().getSimpleName().equals(simpleName)) {
                found = activity;
            }
        }
        return found;
    }

    /**
     * The latest MenuActivity showing a fragment of this simple name, or null.
     */
    public static BaseActivity getActivityByFragment(String fragmentName) {
        BaseActivity found = null;
        for (BaseActivity activity : activities.values()) {
            if (activity instanceof MenuActivity) {
                MenuActivity menu = (MenuActivity) activity;
                // Activities whose getBf returns null are skipped.
                if (menu.getBf() != null && menu.getBf().getClass().getSimpleName().equals(fragmentName)) {
                    found = menu;
                }
            }
        }
        return found;
    }
}
