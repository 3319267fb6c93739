package afzkl.development.colorpickerview.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for the ColorPickerView library's dialog, which Maven Central does not serve: an
 * AlertDialog showing a saturation/value square over a hue bar. It starts on the colour given, and
 * getColor returns the colour the user touched.
 */
public class ColorPickerDialog extends AlertDialog {

	private final float[] hsv = new float[3];

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		Color.colorToHSV(initialColor, hsv);
		setView(new PickerView(context));
	}

	public int getColor() {
		return Color.HSVToColor(hsv);
	}

	/** Upper four fifths: saturation (x) by value (y) for the hue; lower fifth: the hue bar. */
	private class PickerView extends View {

		private final Paint paint = new Paint();

		PickerView(Context context) {
			super(context);
			setMinimumHeight((int) (260 * context.getResources().getDisplayMetrics().density));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int w = getWidth(), square = getHeight() * 4 / 5;
			paint.setShader(new LinearGradient(0, 0, w, 0, Color.WHITE, Color.HSVToColor(new float[] { hsv[0], 1, 1 }),
					Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, w, square, paint);
			paint.setShader(new LinearGradient(0, 0, 0, square, 0, Color.BLACK, Shader.TileMode.CLAMP));
			canvas.drawRect(0, 0, w, square, paint);
			int[] hues = new int[7];
			for (int i = 0; i < hues.length; i++) {
				hues[i] = Color.HSVToColor(new float[] { i * 60 % 360, 1, 1 });
			}
			paint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
			canvas.drawRect(0, square, w, getHeight(), paint);
			paint.setShader(null);
			paint.setColor(getColor());
			canvas.drawCircle(hsv[1] * w, (1 - hsv[2]) * square, 12, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = Math.max(0, Math.min(1, event.getX() / getWidth()));
			float square = getHeight() * 4 / 5f;
			if (event.getY() > square) {
				hsv[0] = x * 359;
			} else {
				hsv[1] = x;
				hsv[2] = 1 - Math.max(0, Math.min(1, event.getY() / square));
			}
			invalidate();
			return true;
		}
	}
}
