/*
 * Named mirror and distortion effects, listed as constants of one enum.
 */
package com.km.cutpaste.flip;

public enum MirrorEffect_Flip {
    LEFT,
    TOP,
    BOTTOM,
    RIGHT,
    FOUR_D,
    INVERT_4_D,
    LEFT_HALF,
    RIGHT_HALF,
    SWIRL, SPHERE, WAVE, WARP
}
