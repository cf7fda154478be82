/*
 * Input callbacks for a dialog: insert text, delete before the caret, and show with cache
 * settings.
 */
package com.garbebex.dialog;

public interface InputKeyListener {
    
    void onTouchKey(String text);
    
    void deleteCharAt();

    void show(int CachePIN, int CachePINTime, int CachePINAlways);
}
