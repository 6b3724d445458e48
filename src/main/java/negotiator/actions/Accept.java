package negotiator.actions;

import negotiator.AgentID;

/**
 * The acting agent accepts the offer on the table.
 */
public class Accept extends Action
{
	public Accept(final AgentID agent)
	{
		super(agent);
	}
}
