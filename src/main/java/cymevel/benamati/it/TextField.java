/*
 * Draws a string at a position with an antialiased paint that uses an asset font, skipping it
 * while isVisible is false; MultimediaView draws each loaded field after its images.
 */
package cymevel.benamati.it;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

public class TextField {
	private Activity 		activity;
	public Paint			paint=null;
	private Typeface 		font=null;
	public String			renderText;
	public int 				x;
	public int 				y;
	public boolean			isVisible=true;
	
	TextField(Activity act,int _x,int _y,String font_name,int size) {
		activity=act;
		paint=new Paint();
		// font_name is a path inside the activity's assets.
		font = Typeface.createFromAsset(activity.getAssets(), font_name);
		paint.setAntiAlias(true);
		paint.setTypeface(font);
		paint.setTextSize(size);
		renderText="";
		x=_x;
		y=_y;
	}
	
	void renderText(Canvas canvas) {
		if (isVisible)
			canvas.drawText(renderText,x,y,paint);
	}
}
