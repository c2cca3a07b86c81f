// Stand-in for Android's EGL driver (no GPU here): answers one config and succeeds without native code.
package com.google.android.gles_jni;
import javax.microedition.khronos.egl.*;
public class EGLImpl implements EGL10 {
  /**
   * Counts one config but leaves c unfilled, unlike Android, which writes the chosen configs into
   * it.
   */
  public boolean eglChooseConfig(EGLDisplay d, int[] a, EGLConfig[] c, int n, int[] num) { if (num != null) num[0] = 1; return true; }
  public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return true; }
  public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
  public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
  public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
  public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
  public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
  public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
  /**
   * Always fails and leaves v unwritten, unlike Android, which answers the attribute of a valid
   * config.
   */
  public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int a, int[] v) { return false; }
  public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int n, int[] num) { return true; }
  public EGLContext eglGetCurrentContext() { return null; }
  public EGLDisplay eglGetCurrentDisplay() { return null; }
  public EGLSurface eglGetCurrentSurface(int r) { return null; }
  public EGLDisplay eglGetDisplay(Object d) { return null; }
  public int eglGetError() { return EGL_SUCCESS; }
  public boolean eglInitialize(EGLDisplay d, int[] v) { return true; }
  public boolean eglMakeCurrent(EGLDisplay d, EGLSurface a, EGLSurface b, EGLContext c) { return true; }
  public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return true; }
  public String eglQueryString(EGLDisplay d, int n) { return ""; }
  public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return true; }
  public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return true; }
  public boolean eglTerminate(EGLDisplay d) { return true; }
  public boolean eglWaitGL() { return true; }
  public boolean eglReleaseThread() { return true; }
  public boolean eglWaitNative(int e, Object b) { return true; }
}
