/*
 * Event object whose three constructors each set one group of fields: a page number to refresh, a
 * jump flag, or a refresh-and-finish pair. Fields that a constructor does not set keep their
 * defaults, which is false for the flags. Every field except isFinishImmediately can be changed
 * later through its setter.
 */
package rtsf.root.com.rtmaster.beans;

public class NotifyEvent {
    boolean isFinishImmediately;
    /**
     * Stays -1 unless the int constructor or setRefreshPage sets it.
     */
    int refreshPage = -1;
    boolean isNeedJump;
    boolean isNeedRefresh;
    boolean isNeedFinish;

    public NotifyEvent(int refreshPage) {
        this.refreshPage = refreshPage;
    }

    public NotifyEvent(boolean isNeedJump) {
        this.isNeedJump = isNeedJump;
    }

    public NotifyEvent(boolean isNeedRefresh, boolean isNeedFinish) {
        this.isNeedRefresh = isNeedRefresh;
        this.isNeedFinish = isNeedFinish;
    }

    public boolean isNeedJump() {
        return isNeedJump;
    }

    public void setNeedJump(boolean needJump) {
        isNeedJump = needJump;
    }

    public int getRefreshPage() {
        return refreshPage;
    }

    public void setRefreshPage(int refreshPage) {
        this.refreshPage = refreshPage;
    }

    public boolean isNeedRefresh() {
        return isNeedRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        isNeedRefresh = needRefresh;
    }

    public boolean isNeedFinish() {
        return isNeedFinish;
    }

    public void setNeedFinish(boolean needFinish) {
        isNeedFinish = needFinish;
    }
}
