/*
 * Both helpers call the platform View setters directly: setY gives an absolute vertical position,
 * and setTranslationX gives a horizontal offset from the view's layout position.
 */
package com.common.anim;

import android.view.View;

/**
 * Places a view (a tab cursor or a card) at once, without animating it.
 */
public class AnimUtil {

    public static void setY(View view, float y) {
        view.setY(y);
    }

    public static void setTranslationX(View view, float translationX) {
        view.setTranslationX(translationX);
    }
}
