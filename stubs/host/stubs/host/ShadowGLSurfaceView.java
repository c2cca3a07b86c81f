// Stand-in for the GL thread of android.opengl.GLSurfaceView (no GPU here): the renderer is kept
// instead of run on a thread of its own; Tv draws its frames on the main thread.
package stubs.host;

import android.opengl.GLSurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceView extends ShadowSurfaceView {
	GLSurfaceView.Renderer renderer;
	boolean surfaceCreated;

	@Implementation
	protected void setRenderer(GLSurfaceView.Renderer r) {
		renderer = r;
	}

	@Implementation
	protected void onPause() {
	}

	@Implementation
	protected void onResume() {
	}

	@Implementation
	protected void queueEvent(Runnable r) {
		r.run();
	}

	@Implementation
	protected void requestRender() {
	}

	@Implementation
	protected void setRenderMode(int mode) {
	}
}
