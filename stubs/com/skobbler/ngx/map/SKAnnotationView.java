/*
 * Stands in for the Skobbler SKMaps SDK's SKAnnotationView (served only by its vendor): the view
 * an annotation is drawn with.
 */
package com.skobbler.ngx.map;

import android.view.View;

public class SKAnnotationView {

    private View view;

    public void setView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
