package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.HashMap;

import jp.co.velralio.ssdk.library.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.library.wrapper.common.Utils;
import jp.co.velralio.ssdk.library.wrapper.common.WritableElement;
import jp.co.velralio.ssdk.library.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.library.wrapper.json.JsonUtils;
import jp.co.velralio.ssdk.sample.wrapper.log.Logger;

/**
 * RequestBody implementation for updating NAT information.
 */
public class UpdateNatRequestBody extends WritableElement implements RequestBody {

    /**
     * Log message prefix.
     */
    private static final String PREFIX = "property:UpdateNatReq:";

    /**
     * The <code>controllerPort1</code> key.
     */
    private static final String KEY_CONTROLLER_PORT_1 = "controllerPort1";

    /**
     * The <code>multiLinkPanelPort1</code> key.
     */
    private static final String KEY_MULTI_LINK_PANEL_PORT_1 = "multiLinkPanelPort1";

    /**
     * The <code>controllerPort2</code> key.
     */
    private static final String KEY_CONTROLLER_PORT_2 = "controllerPort2";

    /**
     * The <code>multiLinkPanelPort2</code> key.
     */
    private static final String KEY_MULTI_LINK_PANEL_PORT_2 = "multiLinkPanelPort2";

    /**
     * The <code>controllerPort3</code> key.
     */
    private static final String KEY_CONTROLLER_PORT_3 = "controllerPort3";

    /**
     * The <code>multiLinkPanelPort3</code> key.
     */
    private static final String KEY_MULTI_LINK_PANEL_PORT_3 = "multiLinkPanelPort3";

    /**
     * The <code>controllerPort4</code> key.
     */
    private static final String KEY_CONTROLLER_PORT_4 = "controllerPort4";

    /**
     * The <code>multiLinkPanelPort4</code> key.
     */
    private static final String KEY_MULTI_LINK_PANEL_PORT_4 = "multiLinkPanelPort4";

    /**
     * The <code>controllerPort5</code> key.
     */
    private static final String KEY_CONTROLLER_PORT_5 = "controllerPort5";

    /**
     * The <code>multiLinkPanelPort5</code> key.
     */
    private static final String KEY_MULTI_LINK_PANEL_PORT_5 = "multiLinkPanelPort5";

    /**
     * The <code>controllerPort6</code> key.
     */
    private static final String KEY_CONTROLLER_PORT_6 = "controllerPort6";

    /**
     * The <code>multiLinkPanelPort6</code> key.
     */
    private static final String KEY_MULTI_LINK_PANEL_PORT_6 = "multiLinkPanelPort6";

    /**
     * The <code>controllerPort7</code> key.
     */
    private static final String KEY_CONTROLLER_PORT_7 = "controllerPort7";

    /**
     * The <code>multiLinkPanelPort7</code> key.
     */
    private static final String KEY_MULTI_LINK_PANEL_PORT_7 = "multiLinkPanelPort7";

    /**
     * The <code>controllerPort8</code> key.
     */
    private static final String KEY_CONTROLLER_PORT_8 = "controllerPort8";

    /**
     * The <code>multiLinkPanelPort8</code> key.
     */
    private static final String KEY_MULTI_LINK_PANEL_PORT_8 = "multiLinkPanelPort8";

    /**
     * The <code>controllerPort9</code> key.
     */
    private static final String KEY_CONTROLLER_PORT_9 = "controllerPort9";

    /**
     * The <code>multiLinkPanelPort9</code> key.
     */
    private static final String KEY_MULTI_LINK_PANEL_PORT_9 = "multiLinkPanelPort9";

    /**
     * The <code>controllerPort10</code> key.
     */
    private static final String KEY_CONTROLLER_PORT_10 = "controllerPort10";

    /**
     * The <code>multiLinkPanelPort10</code> key.
     */
    private static final String KEY_MULTI_LINK_PANEL_PORT_10 = "multiLinkPanelPort10";

    /**
     * The <code>Content-Type</code>.
     */
    private static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    /**
     * Constructs an instance.
     */
    public UpdateNatRequestBody() {
        // The map starts empty, so an instance encodes only the keys that were set on it. It is a
        // HashMap, so the order of keys in the encoded JSON is not fixed. Nothing here should
        // depend on key order.
        super(new HashMap<>());
    }

    /**
     * This encodes whatever is currently in the values map. Later setter or remove calls change
     * the result of the next call.
     */
    @Override
    public String toEntityString() {
        try {
            // The values map holds only Integer entries written through the number setters below.
            // Those are what the encoder turns into a JSON object.
            return JsonUtils.getEncoder().encode(values);
        } catch (EncodedException e) {
            // An encoding failure is only logged here. It is not rethrown, so callers never see
            // the EncodedException.
            Logger.warn(Utils.getTagName(), PREFIX + e.toString());
            // On failure the body becomes an empty JSON object. Callers cannot tell this apart
            // from a body with no keys set, except through the warning in the log.
            return "{}";
        }
    }

    /**
     * Returns the value set at the <code>controllerPort1</code> key.
     * @return The value of the setting.
     */
    public Integer getControllerPort1() {
        // Each getter reads its own key from the shared values map. The controller and
        // multiLinkPanel keys for the same index are separate entries and never affect each other.
        return getNumberValue(KEY_CONTROLLER_PORT_1);
    }

    /**
     * Sets a value at the <code>controllerPort1</code> key of the request body.
     * @param port The value of the setting.
     */
    public void setControllerPort1(Integer port) {
        // Setting a key that is already present replaces the earlier value, because the backing
        // store is a map. No range check is done on the port here.
        setNumberValue(KEY_CONTROLLER_PORT_1, port);
    }

    /**
     * Removes a value from the <code>controllerPort1</code> key of the request body.
     * @return The removed value.
     */
    public Integer removeControllerPort1() {
        // Removing drops the key from the map, so it is left out of the encoded body rather than
        // sent with an empty value.
        return removeNumberValue(KEY_CONTROLLER_PORT_1);
    }

    /**
     * Returns the value set at the <code>multiLinkPanelPort1</code> key.
     * @return The value of the setting.
     */
    public Integer getMultiLinkPanelPort1() {
        // Same key pattern as index 1 of the controller port, using the multiLinkPanel key
        // instead.
        return getNumberValue(KEY_MULTI_LINK_PANEL_PORT_1);
    }

    /**
     * Sets a value at the <code>multiLinkPanelPort1</code> key of the request body.
     * @param port The value of the setting.
     */
    public void setMultiLinkPanelPort1(Integer port) {
        setNumberValue(KEY_MULTI_LINK_PANEL_PORT_1, port);
    }

    /**
     * Removes a value from the <code>multiLinkPanelPort1</code> key of the request body.
     * @return The removed value.
     */
    public Integer removeMultiLinkPanelPort1() {
        return removeNumberValue(KEY_MULTI_LINK_PANEL_PORT_1);
    }

    /**
     * Returns the value set at the <code>controllerPort2</code> key.
     * @return The value of the setting.
     */
    public Integer getControllerPort2() {
        return getNumberValue(KEY_CONTROLLER_PORT_2);
    }

    /**
     * Sets a value at the <code>controllerPort2</code> key of the request body.
     * @param port The value of the setting.
     */
    public void setControllerPort2(Integer port) {
        setNumberValue(KEY_CONTROLLER_PORT_2, port);
    }

    /**
     * Removes a value from the <code>controllerPort2</code> key of the request body.
     * @return The removed value.
     */
    public Integer removeControllerPort2() {
        return removeNumberValue(KEY_CONTROLLER_PORT_2);
    }

    /**
     * Returns the value set at the <code>multiLinkPanelPort2</code> key.
     * @return The value of the setting.
     */
    public Integer getMultiLinkPanelPort2() {
        return getNumberValue(KEY_MULTI_LINK_PANEL_PORT_2);
    }

    /**
     * Sets a value at the <code>multiLinkPanelPort2</code> key of the request body.
     * @param port The value of the setting.
     */
    public void setMultiLinkPanelPort2(Integer port) {
        setNumberValue(KEY_MULTI_LINK_PANEL_PORT_2, port);
    }

    /**
     * Removes a value from the <code>multiLinkPanelPort2</code> key of the request body.
     * @return The removed value.
     */
    public Integer removeMultiLinkPanelPort2() {
        return removeNumberValue(KEY_MULTI_LINK_PANEL_PORT_2);
    }

    /**
     * Returns the value set at the <code>controllerPort3</code> key.
     * @return The value of the setting.
     */
    public Integer getControllerPort3() {
        return getNumberValue(KEY_CONTROLLER_PORT_3);
    }

    /**
     * Sets a value at the <code>controllerPort3</code> key of the request body.
     * @param port The value of the setting.
     */
    public void setControllerPort3(Integer port) {
        setNumberValue(KEY_CONTROLLER_PORT_3, port);
    }

    /**
     * Removes a value from the <code>controllerPort3</code> key of the request body.
     * @return The removed value.
     */
    public Integer removeControllerPort3() {
        return removeNumberValue(KEY_CONTROLLER_PORT_3);
    }

    /**
     * Returns the value set at the <code>multiLinkPanelPort3</code> key.
     * @return The value of the setting.
     */
    public Integer getMultiLinkPanelPort3() {
        return getNumberValue(KEY_MULTI_LINK_PANEL_PORT_3);
    }

    /**
     * Sets a value at the <code>multiLinkPanelPort3</code> key of the request body.
     * @param port The value of the setting.
     */
    public void setMultiLinkPanelPort3(Integer port) {
        setNumberValue(KEY_MULTI_LINK_PANEL_PORT_3, port);
    }

    /**
     * Removes a value from the <code>multiLinkPanelPort3</code> key of the request body.
     * @return The removed value.
     */
    public Integer removeMultiLinkPanelPort3() {
        return removeNumberValue(KEY_MULTI_LINK_PANEL_PORT_3);
    }

    /**
     * Returns the value set at the <code>controllerPort4</code> key.
     * @return The value of the setting.
     */
    public Integer getControllerPort4() {
        return getNumberValue(KEY_CONTROLLER_PORT_4);
    }

    /**
     * Sets a value at the <code>controllerPort4</code> key of the request body.
     * @param port The value of the setting.
     */
    public void setControllerPort4(Integer port) {
        setNumberValue(KEY_CONTROLLER_PORT_4, port);
    }

    /**
     * Removes a value from the <code>controllerPort4</code> key of the request body.
     * @return The removed value.
     */
    public Integer removeControllerPort4() {
        return removeNumberValue(KEY_CONTROLLER_PORT_4);
    }

    /**
     * Returns the value set at the <code>multiLinkPanelPort4</code> key.
     * @return The value of the setting.
     */
    public Integer getMultiLinkPanelPort4() {
        return getNumberValue(KEY_MULTI_LINK_PANEL_PORT_4);
    }

    /**
     * Sets a value at the <code>multiLinkPanelPort4</code> key of the request body.
     * @param port The value of the setting.
     */
    public void setMultiLinkPanelPort4(Integer port) {
        setNumberValue(KEY_MULTI_LINK_PANEL_PORT_4, port);
    }

    /**
     * Removes a value from the <code>multiLinkPanelPort4</code> key of the request body.
     * @return The removed value.
     */
    public Integer removeMultiLinkPanelPort4() {
        return removeNumberValue(KEY_MULTI_LINK_PANEL_PORT_4);
    }

    /**
     * Returns the value set at the <code>controllerPort5</code> key.
     * @return The value of the setting.
     */
    public Integer getControllerPort5() {
        return getNumberValue(KEY_CONTROLLER_PORT_5);
    }

    /**
     * Sets a value at the <code>controllerPort5</code> key of the request body.
     * @param port The value of the setting.
     */
    public void setControllerPort5(Integer port) {
        setNumberValue(KEY_CONTROLLER_PORT_5, port);
    }

    /**
     * Removes a value from the <code>controllerPort5</code> key of the request body.
     * @return The removed value.
     */
    public Integer removeControllerPort5() {
        return removeNumberValue(KEY_CONTROLLER_PORT_5);
    }

    /**
     * Returns the value set at the <code>multiLinkPanelPort5</code> key.
     * @return The value of the setting.
     */
    public Integer getMultiLinkPanelPort5() {
        return getNumberValue(KEY_MULTI_LINK_PANEL_PORT_5);
    }

    /**
     * Sets a value at the <code>multiLinkPanelPort5</code> key of the request body.
     * @param port The value of the setting.
     */
    public void setMultiLinkPanelPort5(Integer port) {
        setNumberValue(KEY_MULTI_LINK_PANEL_PORT_5, port);
    }

    /**
     * Removes a value from the <code>multiLinkPanelPort5</code> key of the request body.
     * @return The removed value.
     */
    public Integer removeMultiLinkPanelPort5() {
        return removeNumberValue(KEY_MULTI_LINK_PANEL_PORT_5);
    }

    /**
     * Returns the value set at the <code>controllerPort6</code> key.
     * @return The value of the setting.
     */
    public Integer getControllerPort6() {
        return getNumberValue(KEY_CONTROLLER_PORT_6);
    }

    /**
     * Sets a value at the <code>controllerPort6</code> key of the request body.
     * @param port The value of the setting.
     */
    public void setControllerPort6(Integer port) {
        setNumberValue(KEY_CONTROLLER_PORT_6, port);
    }

    /**
     * Removes a value from the <code>controllerPort6</code> key of the request body.
     * @return The removed value.
     */
    public Integer removeControllerPort6() {
        return removeNumberValue(KEY_CONTROLLER_PORT_6);
    }

    /**
     * Returns the value set at the <code>multiLinkPanelPort6</code> key.
     * @return The value of the setting.
     */
    public Integer getMultiLinkPanelPort6() {
        return getNumberValue(KEY_MULTI_LINK_PANEL_PORT_6);
    }

    /**
     * Sets a value at the <code>multiLinkPanelPort6</code> key of the request body.
     * @param port The value of the setting.
     */
    public void setMultiLinkPanelPort6(Integer port) {
        setNumberValue(KEY_MULTI_LINK_PANEL_PORT_6, port);
    }

    /**
     * Removes a value from the <code>multiLinkPanelPort6</code> key of the request body.
     * @return The removed value.
     */
    public Integer removeMultiLinkPanelPort6() {
        return removeNumberValue(KEY_MULTI_LINK_PANEL_PORT_6);
    }

    /**
     * Returns the value set at the <code>controllerPort7</code> key.
     * @return The value of the setting.
     */
    public Integer getControllerPort7() {
        return getNumberValue(KEY_CONTROLLER_PORT_7);
    }

    /**
     * Sets a value at the <code>controllerPort7</code> key of the request body.
     * @param port The value of the setting.
     */
    public void setControllerPort7(Integer port) {
        setNumberValue(KEY_CONTROLLER_PORT_7, port);
    }

    /**
     * Removes a value from the <code>controllerPort7</code> key of the request body.
     * @return The removed value.
     */
    public Integer removeControllerPort7() {
        return removeNumberValue(KEY_CONTROLLER_PORT_7);
    }

    /**
     * Returns the value set at the <code>multiLinkPanelPort7</code> key.
     * @return The value of the setting.
     */
    public Integer getMultiLinkPanelPort7() {
        return getNumberValue(KEY_MULTI_LINK_PANEL_PORT_7);
    }

    /**
     * Sets a value at the <code>multiLinkPanelPort7</code> key of the request body.
     * @param port The value of the setting.
     */
    public void setMultiLinkPanelPort7(Integer port) {
        setNumberValue(KEY_MULTI_LINK_PANEL_PORT_7, port);
    }

    /**
     * Removes a value from the <code>multiLinkPanelPort7</code> key of the request body.
     * @return The removed value.
     */
    public Integer removeMultiLinkPanelPort7() {
        return removeNumberValue(KEY_MULTI_LINK_PANEL_PORT_7);
    }

    /**
     * Returns the value set at the <code>controllerPort8</code> key.
     * @return The value of the setting.
     */
    public Integer getControllerPort8() {
        return getNumberValue(KEY_CONTROLLER_PORT_8);
    }

    /**
     * Sets a value at the <code>controllerPort8</code> key of the request body.
     * @param port The value of the setting.
     */
    public void setControllerPort8(Integer port) {
        setNumberValue(KEY_CONTROLLER_PORT_8, port);
    }

    /**
     * Removes a value from the <code>controllerPort8</code> key of the request body.
     * @return The removed value.
     */
    public Integer removeControllerPort8() {
        return removeNumberValue(KEY_CONTROLLER_PORT_8);
    }

    /**
     * Returns the value set at the <code>multiLinkPanelPort8</code> key.
     * @return The value of the setting.
     */
    public Integer getMultiLinkPanelPort8() {
        return getNumberValue(KEY_MULTI_LINK_PANEL_PORT_8);
    }

    /**
     * Sets a value at the <code>multiLinkPanelPort8</code> key of the request body.
     * @param port The value of the setting.
     */
    public void setMultiLinkPanelPort8(Integer port) {
        setNumberValue(KEY_MULTI_LINK_PANEL_PORT_8, port);
    }

    /**
     * Removes a value from the <code>multiLinkPanelPort8</code> key of the request body.
     * @return The removed value.
     */
    public Integer removeMultiLinkPanelPort8() {
        return removeNumberValue(KEY_MULTI_LINK_PANEL_PORT_8);
    }

    /**
     * Returns the value set at the <code>controllerPort9</code> key.
     * @return The value of the setting.
     */
    public Integer getControllerPort9() {
        return getNumberValue(KEY_CONTROLLER_PORT_9);
    }

    /**
     * Sets a value at the <code>controllerPort9</code> key of the request body.
     * @param port The value of the setting.
     */
    public void setControllerPort9(Integer port) {
        setNumberValue(KEY_CONTROLLER_PORT_9, port);
    }

    /**
     * Removes a value from the <code>controllerPort9</code> key of the request body.
     * @return The removed value.
     */
    public Integer removeControllerPort9() {
        return removeNumberValue(KEY_CONTROLLER_PORT_9);
    }

    /**
     * Returns the value set at the <code>multiLinkPanelPort9</code> key.
     * @return The value of the setting.
     */
    public Integer getMultiLinkPanelPort9() {
        return getNumberValue(KEY_MULTI_LINK_PANEL_PORT_9);
    }

    /**
     * Sets a value at the <code>multiLinkPanelPort9</code> key of the request body.
     * @param port The value of the setting.
     */
    public void setMultiLinkPanelPort9(Integer port) {
        setNumberValue(KEY_MULTI_LINK_PANEL_PORT_9, port);
    }

    /**
     * Removes a value from the <code>multiLinkPanelPort9</code> key of the request body.
     * @return The removed value.
     */
    public Integer removeMultiLinkPanelPort9() {
        return removeNumberValue(KEY_MULTI_LINK_PANEL_PORT_9);
    }

    /**
     * Returns the value set at the <code>controllerPort10</code> key.
     * @return The value of the setting.
     */
    public Integer getControllerPort10() {
        return getNumberValue(KEY_CONTROLLER_PORT_10);
    }

    /**
     * Sets a value at the <code>controllerPort10</code> key of the request body.
     * @param port The value of the setting.
     */
    public void setControllerPort10(Integer port) {
        setNumberValue(KEY_CONTROLLER_PORT_10, port);
    }

    /**
     * Removes a value from the <code>controllerPort10</code> key of the request body.
     * @return The removed value.
     */
    public Integer removeControllerPort10() {
        return removeNumberValue(KEY_CONTROLLER_PORT_10);
    }

    /**
     * Returns the value set at the <code>multiLinkPanelPort10</code> key.
     * @return The value of the setting.
     */
    public Integer getMultiLinkPanelPort10() {
        // Index 10 is the last pair. Adding another index needs its own key constant plus the
        // matching get, set and remove methods.
        return getNumberValue(KEY_MULTI_LINK_PANEL_PORT_10);
    }

    /**
     * Sets a value at the <code>multiLinkPanelPort10</code> key of the request body.
     * @param port The value of the setting.
     */
    public void setMultiLinkPanelPort10(Integer port) {
        setNumberValue(KEY_MULTI_LINK_PANEL_PORT_10, port);
    }

    /**
     * Removes a value from the <code>multiLinkPanelPort10</code> key of the request body.
     * @return The removed value.
     */
    public Integer removeMultiLinkPanelPort10() {
        return removeNumberValue(KEY_MULTI_LINK_PANEL_PORT_10);
    }

    /**
     * This must stay consistent with toEntityString. The body is always produced as JSON,
     * including the fallback on encoding failure.
     */
    @Override
    public String getContentType() {
        // The charset is stated explicitly, so the receiver decodes the body as UTF-8.
        return CONTENT_TYPE_JSON;
    }

}
