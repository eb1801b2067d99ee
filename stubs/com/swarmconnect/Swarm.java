// Stand-in for the Swarm sign-in and achievements service, which is gone: one local user is always
// signed in, and its cloud data, achievements and scores live in memory.
package com.swarmconnect;

public class Swarm {
	public static SwarmActiveUser user = new SwarmActiveUser();

	public static boolean isLoggedIn() {
		return user != null;
	}
}
