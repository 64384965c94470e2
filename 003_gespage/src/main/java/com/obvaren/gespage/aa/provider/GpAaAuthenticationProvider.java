package com.obvaren.gespage.aa.provider;

import com.obvaren.gespage.aa.lui.AaLoginUIForLUI;
import com.obvaren.gespage.aa.lui.AuthenticationProcessingFilterForLUI;
import com.obvaren.gespage.audit.GpLogger;
import com.obvaren.gespage.config.GespageConfigHandler;
import com.obvaren.gespage.config.GpeLoginType;
import com.obvaren.gespage.container.DevicesParams;
import com.obvaren.gespage.container.GpUser;
import com.obvaren.gespage.manager.DataAccessCenter;
import com.obvaren.gespage.ws.JSONReturnCode;
import com.obvaren.gespage.ws.cocad.CocadClientService;

import java.util.ArrayList;
import java.util.List;

import net.xoaframework.aa.AaAuthenticationProvider;
import net.xoaframework.aa.AaUserDetails;

import org.springframework.security.Authentication;
import org.springframework.security.AuthenticationCredentialsNotFoundException;
import org.springframework.security.AuthenticationException;
import org.springframework.security.BadCredentialsException;
import org.springframework.security.CredentialsExpiredException;
import org.springframework.security.GrantedAuthority;
import org.springframework.security.GrantedAuthorityImpl;
import org.springframework.security.InsufficientAuthenticationException;
import org.springframework.security.LockedException;
import org.springframework.security.concurrent.ConcurrentLoginException;
import org.springframework.security.concurrent.SessionAlreadyUsedException;
import org.springframework.security.providers.ProviderNotFoundException;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;

/**
 * 
 * Authentication request dispatcher.
 * 
 */

public class GpAaAuthenticationProvider implements AaAuthenticationProvider {
	/**
	 * Log tag made of the runtime class's simple name in brackets, e.g.
	 * "com.x.GpAaAuthenticationProvider" becomes "[GpAaAuthenticationProvider]".
	 */
	private String className = "[" + this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1) + "]";
	public static final String GP_DOMAIN = "GESPAGE";

	public Authentication authenticate(Authentication authentication)
			throws AuthenticationException {

		String principal = (String) authentication.getPrincipal();
		String credentials = (String) authentication.getCredentials();

		String userId = getUserId(principal);
		String domain = getDomain(principal);

		GpLogger.debug(className, "authenticate", "principal: " + principal + 
				",userId: " + userId + ",domain: " + domain);

		DataAccessCenter dac = DataAccessCenter.getInstance();
		CocadClientService cocadClientService = dac.getCocadClientService();
		
		DevicesParams dp = dac.getDeviceParams();
		// gUser belongs to DataAccessCenter, not to this call, so the setters below change it for
		// later requests too.
		GpUser gUser = dac.getGpUser();
		String returnCode = JSONReturnCode.NOT_OK;
		String typeKeypad = dp.getTypeKeypad();
		// Read before any setter runs: a card left on the shared user by an earlier card login
		// that needed association is the card an association login attaches here.
		String cardToAssociate = gUser.getCardID();
		Boolean publicMode = dp.isPublicMode();
		String publicName = dp.getPublicName();
		Boolean associationOperation = false;

		if (domain != null) {
			if (domain.equals(GP_DOMAIN)) {
				// Stripping the prefix lets the same login-kind checks run for association, e.g.
				// "gp_asso_printcode" becomes "printcode" with the flag set.
				if (userId.startsWith(AuthenticationProcessingFilterForLUI.ASSO_KEY)) {
					associationOperation = true;
					userId = userId.substring(AuthenticationProcessingFilterForLUI.ASSO_KEY.length());
					GpLogger.debug(className, "authenticate", "association process with userId: " + userId);
				}
				
				// card login
				if (userId.equals(AuthenticationProcessingFilterForLUI.CARD_KEY)) {
					String typeCard = dp.getTypeCard();
					// Card login runs only when the device's card type is CARD; otherwise
					// returnCode stays NOT_OK and reaches the failure handling below.
					if (typeCard.equalsIgnoreCase(GpeLoginType.CARD.getValue())) {
						GpLogger.debug(className, "authenticate", "try to login with " + typeCard);
						gUser.setCardID(credentials);
						returnCode = cocadClientService.authentication(gUser, true);
					} 
					// One retry at most: the connection is re-initialised unless the handler is
					// missing, the service reports a status in progress, or initServerConnection
					// fails. The retry's code replaces the first, and a second invalid token ends
					// as CredentialsExpiredException.
					if (JSONReturnCode.INVALID_DEVICE_TOKEN.equals(returnCode)) {
						GpLogger.debug(className, "authenticate", "invalid device token. Post credentials and update params before login again.");
						GespageConfigHandler confHandler = GespageConfigHandler.getInstance();
						if (confHandler != null && !cocadClientService.isStatusInProgress()
								&& confHandler.initServerConnection(1, true, false)) {
							GpLogger.debug(className, "authenticate", "try to login again with " + typeCard);
							returnCode = cocadClientService.authentication(gUser, true);
						}
					}
				} else {
					// manual login
					if (associationOperation) {
						// let's use the type defined in self-asso param
						typeKeypad = dp.getSelfAssociation();
					}
					GpLogger.debug(className, "authenticate", "try to login with " + typeKeypad + " (asso = " + associationOperation + ")");
					// Each branch calls the service only when the keypad type matches the kind of
					// login sent, leaving NOT_OK on a mismatch. The plain-user branch comes last
					// because the three key constants are themselves user parts.
					if (userId.equals(AuthenticationProcessingFilterForLUI.USERNAME_KEY)) {
						if (typeKeypad.equals(GpeLoginType.KEYPAD_U.getValue())) {
							gUser.setUserId(credentials);
							returnCode = cocadClientService.authentication(gUser, false, associationOperation);
						}
					} else if (userId.equals(AuthenticationProcessingFilterForLUI.PRINTCODE_KEY)) {
						if (typeKeypad.equals(GpeLoginType.KEYPAD_P.getValue())) {
							gUser.setPassword(credentials);
							returnCode = cocadClientService.authentication(gUser, false, associationOperation);
						}
					} else if (userId.equals(AuthenticationProcessingFilterForLUI.PUBLIC_USER_KEY)) {
						// The public login ignores the credentials and uses the device's
						// configured public name.
						if (publicMode) {
							gUser.setUserId(publicName);
							returnCode = cocadClientService.authenticationPublic(gUser);
						}
					} else if (userId != null && credentials != null) {
						if (typeKeypad.equals(GpeLoginType.KEYPAD_UP.getValue())) {
							gUser.setUserId(userId);
							gUser.setPassword(credentials);
							returnCode = cocadClientService.authentication(gUser, false, associationOperation);
						}
					}
					if (JSONReturnCode.INVALID_DEVICE_TOKEN.equals(returnCode)) {
						GpLogger.debug(className, "authenticate", "invalid device token. Post credentials and update params before login again.");
						GespageConfigHandler confHandler = GespageConfigHandler.getInstance();
						if (confHandler != null && !cocadClientService.isStatusInProgress()
								&& confHandler.initServerConnection(1, true, false)) {
							GpLogger.debug(className, "authenticate", "try to login again with " + typeKeypad + " (asso = " + associationOperation + ")");
							returnCode = cocadClientService.authentication(gUser, false, associationOperation);
						}
					}
				}
			} else if (domain.equals("LOCAL")) {
				 return null;
			} else {
				 return null;
			}

			// An IllegalStateException raised anywhere in this block ends the attempt with null
			// instead of an exception.
			try {
				
				if(JSONReturnCode.OK.equals(returnCode) && gUser.getUserId() != null) {
					GpLogger.debug(className, "authenticate", "authentication success");
					
					// check association operation
					if (associationOperation) {
						GpLogger.debug(className, "authenticate", "associate user with " + cardToAssociate);
						// Puts the remembered card back on the shared user before association(); a
						// failed association turns the whole login into BadCredentialsException.
						gUser.setCardID(cardToAssociate);
						String assoCode = cocadClientService.association();
						if (!JSONReturnCode.OK.equals(assoCode)) {
							GpLogger.debug(className, "authenticate", "association failed");
							throw new BadCredentialsException("Identification Error");
						}
					}
					
					Authentication auth = createAuthentication(domain, gUser);
					GpLogger.debug(className, "authenticate", "user authorities: " + auth.getAuthorities());
					
					// reset the job list and open the copy session
					cocadClientService.putAdvancedJobList(0, 0, "", null);
					// Reached only after createAuthentication succeeded, so a failed login leaves
					// the job list and copy session untouched.
					cocadClientService.openCopySession();
					return auth;
					
				}
				else if (JSONReturnCode.isAuthenticationFailed(returnCode)) {
					GpLogger.debug(className, "authenticate", "authentication failed");
					// Only a card login gets this handling; other failures fall through to the
					// mapping below. With self-association configured the unknown card stays on
					// the shared user, where the next association login reads it as
					// cardToAssociate.
					if (userId.equals(AuthenticationProcessingFilterForLUI.CARD_KEY)) {
						if (!GpeLoginType.NONE.getValue().equals(dac.getDeviceParams().getSelfAssociation())) {
							throw new InsufficientAuthenticationException("Association needed for unknown card");
						} else {
							gUser.setCardID(""); // DO NOT keep unknown card in mem
							throw new BadCredentialsException("Unknown card");
						}
					}
				}
				
				// Each known failure code maps to its own exception class so callers can tell them
				// apart; any code not listed becomes BadCredentialsException.
				if (JSONReturnCode.UNAUTHORIZED.equals(returnCode)) {
					throw new LockedException("User authentication failed");
				} else if (JSONReturnCode.NOT_FOUND.equals(returnCode)) {
					throw new AuthenticationCredentialsNotFoundException("User authentication failed");
				} else if (JSONReturnCode.PASSWORD_REQUIRED.equals(returnCode) || JSONReturnCode.PIN_REQUIRED.equals(returnCode)) {
					// 407/406
					throw new InsufficientAuthenticationException("User authentication failed");
				} else if (JSONReturnCode.CONFLICT.equals(returnCode)) {
					// 409
					throw new ConcurrentLoginException("User authentication failed");
				} else if (JSONReturnCode.INVALID_DEVICE_TOKEN.equals(returnCode)) {
					// 490
					throw new CredentialsExpiredException("User authentication failed");
				} else if (JSONReturnCode.INTERNAL_SERVER_ERROR.equals(returnCode)) {
					throw new ProviderNotFoundException("User authentication failed");
				} else if (JSONReturnCode.COPY_IN_PROGRESS.equals(returnCode)) {
					throw new SessionAlreadyUsedException("User authentication failed");
				} else {
					throw new BadCredentialsException("User authentication failed");
				}
			} catch (IllegalStateException e) {
				// no authentication result
				return null;
			}
		}
		else {
			return null;
		}
	}
	
	/**
	 * Always grants the eight general authorities, then adds groups by access flag. A user with
	 * only black-and-white print access gets 8 + AUTHORITY_PRINT + AUTHORITY_MANAGE_JOB_QUEUE = 10
	 * entries.
	 */
	private String[] computeAccessRight(GpUser gUser) {
		List<String> accessRights = new ArrayList<String>();
		
		accessRights.add("AUTHORITY_DUPLEX_MODE_SIMPLEX");					//  "AUTHORITY_DUPLEX_MODE_SIMPLEX"
		accessRights.add("AUTHORITY_DUPLEX_MODE_DUPLEX");					//  "AUTHORITY_DUPLEX_MODE_DUPLEX"
		accessRights.add("AUTHORITY_MANAGE_DOC_BOX");						//  "AUTHORITY_MANAGE_DOC_BOX"
		accessRights.add("AUTHORITY_MANAGE_ADDRESS_BOOK");					//  "AUTHORITY_MANAGE_ADDRESS_BOOK"
		accessRights.add("AUTHORITY_SEND_DESTINATION_REG");					//  "AUTHORITY_SEND_DESTINATION_REG"
		accessRights.add("AUTHORITY_SEND_DESTINATION_UNREG");				//  "AUTHORITY_SEND_DESTINATION_UNREG"
		accessRights.add("AUTHORITY_STORE_MOBIL_STORAGE");					//  "AUTHORITY_STORE_MOBIL_STORAGE"
		accessRights.add("AUTHORITY_RETRIEVE_MOBIL_STORAGE");				//  "AUTHORITY_RETRIEVE_MOBIL_STORAGE"
		
		if (gUser.isAdminAccess()) {
			accessRights.add("AUTHORITY_ADMIN_SETTING");
		}
		
		if (gUser.isPrintBwAccess() || gUser.isPrintColAccess()) {
			accessRights.add("AUTHORITY_PRINT");
			accessRights.add("AUTHORITY_MANAGE_JOB_QUEUE");
		}
		
		// Color copy is checked first, so a user with both copy flags gets
		// AUTHORITY_COLOR_MODE_COLOR and not the mono one.
		if  (gUser.isCopyColAccess()) {
			accessRights.add("AUTHORITY_COPY");					// "AUTHORITY_COPY"
			accessRights.add("AUTHORITY_COLOR_MODE_COLOR");		// "AUTHORITY_COLOR_MODE_COLOR"
		} else if  (gUser.isCopyBwAccess()) {
			accessRights.add("AUTHORITY_COPY");					// "AUTHORITY_COPY"
			accessRights.add("AUTHORITY_COLOR_MODE_MONO");		// "AUTHORITY_COLOR_MODE_MONO"
		}
		
		if (gUser.isScanToMailAccess()) {
			accessRights.add("AUTHORITY_SCAN_TO_EMAIL");		// "AUTHORITY_SCAN_TO_EMAIL"
		}
		
		if (gUser.isScanToEFileAccess() || gUser.isScanToFileAccess()) {
			accessRights.add("AUTHORITY_SCAN_TO_USB");				// "AUTHORITY_SCAN_TO_USB"
			accessRights.add("AUTHORITY_SCAN_TO_SERVER");			// "AUTHORITY_SCAN_TO_SERVER"
			accessRights.add("AUTHORITY_SCAN_TO_PC");				// "AUTHORITY_SCAN_TO_PC"
			accessRights.add("AUTHORITY_SCAN_TO_SHARED_FOLDER");	// "AUTHORITY_SCAN_TO_SHARED_FOLDER"
			accessRights.add("AUTHORITY_STORED_DOCUMENT");			// "AUTHORITY_STORED_DOCUMENT"
		}
		
		if (gUser.isFaxAccess() || gUser.isIfaxAccess()) {
			accessRights.add("AUTHORITY_FAX");				// "AUTHORITY_FAX"
			accessRights.add("AUTHORITY_FAX_LINE_AUTO");	// "AUTHORITY_FAX_LINE_AUTO"
			accessRights.add("AUTHORITY_FAX_LINE_1");		// "AUTHORITY_FAX_LINE_1"
			accessRights.add("AUTHORITY_FAX_LINE_2");		// "AUTHORITY_FAX_LINE_2"
			accessRights.add("AUTHORITY_FAX_LINE_");		// "AUTHORITY_FAX_LINE_"
		}
		
		String[] rights = accessRights.toArray(new String[0]);
		
		return rights;
	}
	
	private Authentication createAuthentication(String domain, GpUser gUser) {
		
		String[] authorities = computeAccessRight(gUser);
		
		String principal = domain + "\\" + gUser.getUserId();

        ArrayList<GrantedAuthority> grantedAuthorities = new ArrayList<GrantedAuthority>();
        for (String auth : authorities) {
        	grantedAuthorities.add(new GrantedAuthorityImpl(auth));
		}

        // The credentials are the fixed string "xxx", not the user's secret; building the token
        // with authorities marks it authenticated.
        final UsernamePasswordAuthenticationToken usernamePasswordAuthenticationToken = new UsernamePasswordAuthenticationToken(
                principal, "xxx", grantedAuthorities.toArray(new GrantedAuthority[0]));
        GAaUserDetails userDetail = new GAaUserDetails(principal, gUser.getEmail());
        usernamePasswordAuthenticationToken.setDetails(userDetail);
        return usernamePasswordAuthenticationToken;
	}
	
	private String getDomain(String username) {
		String domain = null;
		if (username != null) {
			int pos = username.indexOf("\\");
			if (pos > 0) {
				domain = username.substring(0, pos);
			}
		}
		return domain;
	}

	private String getUserId(String username) {
		if (username != null) {
			int pos = username.indexOf("\\");
			if (pos > 0) {
				username = username.substring(pos + 1);
			}
		}
		return username;
	}

	protected class GAaUserDetails implements AaUserDetails {

		private String loginId;
		private String emailAddress;

		public GAaUserDetails(String loginId, String emailAddress) {
			this.loginId = loginId;
			this.emailAddress = emailAddress;
		}

		@Override
		public String getAccountId() {
			return loginId;
		}

		@Override
		public Object getProperty(String propertyName) {
			if ("EmailAddress".equals(propertyName)) {
				return this.emailAddress;
			} else {
				return null;
			}
		}
	}

	public boolean supports(Class authentication) {
		return (UsernamePasswordAuthenticationToken.class
				.isAssignableFrom(authentication));
	}

	@Override
	public String getName() {
		return AaLoginUIForLUI.NAME;
	}

	@Override
	public Class<?> getProcessingAuthentication() {
		return UsernamePasswordAuthenticationToken.class;
	}

	@Override
	public String[] getDomains() {
		// The single declared domain, the only one authenticate does not answer with null.
		String[] res = new String[1];
		res[0] = GP_DOMAIN;
		return res;
	}
}
