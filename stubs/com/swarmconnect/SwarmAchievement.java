// Stand-in for Swarm achievements: unlocked ids are kept in memory for the signed-in local user.
package com.swarmconnect;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SwarmAchievement {
	public static final Set<Integer> unlocked = Collections.synchronizedSet(new HashSet<Integer>());

	public static void unlock(int id) {
		unlocked.add(id);
	}
}
