/*
 * Stages of a negotiation; announced as OPEN, and BUSY cannot return to OPEN.
 */
package negotiator.aos.service;

public enum NegotiationStatus
{
	INIT,
	OPEN,
	BUSY
}
