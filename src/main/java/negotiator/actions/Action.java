package negotiator.actions;

import negotiator.AgentID;

/**
 * A step that one agent takes in a negotiation.
 */
public abstract class Action
{
	private final AgentID agent;
	
	public Action(final AgentID agent)
	{
		this.agent = agent;
	}
	
	public AgentID getAgent()
	{
		return agent;
	}
}
