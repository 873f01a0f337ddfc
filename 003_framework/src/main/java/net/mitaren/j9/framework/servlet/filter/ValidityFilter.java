/*
 * Guards the gateway: the API listing GET and any request with an existing session pass straight
 * through. Others need an actionId or token header and, unless GateWayCache excludes the action,
 * an action from JsonGateWayServlet's login or remote-API sets plus a token that Dactylogram
 * accepts within 120 seconds. Rejections are written with status 406 and stop the chain.
 */
package net.mitaren.j9.framework.servlet.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.mitaren.j9.framework.ErrorMsg;
import net.mitaren.j9.framework.core.gateway.Dactylogram;
import net.mitaren.j9.framework.core.gateway.GateWayCache;
import net.mitaren.j9.framework.core.log.LogFactory;
import net.mitaren.j9.framework.servlet.JsonGateWayServlet;
import net.mitaren.j9.framework.util.ServletUtil;
import net.mitaren.j9.framework.util.StringUtil;

import org.slf4j.Logger;

public class ValidityFilter implements Filter {
	public void destroy() {
	}
	/**
	 * Token age limit in seconds passed to Dactylogram.checkMsg.
	 */
	private static int dactylogramTimeOutSec = 120;
	private static final Logger logger = LogFactory.getLogger(ValidityFilter.class);

	/**
	 * A result above -1 is an error code that doFilter writes back; -1 or below lets the request
	 * continue.
	 */
	private int tokenVerify(String tokenString) {
		return Dactylogram.checkMsg(tokenString, dactylogramTimeOutSec);
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse res = (HttpServletResponse) response;
		// 不需要校验的get查询
		if (!JsonGateWayServlet.isListApiQuery(req)) {
			if (req.getSession(false) != null) {
				//已登陆用户，直接放行
			} else {
				String tokenString = req.getHeader("token");
				String actionId = req.getHeader("actionId");
				// Rejects only when both headers are empty; a token without an actionId, or the
				// reverse, goes on to the checks below.
				if(StringUtil.checkNullOrEmpty(tokenString) && StringUtil.checkNullOrEmpty(actionId)) {
					// 非会话接口，又无token密钥
					ServletUtil.writeError(ErrorMsg.errorNotLoggedEmptyAction, res, HttpServletResponse.SC_NOT_ACCEPTABLE, logger);
					return;
				}
				//判断是否是需要鉴权的接口
				if(!GateWayCache.isExclud(actionId)) {
					//未登陆的session必须是创建新会话登陆流程
					if (JsonGateWayServlet.createSessionActionIds.contains(actionId)
							|| JsonGateWayServlet.actionRemoteApi.contains(actionId)) {
						// Excluded actions skip this block and need no token; listed ones must
						// present a token that passes.
						int result = tokenVerify(tokenString);
						if (result > -1) {
							// 拒绝访问
							ServletUtil.writeError(result, res, HttpServletResponse.SC_NOT_ACCEPTABLE, logger);
							return;
						}
					} else {
						// Any action neither excluded nor listed is refused without its token
						// being checked.
						ServletUtil.writeError(ErrorMsg.errorNotPermission, res, HttpServletResponse.SC_NOT_ACCEPTABLE, logger);
						return;
					}
				}
			}
		}
		
		// Reached by the list query, session holders, excluded actions and listed actions with a
		// passing token.
		chain.doFilter(request, response);
	}

	public void init(FilterConfig config) throws ServletException {
		logger.info("init");
	}
}
