package cymevel.benamati.it;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

public class MultimediaView extends ImageView {
	private ArrayList<MultimediaHolder>	holderList=new ArrayList<MultimediaHolder>();
	private ArrayList<TextField>		textList=new ArrayList<TextField>();
	private Activity 					activity=null;
	private SoundPool 					soundPool=null;		// il pool usato per riprodurre l'audio
	private float						streamVolume;
	
	/**
	 * l'activity e il pool audio si passano con setResources
	 */
	
	public MultimediaView(Context context,AttributeSet attrs) {
		super(context,attrs);	
		
	}
	
	public void setResources(Activity act,SoundPool pool) {
		activity=act;
		soundPool=pool;
	}
	
	protected synchronized void onDraw(Canvas c) {
		// Indices are collected first so the list is not changed while it is being walked.
		ArrayList<Integer> to_remove=new ArrayList<Integer>();
				
		for(int i=0;i<holderList.size();i++) {
			MultimediaHolder 	holder=holderList.get(i);
			Bitmap				bmp=holder.getFrame();
			if (bmp!=null) 
				c.drawBitmap(bmp,holder.x,holder.y,null);	
			else
				to_remove.add(i);
		}
		
		// Removal goes from the highest index down so earlier removals do not shift the indices
		// still to remove.
		for(int i=to_remove.size()-1;i>=0;i--) {
			int index=to_remove.get(i);
			holderList.remove(index);
		}
		
		// Text is drawn after every image, so it always sits on top.
		for(int i=0;i<textList.size();i++) {
			TextField field=textList.get(i);
			field.renderText(c);
		}
	}
	
	/**
	 * si preoccupa di resettare un oggetto caricato e, se previsto, suonare l'audio ad esso associato
	 * 
	 * @param h è l'oggetto che si occupa di gestire il video animato da visualizzare e il suono da eseguire
	 */
	
	public synchronized void loadResource(MultimediaHolder h) {
		// Reset before adding so the first onDraw starts from frame zero.
		h.Reset();
		holderList.add(h);
		
		// Sound plays only when setResources has given an activity and the id is not negative;
		// soundPool must then be set too.
		if (activity!=null && h.audioResource>=0) {
			AudioManager mgr=(AudioManager)activity.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
			float actualVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
			float maxVolume = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Volume is the current music stream level scaled to 0..1, used for both channels.
			streamVolume = actualVolume / maxVolume;
			// Priority 1, no loop, normal speed.
			soundPool.play(h.audioResource, streamVolume, streamVolume,1, 0, 1f); 
		}
	}
	
	/**
	 * funzione per aggiungere un nuovo oggetto di tipo testo alla visualizzazione
	 */
	public synchronized void loadResource(TextField f) {
		textList.add(f);
	}
	
	/**
	 * consente di rimuovere un elemento precedentemente inserito con loadResource
	 */
	
	public synchronized void removeResource(MultimediaHolder object) {
		if (object!=null)
			holderList.remove(object);
	}
	
	public void show() {
		// postInvalidate can be called off the UI thread; onDraw then runs on the UI thread.
		postInvalidate();
	}

}
