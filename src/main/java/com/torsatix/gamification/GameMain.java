package com.torsatix.gamification;

import android.app.Activity;
import android.os.Bundle;

/**
 * The order-confirmation game. There is no game: it closes at once with RESULT_CANCELED and no
 * "score", so OrderConfirmation credits no points. Its button in OrderConfirmation is always hidden.
 */
public class GameMain extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
