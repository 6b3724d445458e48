package negotiator.aos.service;

import java.util.List;

import negotiator.Domain;
import negotiator.actions.Action;
import negotiator.aos.protocol.NegotiationProtocol;
import negotiator.exceptions.NegotiatorException;

/**
 * What agents call: subscribe to new negotiations, register one, and join one by its session ID.
 */
public interface NegotiationService
{
	public void registerSessionListener(final SessionListener listener) throws NegotiatorException;
	
	public void registerNegotiation(final String sessionID, final Domain domain, final NegotiationProtocol protocol) throws NegotiatorException;
	
	public void registerNegotiation(final String sessionID, final Domain domain, final NegotiationProtocol protocol, final int durationSec) throws NegotiatorException;
	
	// Returns the live history of the negotiation's actions.
	public List<Action> joinNegotiation(final String sessionID, final ActionListener listener) throws NegotiatorException;
}
