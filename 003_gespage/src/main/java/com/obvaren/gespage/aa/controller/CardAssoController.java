/*
 * Supplies the card association page with the device's self-association setting and keyboard type,
 * both read from the device parameters of the DataAccessCenter singleton; the incoming command is
 * not used.
 */
package com.obvaren.gespage.aa.controller;

import com.obvaren.gespage.manager.DataAccessCenter;
import com.springsource.json.writer.JSONObject;

import java.util.HashMap;

import net.xoaframework.ui.local.definition.controller.PageDisplayController;

/**
 * Controller for the card association page.
 * 
 */
public class CardAssoController extends PageDisplayController {

	protected HashMap<Object, Object> prepareContentsData(JSONObject jsonCommand_p) {
		HashMap<Object, Object> dto = new HashMap<Object, Object>();
		DataAccessCenter dac = DataAccessCenter.getInstance();

		// retrieve device parameters via DataAccessCenter
		dto.put("assoType", dac.getDeviceParams().getSelfAssociation());
		dto.put("typeKeyboard", dac.getDeviceParams().getTypeKbd());
		return dto;
	}
} // End of CardAssoController
