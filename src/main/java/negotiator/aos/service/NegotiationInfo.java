/*
 * Carries one negotiation's details as read-only values: the constructor sets every field and the
 * getters only return them, so an instance keeps the state it was built with and does not follow
 * later changes of the negotiation it describes.
 */
package negotiator.aos.service;

import negotiator.Domain;
import negotiator.aos.protocol.NegotiationProtocol;

import org.joda.time.DateTime;

/**
 * What an agent hears of a negotiation; its session ID is what the agent joins it by.
 */
public class NegotiationInfo
{
	private final String sessionID;
	private final Domain domain;
	private final NegotiationProtocol protocol;
	private final int durationSec;
	private final DateTime endTime;
	private final NegotiationStatus status;
	/**
	 * Counts the agents joined when this was built; the tests expect an agent whose session was
	 * closed to stay counted.
	 */
	private final int participantCount;
	
	public NegotiationInfo(final String sessionID, final Domain domain, final NegotiationProtocol protocol, final int durationSec, final DateTime endTime, final NegotiationStatus status, final int participantCount)
	{
		this.sessionID = sessionID;
		this.domain = domain;
		this.protocol = protocol;
		this.durationSec = durationSec;
		this.endTime = endTime;
		this.status = status;
		this.participantCount = participantCount;
	}
	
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
	
	public NegotiationStatus getStatus()
	{
		return status;
	}
	
	public int getParticipantCount()
	{
		return participantCount;
	}
}
