/*
 * Keeps drawn objects in order with a linear undo/redo cursor. undoIndex marks the last visible
 * object, and draw renders objects only up to it. Adding an object after an undo discards the
 * undone tail, so redo is no longer possible past that point.
 */
package com.dornetix.sketch;

import android.graphics.Canvas;

import java.util.ArrayList;

public class SketchManager {

    private ArrayList<SketchObject> sketchObjs = new ArrayList<SketchObject>();
	/**
	 * Index of the last visible object; -1 means none is shown.
	 */
	private int undoIndex;

	public SketchManager(){
        
    }
    public void clear(){
        for(int i=0; i < sketchObjs.size(); i++){
            sketchObjs.get(i).clear();
        }
		// Empties each object's points, then drops the objects from the list.
		sketchObjs.clear();
		undoIndex = -1;
    }

    public void addObject( SketchObject obj )
    {
		// drop objects that were undone before adding a new one
		if(undoIndex < sketchObjs.size()-1){
			// For example, with five objects and undoIndex 2, indices 4 and 3 are removed before
			// the append.
			for(int i = sketchObjs.size() -1 ; i >= undoIndex + 1; i--){
				sketchObjs.remove(i);
			}
		}
		sketchObjs.add( obj );
		undoIndex = sketchObjs.size() - 1;

	}

    public void draw( Canvas canvas )
    {
        for( int i = 0; i < sketchObjs.size(); i++){
			if(undoIndex < i)break;
            sketchObjs.get(i).draw( canvas );
        }
    }

	public void undo(){
		if(undoIndex <= -1){
			return;
		}
		undoIndex--;
	}
	public void redo(){
		// Redo stops at the last stored object.
		if(undoIndex >= sketchObjs.size()-1){
			return;
		}
		undoIndex++;
	}
}
