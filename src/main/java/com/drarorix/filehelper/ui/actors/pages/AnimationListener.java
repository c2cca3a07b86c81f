/*
 * Callback interface with one hook for an animation's start and one for its end.
 */
package com.drarorix.filehelper.ui.actors.pages;

public interface AnimationListener {
        void onAnimationStart();

        void onAnimationEnd();
    }
