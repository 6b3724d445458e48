package negotiator.actions;

import negotiator.AgentID;

/**
 * The acting agent leaves the negotiation.
 */
public class EndNegotiation extends Action
{
	public EndNegotiation(final AgentID agent)
	{
		super(agent);
	}
}
