/*
 * Drives the negotiation service through fake agents that record every announcement and action
 * they hear. Each join first makes the agent's session the current one on this thread, as the
 * platform does, then calls joinNegotiation with the agent as listener. The tests cover
 * announcements to subscribers, starting a negotiation once the protocol's minimum has joined, the
 * kinds of refused join, rejoining after a session closes, and delivery of each action to everyone
 * but its sender. The last test checks Negotiation's status and minimum-count rules on its own,
 * without the service.
 */
package negotiator.aos.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import negotiator.AgentID;
import negotiator.Domain;
import negotiator.actions.Accept;
import negotiator.actions.Action;
import negotiator.actions.EndNegotiation;
import negotiator.actions.Offer;
import negotiator.aos.protocol.NegotiationProtocol;
import negotiator.aos.service.ActionListener;
import negotiator.aos.service.NegotiationInfo;
import negotiator.aos.service.NegotiationStatus;
import negotiator.aos.service.SessionListener;
import negotiator.exceptions.NegotiatorException;

import org.iids.aos.service.Session;
import org.junit.Test;

/**
 * The registries are static and shared by every test, so each test uses its own session IDs and agents.
 */
public class NegotiationServiceImplTest
{
	private static final Domain DOMAIN = new Domain("test");
	
	private final NegotiationServiceImpl service = new NegotiationServiceImpl();
	
	@Test
	public void announcesToEverySubscriberAndRefusesNoDomain() throws NegotiatorException
	{
		final Agent first = new Agent("announce-a");
		// first and replacement share the name announce-a, so the later registration is expected
		// to take the earlier one's place, which is why first hears nothing.
		final Agent replacement = new Agent("announce-a");
		final Agent other = new Agent("announce-b");
		service.registerSessionListener(first);
		service.registerSessionListener(other);
		service.registerSessionListener(replacement);
		
		service.registerNegotiation("announce", DOMAIN, NegotiationProtocol.AUCTION);
		
		assertNull(first.heard);
		assertEquals("announce", replacement.heard.getSessionID());
		assertEquals("announce", other.heard.getSessionID());
		assertEquals(NegotiationStatus.OPEN, other.heard.getStatus());
		// A null domain must be refused with NegotiatorException.
		assertThrows(NegotiatorException.class, () -> service.registerNegotiation("announce-none", null, NegotiationProtocol.AUCTION));
	}
	
	@Test
	public void joinStartsAtMinimumAndRefusesFurtherJoins() throws NegotiatorException
	{
		service.registerNegotiation("join", DOMAIN, NegotiationProtocol.ALTERNATING, 60);
		join(new Agent("join-a"), "join");
		// The second join meets the alternating minimum of two, so the negotiation is expected to
		// start: BUSY, with an end time set.
		join(new Agent("join-b"), "join");
		
		final Negotiation negotiation = service.getNegotiation("join");
		assertEquals(NegotiationStatus.BUSY, negotiation.getStatus());
		assertNotNull(negotiation.getEndTime());
		// Joining a busy negotiation and joining an unknown session ID are both refused with the
		// checked exception.
		assertThrows(NegotiatorException.class, () -> join(new Agent("join-c"), "join"));
		assertThrows(NegotiatorException.class, () -> join(new Agent("join-c"), "join-unknown"));
		
		service.registerNegotiation("join-twice", DOMAIN, NegotiationProtocol.AUCTION);
		final Agent twice = new Agent("join-twice");
		join(twice, "join-twice");
		// The same agent joining twice with the same session fails with IllegalStateException
		// instead, so callers must catch both kinds.
		assertThrows(IllegalStateException.class, () -> join(twice, "join-twice"));
	}
	
	@Test
	public void closedSessionLetsTheAgentJoinAgain() throws NegotiatorException
	{
		service.registerNegotiation("closed", DOMAIN, NegotiationProtocol.AUCTION);
		final Agent agent = new Agent("closed-a");
		join(agent, "closed");
		
		// Closes the session as the platform would when the agent disconnects; the participant
		// count of two below shows the agent stays counted.
		service.closedSession(agent.session);
		
		final Agent other = new Agent("closed-b");
		join(other, "closed");
		final Negotiation negotiation = service.getNegotiation("closed");
		assertEquals(2, negotiation.getInfo().getParticipantCount());
		negotiation.notifyClients(new Offer(other.agentID));
		negotiation.timeoutNegotiation();
		// other hears the timeout but not its own offer, so a sender is not told of its own
		// action.
		assertEquals(Arrays.asList("timeout"), other.events);
		// With a fresh session the same agent may join again although the negotiation is busy by
		// now; a refusal would throw and fail the test.
		agent.session = new Session();
		join(agent, "closed");
		assertEquals(NegotiationStatus.BUSY, negotiation.getStatus());
	}
	
	@Test
	public void actionIsRecordedAndPassedToTheOthers() throws NegotiatorException
	{
		service.registerNegotiation("actions", DOMAIN, NegotiationProtocol.ALTERNATING);
		final Agent a = new Agent("actions-a");
		final Agent b = new Agent("actions-b");
		// The returned list is live: actions notified later are expected to appear in it.
		final List<Action> history = join(a, "actions");
		join(b, "actions");
		final Negotiation negotiation = service.getNegotiation("actions");
		
		final Action offer = new Offer(a.agentID);
		final Action accept = new Accept(b.agentID);
		final Action exit = new EndNegotiation(a.agentID);
		final Action unknown = new Action(b.agentID) { };
		negotiation.notifyClients(offer);
		negotiation.notifyClients(accept);
		negotiation.notifyClients(exit);
		// An anonymous Action matches none of offer, accept or exit, so dispatching it fails.
		assertThrows(IllegalArgumentException.class, () -> negotiation.notifyClients(unknown));
		
		// The unknown action still appears in the history, so recording does not depend on
		// dispatch succeeding.
		assertEquals(Arrays.asList(offer, accept, exit, unknown), history);
		// a, the sender of offer and exit, hears only b's accept.
		assertEquals(Arrays.asList("accept"), a.events);
		assertEquals(Arrays.asList("offer", "exit"), b.events);
	}
	
	@Test
	public void statusAndMinimumClientRules() throws NegotiatorException
	{
		// Built directly, with no service or registry involved.
		final Negotiation busy = new Negotiation("rules", DOMAIN, NegotiationProtocol.AUCTION);
		busy.setStatus(NegotiationStatus.BUSY);
		assertThrows(IllegalStateException.class, () -> busy.setStatus(NegotiationStatus.OPEN));
		
		for (final NegotiationProtocol protocol : NegotiationProtocol.values())
		{
			final Negotiation negotiation = new Negotiation("rules", DOMAIN, protocol);
			final List<Boolean> met = new ArrayList<Boolean>();
			for (final String name : Arrays.asList("a", "b", "c"))
			{
				negotiation.addClient(new Session(), new Agent(name));
				// Reads the minimum after each of three joins: expected false at one, true at two,
				// and at three true for every protocol but ALTERNATING, which takes exactly two.
				met.add(negotiation.hasMinClientCount());
			}
			final boolean exactlyTwo = NegotiationProtocol.ALTERNATING.equals(protocol);
			assertEquals(protocol.name(), Arrays.asList(false, true, !exactlyTwo), met);
		}
	}
	
	/**
	 * The join is tied to whatever session is current on this thread, so it must be set before
	 * every call.
	 */
	private List<Action> join(final Agent agent, final String sessionID) throws NegotiatorException
	{
		service.setCurrentSession(agent.session);
		return service.joinNegotiation(sessionID, agent);
	}
	
	/**
	 * An agent with its own session that records what it hears.
	 */
	private static class Agent implements SessionListener, ActionListener
	{
		private final AgentID agentID;
		/**
		 * Names of the callbacks in order of arrival, compared whole against expected lists.
		 */
		private final List<String> events = new ArrayList<String>();
		/**
		 * Not final, so a test can give the agent a new session after its old one is closed.
		 */
		private Session session = new Session();
		/**
		 * Stays null until an announcement reaches this agent.
		 */
		private NegotiationInfo heard;
		
		Agent(final String name)
		{
			this.agentID = new AgentID(name);
		}
		
		@Override
		public AgentID getAgentID()
		{
			return agentID;
		}
		
		@Override
		public void onNewSession(final NegotiationInfo info)
		{
			heard = info;
		}
		
		@Override
		public void onOffer(final Offer offer)
		{
			events.add("offer");
		}
		
		@Override
		public void onAccept(final Accept accept)
		{
			events.add("accept");
		}
		
		@Override
		public void onExit(final EndNegotiation exit)
		{
			events.add("exit");
		}
		
		@Override
		public void onTimeout()
		{
			events.add("timeout");
		}
	}
}
