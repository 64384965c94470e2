package stubs.dsdk.host;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.dsdk.auth.external.ColorModeName;
import jp.co.velralio.dsdk.auth.external.DetectionCopyEvent;
import jp.co.velralio.dsdk.auth.external.DetectionPrinterEvent;
import jp.co.velralio.dsdk.auth.external.DetectionScannerEvent;
import jp.co.velralio.dsdk.auth.external.DetectionSystem;
import jp.co.velralio.dsdk.auth.external.DuplexModeName;
import jp.co.velralio.dsdk.panel.Button;
import jp.co.velralio.dsdk.panel.Component;
import jp.co.velralio.dsdk.panel.Frame;
import jp.co.velralio.dsdk.panel.OperationPanel;
import jp.co.velralio.dsdk.panel.SoftKeyboard;
import jp.co.velralio.dsdk.panel.event.KeyEvent;
import jp.co.velralio.dsdk.xlet.SaveEnergyMode;
import jp.co.velralio.dsdk.xlet.Xlet;
import jp.co.velralio.dsdk.xlet.XletContext;
import jp.co.velralio.dsdk.xlet.XletStateChangeException;
import jp.co.velralio.dsdk.xlet.XletSubStateEnum;

/**
 * Stand-in for the printer's Xlet container: loads the Xlet (007_obvaren: its classes folder and
 * the lib folder beside it) in a class loader of its own over the shared SDK stand-in, with its
 * dalp arguments (serverIP 127.0.0.1, port from -Dxlet.port, 0 = the Xlet's default 7180, ssl
 * false, servletID of the card-reader bundle, mode 0), calls initXlet and startXlet, then takes
 * these commands (after each, the panel is printed):
 * <pre>
 *   push connect              touch the button with this text
 *   type alice                type this text on the open soft keyboard
 *   key start|reset|stop|logout   press a hard key
 *   copy A4 bw|colour [duplex]    the device copied a page; print ... printed one
 *   scan A4 bw|colour             the device scanned a page
 *   pause | start | destroy       life cycle
 *   suspend|resume-active|resume-pause energy|low|night|standby   energy saving
 *   panel                         print the panel
 * </pre>
 */
class XletHost implements XletContext {

    private final Frame frame = new Frame();
    private final Map<String, Object> properties = new HashMap<String, Object>();
    private final Xlet xlet;

    XletHost(File folder, String xletId, String servletId) throws Exception {
        frame.setBounds(0, 0, 800, 480);
        properties.put(ID, xletId);
        properties.put(ARGS, new String[] {"version:1.0", "serverIP:127.0.0.1", "port:" + System.getProperty("xlet.port", "0"),
            "ssl:false", "servletID:" + servletId, "mode:0"});
        if (System.getProperty("dsdk.machine.serialcode") == null) {
            System.setProperty("dsdk.machine.serialcode", "XLET-0001");
        }
        List<URL> urls = new ArrayList<URL>();
        urls.add(new File(folder, "classes").toURI().toURL());
        File[] jars = new File(folder, "lib").listFiles();
        for (int i = 0; jars != null && i < jars.length; i++) {
            urls.add(jars[i].toURI().toURL());
        }
        ClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), XletHost.class.getClassLoader());
        xlet = (Xlet) loader.loadClass("com.obvaren.gespage.GespageXlet").getDeclaredConstructor().newInstance();
        xlet.initXlet(this);
        xlet.startXlet();
        System.out.print(panel());
    }

    public Component getContainer() {
        return frame;
    }

    public Object getXletProperty(String key) {
        return properties.get(key);
    }

    public void notifyDestroyed() {
        System.out.println("[XletHost] xlet destroyed");
    }

    public void notifyPaused() {
        System.out.println("[XletHost] xlet paused");
    }

    String panel() {
        SoftKeyboard keyboard = SoftKeyboard.getOpen();
        return "+---- panel ----\n" + frame + (keyboard == null ? "" : keyboard + "\n") + "+---------------\n";
    }

    /**
     * Runs an Xlet command; false when the command is not one.
     */
    boolean command(String word, String rest) {
        String[] args = rest.split("\\s+");
        if ("push".equals(word)) {
            for (Component c : frame.getComponents()) {
                if (c instanceof Button && rest.equals(((Button) c).getText().toString())) {
                    ((Button) c).push();
                }
            }
        } else if ("type".equals(word)) {
            SoftKeyboard.getOpen().enter(rest);
        } else if ("key".equals(word)) {
            int code = "start".equals(rest) ? KeyEvent.KEY_START : "reset".equals(rest) ? KeyEvent.KEY_RESET
                : "stop".equals(rest) ? KeyEvent.KEY_SOFT_CANCEL : KeyEvent.KEY_LOGOUT;
            OperationPanel.getInstance().press(code);
        } else if ("copy".equals(word) || "print".equals(word) || "scan".equals(word)) {
            ColorModeName colour = "colour".equals(args[1]) ? ColorModeName.FULL_COLOR : ColorModeName.MONOCHROME;
            DuplexModeName duplex = args.length > 2 && "duplex".equals(args[2]) ? DuplexModeName.CHARGE_FACE_2 : DuplexModeName.CHARGE_FACE_1;
            DetectionSystem.detected("copy".equals(word) ? new DetectionCopyEvent("1", colour, args[0], duplex)
                : "print".equals(word) ? new DetectionPrinterEvent(colour, args[0], duplex) : new DetectionScannerEvent(colour, args[0]));
        } else if ("pause".equals(word)) {
            xlet.pauseXlet();
        } else if ("start".equals(word) || "destroy".equals(word)) {
            try {
                if ("start".equals(word)) {
                    xlet.startXlet();
                } else {
                    xlet.destroyXlet(true);
                }
            } catch (XletStateChangeException e) {
                System.out.println("[XletHost] " + word + " refused: " + e.getMessage());
            }
        } else if ("suspend".equals(word) || word.startsWith("resume-")) {
            XletSubStateEnum state = XletSubStateEnum.valueOf("PWD_" + rest.toUpperCase());
            if ("suspend".equals(word)) {
                ((SaveEnergyMode) xlet).suspend(state);
            } else if ("resume-active".equals(word)) {
                ((SaveEnergyMode) xlet).resumeActive(state);
            } else {
                ((SaveEnergyMode) xlet).resumePause(state);
            }
        } else if (!"panel".equals(word)) {
            return false;
        }
        System.out.print(panel());
        return true;
    }
}
