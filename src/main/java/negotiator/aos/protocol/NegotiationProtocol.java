/*
 * Ways a negotiation can run; each is given when it is registered.
 */
package negotiator.aos.protocol;

public enum NegotiationProtocol
{
	ALTERNATING,
	AUCTION,
	MULTI_PHASE_AUCTION
}
