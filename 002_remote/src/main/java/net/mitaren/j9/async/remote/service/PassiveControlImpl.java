/*
 * Spring service that empties the URL cache so that later lookups resolve again, and always
 * returns true.
 */
package net.mitaren.j9.async.remote.service;

import net.mitaren.j9.async.remote.RemoteSystemApi;

import org.springframework.stereotype.Service;

@Service
public class PassiveControlImpl implements PassiveControlApi{


	@Override
	public boolean refreshSystemUrl() {
		RemoteSystemApi.clearCache();
		return true;
	}

}
