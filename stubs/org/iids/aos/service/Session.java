package org.iids.aos.service;

/**
 * Stand-in of the agent platform's session: one agent's connection to a service. The platform
 * itself is not part of this project; identity is all the service needs of a session.
 */
public class Session
{
}
