/*
 * Exposes postTask, which returns null for every action id and data.
 */
package net.mitaren.j9.async.remote;

import java.util.Map;

public class RemoteAsyncApi{
	
	public static String postTask(String actionId,Map<String,Object> data){
		return null;
	}

}
