/*
 * Animates a row of one to three dots in a TextView, changing every 250 ms while running. start()
 * shows the view and posts a tick to a private Handler. Each tick advances the shared dotIndex,
 * redraws the dots and schedules the next tick, so the loop keeps itself going. stop() removes
 * pending ticks, drops the handler and hides the view.
 */
package com.cyvolio.niux.mobilegame.sdk.common.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class AnimationDot extends TextView {
	private int dotIndex;
	
	private Handler dotHandler;
    /**
     * Holds the view only weakly, so a queued tick does not keep a discarded view alive; once the
     * view is collected, the tick returns without rescheduling and the loop ends.
     */
    private static class DotHandler extends Handler {
    	
    	private WeakReference<AnimationDot> dotView;
        
        public DotHandler(AnimationDot dotView) {
            this.dotView = new WeakReference<AnimationDot>(dotView);
        }

        @Override
        public void handleMessage(Message msg) {
        	
        	AnimationDot dot = dotView.get();
        	if(dot == null) return;
        	
            switch(msg.what) {
				case 506428: 
					String dotStrings = "";
					dot.dotIndex++;
					// dotIndex wraps from 3 to 1, so starting from 0 the text shows ".", "..",
					// "...", "." and so on.
					if(dot.dotIndex > 3) {
						dot.dotIndex = 1;
					}
					else if(dot.dotIndex < 1) {
						dot.dotIndex = 3;
					}
					for(int i = 1; i <= dot.dotIndex; i++) {
						dotStrings += ".";
					}
					dot.setText(dotStrings);
					removeMessages(506428);
            		sendEmptyMessageDelayed(506428, 250);
					break;
                default:
                    break;
            }
            
        }
    }
    
    
	public AnimationDot(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        initHandler();
	}
	
	public AnimationDot(Context context, AttributeSet attrs) {
		super(context, attrs);
        initHandler();
	}

	public AnimationDot(Context context) {
		super(context);
        initHandler();
	}
	
    private void initHandler() {
    	dotIndex = 0;
        if(null == dotHandler) {
            dotHandler = new DotHandler(this);
        }
    }
	
	public void start() {
		// After stop() the view is GONE and the handler is null, so this branch rebuilds the
		// handler and resets the count; an already visible view keeps its handler.
		if(this.getVisibility() != View.VISIBLE) {
			this.setVisibility(View.VISIBLE);
			initHandler();
		}
		// Removing any queued tick first keeps a single loop running when start() is called while
		// the view is already animating.
		dotHandler.removeMessages(506428);
		dotHandler.sendEmptyMessage(506428);
		
	}
	
	public void stop() {
    	if(null != dotHandler) {
    		dotHandler.removeMessages(506428);
    		dotHandler = null;
    	}
		this.setVisibility(View.GONE);
	}
	

}
