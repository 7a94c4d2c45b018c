// Stands in for the device's android.widget.ViewAnimator (the base of ViewFlipper). Robolectric's
// own shadow of it keeps an index of its own that does not wrap round as the platform's does:
// adding a flipper's first page hides it. This shadow implements nothing, so the platform's code runs.
package com.um.stub;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(ViewAnimator.class)
public class ShadowViewAnimator extends ShadowViewGroup {
}
