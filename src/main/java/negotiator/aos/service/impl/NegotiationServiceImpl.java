/*
 * Creates negotiations, lets agents join them, and removes a client session from them when it
 * closes. Negotiations live in a static map from domain to a map from session ID to negotiation,
 * shared by every instance of the service, and session listeners kept in a second static map are
 * told of each new negotiation. A join finds the negotiation across all domains, records the
 * caller's current session while holding the negotiation's lock, and starts the negotiation once
 * its protocol's client count is met.
 */
package negotiator.aos.service.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import negotiator.AgentID;
import negotiator.Domain;
import negotiator.actions.Action;
import negotiator.aos.protocol.NegotiationProtocol;
import negotiator.aos.service.ActionListener;
import negotiator.aos.service.NegotiationService;
import negotiator.aos.service.NegotiationStatus;
import negotiator.aos.service.SessionListener;
import negotiator.exceptions.NegotiatorException;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.PatternLayout;
import org.iids.aos.service.AbstractDefaultService;
import org.iids.aos.service.Session;

public class NegotiationServiceImpl extends AbstractDefaultService implements NegotiationService
{
    // This map keeps a list of session listeners so that they can be easily notified.
    private static final Map<AgentID,SessionListener> NEGOTIATORS = Collections.synchronizedMap(new HashMap<AgentID,SessionListener>());

    // This map keeps a list of current negotiations by domain.
    private static final Map<Domain,Map<String,Negotiation>> DOMAIN_NEGOTIATIONS = Collections.synchronizedMap(new HashMap<Domain,Map<String,Negotiation>>());

    /**
     * Sends the inherited logger's output to standard error with a default pattern layout.
     */
    public NegotiationServiceImpl()
    {
        super();

        // TODO: This should be integrated with a logging facility
        log.getLogger().addAppender(new ConsoleAppender(new PatternLayout(), ConsoleAppender.SYSTEM_ERR));
    }

    protected Negotiation getNegotiation(final String sessionID)
    {
        // Iterating a synchronized map's values needs its lock; all domains are searched and the
        // first map holding the session ID wins, with null if none does.
        synchronized(DOMAIN_NEGOTIATIONS)
        {
            for (final Map<String,Negotiation> negotiations : DOMAIN_NEGOTIATIONS.values())
                if (negotiations.containsKey(sessionID)) return negotiations.get(sessionID);
        }
        return null;
    }

    @Override
	public void closedSession(final Session client)
	{
        synchronized(DOMAIN_NEGOTIATIONS)
        {
            // Both the outer map and each inner map are locked during iteration; removeClient
            // ignores negotiations the session never joined.
            for (final Map<String,Negotiation> negotiations : DOMAIN_NEGOTIATIONS.values())
                synchronized(negotiations) { for (final Negotiation negotiation : negotiations.values()) negotiation.removeClient(client); }
        }
	}

    @Override
    public void registerSessionListener(final SessionListener listener) throws NegotiatorException
    {
        // Registering the same agent ID again replaces the earlier listener.
        synchronized(NEGOTIATORS) { NEGOTIATORS.put(listener.getAgentID(), listener); }
    }

    @Override
    public void registerNegotiation(final String sessionID, final Domain domain, final NegotiationProtocol protocol) throws NegotiatorException
    {
        this.registerNegotiation(sessionID, domain, protocol, 0);
    }

    @Override
    public void registerNegotiation(final String sessionID, final Domain domain, final NegotiationProtocol protocol, final int durationSec) throws NegotiatorException
    {
        // A null domain is refused because it keys the outer map.
        if (domain == null) throw new NegotiatorException("Negotiation has no domain!");
        final Negotiation negotiation = new Negotiation(sessionID, domain, protocol, durationSec);
        synchronized(DOMAIN_NEGOTIATIONS)
        {
            // The per-domain map is created lazily; reusing a session ID within one domain
            // replaces the earlier negotiation.
            Map<String,Negotiation> negotiations = DOMAIN_NEGOTIATIONS.get(negotiation.getDomain());
            if (negotiations == null)
            {
                negotiations = Collections.synchronizedMap(new HashMap<String,Negotiation>());
                DOMAIN_NEGOTIATIONS.put(domain, negotiations);
            }
            negotiations.put(sessionID, negotiation);
        }
        synchronized(NEGOTIATORS)
        {
            // Listeners are told only after the negotiation is stored, so one that joins in
            // response can find it, and the info it receives shows status OPEN.
            for (final SessionListener listener : NEGOTIATORS.values())
            {
                listener.onNewSession(negotiation.getInfo());
            }
        }
    }

    @Override
    public List<Action> joinNegotiation(final String sessionID, final ActionListener listener) throws NegotiatorException
    {
        final Negotiation negotiation = this.getNegotiation(sessionID);
        if (negotiation == null) throw new NegotiatorException("Unknown negotiation: " + sessionID);
        synchronized(negotiation)
        {
            // Only OPEN negotiations accept joiners; once started they are BUSY and later joins
            // throw.
            if (!NegotiationStatus.OPEN.equals(negotiation.getStatus()))
                throw new NegotiatorException("Problem joining " + negotiation.getStatus() + " negotiation: " + sessionID);
            // A repeat join by the same agent surfaces here as IllegalStateException from
            // addClient.
            negotiation.addClient(this.getCurrentSession(), listener);

            // Under ALTERNATING, the second join starts the negotiation and makes it BUSY, so a
            // third join is refused.
            if (negotiation.hasMinClientCount() && negotiation.isJoinTimeout())
            {
                negotiation.start();
            }
        }

        // The returned list is the negotiation's live action history, which grows as later actions
        // are broadcast.
        return negotiation.getActions();
    }
}
