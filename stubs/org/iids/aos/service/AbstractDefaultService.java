package org.iids.aos.service;

import org.apache.commons.logging.impl.Log4JLogger;

/**
 * Stand-in of the agent platform's base class of a service: a log named after the service, the
 * session of the call in progress, and the hook the platform calls when a session ends.
 */
public abstract class AbstractDefaultService
{
	protected final Log4JLogger log = new Log4JLogger(this.getClass().getName());
	
	// Each call of an agent runs on its own thread, so the session is kept per thread.
	private final ThreadLocal<Session> currentSession = new ThreadLocal<Session>();
	
	// The platform side calls this before it passes an agent's call on to the service.
	public void setCurrentSession(final Session session)
	{
		currentSession.set(session);
	}
	
	public Session getCurrentSession()
	{
		return currentSession.get();
	}
	
	// The platform calls this when a session ends.
	public void closedSession(final Session session)
	{
	}
}
