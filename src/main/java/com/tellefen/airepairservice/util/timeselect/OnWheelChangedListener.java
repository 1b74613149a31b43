package com.tellefen.airepairservice.util.timeselect;

/**
 * Notified with both the previous and the new current item of the wheel whose item changed.
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when current item changed
     * 
     * @param wheel the wheel view whose state has changed
     * @param oldValue the old value of current item 改变前的值
     * @param newValue the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
