package negotiator.aos.util;

import org.joda.time.DateTimeZone;

public final class NegotiationConfig
{
	// The zone that end times of negotiations are given in.
	public static final DateTimeZone TIME_ZONE = DateTimeZone.UTC;
}
