package negotiator;

/**
 * What a negotiation is about; equal by name, since it keys the service's registry.
 */
public class Domain
{
	private final String name;
	
	public Domain(final String name)
	{
		this.name = name;
	}
	
	@Override
	public boolean equals(final Object other)
	{
		return other instanceof Domain && this.name.equals(((Domain)other).name);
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
