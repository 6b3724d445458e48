package negotiator.actions;

import negotiator.AgentID;

/**
 * An offer made by the acting agent.
 */
public class Offer extends Action
{
	public Offer(final AgentID agent)
	{
		super(agent);
	}
}
