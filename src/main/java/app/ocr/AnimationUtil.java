package app.ocr;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

public class AnimationUtil {

    public static void startBlink(View view){
        if (view == null) return;

        // Fades between full and half opacity; with REVERSE one dim-and-brighten cycle takes 600
        // ms and repeats until stopBlink is called.
        AlphaAnimation anim = new AlphaAnimation(1.0f, 0.5f);
        anim.setDuration(300); //300 ms duration for each animation cycle
        anim.setFillBefore(true);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE); //repeating indefinitely
        anim.setRepeatMode(Animation.REVERSE); //animation will start from end point once ended.

        view.startAnimation(anim); //to start animation
    }

    public static void stopBlink(View view){
        if (view == null) return;

        // Clearing the animation ends the blink; the view's own alpha is never changed by it.
        view.clearAnimation();
    }
}
