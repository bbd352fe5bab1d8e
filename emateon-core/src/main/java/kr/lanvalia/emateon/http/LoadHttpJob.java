package kr.lanvalia.emateon.http;

import com.ibm.collaboration.realtime.community.Community;

import kr.lanvalia.emateon.util.Util;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Logs in to the web server with the name and password of the user signed in to the default
 * community.
 */
public class LoadHttpJob extends Job {
	public LoadHttpJob(String name) {
		super(name);
	}

	protected IStatus run(IProgressMonitor monitor) {
		Community community = Util.getDefaultCommunity();
		LoginMgr.getInstance().login(community.getUserName(), community.getPassword());
		return Status.OK_STATUS;
	}
}
