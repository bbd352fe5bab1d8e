/*
 * A background job that ends the web session by dropping LoginMgr's stored cookie, then reports
 * OK.
 */
package kr.lanvalia.emateon.http;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Closes the web session.
 */
public class CloseHttpJob extends Job {
	public CloseHttpJob(String name) {
		super(name);
	}

	protected IStatus run(IProgressMonitor monitor) {
		// close is synchronized, so a login still running finishes first and its cookie is then
		// dropped.
		LoginMgr.getInstance().close();
		return Status.OK_STATUS;
	}
}
