// Stand-in for Swarm leaderboards: the last score sent to each board is kept in memory.
package com.swarmconnect;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SwarmLeaderboard {
	public static final Map<Integer, Float> scores = Collections.synchronizedMap(new HashMap<Integer, Float>());

	public static void submitScore(int leaderboardId, float score) {
		scores.put(leaderboardId, score);
	}
}
