package cymevel.benamati.it;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;

/**
 * 
 * questa classe fornisce un riferimento ad una risorsa multimediale,
 * anche animata, per poterla usare all'interno di una MultimediaView 
 * per la visualizzazione.
 * I parametri di costruzione sono:
 * 1) l'activity della quale fa parte
 * 2) l'indice del file audio
 * 3) l'indice del file della risorsa
 * 4) il numero di quadri sull'asse x, se si tratta di video
 * 5) il numero di quadri sull'asse y, se si tratta di video
 * 6) il tempo di animazione, espresso in secondi, se si tratta di video
 *
 */

public class MultimediaHolder {
	private Bitmap 				currentImage=null;
	private ArrayList<Bitmap>	frameList=new ArrayList<Bitmap>();
	private Activity			activity;
	private boolean				isAnimation;		// true se la risorsa e' animata
	private double				frameTime=0;		// tempo di presentazione di un singolo quadro di animazione
	public	int					imageWidth;
	public	int					imageHeight;
	public	int					x=0;
	public	int					y=0;	
	public	int					audioResource;		// indice dell'eventuale file audio da usare
	public	int					frameIndex=0;		// indice del quadro attuale
	public	int					frameCount=0;		// numero di quadri dell'animazione
	long						initialTimestamp=0; // marca temporale iniziale del quadro
	
	/**
	 * costruisce un oggetto da usare in presentazioni multimediali
	 * @param act è l'activity della quale fa parte
	 * @param audio_resource è l'id della risorsa audio da usare, se negativo, non c'è audio
	 */
	
	public MultimediaHolder(Activity act,int audio_resource) {
		activity=act;
		audioResource=audio_resource;
	}	
	
	/**
	 * inizializza un oggetto multimediale
	 * @param act è l'activity della quale fa parte
	 * @param audio_resource è l'indice nelle risorse della risorsa sonora da usare, se negativo no audio
	 * @param video_resource è l'indice nelle risorse della risorsa delle immagini video, ad oggetto singolo
	 */
	
	public MultimediaHolder(Activity act,int audio_resource,int video_resource) {
		activity=act;
		if (video_resource>=0 ) {
			BitmapDrawable	bd=(BitmapDrawable) act.getResources().getDrawable(video_resource);
			currentImage = bd.getBitmap();
			imageWidth=currentImage.getWidth();
			imageHeight=currentImage.getHeight();
			isAnimation=false;
		}
		audioResource=audio_resource;
	}
		
	/**
	 * inizializza un oggetto multimediale
	 * @param act è l'activity della quale fa parte
	 * @param audio_resource è l'indice nelle risorse della risorsa sonora da usare, se negativo no audio
	 * @param video_resource è l'indice nelle risorse della risorsa delle immagini video, se di video
	 */
	
	public MultimediaHolder(Activity act,int audio_resource,int video_resource,int width,int height,double time) {
		activity=act;
		if (video_resource>=0) {
			BitmapDrawable	bd=(BitmapDrawable) act.getResources().getDrawable(video_resource);
			Bitmap 			tmp_bmp=bd.getBitmap();
			// Frame size is the sheet size divided by the grid and truncated, so a 250 px wide
			// sheet split into 4 columns gives 62 px frames.
			imageWidth=tmp_bmp.getWidth()/width;
			imageHeight=tmp_bmp.getHeight()/height;
			
			// Frames are stored row by row, left to right, so frameList index is y*width+x and
			// playback follows that order.
			for(int y=0;y<height;y++)
				for(int x=0;x<width;x++) {
					// Offsets are rounded rather than truncated; with 250 px and 4 columns the
					// starts are 0, 63, 125 and 188, each at most one pixel from the exact split.
					int new_x=(int)((float)(tmp_bmp.getWidth()*x)/width+0.5);
					int new_y=(int)((float)(tmp_bmp.getHeight()*y)/height+0.5);
					frameList.add(Bitmap.createBitmap(tmp_bmp,new_x,new_y,imageWidth,imageHeight));
				}
			
			isAnimation=true;
			frameCount=width*height;
			// Milliseconds per frame: a 2 second time over 4x2 frames gives 1000*2/8 = 250 ms. A
			// zero time makes frameTime zero, and getFrame then divides by zero.
			frameTime=1000.0*time/frameCount;
			}	
		audioResource=audio_resource;
	}
	
	/**
	 * costruisce un nuovo oggetto multimediale come "duplicato" d'uno passato
	 * in ingresso
	 * @param obj
	 */
	
	public MultimediaHolder(MultimediaHolder obj) {
		activity=obj.activity;
		currentImage=obj.currentImage;
		isAnimation=obj.isAnimation;
		imageWidth=obj.imageWidth;
		imageHeight=obj.imageHeight;
		// The frame list and bitmaps are shared with the source, not copied. x, y and the
		// timestamp are not copied, so the duplicate starts at 0,0.
		frameList=obj.frameList;
		frameCount=obj.frameCount;
		frameTime=obj.frameTime;
		audioResource=obj.audioResource;
	}
	
	/**
	 * indica all'oggetto di iniziare la sua attività, cioè riportare il contatore
	 * dei quadri a zero
	 */
	public void Reset() {
		// The animation clock restarts here; getFrame measures elapsed time from this value.
		initialTimestamp=System.currentTimeMillis();
		frameIndex=0;
	}
	
	/**
	 * restituisce il puntatore al quadro da mostrare in funzione del 
	 * tempo passato dall'inizializzazione dell'oggetto o dal suo reset
	 * in caso non si debba più disegnare un quadro su questo altare,
	 * restituisce un puntatore a null
	 */
	public Bitmap getFrame() {
		if (isAnimation==true) {
			long	elapsed_time=System.currentTimeMillis()-initialTimestamp;
			// Elapsed time is rounded to the nearest frame, so with 250 ms frames the index moves
			// to 1 at 125 ms, and the last frame shows for only half its time.
			int		index=(int)((double) elapsed_time/frameTime+0.5);
			
			// Once the index passes the last frame the animation is over and null is returned;
			// MultimediaView then drops this holder. A still image never ends.
			if (index>=0 && index<frameCount)
				return frameList.get(index);			
			else
				return null;				
		}
		else
			return currentImage;
	}
}
