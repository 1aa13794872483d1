/**
 * Robolectric tests in this package use native, not shadowed, graphics.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.branetia.pip.camera.effects;

import org.robolectric.annotation.GraphicsMode;
