/*
 * Loads slide animations from resources through one shared instance, choosing the resource by
 * direction. For horizontal slides, when the default locale's language is Arabic, the left and
 * right resources are swapped so motion follows right-to-left reading. The top slides ignore the
 * locale.
 */
package com.synelia.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.synelia.R;

import java.util.Locale;

public class Animator {
    private static Animator animatorInstance;

    private Animator() {
    }

    /**
     * Creates the single instance lazily. The null check is repeated inside the lock so that two
     * threads racing past the first check don't both construct one.
     */
    public static Animator getSingleInstance() {
        if (animatorInstance == null) {
            synchronized (Animator.class) {
                if (animatorInstance == null) {
                    animatorInstance = new Animator();
                }
            }
        }
        return animatorInstance;
    }

    /**
     * Example: with an Arabic locale this loads left_in, and in any other language it loads
     * right_in. Each call loads a new Animation object.
     */
    public Animation getSlideRightIn(Context mCtx) {
        Animation slideIn;
        if (Locale.getDefault().getLanguage().equals("ar") )
            slideIn = AnimationUtils.loadAnimation(mCtx, R.anim.left_in);
        else
            slideIn = AnimationUtils.loadAnimation(mCtx, R.anim.right_in);
        return slideIn;
    }
    
    public Animation getSlideRightOut(Context mCtx) {
        Animation slideIn;
        if (Locale.getDefault().getLanguage().equals("ar") )
            slideIn = AnimationUtils.loadAnimation(mCtx, R.anim.left_out);
        else
            slideIn = AnimationUtils.loadAnimation(mCtx, R.anim.right_out);
        return slideIn;
    }

    /**
     * Mirror of getSlideRightIn: Arabic gets right_in, and other languages get left_in.
     */
    public Animation getSlideLeftIn(Context mCtx) {
        Animation slideIn;
        if (Locale.getDefault().getLanguage().equals("ar") )
            slideIn = AnimationUtils.loadAnimation(mCtx, R.anim.right_in);
        else
            slideIn = AnimationUtils.loadAnimation(mCtx, R.anim.left_in);
        return slideIn;
    }

    public Animation getSlideLeftOut(Context mCtx) {
        Animation slideOut;
        if (Locale.getDefault().getLanguage().equals("ar") )
            slideOut = AnimationUtils.loadAnimation(mCtx, R.anim.right_out);
        else
            slideOut = AnimationUtils.loadAnimation(mCtx, R.anim.left_out);
        return slideOut;
    }

    public Animation getSlideOutTop(Context mCtx) {
        Animation slideOut;
        slideOut = AnimationUtils.loadAnimation(mCtx, R.anim.top_out);
        return slideOut;
    }

    public Animation getSlideInTop(Context mCtx) {
        Animation slideIn;
        slideIn = AnimationUtils.loadAnimation(mCtx, R.anim.top_in);
        return slideIn;
    }	
    
}
