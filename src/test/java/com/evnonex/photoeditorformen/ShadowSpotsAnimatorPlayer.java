package com.evnonex.photoeditorformen;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** SpotsDialog's AnimatorPlayer restarts its animation forever; under Robolectric that makes idle() never return. */
@Implements(className = "dmax.dialog.AnimatorPlayer", isInAndroidSdk = false)
public class ShadowSpotsAnimatorPlayer {
    @Implementation
    protected void play() { }
}
