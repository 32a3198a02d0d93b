package app.threading;

import app.gl.GLThread;

/**
 * The lock a GLThread waits on. It records which thread owns EGL, so only one starts it.
 */
public final class GLThreadManager {
	public final GLThread activeThread;

	public GLThreadManager(GLThread thread) {
		this.activeThread = thread;
	}

	/**
	 * True, with t recorded as owner, when no other thread owns EGL.
	 */
	public final synchronized boolean tryAcquire(GLThread t) {
		if (this.activeThread.owner != null && this.activeThread.owner != t) {
			return false;
		}
		this.activeThread.owner = t;
		return true;
	}

	public final synchronized void releaseThread(GLThread t) {
		t.exited = true;
		if (this.activeThread.owner == t) {
			this.activeThread.owner = null;
		}
		notifyAll();
	}
}
