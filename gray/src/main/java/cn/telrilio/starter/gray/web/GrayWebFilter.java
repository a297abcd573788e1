/*
 * Sets a gray flag in GrayContextHolder while the rest of the filter chain handles a servlet
 * request whose x-gray-tag header is "gray", then clears it. Highest precedence orders it ahead of
 * other ordered filters.
 */
package cn.telrilio.starter.gray.web;

import cn.telrilio.starter.gray.base.GrayContextHolder;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.core.Ordered;

public class GrayWebFilter implements Filter, Ordered {
	
	
	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		String header = request.getHeader("x-gray-tag");
		// The match is exact and case-sensitive, so a missing header or "Gray" goes down the plain
		// path.
		if ("gray".equals(header)) {
			try {
				GrayContextHolder.setGrayAttribute(true);
				filterChain.doFilter(servletRequest, servletResponse);
			} finally {
				// Runs even if the chain throws, so the flag does not carry over to the next
				// request on this thread.
				GrayContextHolder.resetGrayAttribute();
			}
		} else {
			filterChain.doFilter(servletRequest, servletResponse);
		}
	}
	
	@Override
	public int getOrder() {
		return Ordered.HIGHEST_PRECEDENCE;
	}
}
