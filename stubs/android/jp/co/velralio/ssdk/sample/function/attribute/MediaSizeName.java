/* Stand-in for the printer SDK (a host that can't be had here): only what the app calls. */
package jp.co.velralio.ssdk.sample.function.attribute;

/** A paper size. */
public class MediaSizeName {

    public static final MediaSizeName ISO_A4 = new MediaSizeName("iso-a4");

    private final String name;

    public MediaSizeName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
