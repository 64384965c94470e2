/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.library.wrapper.rws.addressbook;

import java.util.Map;

import jp.co.velralio.ssdk.library.wrapper.common.Element;

/** An address book entry. */
public class Entry extends Element {

    public Entry(Map<String, Object> values) {
        super(values);
    }
}
