/*
 * Builds rows of effect icons inside a given LinearLayout. Each created view uses the drawable
 * resource id it shows as its view id, and a tap passes that id to
 * EffectSelectListener.onEffectSelect, so callers identify the chosen effect by resource id. The
 * first overload adds plain ImageViews and keeps existing children; the second clears the layout
 * and inflates one labelled row per icon.
 */
package com.km.cutpaste.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.collagepro.cutpaste.photoeditor.R;

public class UtilUIEffectMenu {
	public static void loadEffects(final Context context,
			final LinearLayout linearLayout,
			final EffectSelectListener listener, int[] resId) {

		int texture_view_size = (int) context.getResources().getDimension(
				R.dimen.texture_view_size);

		// Nothing is removed first, so calling this twice on the same layout shows every icon
		// twice.
		for (int i = 0; i < resId.length; i++) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(texture_view_size,
					texture_view_size);
			final ImageView effectImageView = new ImageView(context);
			// These margins are in pixels, not dp.
			layoutParams.setMargins(20, 5, 30, 5);
			effectImageView.setLayoutParams(layoutParams);
			effectImageView.setImageResource(resId[i]);
			// Duplicate entries in resId give views with the same id, and all of them report that
			// id when tapped.
			effectImageView.setId(resId[i]);
			effectImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					listener.onEffectSelect(effectImageView.getId());

				}
			});
			linearLayout.addView(effectImageView);
		}
	}
	public static void loadEffects(final Context context, final LinearLayout linearLayout, final EffectSelectListener listener, final int[] resId,final String[] str) {
		
		 context.getResources().getDimension(R.dimen.texture_view_size);
		  
		 // Earlier rows are cleared so that repeated calls replace the list instead of adding to
		 // it.
		 linearLayout.removeAllViews();
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			 for (int i = 0; i < resId.length; i++) {
				 View rowView = inflater.inflate(R.layout.layout_effect_item, null);
	                
				 ImageView imageViewCategoryIcon= (ImageView) rowView.findViewById(R.id.imageViewCategoryIcon);
	             TextView textView_cat_name = (TextView) rowView.findViewById(R.id.textView_cat_name);
	             imageViewCategoryIcon.setImageResource(resId[i]);
	             // str is read with the same index, so it must be at least as long as resId or an
	             // ArrayIndexOutOfBoundsException is thrown.
	             textView_cat_name.setText(str[i]);
	            
				final View clickableView = rowView;
				// The id and listener go on the row root, so a tap anywhere on the row reports the
				// icon's resource id.
				clickableView.setId(resId[i]);
				clickableView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onEffectSelect(clickableView.getId());
					}
				});
				linearLayout.addView(clickableView);
	        }
	}
	
	
	
}
