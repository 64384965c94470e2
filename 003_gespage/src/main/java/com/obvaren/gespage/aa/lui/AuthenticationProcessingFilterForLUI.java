package com.obvaren.gespage.aa.lui;

import javax.servlet.http.HttpServletRequest;

import org.springframework.security.Authentication;
import org.springframework.security.AuthenticationException;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;
import org.springframework.security.ui.AbstractProcessingFilter;
import org.springframework.security.ui.FilterChainOrder;

public class AuthenticationProcessingFilterForLUI extends
		AbstractProcessingFilter {
	
	/**
	 * Principal user parts read by GpAaAuthenticationProvider; ASSO_KEY is a prefix rather than a
	 * whole user part, so an association request carries the real key after it, as in
	 * "gp_asso_printcode".
	 */
	public final static String USERNAME_KEY = "username";
	public final static String PRINTCODE_KEY = "printcode";
	public final static String CARD_KEY = "card";
	public final static String ASSO_KEY = "gp_asso_";
	public final static String PUBLIC_USER_KEY = "gp_public_user";
	
	private final String domainParameter = "j_domain";
	private final String usernameParameter = "j_username";
	private final String passwordParameter = "j_password";
	private final String printcodeParameter = "j_printcode";
	private final String cardParameter = "j_card";
	private final String assoParameter = "j_asso";
	private final String publicUserParameter = "j_public";

	public Authentication attemptAuthentication(HttpServletRequest request)
			throws AuthenticationException {
		String username = obtainUsername(request);
		String password = obtainPassword(request);
		String domain = obtainDomain(request);
		String printcode = obtainPrintcode(request);
		String card = obtainCard(request);
		String assoStr = obtainAssociation(request);
		String publicUser = obtainPublicUser(request);

		UsernamePasswordAuthenticationToken authRequest = null;
		// A missing or empty j_domain falls back to the default; any other non-empty value except
		// the default string is delegated at once and skips the login-kind handling below.
		if (domain != null && domain.length() != 0) {
			if (!"GESPAGE".equals(domain)) {
				// other domain: delegate "domain\\username" / password to the authentication manager
				Authentication accessTicket = this.getAuthenticationManager().authenticate(new UsernamePasswordAuthenticationToken(request.getParameter(this.domainParameter) + "\\" + request.getParameter(this.usernameParameter), request.getParameter(this.passwordParameter)));
				return accessTicket;
			}
		} else {
			// assume default domain is GESPAGE
			domain = "GESPAGE";
		}

		// The order decides which kind wins when several parameters are sent: association first,
		// then card, print code, username and finally public user. For example j_card=42 plus
		// j_username=bob without j_asso gives principal "<domain>\card" with credentials "42", and
		// the username is ignored.
		if (assoStr != null) {
			if (printcode != null) {
				// user is trying to associate user with printcode
				authRequest = new UsernamePasswordAuthenticationToken(domain + "\\" + ASSO_KEY + PRINTCODE_KEY, printcode);
			} else if (username != null) {
				// With a password the real username follows the prefix, so bob/pw gives
				// "<domain>\gp_asso_bob"; without one the username becomes the credentials under
				// the "username" key.
				if (password != null) {
					// user is trying to associate user with userId/pwd
					authRequest = new UsernamePasswordAuthenticationToken(domain + "\\" + ASSO_KEY + username, password);
				} else {
					// user is trying to associate user with username
					authRequest = new UsernamePasswordAuthenticationToken(domain + "\\" + ASSO_KEY + USERNAME_KEY, username);
				}
			}
		} else if (card != null) {
			authRequest = new UsernamePasswordAuthenticationToken(domain + "\\" + CARD_KEY, card);
		} else if (printcode != null) {
			authRequest = new UsernamePasswordAuthenticationToken(domain + "\\" + PRINTCODE_KEY, printcode);
		} else if (username != null) {
			// Username with password gives "<domain>\bob"; a username alone is sent as the
			// credentials under USERNAME_KEY.
			if (password != null) {
				authRequest = new UsernamePasswordAuthenticationToken(domain + "\\" + username, password);
			} else {
				authRequest = new UsernamePasswordAuthenticationToken(domain + "\\" + USERNAME_KEY, username);
			}
		} else if (publicUser != null) {
			authRequest = new UsernamePasswordAuthenticationToken(domain + "\\" + PUBLIC_USER_KEY, publicUser);
		}
		return this.getAuthenticationManager().authenticate(authRequest);
	}

	public String getDefaultFilterProcessesUrl() {
		return "/authenticate";
	}
	
	protected String obtainDomain(HttpServletRequest request) {
		return request.getParameter(this.domainParameter);
	}

	protected String obtainPassword(HttpServletRequest request) {
		return request.getParameter(this.passwordParameter);
	}

	protected String obtainUsername(HttpServletRequest request) {
		return request.getParameter(this.usernameParameter);
	}

	protected String obtainPrintcode(HttpServletRequest request) {
		return request.getParameter(this.printcodeParameter);
	}

	protected String obtainCard(HttpServletRequest request) {
		return request.getParameter(this.cardParameter);
	}

	protected String obtainAssociation(HttpServletRequest request) {
		return request.getParameter(this.assoParameter);
	}
	
	protected String obtainPublicUser(HttpServletRequest request) {
		return request.getParameter(this.publicUserParameter);
	}

	/**
	 * Places the filter at the chain's standard authentication-processing position.
	 */
	public int getOrder() {
		return FilterChainOrder.AUTHENTICATION_PROCESSING_FILTER;
	}

}
