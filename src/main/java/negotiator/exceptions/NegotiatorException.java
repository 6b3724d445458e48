/*
 * Checked failure of a service call that carries only a message.
 */
package negotiator.exceptions;

public class NegotiatorException extends Exception
{
	private static final long serialVersionUID = 1L;
	
	public NegotiatorException(final String message)
	{
		super(message);
	}
}
