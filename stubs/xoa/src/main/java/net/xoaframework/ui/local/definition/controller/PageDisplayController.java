/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.ui.local.definition.controller;

import com.springsource.json.writer.JSONObject;

import java.util.HashMap;

import net.xoaframework.ui.local.definition.controller.valuecontainer.ValueContainer;

/** Gives a local UI page its data: the platform calls display with the page's command. */
public abstract class PageDisplayController {
    private ValueContainer valueContainer;

    protected abstract HashMap<Object, Object> prepareContentsData(JSONObject command);

    public HashMap<Object, Object> display(JSONObject command) {
        return prepareContentsData(command);
    }

    public ValueContainer getValueContainer() {
        return valueContainer;
    }

    public void setValueContainer(ValueContainer valueContainer) {
        this.valueContainer = valueContainer;
    }
}
