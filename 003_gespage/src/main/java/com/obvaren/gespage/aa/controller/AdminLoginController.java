/*
 * Supplies the admin login page with a fixed bundleVersion of 1.0.0 as its only content data, and
 * ignores the incoming command.
 */
package com.obvaren.gespage.aa.controller;

import com.springsource.json.writer.JSONObject;

import java.util.HashMap;

import net.xoaframework.ui.local.definition.controller.PageDisplayController;

/**
 * Controller for the admin login page.
 * 
 */
public class AdminLoginController extends PageDisplayController {

	protected HashMap<Object, Object> prepareContentsData(JSONObject jsonCommand) {
		HashMap<Object, Object> dto = new HashMap<Object, Object>();
		dto.put("bundleVersion", "1.0.0");
		return dto;
	}
} // End of AdminLoginController
