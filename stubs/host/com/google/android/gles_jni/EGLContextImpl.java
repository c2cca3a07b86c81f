// Stand-in for Android's EGL context (no GPU here): it carries no GL.
package com.google.android.gles_jni;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;
public class EGLContextImpl extends EGLContext {
  public EGLContextImpl(long ctx) {}
  public GL getGL() { return null; }
}
