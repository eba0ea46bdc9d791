// Stand-in for EasingInterpolator (com.daasuu.ei), which no registry here serves: computes the
// easing curves the app sets on its animators.
package com.daasuu.ei;

import android.view.animation.Interpolator;

public class EasingInterpolator implements Interpolator {

    private final Ease ease;

    public EasingInterpolator(Ease ease) {
        this.ease = ease;
    }

    @Override
    public float getInterpolation(float t) {
        switch (ease) {
            case EASE_IN_OUT_EXPO:
                if (t <= 0f || t >= 1f) return t <= 0f ? 0f : 1f;
                return (float) (t < 0.5f ? Math.pow(2, 20 * t - 10) / 2 : (2 - Math.pow(2, -20 * t + 10)) / 2);
            default:
                return bounceOut(t);
        }
    }

    private static float bounceOut(float t) {
        float n = 7.5625f, d = 2.75f;
        if (t < 1 / d) return n * t * t;
        if (t < 2 / d) return n * (t -= 1.5f / d) * t + 0.75f;
        if (t < 2.5 / d) return n * (t -= 2.25f / d) * t + 0.9375f;
        return n * (t -= 2.625f / d) * t + 0.984375f;
    }
}
