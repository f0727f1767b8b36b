/*
 * Holds a context, payload and kind so an action can run later; kind 0 stops a question countdown,
 * and any other kind sends a level-rank request with an update listener.
 */
package app.battle;

import android.content.Context;

import live.brainbattle.MatchFlipActivityApp;

import api.LvRankRequest;
import quiz.Question;
import app.recycler.ui.UpdateListener;

public final class ActionRunnable implements Runnable {

	public final int kind;
	public final Object payload;
	public final Context context;

	public ActionRunnable(Context ctx, Object o, int kind) {
		this.kind = kind;
		this.context = ctx;
		this.payload = o;
	}

	@Override
	public final void run() {
		switch (this.kind) {
			case 0: {
				// Kind 0 needs the context to be a MatchFlipActivityApp and the payload a
				// Question, or these casts throw.
				MatchFlipActivityApp.stopCountdown(((MatchFlipActivityApp) this.context), ((Question) this.payload));
				break;
			}
			default: {
				LvRankRequest.execute(this.context, ((UpdateListener) this.payload));
				break;
			}
		}
	}
}
