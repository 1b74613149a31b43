package com.tellefen.airepairservice.util.timeselect;

/**
 * Text-based item source for a wheel. getItem may return null, and getMaximumLength reports the
 * longest item text.
 */
public interface WheelAdapter {
   
    /**
     * Gets count of items.
     * 
     * @return the count of wheel items
     */
    public int getItemsCount();
	
    /**
     * Gets a wheel item by index.
     * 
     * @param index the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);
    
    /**
     * Gets maximum length of text representation for items
     * 
     * @return the maximum length of text representation for items
     */
    public int getMaximumLength();
}
