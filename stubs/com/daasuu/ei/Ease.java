// Stand-in for EasingInterpolator's easing curves (com.daasuu.ei), which no registry here serves.
package com.daasuu.ei;

public enum Ease {
    EASE_IN_OUT_EXPO,
    BOUNCE_OUT
}
