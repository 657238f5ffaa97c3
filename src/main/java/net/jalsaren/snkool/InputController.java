package net.jalsaren.snkool;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;

//Gesture listener that tracks taps, flings and a touch that follows a tap
public class InputController implements GestureDetector.GestureListener {
    boolean flinging = false;
    boolean tap = false;
    boolean isDown = false;
    boolean clickThenHold = false; //Set when a touch follows a single tap

    public InputController() {

    }


    /**
     * A tap left from the previous gesture turns this touch into a tap-then-hold. The tap flag is
     * cleared so it counts once.
     */
    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {

        //setting the values to defaults when the controller is touched
        flinging = false;

        //Check for a touch that follows a tap
        clickThenHold = false;
        if (tap == true) clickThenHold = true;
        tap = false;
        // Returning false lets other input processors see the event too.
        return false;
    }

    //Tap event
    @Override
    public boolean tap(float x, float y, int count, int button) {

        // Only a single tap arms the hold; a double tap clears it.
        tap = false;
        clickThenHold = false;
        if (count == 1) tap = true;
        return false;
    }


    //Listener for the long press
    @Override
    public boolean longPress(float x, float y) {

        return false;
    }


    //Fling event when the finger is released
    @Override
    public boolean fling(float velocityX, float velocityY, int button) {
        flinging = true;

        return false;
    }

    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        return false;
    }

    //End of the control click
    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        // Releasing the drag ends the tap-then-hold.
        clickThenHold = false;
        return false;
    }

    //Zoom and pinch controls are not supported in the game

    @Override
    public boolean zoom(float initialDistance, float distance) {
        return false;
    }

    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        return false;
    }

    @Override
    public void pinchStop() {}



    /**
     * True while a touch that followed a single tap is still held.
     */
    public boolean isClickThenHoldOn() { return clickThenHold; }

}
