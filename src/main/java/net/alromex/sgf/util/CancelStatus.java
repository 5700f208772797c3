/*
 * Base for a cancellable task's status. Subclasses store the cancel flag, the phase name and the
 * progress counters, and this class passes changes on to registered listeners. Subclasses call
 * fireStatusUpdate after changing progress and fireCancel after cancelling. Working code calls
 * checkCancel to stop by throwing ThreadCancelError.
 */
package net.alromex.sgf.util;

import com.google.common.collect.MapMaker;

import java.util.Collections;
import java.util.Set;

public abstract class CancelStatus implements ProgressListener, CancelListener {
	/**
	 * Both listener sets hold their members through Guava weak keys, compared by identity. A
	 * listener that nothing else references drops out without being removed.
	 */
	private Set<ProgressListener> progresslistener = Collections.newSetFromMap(new MapMaker().weakKeys().makeMap());
	private Set<CancelListener> cancelListener = Collections.newSetFromMap(new MapMaker().weakKeys().makeMap());

	public abstract boolean isCancelled();
	public abstract void cancel();
	  
	public abstract String getPhase();
	public abstract void setPhase(String phase);
	public abstract int getProgress();
	public abstract void setProgress(int progress);
	public abstract int getProgressMax();
	public abstract void setProgressMax(int progressMax);
	  
	public void checkCancel() {
		if (isCancelled()) {
			throw new ThreadCancelError();
		}
	}

	/**
	 * A new listener gets the current phase and progress at once, so it does not wait for the next
	 * change.
	 */
	public void addProgressListener(ProgressListener l) {
		progresslistener.add(l);
		String p = getPhase();
		int prog = getProgress();
		int max = getProgressMax();
		l.onProgress(this, p, prog, max);
	}

	public void removeProgressListener(ProgressListener l) {
		progresslistener.remove(l);
	}

	/**
	 * A listener added after cancellation is told right away.
	 */
	public void addCancelListener(CancelListener cl) {
		cancelListener.add(cl);
		if (cl != null && isCancelled())
			cl.cancelled();
	}

	public void removeCancelListener(CancelListener cl) {
		cancelListener.remove(cl);
	}

	protected void fireStatusUpdate() {
		String p = getPhase();
		int prog = getProgress();
		int max = getProgressMax();
		for (ProgressListener pl : getProgresslistener()) {
			pl.onProgress(this, p, prog, max);
		}
	}

	protected void fireCancel() {
		if (isCancelled()) {
			for (CancelListener cl : getCancelListener()) {
				cl.cancelled();
			}
		}
	}

	protected Set<CancelListener> getCancelListener() {
		return cancelListener;
	}

	protected Set<ProgressListener> getProgresslistener() {
		return progresslistener;
	}
}
