/*
 * Makes an OpenGL ES context current on the calling thread without a window, so GL queries can
 * run, and tears it down afterwards. initialize either borrows the context already current on the
 * thread or creates a 64x64 pbuffer surface and a new context. The usingCurrentContext flag set
 * there tells release whether it owns anything to destroy. Call initialize and then release, both
 * on the same thread.
 */
package com.selsario.gpuscore;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/** Helper class to initialize offscreen EGL context. */
public final class OffscreenEglContext {

  private EGLDisplay display;
  private EGLContext context;
  private EGLSurface surface;

  private boolean usingCurrentContext = false;

  /** Exception class for EGL failures. */
  public class EglException extends Exception {
    public EglException(String errorMessage) {
      super(errorMessage);
    }
  } // End class EglException

  /**
   * Perform common EGL initialization.
   */
  public void initialize() throws EglException {
    display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
    int[] versions = new int[2];
    // versions receives the EGL major version at index 0 and the minor version at index 1.
    EGL14.eglInitialize(display, versions, 0, versions, 1);

    // If a context is already current on this thread it is borrowed, and release() leaves it
    // untouched.
    EGLContext eglContext = EGL14.eglGetCurrentContext();
    if (eglContext != EGL14.EGL_NO_CONTEXT) {
      context = eglContext;
      display = EGL14.eglGetCurrentDisplay();
      surface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);

      usingCurrentContext = true;
    } else {
      // Asks for an RGB config on the main layer that can render OpenGL ES 2 and supports pbuffer
      // surfaces; at most one match is requested.
      int[] configAttributes = {
          EGL14.EGL_COLOR_BUFFER_TYPE, EGL14.EGL_RGB_BUFFER,
          EGL14.EGL_LEVEL, 0,
          EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
          EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
          EGL14.EGL_NONE
      };

      EGLConfig[] configs = new EGLConfig[1];
      int[] numConfigs = new int[1];
      EGL14.eglChooseConfig(display, configAttributes, 0, configs, 0, configs.length,
          numConfigs, 0);
      if (numConfigs[0] == 0) {
        throw new EglException("No egl config found");
      }

      EGLConfig eglConfig = configs[0];

      int[] surfaceAttribs = {
          EGL14.EGL_WIDTH, 64,
          EGL14.EGL_HEIGHT, 64,
          EGL14.EGL_NONE
      };

      // The surface only serves to make the context current, and 64x64 keeps it small.
      surface = EGL14.eglCreatePbufferSurface(display, eglConfig, surfaceAttribs, 0);

      int[] contextAttribs = {
          EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
          EGL14.EGL_NONE
      };

      context = EGL14.eglCreateContext(display, eglConfig, EGL14.EGL_NO_CONTEXT,
          contextAttribs, 0);
      if (context == EGL14.EGL_NO_CONTEXT) {
        throw new EglException("EGL context creation failed");
      }

      EGL14.eglMakeCurrent(display, surface, surface, context);
    }
  }

  /**
   * Perform common EGL release.
   */
  public void release() {
    // A borrowed context is left current and intact. An owned one is unbound first, and then its
    // surface, context and display connection are released.
    if (!usingCurrentContext) {
      EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
          EGL14.EGL_NO_CONTEXT);
      EGL14.eglDestroySurface(display, surface);
      EGL14.eglDestroyContext(display, context);
      EGL14.eglTerminate(display);
    }
  }
}
