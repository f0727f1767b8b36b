/*
 * Runs one instant game screen: onCreate builds a ChallengeTimer wired to gameListener and starts
 * a countdown whose end calls restart on it. Results reach gameListener.onUpdate, are moved to the
 * UI thread and are shown through showResultDialog. playCount counts rounds started by the
 * countdown, and a play-again button is offered only while it is below 2. showPlayAgain starts a
 * further countdown with byEngine set to true.
 */
package live.brainbattle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import app.battle.ChallengeTimer;
import app.recycler.ui.UpdateListener;
import app.ui.DialogBuilder;

import com.renlevik.plugin.moxi.R;

public class MainActivityInstant
extends Activity
{
	public static final int INIT_STATE = 0;
	
	/**
	 * Incremented when each countdown ends, just before the controller restarts.
	 */
	private int playCount;
	private ChallengeTimer gameController;
	private Handler countdownHandler;
	
	public MainActivityInstant()
	{
		super();

		this.playCount = 0;
	}
	
	final UpdateListener gameListener = new UpdateListener() {
		@Override
		public void onUpdate(final int op, final Object o) {
			// Dialog work runs on the UI thread, whichever thread calls onUpdate.
			MainActivityInstant.this.runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						try
						{
							// Codes 0, 1 and 2 hide the battle panel and report a win, loss or
							// draw. Code -1 keeps the panel and never offers play again, while -2
							// keeps the panel and offers it by count. Any other code does nothing.
							switch ( op )
							{
								case 0: // win
								{
									MainActivityInstant.showResultDialog(MainActivityInstant.this, getString(R.string.result_win), true, MainActivityInstant.this.playCount < 2 );
							  	  
									break;
								}
								case 1: // lose
								{
									MainActivityInstant.showResultDialog(MainActivityInstant.this, getString(R.string.result_lose), true, MainActivityInstant.this.playCount < 2 );
									break;
								}
								case 2: // draw
								{
									MainActivityInstant.showResultDialog(MainActivityInstant.this, getString(R.string.result_draw), true, MainActivityInstant.this.playCount < 2 );
									break;
								}
								case -1: // daily limit reached
								{
									MainActivityInstant.showResultDialog(MainActivityInstant.this, getString(R.string.error_daily_limit_reached), false, false );
									break;
								}
								case -2: // network not available
								{
									MainActivityInstant.showResultDialog(
										MainActivityInstant.this,
										getString(R.string.error_network_not_available),
										false,
										MainActivityInstant.this.playCount < 2);
									break;
								}
							}
						} catch (Exception ex) {
					
							// A failure while showing the dialog is only printed.
							ex.printStackTrace();
						}
					}
				}
			);
		}
	};

	final void showPlayAgain()
	{
		startCountdown( true );
	}
	
	final void startCountdown( final boolean byEngine )
	{
		try
		{
	  	  // The counter shows "3" at once, and the handler then steps to 2, 1 and "GO" before
	  	  // hiding it, one second apart.
	  	  final TextView tvCounter = (TextView)MainActivityInstant.this.findViewById(R.id.tv_counter);
	  	  final Activity instant = MainActivityInstant.this;
	  	  tvCounter.setText("3");
	  	  tvCounter.startAnimation(AnimationUtils.loadAnimation(instant, android.R.anim.fade_in));
	  	  tvCounter.setVisibility(View.VISIBLE);
	  	  
	  	  countdownHandler = new Handler()
	  	  {
	  		@Override
	  		public void handleMessage(Message msg) {
        // arg1 is the value to show next: 2, then 1, then 0 shown as GO. The value -1 ends the
        // countdown about four seconds after it began.
        final int val = msg.arg1;
        if ( val == -1 )
        {
          tvCounter.startAnimation(AnimationUtils.loadAnimation(instant, android.R.anim.fade_out));
          tvCounter.setVisibility(View.GONE);
          // After the first round playCount is 1, so the result dialog still offers play again;
          // after the second it is 2 and no longer does.
          ++MainActivityInstant.this.playCount;
          MainActivityInstant.this.gameController.restart(byEngine);
        }
        else {
          if (val == 0)
            tvCounter.setText("GO");
          else
            tvCounter.setText("" + msg.arg1);

          Message newmsg = new Message();
          newmsg.what = 15;
          newmsg.arg1 = msg.arg1 - 1;
          sendMessageDelayed(newmsg, 1000);
        }
	  		}
	  	  };
	  	  
	  	  Message msg = new Message();
	  	  msg.what = 15;
	  	  msg.arg1 = 2;
	  	  countdownHandler.sendMessageDelayed(msg, 1000);
		} catch ( Exception ex ) {
			// A failure while setting up the countdown is logged and its stack trace printed.
			Log.e("MainActInstant","ERROR in onReady go!!!");
		  	ex.printStackTrace();
		}
	}
	
	@Override
  	protected final void onCreate( Bundle state )
  	{
		super.onCreate(state);
    
    app.filters.AppUtils.applyTheme( this );
		setContentView( R.layout.main_activity_instant );
    
    this.gameController = new ChallengeTimer(this,this.gameListener);
    
	  startCountdown(false);

		Intent intent  = getIntent();
		intent.getAction();
		intent.getData();
	}
	
	@Override
	public final void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);
	}
	
	/**
	 * hide_battle_panel hides the in-game panel. The dialog cannot be cancelled, its positive
	 * button is handled by MarketOpenListener, and the play-again button is added only when
	 * show_play_again is true.
	 */
	static void showResultDialog(MainActivityInstant mainActivityInstant, final String message, boolean hide_battle_panel, boolean show_play_again) {
		
		if ( hide_battle_panel )
			mainActivityInstant.findViewById(R.id.battle_panel).setVisibility(View.GONE);
		
		Context context = mainActivityInstant;
		DialogBuilder builder = new DialogBuilder( context, 1);
		builder.setup();
		builder.setIcon(R.drawable.img_rise_big);
		builder.setMessage( message );
		builder.setCancelable(false);
		
		final androidx.appcompat.app.AlertDialog ad = builder.create();
		
		builder.setPositiveButton(R.string.click_to_install, new MarketOpenListener(mainActivityInstant,ad) );
		
		if ( show_play_again )
			builder.setNegativeButton(R.string.play_again, new DialogActionListener(mainActivityInstant,ad) );
	}
}
