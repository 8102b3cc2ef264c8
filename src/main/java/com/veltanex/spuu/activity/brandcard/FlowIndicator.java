package com.veltanex.spuu.activity.brandcard;

import com.veltanex.spuu.view.banner.ViewFlow;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener{
    
    /**
     * Set the current ViewFlow.
     * @param view
     */
    public void setViewFlow(ViewFlow view);
    
    /**
     * 
     * @param h The new horizontal scroll position in pixels.
     * @param v The new vertical scroll position in pixels.
     * @param oldh Scroll position previously in pixels.
     * @param oldv Scroll position previously in pixels.
     */
    public void onScrolled(int h, int v, int oldh, int oldv);
}
