/*
 * Event object carrying a finish-immediately flag, set at construction and changeable later, plus
 * an optional detail string that stays null until setDetail is called.
 */
package rtsf.root.com.rtmaster.beans;

public class CanFinishEvent {
    String detail;
    boolean isFinishImmediately;

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public CanFinishEvent(boolean isFinishImmediately) {
        this.isFinishImmediately = isFinishImmediately;
    }

    public boolean isFinishImmediately() {
        return isFinishImmediately;
    }

    public void setFinishImmediately(boolean finishImmediately) {
        isFinishImmediately = finishImmediately;
    }
}
