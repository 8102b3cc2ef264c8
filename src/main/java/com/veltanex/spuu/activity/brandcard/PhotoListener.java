/*
 * Declares one callback taking an image path, a position, a view and an index.
 */
package com.veltanex.spuu.activity.brandcard;

import android.view.View;

public interface PhotoListener {

    void setPic(String imagePath, int position, View convertView , int index);

}
