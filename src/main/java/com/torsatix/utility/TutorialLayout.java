package com.torsatix.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports key events to an optional listener.
 */
public class TutorialLayout extends LinearLayout{

	private KeyEventListener mListener;
    public TutorialLayout(Context context, AttributeSet attrs,
    		int defStyleAttr){
    	
    	super(context, attrs, defStyleAttr);
    }
    
    public TutorialLayout(Context context, AttributeSet attrs){
    	
    	super(context, attrs);
    }
    
    public TutorialLayout(Context context){
    	
    	super(context);
    }   
    
    
    //passes every key event to the listener without consuming it
    @Override
    public boolean dispatchKeyEvent(KeyEvent evt){
    	
    	if(mListener !=null){
    	
    	mListener.onKeyEvent(evt);}
    	
    	// The event is then dispatched normally so child views still receive it.
    	return super.dispatchKeyEvent(evt);
    }
    
/**
 * Passing null turns reporting off.
 */
public void	 setKeyEventListener(KeyEventListener listener){
	this.mListener = listener;
				
}

public interface KeyEventListener{
	    void onKeyEvent(KeyEvent event);
	    
	}
}
