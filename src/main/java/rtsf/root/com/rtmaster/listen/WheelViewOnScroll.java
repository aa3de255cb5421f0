package rtsf.root.com.rtmaster.listen;

/**
 * data is the payload of the item now centred in the wheel.
 */
public interface WheelViewOnScroll {
    /**
     * Fires once per new resting item, not on every scroll step.
     */
    void onScroll(Object data);
}
