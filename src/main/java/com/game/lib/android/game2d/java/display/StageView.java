package com.game.lib.android.game2d.java.display;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.game.lib.android.game2d.java.events.StageEvent;

/**
 * A SurfaceView showing a Stage. When its surface is created and sized it dispatches
 * StageEvent.CREATE on the UI thread, then redraws the stage every 40 ms until the surface is
 * destroyed.
 */
public class StageView extends SurfaceView implements SurfaceHolder.Callback {
	private final Stage stage;
	private boolean created;

	private final Runnable render = new Runnable() {
		public void run() {
			Canvas canvas = getHolder().lockCanvas();
			if (canvas != null) {
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);
				stage.draw(canvas);
				getHolder().unlockCanvasAndPost(canvas);
			}
			postDelayed(this, 40);
		}
	};

	public StageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		stage = new Stage(context);
		getHolder().addCallback(this);
	}

	public Stage getStage() {
		return stage;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		created = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		stage.setSize(width, height);
		if (created) {
			created = false;
			stage.dispatchEvent(new StageEvent(StageEvent.CREATE));
		}
		removeCallbacks(render);
		post(render);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		removeCallbacks(render);
	}
}
