package negotiator.aos.service;

import negotiator.AgentID;
import negotiator.actions.Accept;
import negotiator.actions.EndNegotiation;
import negotiator.actions.Offer;

/**
 * Implemented by an agent that joins a negotiation: it hears each action of the other participants.
 */
public interface ActionListener
{
	public AgentID getAgentID();
	
	public void onOffer(final Offer offer);
	
	public void onAccept(final Accept accept);
	
	public void onExit(final EndNegotiation exit);
	
	public void onTimeout();
}
