/*
 * Shows a static help screen: the activity does nothing beyond inflating a fixed layout when it is
 * created.
 */
package com.km.cutpaste.helpview;

import android.app.Activity;
import android.os.Bundle;

import com.collagepro.cutpaste.photoeditor.R;

public class AdvancedImageHelpScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.advancedimageshelpcreen);
    }
}
