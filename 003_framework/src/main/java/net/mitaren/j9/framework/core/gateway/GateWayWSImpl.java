/*
 * Spring service exposing the gateway through GateWayWS: hands the raw body to
 * GateWayService.doAction and returns only that result's string.
 */
package net.mitaren.j9.framework.core.gateway;

import net.mitaren.j9.framework.core.exception.LogicException;
import net.mitaren.j9.framework.core.gateway.endpoint.GateWayWS;
import net.mitaren.j9.framework.service.GateWayService;

import org.springframework.stereotype.Service;

@Service("gateWayWSImpl")
public class GateWayWSImpl implements GateWayWS {

	@Override
	public String doAction(String body) throws LogicException {
		return GateWayService.doAction(body).getResult();
	}

}
