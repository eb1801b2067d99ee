// Stand-in for the Swarm user: cloud data is a map in memory, and each read answers at once with
// what was last saved under the key, or "" when nothing was.
package com.swarmconnect;

import java.util.HashMap;
import java.util.Map;

public class SwarmActiveUser {
	private final Map<String, String> cloudData = new HashMap<String, String>();

	public abstract static class GotCloudDataCB {
		public abstract void gotData(String data);
	}

	public void getCloudData(String key, GotCloudDataCB callback) {
		String data;
		synchronized (cloudData) {
			data = cloudData.containsKey(key) ? cloudData.get(key) : "";
		}
		callback.gotData(data);
	}

	public void saveCloudData(String key, String data) {
		synchronized (cloudData) {
			cloudData.put(key, data);
		}
	}
}
