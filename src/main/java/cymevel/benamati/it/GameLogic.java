/*
 * Runs a four-colour memory game: a background thread calls executeLogic every pollInterval ms,
 * and taps reach onTouch, which is synchronized with it so the two never change game state at the
 * same time. The first tick after the view has a size builds the sounds, images, buttons and text
 * fields, then shows the main menu. Button callbacks swap the background holder and set which
 * buttons are active. newGame and growSequence fill sequenceVector, doPlayback flashes it, and
 * executeTouch checks each tap against it until doPlay starts the next round or errorHandle ends
 * the game. All layout uses a 768-unit virtual square that is scaled to pixels by the smaller
 * screen side.
 */
package cymevel.benamati.it;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

public class GameLogic {
	
    /**
     * Screen metrics in pixels, set in executeLogic just before initializeGame runs, since text
     * sizes read screenWidth.
     */
    int screenCenterX;
    int screenCenterY;
    int screenHeight;
    int screenWidth;
    
	private MultimediaView animView;
	private Activity activity;
	private int pollInterval;
	private boolean hasInitialized;
    Thread mainThread;
    private SoundPool soundPool;
    /**
     * Maps each SOUND_* key to the sample id that SoundPool.load returned for it.
     */
    private HashMap<Integer, Integer> soundPoolMap = null;
    /**
     * Maps each screen or animation key below to its holder; filled once in initializeGame and
     * reused on every screen switch.
     */
    private HashMap<Integer, MultimediaHolder> graphicMap;
    
     /**
      * Colour codes (RedTouch..YellowTouch, 0 to 3), with one appended per round; its size minus
      * one is the number of completed rounds.
      */
     private Vector<Integer> sequenceVector = new Vector<Integer>();
     /**
      * Shared cursor into sequenceVector: the next colour to flash during playback, and the next
      * colour to match during play.
      */
     int sequenceIndex;
 	 private Random randomGenerator = new Random();
 	 private Vector<SimpleButton> buttonVector = new Vector<SimpleButton>(); 
 	 
	 /**
	  * Keys into soundPoolMap, handed to MultimediaHolder so an image or animation carries its own
	  * sound; NO_SOUND marks a holder with none.
	  */
	 private static int NO_SOUND         = -1;
	 private static int SOUND_RED        = 1;
	 private static int SOUND_GREEN        = 2;
	 private static int SOUND_BLUE        = 3;
	 private static int SOUND_YELLOW        = 4;
	 private static int SOUND_BUTTON_CLICK  = 5;
	 private static int SOUND_START_CLICK   = 6;
	 private static int SOUND_FAILURE       = 7;
	 
	 /**
	  * Keys into graphicMap.
	  */
	 private static int NO_MULTIMEDIA            = -1;
	 private static int GAME_SCREEN              = 1;
	 private static int SELECT_RED               = 2;
	 private static int SELECT_GREEN             = 3;
	 private static int SELECT_BLUE              = 4;
	 private static int SELECT_YELLOW            = 5;
	 private static int MAIN_SCREEN              = 6;
	 private static int HELP_SCREEN              = 7;
	 private static int BUTTON_CLICK             = 8;
	 private static int CREDITS_SCREEN           = 9;
	 private static int START_BUTTON             = 10;
	 private static int START_BUTTON_ANIMATION   = 11;
	 private static int GAME_FAILURE             = 12;
	 private static int GAME_OVER_SCREEN         = 13;
	 
    SimpleButton buttonQuit;
    SimpleButton buttonHelp;
    SimpleButton buttonBack;
    SimpleButton buttonCredits;
    SimpleButton buttonPlay;
    SimpleButton buttonRed;
    SimpleButton buttonGreen;
    SimpleButton buttonBlue;
    SimpleButton buttonYellow;
    SimpleButton buttonStart;
    SimpleButton buttonPlayAgain;
    
	 TextField textScore;
	 TextField textRunning;
	 TextField textScoreFinal;
 	 
    /**
     * Colour codes stored in sequenceVector and passed to executeTouch; the pad callbacks and
     * drawListElement must agree on these values.
     */
    final int RedTouch   = 0;
    final int GreenTouch = 1;
    final int BlueTouch  = 2;
    final int YellowTouch= 3;
    final int NoneTouch  = 4;
    
    /**
     * gsInitial covers the menus, gsPlayback flashes the sequence, gsPlay waits for taps, and
     * gsWaitToStart idles on the board or game-over screen; executeLogic acts only in gsPlayback
     * and gsPlay.
     */
    private enum gameStatus {gsInitial, gsPlayback, gsPlay, gsWaitToStart };
 	 
     private gameStatus actualState;
     boolean holdOn = false;
     /**
      * Ticks left before the next flash during playback.
      */
     int delayFramesCnt = 0;
     boolean playBack = false;
     /**
      * Taps still needed in the current round: set to the sequence size when playback ends and
      * reduced by one for each correct tap.
      */
     int runningPoints;
	 /**
	  * The background holder now loaded in the view; every screen switch removes it before loading
	  * the next one, so only one background is shown.
	  */
	 MultimediaHolder currentBackground = null;
	 
	 private int minDimension; //usato per tradurre le coordinate
	 
	 /**
	  * Board geometry in virtual units: the coloured ring lies between innerRadius and outerRadius
	  * around (384, 552), and the disc inside innerRadius is the start button.
	  */
	 private int outerRadius = 370;
	 private int innerRadius = 140;
	 private int circleRadius = outerRadius;
	 private int circleCenterX = 384;
	 private int circleCenterY = 552;

    public GameLogic(Activity act, int interval) {
    	activity = act;
    	animView = activity.findViewById(R.id.anim_view);
    	pollInterval = interval;
    	hasInitialized = false;
    	// The cast requires the Activity passed in to be a CymeVelActivity.
    	animView.setOnTouchListener((CymeVelActivity)activity);
    	
        mainThread = new Thread(new Runnable() {
    		public void run() {
    			// Game loop on its own thread. It ticks every pollInterval ms, and both
    			// initialization and all state changes here run off the UI thread. It ends when
    			// the activity interrupts it on destroy.
    			while (!Thread.currentThread().isInterrupted()) {
    				executeLogic();
    				try {
    					Thread.sleep(pollInterval);
    				} catch (InterruptedException e) {
    					// Catching the exception clears the interrupt flag, so returning here is
    					// what ends the loop when the interrupt arrives during sleep.
    					return;
    				}
    			}
    		}
    	});
    	mainThread.start();
    }
    
	
    private void delay(int milli) {
       try {
            Thread.sleep(milli);
        } catch (InterruptedException e) {
            e.printStackTrace(); 
        }
        
    }
    /**
     * Called once from executeLogic, on the game thread, after the screen size is known. The order
     * matters: holders must exist before they are positioned, buttons before enterMainScreen, and
     * text fields before executeLogic writes to them later in the same tick.
     */
    public void initializeGame() {
        // Up to 4 simultaneous streams on the music stream.
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundPoolMap = new HashMap<Integer, Integer>();
        animView.setResources(activity, soundPool);
        // Each load returns a sample id, which is stored under the matching SOUND_* key.
        soundPoolMap.put(SOUND_RED, soundPool.load(activity.getBaseContext(), R.raw.red, 1));
        soundPoolMap.put(SOUND_GREEN, soundPool.load(activity.getBaseContext(), R.raw.green, 1));
        soundPoolMap.put(SOUND_BLUE, soundPool.load(activity.getBaseContext(), R.raw.blue, 1));
        soundPoolMap.put(SOUND_YELLOW, soundPool.load(activity.getBaseContext(), R.raw.yellow, 1));
        soundPoolMap.put(SOUND_BUTTON_CLICK, soundPool.load(activity.getBaseContext(), R.raw.button_click, 1));
        soundPoolMap.put(SOUND_START_CLICK, soundPool.load(activity.getBaseContext(), R.raw.start_click, 1));
        soundPoolMap.put(SOUND_FAILURE, soundPool.load(activity.getBaseContext(), R.raw.failure, 1));
		
        // setting animation lists
        graphicMap = new HashMap<Integer, MultimediaHolder>();
    	graphicMap.put(GAME_SCREEN, new MultimediaHolder(activity, NO_SOUND, R.drawable.main_board));
    	
        // Each colour's animation is bound to that colour's sound, so loading the holder both
        // flashes the pad and plays its tone.
        graphicMap.put(SELECT_RED, new MultimediaHolder(activity, SOUND_RED, R.drawable.red_button_animation, 4, 2, 0.3));
        graphicMap.put(SELECT_GREEN, new MultimediaHolder(activity, SOUND_GREEN, R.drawable.green_button_animation, 4, 2, 0.3));
        graphicMap.put(SELECT_BLUE, new MultimediaHolder(activity, SOUND_BLUE, R.drawable.blue_button_animation, 4, 2, 0.3));
        graphicMap.put(SELECT_YELLOW, new MultimediaHolder(activity, SOUND_YELLOW, R.drawable.yellow_button_animation, 4, 2, 0.3));
        
        graphicMap.put(MAIN_SCREEN, new MultimediaHolder(activity, NO_SOUND, R.drawable.schermata_iniziale));
        graphicMap.put(HELP_SCREEN, new MultimediaHolder(activity, NO_SOUND, R.drawable.help));
        // Sound-only holders: loading them just plays a click or the failure tone.
        graphicMap.put(BUTTON_CLICK, new MultimediaHolder(activity, SOUND_BUTTON_CLICK));
        graphicMap.put(CREDITS_SCREEN, new MultimediaHolder(activity, NO_SOUND, R.drawable.credits));
        graphicMap.put(START_BUTTON, new MultimediaHolder(activity, NO_SOUND, R.drawable.start_button_still));
        graphicMap.put(START_BUTTON_ANIMATION, new MultimediaHolder(activity, SOUND_START_CLICK, R.drawable.start_button_still_animation, 4, 2, 0.3));
        graphicMap.put(GAME_FAILURE, new MultimediaHolder(activity, SOUND_FAILURE));
        graphicMap.put(GAME_OVER_SCREEN, new MultimediaHolder(activity, NO_SOUND, R.drawable.end_of_game));
        
        // set positions
        MultimediaHolder animationHolder;
        // Each colour image is placed at the top-left of its quadrant square (side circleRadius)
        // around the board centre: red is top-right, green top-left, blue bottom-left, yellow
        // bottom-right. For example, red sits at virtual (384, 182) and is converted to pixels
        // because holders use screen coordinates.
        animationHolder = graphicMap.get(SELECT_RED);
        animationHolder.x = translateCoordinatesInv(circleCenterX);
        animationHolder.y = translateCoordinatesInv(circleCenterY - circleRadius);
        animationHolder = graphicMap.get(SELECT_GREEN);
        animationHolder.x = translateCoordinatesInv(circleCenterX - circleRadius);
        animationHolder.y = translateCoordinatesInv(circleCenterY - circleRadius);
        animationHolder = graphicMap.get(SELECT_BLUE);
        animationHolder.x = translateCoordinatesInv(circleCenterX - circleRadius);
        animationHolder.y = translateCoordinatesInv(circleCenterY);
        animationHolder = graphicMap.get(SELECT_YELLOW);
        animationHolder.x = translateCoordinatesInv(circleCenterX);
        animationHolder.y = translateCoordinatesInv(circleCenterY);
        animationHolder = graphicMap.get(START_BUTTON);
        // The start images are offset 128 virtual units up and left of the board centre.
        animationHolder.x = translateCoordinatesInv(circleCenterX-128);
        animationHolder.y = translateCoordinatesInv(circleCenterY-128);
        animationHolder = graphicMap.get(START_BUTTON_ANIMATION);
        animationHolder.x = translateCoordinatesInv(circleCenterX-128);
        animationHolder.y = translateCoordinatesInv(circleCenterY-128);

        
        // controlli
        buttonQuit = new SimpleButton(620, 920, 140, 80, new onClickCallback() {
        	@Override
        	public void execute(int x, int y) {
        		animView.loadResource(graphicMap.get(BUTTON_CLICK));
        		
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage("Are you sure you want to exit?")
				       .setCancelable(false)
				       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                System.exit(0);
				           }
				       })
				       .setNegativeButton("No", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
				AlertDialog alert = builder.create();
				
				alert.show(); //show popup
        	}
        });
        // Help and Credits only swap the background and leave Back and Play active, so the player
        // can return or start straight from there.
        buttonHelp = new SimpleButton(10, 350, 140, 70, new onClickCallback() {
        	@Override
        	public void execute(int x, int y) {
        		animView.loadResource(graphicMap.get(BUTTON_CLICK));
        		animView.removeResource(currentBackground);
        		currentBackground = graphicMap.get(HELP_SCREEN);
        		animView.loadResource(currentBackground);
        		inactivateButtons();
        		buttonBack.isActive = true;
        		buttonPlay.isActive = true;
        	}
        });
        buttonBack = new SimpleButton(630, 910, 130, 90, new onClickCallback() {
        	@Override
        	public void execute(int x, int y) {
        		animView.loadResource(graphicMap.get(BUTTON_CLICK));
        		enterMainScreen();
        	}
        });
        buttonCredits = new SimpleButton(550, 400, 210, 90, new onClickCallback() {
        	@Override
        	public void execute(int x, int y) {
        		animView.loadResource(graphicMap.get(BUTTON_CLICK));
        		animView.removeResource(currentBackground);
        		currentBackground = graphicMap.get(CREDITS_SCREEN);
        		animView.loadResource(currentBackground);
        		inactivateButtons();
        		buttonBack.isActive = true;
        		buttonPlay.isActive = true;
        	}
        });
        // Shows the board with only Quit and Start active; the colour pads stay off until
        // doPlayback has shown the whole sequence.
        buttonPlay = new SimpleButton(0, 890, 200, 120, new onClickCallback() {
        	@Override
        	public void execute(int x, int y) {
        		animView.loadResource(graphicMap.get(BUTTON_CLICK));
        		animView.removeResource(currentBackground);
        		currentBackground = graphicMap.get(GAME_SCREEN);
        		animView.loadResource(currentBackground);
        		actualState = gameStatus.gsWaitToStart;
        		inactivateButtons();
        		buttonQuit.isActive = true;
                buttonRed.isActive = false;
                buttonGreen.isActive = false;
                buttonBlue.isActive = false;
                buttonYellow.isActive = false;
                buttonStart.isActive = true;
                animView.loadResource(graphicMap.get(START_BUTTON));
        	}
        });
        // Unlike Play, this does not reload or enable the start button; newGame starts the next
        // playback right away.
        buttonPlayAgain = new SimpleButton(0, 900, 280, 120, new onClickCallback() {
        	@Override
        	public void execute(int x, int y) {
        		animView.loadResource(graphicMap.get(BUTTON_CLICK));
        		animView.removeResource(currentBackground);
        		currentBackground = graphicMap.get(GAME_SCREEN);
        		animView.loadResource(currentBackground);
        		actualState = gameStatus.gsWaitToStart;
        		inactivateButtons();
        		buttonQuit.isActive = true;
         		newGame();         		
        	}
        });
        // Each pad's rectangle is its whole quadrant square, so the callback also checks that the
        // distance from the board centre lies strictly between innerRadius and outerRadius. For
        // example, a tap at (384, 300) is 252 units away and counts as red, while a tap at (700,
        // 200) is about 474 away and is ignored.
        buttonRed = new SimpleButton(circleCenterX, circleCenterY - circleRadius, circleRadius, circleRadius, new onClickCallback() {
        	@Override
        	public void execute(int x, int y) {
        		int radius = (int) Math.sqrt(( circleCenterX - x) * (circleCenterX - x)
        				+ (circleCenterY - y) * (circleCenterY - y));
        		if(radius > innerRadius && radius < outerRadius){
            			animView.loadResource(graphicMap.get(SELECT_RED));
            			executeTouch(RedTouch);        			
        		}
        	}
        });
        buttonGreen = new SimpleButton(circleCenterX - circleRadius, circleCenterY - circleRadius, circleRadius, circleRadius, new onClickCallback() {
        	@Override
        	public void execute(int x, int y) {
        		int radius = (int) Math.sqrt(( circleCenterX - x) * (circleCenterX - x)
        				+ (circleCenterY - y) * (circleCenterY - y));
        		if(radius > innerRadius && radius < outerRadius){
            		animView.loadResource(graphicMap.get(SELECT_GREEN));
            		
            		executeTouch(GreenTouch);   
        		}
        			
        	}
        });
        buttonBlue = new SimpleButton(circleCenterX - circleRadius, circleCenterY, circleRadius, circleRadius, new onClickCallback() {
        	@Override
        	public void execute(int x, int y) {
        		int radius = (int) Math.sqrt(( circleCenterX - x) * (circleCenterX - x)
        				+ (circleCenterY - y) * (circleCenterY - y));
        		if(radius > innerRadius && radius < outerRadius){
            		animView.loadResource(graphicMap.get(SELECT_BLUE));
            		
            		executeTouch(BlueTouch); 
        		}
        	}
        });
        buttonYellow = new SimpleButton(circleCenterX, circleCenterY, circleRadius, circleRadius, new onClickCallback() {
        	@Override
        	public void execute(int x, int y) {
        		int radius = (int) Math.sqrt(( circleCenterX - x) * (circleCenterX - x)
        				+ (circleCenterY - y) * (circleCenterY - y));
        		if(radius > innerRadius && radius < outerRadius){
            		animView.loadResource(graphicMap.get(SELECT_YELLOW));
        			executeTouch(YellowTouch); 
        		}
        		
        	}
        });
        // The hit test accepts only taps within innerRadius of the centre, so the corners of this
        // square do nothing. It swaps the still image for the pressed animation and disables
        // itself before the game begins.
        buttonStart = new SimpleButton(circleCenterX - innerRadius, circleCenterY - innerRadius, innerRadius * 2, innerRadius * 2, new onClickCallback() {
        	@Override
        	public void execute(int x, int y) {
        		int radius= (int) Math.sqrt(( circleCenterX - x) * (circleCenterX - x)
        				+ (circleCenterY - y) * (circleCenterY - y));
        		if(radius< innerRadius){
        			
            		animView.loadResource(graphicMap.get(START_BUTTON_ANIMATION));
            		animView.removeResource(graphicMap.get(START_BUTTON));
            		
	 
	           		buttonStart.isActive = false;       		
	        		newGame();
        		}
        	}
        });
        
        // onTouch tries buttons in this order and stops at the first IsClick that returns true, so
        // the order matters where rectangles overlap, as Quit and Back do, and as Play and
        // PlayAgain do.
        buttonVector.add(buttonQuit);
        buttonVector.add(buttonHelp);
        buttonVector.add(buttonBack);
        buttonVector.add(buttonCredits);
        buttonVector.add(buttonPlay);
        buttonVector.add(buttonRed);
        buttonVector.add(buttonGreen);
        buttonVector.add(buttonBlue);
        buttonVector.add(buttonYellow);
        buttonVector.add(buttonStart);
        buttonVector.add(buttonPlayAgain);
				
		// Sets actualState to gsInitial before hasInitialized lets onTouch and the state switch
		// run.
		enterMainScreen();
		hasInitialized = true;

        // loading text
        textScore = new TextField(activity, translateCoordinatesInv(circleCenterX), translateCoordinatesInv(circleCenterY), "Cousine-Italic-Latin.ttf", screenWidth / 6);
        textScore.paint.setColor(Color.WHITE);
        textScore.paint.setTextAlign(Paint.Align.CENTER);
        textRunning = new TextField(activity, translateCoordinatesInv(circleCenterX), translateCoordinatesInv(circleCenterY), "Cousine-Italic-Latin.ttf", screenWidth / 12);
        // Moves the running count one and a fifth of its own line spacing below the score.
        textRunning.y += (int)((int)textRunning.paint.getFontSpacing() * 1.2);
        textRunning.paint.setColor(Color.GRAY);
        textRunning.paint.setTextAlign(Paint.Align.CENTER);
        textScoreFinal = new TextField(activity, translateCoordinatesInv(circleCenterX), translateCoordinatesInv(circleCenterY), "Cousine-Italic-Latin.ttf", screenWidth / 6);
        textScoreFinal.paint.setColor(Color.YELLOW);
        textScoreFinal.paint.setTextAlign(Paint.Align.CENTER);
        // Kept hidden until the first flash of playback.
        textScore.isVisible = false;
        textRunning.isVisible = false;
        textScoreFinal.isVisible = false;
        animView.loadResource(textScore);
        animView.loadResource(textRunning);
        animView.loadResource(textScoreFinal);
    }
    
    /**
     * Used at startup and by Back: it returns to the menu state and leaves only the four menu
     * buttons active.
     */
    void enterMainScreen() {
		actualState = gameStatus.gsInitial;
		animView.removeResource(currentBackground);     			
		currentBackground = graphicMap.get(MAIN_SCREEN);
		animView.loadResource(currentBackground);
		inactivateButtons();
		buttonQuit.isActive = true;
		buttonHelp.isActive = true;
		buttonCredits.isActive = true;
		buttonPlay.isActive = true;
    }

    void executeTouch(int touch){
    	// sequenceIndex advances even on a wrong tap. The doPlay check and errorHandle both rely
    	// on this. A tap after the whole sequence is matched, before doPlay disables the colour
    	// buttons, is ignored.
    	if(sequenceIndex >= sequenceVector.size())
    		return;
    	// The index is advanced whether or not the tap matches. For example, with sequence [2, 0,
    	// 3] and runningPoints 3, tapping Blue and then Red leaves runningPoints at 1 and
    	// sequenceIndex at 2.
    	if(sequenceVector.get(sequenceIndex++)==touch)
    		runningPoints--;
    	else
    		errorHandle();
    }
    
    /**
     * Ends the game: moving to gsWaitToStart stops executeLogic from ticking playback or play, and
     * only Quit and PlayAgain stay active.
     */
    void errorHandle()
    {
    	actualState = gameStatus.gsWaitToStart;
    	animView.loadResource(graphicMap.get(GAME_FAILURE));
		animView.removeResource(currentBackground);			
        currentBackground = graphicMap.get(GAME_OVER_SCREEN);
        animView.loadResource(currentBackground);
		inactivateButtons();
		buttonQuit.isActive = true;
        buttonPlayAgain.isActive = true;
        textScore.isVisible = false;
        textRunning.isVisible = false;
        textScoreFinal.isVisible = true ;
        // The final score does not count the colour added for the failed round: failing with five
        // colours in the sequence shows 4.
        textScoreFinal.renderText = Integer.toString(sequenceVector.size()-1);
    }
    
	/**
	 * Disables every button in buttonVector; callers then re-enable just the ones their screen
	 * needs.
	 */
	void inactivateButtons() {
		for (int i = 0; i < buttonVector.size(); i++) {
			buttonVector.get(i).isActive = false;
		}
	}

    /**
     * Called from Start and PlayAgain: it clears the previous game and lets growSequence add the
     * first colour and begin playback.
     */
    public void newGame()
    {
    	textScoreFinal.isVisible = false;
    	runningPoints = 0;
    	sequenceIndex = 0;
    	sequenceVector.clear();

        growSequence(); 
    }
    
    /**
     * Flashes a colour during playback by loading the same holder that a tap on that pad loads; a
     * value outside 0 to 3 shows nothing.
     */
    void drawListElement(int index)
    {
    	
    	switch(sequenceVector.get(index)){
    	 case RedTouch:
       		 animView.loadResource(graphicMap.get(SELECT_RED));
       		 break;
    	 case GreenTouch:
    		 animView.loadResource(graphicMap.get(SELECT_GREEN));
    		 break;
    	 case BlueTouch:
    		 animView.loadResource(graphicMap.get(SELECT_BLUE));
    		 break;
    	 case YellowTouch:
    		 animView.loadResource(graphicMap.get(SELECT_YELLOW));
    		 break;
    	}
    }
    
    private void growSequence()
    {
    	// nextInt(4) yields 0 to 3, which are exactly the four colour codes.
    	sequenceVector.add(randomGenerator.nextInt(4));
    	
    	playBack = true;
        actualState = gameStatus.gsPlayback;
        // Rewinds the shared cursor so playback starts from the first colour, and clears
        // runningPoints so the running display shows "---" while the sequence plays.
        sequenceIndex = 0;
    	runningPoints = 0;
    	delayFramesCnt = 1000/pollInterval;
    }
    
    /**
     * One game tick. It is synchronized with onTouch, and it also performs the one-time setup.
     */
    public synchronized void executeLogic() {
    	// The view reports 0 width or height until it has been laid out, so initialization waits
    	// for a real size. Every position and font size below depends on minDimension and
    	// screenWidth.
    	if (!hasInitialized) {
    		if (animView.getWidth() == 0 || animView.getHeight() == 0) {
    			return;
    		}
            screenCenterX = animView.getWidth() / 2;
            screenCenterY = animView.getHeight() / 2;
            screenWidth = animView.getWidth();
            screenHeight = animView.getHeight();
            minDimension = Math.min(screenWidth, screenHeight);
            
    		initializeGame();
    	}

        // gsInitial and gsWaitToStart have no per-tick work; they change only through taps.
        switch(actualState){
        	case gsPlayback:
        		doPlayback();
        		break;
        	case gsPlay:
        		doPlay();
        		break;
        }
        
        // Shows the number of completed rounds. During the first round the size is 1, so "---" is
        // shown; during the third round it shows 2.
        if(sequenceVector.size()-1 > 0){
        	textScore.renderText = Integer.toString(sequenceVector.size()-1);
        }
        else{
        	textScore.renderText = "---";
        }
        // Shows the taps left in the round, or "---" when none are left, including throughout
        // playback.
        if(runningPoints > 0){
        	textRunning.renderText = Integer.toString(runningPoints);
        }
        else{
        	textRunning.renderText = "---";
        }
        
        
        animView.show();
    }

    void doPlayback(){
        // Counts ticks, not milliseconds. growSequence loads roughly one second of ticks before
        // the first flash, and each later flash waits about 300 ms. Example: with pollInterval 50,
        // that is 20 ticks, then 6 ticks between flashes. pollInterval must be positive and no
        // larger than the wait it divides.
        if(--delayFramesCnt <= 0){
        	// The score texts first become visible here, on the first flash after newGame.
        	textScore.isVisible = true;
        	textRunning.isVisible = true;
	        drawListElement(sequenceIndex++);
	        // After the last flash, the cursor is reset for matching, runningPoints becomes the
	        // full length, and only then are the pads enabled, so taps made during playback never
	        // reach executeTouch.
	        if(sequenceIndex >= sequenceVector.size()){
	        	sequenceIndex = 0;
	        	runningPoints = sequenceVector.size();
	    		actualState = gameStatus.gsPlay;
	    		buttonRed.isActive = true;
	            buttonGreen.isActive = true;
	            buttonBlue.isActive = true;
	            buttonYellow.isActive = true;
	        }      	
        	delayFramesCnt = 300/pollInterval;
        }
    }
    
    /**
     * The round is complete once executeTouch has moved the cursor past the last colour. A wrong
     * tap has already left gsPlay through errorHandle, so reaching the end here means every tap
     * matched. The pads are disabled before the next playback.
     */
    void doPlay(){
    	if(sequenceIndex >= sequenceVector.size()){
	        buttonRed.isActive = false;
	        buttonGreen.isActive = false;
	        buttonBlue.isActive = false;
	        buttonYellow.isActive = false;
	        growSequence(); 
    	}

    }
    
    // function used to translate between real screen coordinates and dummy
    // suffix "inv" take a scaled coordinates and return a screen one
    // convertion factor is set in executeLogic()
    int translateCoordinatesInv(int coord) {
    	// Maps a coordinate on the 768-unit virtual layout to screen pixels, scaled by the smaller
    	// screen side. Example: with minDimension 480, the virtual 384 becomes 384*480/768 = 240.
    	// Multiplying before dividing keeps precision in integer math; minDimension must be set
    	// before any call, or every result is 0.
    	return (coord * minDimension) / 768;
    }
    int translateCoordinates(int coord) {
    	// Inverse of translateCoordinatesInv: screen pixels back to the 768-unit layout that all
    	// SimpleButton rectangles use. With minDimension 480, a touch at 240 maps to 384. Integer
    	// rounding means a round trip can be off by a unit. Divides by minDimension, so it must
    	// not run before executeLogic has measured the view.
    	return (coord * 768) / minDimension;
    }

	// Synchronized with executeLogic, so a tap and a game tick never change the state at once.
	public synchronized boolean onTouch(View v, MotionEvent event) {
		// The view is not measured, nor the buttons made, before the first game tick has run.
		if (!hasInitialized)
			return false;
		// Touch coordinates are in view pixels.
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		// Both axes are divided by the same minDimension, so the virtual layout keeps its
		// proportions on any aspect ratio.
		int traslated_x = translateCoordinates(x); 
		int traslated_y = translateCoordinates(y); 
		
		for(int i=0; i<buttonVector.size(); i++)
		{
			if(buttonVector.get(i).IsClick(traslated_x, traslated_y))
				break;
		}
		// Always returns false, whether or not a button handled the tap.
		return false;
	}
}
