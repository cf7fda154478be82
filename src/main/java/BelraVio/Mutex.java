package BelraVio;

/**
 * Lock shared by the window and its trees so that token operations do not overlap. It is not
 * reentrant, and a release while it is free leaves it free.
 */
public class Mutex {

	private boolean m_bLocked = false;

	public synchronized void acquire() throws InterruptedException {
		while (m_bLocked) {
			wait();
		}
		m_bLocked = true;
	}

	public synchronized void release() {
		m_bLocked = false;
		notifyAll();
	}
}
