package negotiator.aos.service;

import negotiator.AgentID;

/**
 * Implemented by an agent that subscribes to hear of each new negotiation.
 */
public interface SessionListener
{
	public AgentID getAgentID();
	
	public void onNewSession(final NegotiationInfo info);
}
