package example;

import negotiator.AgentID;
import negotiator.Domain;
import negotiator.actions.Accept;
import negotiator.actions.EndNegotiation;
import negotiator.actions.Offer;
import negotiator.aos.protocol.NegotiationProtocol;
import negotiator.aos.service.ActionListener;
import negotiator.aos.service.NegotiationInfo;
import negotiator.aos.service.SessionListener;
import negotiator.aos.service.impl.NegotiationServiceImpl;
import negotiator.exceptions.NegotiatorException;

import org.iids.aos.service.Session;

/**
 * The example that starts the service: it plays the agent platform's part, giving each agent its
 * own session and passing the agents' calls on to the real service.
 */
public class NegotiationExample
{
	private static final NegotiationServiceImpl SERVICE = new NegotiationServiceImpl();
	
	public static void main(final String[] args) throws NegotiatorException
	{
		final Agent alice = new Agent("alice");
		final Agent bob = new Agent("bob");
		final Agent carol = new Agent("carol");
		alice.subscribe();
		bob.subscribe();
		
		SERVICE.registerNegotiation("cars-1", new Domain("cars"), NegotiationProtocol.ALTERNATING, 90);
		alice.join(alice.heard);
		// The second join meets the protocol's minimum, so the service starts the negotiation.
		bob.join(bob.heard);
		carol.join(alice.heard);
		
		// An auction stays open with one participant; the platform then closes alice's session.
		SERVICE.registerNegotiation("cars-2", new Domain("cars"), NegotiationProtocol.AUCTION);
		alice.join(alice.heard);
		alice.join(alice.heard);
		System.out.println("platform: closes alice's session");
		SERVICE.closedSession(alice.session);
		alice.session = new Session();
		alice.join(alice.heard);
	}
	
	/**
	 * An agent that prints what it hears; it keeps the session ID of the last negotiation announced.
	 */
	private static class Agent implements SessionListener, ActionListener
	{
		private final AgentID agentID;
		private Session session = new Session();
		private String heard;
		
		Agent(final String name)
		{
			this.agentID = new AgentID(name);
		}
		
		void subscribe() throws NegotiatorException
		{
			SERVICE.setCurrentSession(session);
			SERVICE.registerSessionListener(this);
		}
		
		void join(final String sessionID)
		{
			SERVICE.setCurrentSession(session);
			try
			{
				SERVICE.joinNegotiation(sessionID, this);
				System.out.println(agentID + ": joined " + sessionID);
			}
			catch (final NegotiatorException | IllegalStateException e)
			{
				System.out.println(agentID + ": refused: " + e.getMessage());
			}
		}
		
		@Override
		public AgentID getAgentID()
		{
			return agentID;
		}
		
		@Override
		public void onNewSession(final NegotiationInfo info)
		{
			heard = info.getSessionID();
			System.out.println(agentID + ": hears of " + heard + " in " + info.getDomain() + ", " + info.getProtocol() + ", "
					+ info.getDurationSec() + " s, " + info.getStatus() + ", " + info.getParticipantCount() + " participants");
		}
		
		@Override
		public void onOffer(final Offer offer)
		{
			System.out.println(agentID + ": hears an offer from " + offer.getAgent());
		}
		
		@Override
		public void onAccept(final Accept accept)
		{
			System.out.println(agentID + ": hears " + accept.getAgent() + " accept");
		}
		
		@Override
		public void onExit(final EndNegotiation exit)
		{
			System.out.println(agentID + ": hears " + exit.getAgent() + " leave");
		}
		
		@Override
		public void onTimeout()
		{
			System.out.println(agentID + ": hears the negotiation time out");
		}
	}
}
