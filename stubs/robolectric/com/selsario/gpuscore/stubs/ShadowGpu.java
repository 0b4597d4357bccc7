// Stand-in for the GPU (stubs/): a Robolectric shadow of GLES20 whose glGetString answers with the
// strings that a caller sets (GL_VENDOR, GL_RENDERER); ShadowGLES20's other calls stay.
package com.selsario.gpuscore.stubs;

import android.opengl.GLES20;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class ShadowGpu extends ShadowGLES20 {
  private static final Map<Integer, String> strings = new HashMap<>();

  public static void setString(int name, String value) {
    strings.put(name, value);
  }

  @Implementation
  protected static String glGetString(int name) {
    return strings.get(name);
  }
}
