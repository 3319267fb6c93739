/*
 * Runs the cut help screen around a HelpCutView that the activity registers itself as listener
 * for. The view's init is deferred to the first global layout pass and runs once. When the view
 * reports a finished cut, the activity opens AdvancedImageHelpScreen, stops the view's animation,
 * tears the view down and finishes. A back press also stops the animation before the default back
 * handling.
 */
package com.km.cutpaste.helpview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.collagepro.cutpaste.photoeditor.R;
import com.km.cutpaste.util.freecollage.beans.CustomTouch;

import java.util.List;

@SuppressLint("NewApi")
public class HelpCutActivity extends Activity implements HelpCutView.ActionListener
{

	/**
	 * Public and static, so the mode is shared by every instance of the activity and starts as
	 * FREE_FORM.
	 */
	public static CUTMODE current_cut_mode = CUTMODE.FREE_FORM;
	private HelpCutView mCutView;
	
	 enum CUTMODE
	{
		FREE_FORM,
		SQUARE,
        CIRCLE,
        HEART,
        STAR
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cut_help);

		initViews();
	}

	public void onClickMagnifyingSetting(View v)
	{
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean value = false;
		// value is always false here, so this branch never runs and every key, back included, goes
		// to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && value) {

			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initViews()
	{
		
		mCutView = (HelpCutView) findViewById(R.id.sticker);
		
		mCutView.setOnActionListener(this);
		ViewTreeObserver observer = mCutView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			
			@Override
			public void onGlobalLayout()
			{
				// The listener is removed so init runs once, not on every later layout pass. The
				// observer fetched before the view was attached is dead by now, so the view's
				// current one is asked.
				if (mCutView.getViewTreeObserver().isAlive())
				{
						mCutView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				// Called only after layout so the view already has its measured size when it sets
				// itself up.
				mCutView.init();
			}
		});
		
    }

	@Override
	public void onBackPressed()
	{
		// Stopped before super.onBackPressed finishes the activity, so the animation does not keep
		// running for a closing screen.
		mCutView.stopAnimation();
		super.onBackPressed();
	}

	@Deprecated
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
	    final Point point = new Point();
	    try {
	      // If getSize is missing at runtime, the NoSuchMethodError is caught and the older
	      // getWidth and getHeight calls fill the point instead.
	      display.getSize(point);
	    } catch (java.lang.NoSuchMethodError ignore) { // Older device
	      point.x = display.getWidth();
	      point.y = display.getHeight();
	    }
	    return point;
	  }
	
	@Override
	public void onCutActionListener(final RectF bounds, Path mPath, List<Point> mPoint)
	{
        // The cut's bounds, path and points are ignored. The next help screen is started first,
        // then this view's animation and resources are released, and finish removes this screen
        // from the back stack.
        startActivity(new Intent(this, AdvancedImageHelpScreen.class));
        mCutView.stopAnimation();
        mCutView.onDestroy();
        finish();
	}
	
	@Override
	public void onDoubleTapListener(Object img, CustomTouch.PointInfo pointInfo){
	}

}
