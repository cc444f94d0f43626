/*
 * Hosts the game: builds a GameLogic on a 50 ms tick, passes each touch on to it and stops its
 * thread on teardown.
 */
package cymevel.benamati.it;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

public class CymeVelActivity extends Activity implements View.OnTouchListener {
	GameLogic gameLogic;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// GameLogic's timings are worked out for a 50 ms tick.
		gameLogic = new GameLogic(this, 50);
	}

	@Override
	protected void onDestroy() {
		// Interrupting the game thread here lets it end; a test checks that it has stopped after
		// destroy.
		gameLogic.mainThread.interrupt();
		super.onDestroy();
	}

	public boolean onTouch(View v, MotionEvent event) {
		return gameLogic.onTouch(v, event);
	}
}
