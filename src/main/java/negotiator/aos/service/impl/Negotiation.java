/*
 * Holds one negotiation: each joined agent's session and action listener, a log of every action
 * broadcast so far, and a status that is set to OPEN on creation and to BUSY when start runs.
 * Clients are added by agent ID, and each action is appended to the shared list and sent to every
 * other live listener. Removing a client leaves a null listener entry, so later broadcasts and
 * timeouts skip it. Most mutators synchronize on the instance, which the service also locks while
 * joining, so the join check and start happen together.
 */
package negotiator.aos.service.impl;

import java.io.PrintStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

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
import negotiator.aos.util.NegotiationConfig;
import negotiator.exceptions.NegotiatorException;

import org.iids.aos.service.Session;
import org.joda.time.DateTime;

public class Negotiation
{
	/**
	 * Keyed by agent ID with at most one session per agent, as addClient enforces;
	 * hasMinClientCount counts this map, so removed clients stop counting.
	 */
	private final Map<AgentID,Session> clients = Collections.synchronizedMap(new HashMap<AgentID,Session>());
	/**
	 * Entries survive removeClient with a null value, so the listener count in getInfo still
	 * includes departed agents.
	 */
	private final Map<AgentID,ActionListener> listeners = Collections.synchronizedMap(new HashMap<AgentID,ActionListener>());
	/**
	 * Every action given to notifyClients is appended, including ones from the acting agent;
	 * joinNegotiation hands this live list to joiners as the history so far.
	 */
	private final List<Action> actions = Collections.synchronizedList(new LinkedList<Action>());
	
	private final String sessionID;
	private final Domain domain;
	private final NegotiationProtocol protocol;
	private final int durationSec;
	/**
	 * Stays null unless start runs with a positive duration.
	 */
	private DateTime endTime;
	
	private NegotiationStatus status = NegotiationStatus.INIT;
	
	private static final PrintStream CONSOLE = System.err;
	
	public Negotiation(final String sessionID, final Domain domain, final NegotiationProtocol protocol) throws NegotiatorException
	{
		// A duration of 0 means start sets no end time.
		this(sessionID, domain, protocol, 0);
	}
	
	public Negotiation(final String sessionID, final Domain domain, final NegotiationProtocol protocol, final int durationSec) throws NegotiatorException
	{
		this.sessionID = sessionID;
		this.domain = domain;
		this.protocol = protocol;
		this.durationSec = durationSec;
		// The status is then forced to OPEN, bypassing INIT, so joinNegotiation accepts clients at
		// once.
		this.endTime = null;
		
		// TODO: Keep negotiations open 4ever for now..
		this.status = NegotiationStatus.OPEN;
	}
	
	protected void log(final Serializable msg)
	{
		// TODO: replace this with a real logging system
		CONSOLE.println("SERVICE: " + msg);
	}
	
	protected void log(final Serializable msg, final Throwable e)
	{
		// TODO: replace this with a real logging system
		CONSOLE.println("SERVICE: " + msg);
		e.printStackTrace(CONSOLE);
	}
	
	// Controller-Facing Methods
	
	public synchronized void addClient(final Session client, final ActionListener listener)
	{
		// The key comes from the listener's agent ID, so a second join by the same agent fails
		// even from another session; after removeClient drops the entry, that agent may join
		// again.
		if (clients.containsKey(listener.getAgentID()))
			throw new IllegalStateException(listener.getAgentID() + " already has a client for " + this.getSessionID());
		
		clients.put(listener.getAgentID(), client);
		listeners.put(listener.getAgentID(), listener);
	}
	
	public synchronized void removeClient(final Session client)
	{
		AgentID agentID = null;
		// Linear search by session equality where the first match wins; a session not in this
		// negotiation leaves agentID null and nothing changes.
		for (final Entry<AgentID,Session> entry : clients.entrySet())
			if (entry.getValue().equals(client))
			{
				agentID = entry.getKey();
				break;
			}

		if (agentID != null)
		{
			clients.remove(agentID);
			
			// TODO: This behavior should be altered so if the negotiation is open, appropriate action occurs...
			listeners.put(agentID, null);
		}
	}
	
	public synchronized void notifyClients(Action action)
	{
		// Recorded before dispatch, so the action stays in the history even if a listener call or
		// the unknown-type check throws.
		actions.add(action);
		// Dispatch is by runtime type; for example, an Offer from agent A with listeners A, B and
		// C reaches only B and C through onOffer.
		for (final Entry<AgentID,ActionListener> entry : listeners.entrySet())
			if (entry.getKey().equals(action.getAgent()) || entry.getValue() == null) continue; // Ignore updates for owning agent and closed clients
			else if (action instanceof Offer) entry.getValue().onOffer((Offer)action);
			else if (action instanceof Accept) entry.getValue().onAccept((Accept)action);
			else if (action instanceof EndNegotiation) entry.getValue().onExit((EndNegotiation)action);
			else throw new IllegalArgumentException("Unknown action type: " + action.getClass().getCanonicalName());
	}
	
	// Session-Facing Methods
	
	protected synchronized void timeoutNegotiation()
	{
		// Every listener gets the timeout, including the agent that acted last; closed clients are skipped.
		for (final Entry<AgentID,ActionListener> entry : listeners.entrySet()) if (entry.getValue() != null) entry.getValue().onTimeout();
	}
	
	public synchronized void setStatus(NegotiationStatus status)
	{
		// Only a move to OPEN from a status other than OPEN or INIT is refused; BUSY to OPEN
		// throws, while OPEN to BUSY or BUSY to any non-OPEN status passes.
		if (!NegotiationStatus.OPEN.equals(this.status) && !NegotiationStatus.INIT.equals(this.status)
				&& NegotiationStatus.OPEN.equals(status))
			throw new IllegalStateException("Status change not allowed from " + this.status + " to " + status); 
		else
			this.status = status;
	}
	
	public synchronized NegotiationStatus getStatus()
	{
		return this.status;
	}
	
	// Util
	
	public boolean isOpen()
	{
		return NegotiationStatus.OPEN.equals(this.getStatus());
	}

    /* Protected */

    protected Map<AgentID,Session> getClients()
    {
        // These are the live synchronized maps, so callers iterating them must hold the map's own
        // lock.
        return clients;
    }

    protected Map<AgentID,ActionListener> getListeners()
    {
        return listeners;
    }

    public List<Action> getActions() {
        return actions;
    }

    /* Get Methods */
	
	public String getSessionID()
	{
		return sessionID;
	}
	
	public Domain getDomain()
	{
		return domain;
	}
	
	public NegotiationProtocol getProtocol()
	{
		return protocol;
	}
	
	public int getDurationSec()
	{
		return durationSec;
	}
	
	public DateTime getEndTime()
	{
		return endTime;
	}
	
	public NegotiationInfo getInfo()
	{
		// The participant count is the listener map size, which includes null entries left by
		// closed clients.
		return new NegotiationInfo(this.getSessionID(), this.getDomain(), this.getProtocol(), this.getDurationSec(), this.getEndTime(), this.getStatus(), this.getListeners().size()); 
	}
	
	public boolean hasMinClientCount()
	{
		// ALTERNATING needs exactly two clients, AUCTION and MULTI_PHASE_AUCTION need two or more,
		// and any other protocol never qualifies; three clients under ALTERNATING give false.
		switch(this.getProtocol())
		{
			case ALTERNATING:
				if (clients.size() == 2)
					return true;
				return false;
			case AUCTION:
				if(clients.size() > 1)
					return true;
				return false;
			case MULTI_PHASE_AUCTION:
				if(clients.size() > 1)
					return true;
				return false;
			default:
				return false;
		}
	}
	
	public boolean isJoinTimeout()
	{
		return true; // TODO do this properly
	}
	
	public synchronized void start()
	{
		// Moving to BUSY never trips the OPEN check in setStatus, so this cannot throw.
		this.setStatus(NegotiationStatus.BUSY);
		// With a duration of 60 the end time is one minute after now in the configured time zone;
		// a zero or negative duration leaves it null.
		if (this.getDurationSec() > 0)
			this.endTime = DateTime.now(NegotiationConfig.TIME_ZONE).plusSeconds(this.getDurationSec());
		
		this.log("Starting negotiation session: " + this.getSessionID());
	}	
}
