package negotiator;

/**
 * Names an agent; two IDs of the same name are equal, so an ID can key the maps of a negotiation.
 */
public class AgentID
{
	private final String name;
	
	public AgentID(final String name)
	{
		this.name = name;
	}
	
	@Override
	public boolean equals(final Object other)
	{
		return other instanceof AgentID && this.name.equals(((AgentID)other).name);
	}
	
	@Override
	public int hashCode()
	{
		return this.name.hashCode();
	}
	
	@Override
	public String toString()
	{
		return this.name;
	}
}
