/* Stand-in of the xoaframework printer platform, a host that can't be had: only what the bundle calls. */
package net.xoaframework.app;

import java.util.ArrayList;
import java.util.List;

import net.xoaframework.app.application.Application;

/** The applications installed on the device. */
public class XOAAppContainer {
    private final List<Application> applications = new ArrayList<Application>();

    public List<Application> getAllApplications() {
        return applications;
    }
}
