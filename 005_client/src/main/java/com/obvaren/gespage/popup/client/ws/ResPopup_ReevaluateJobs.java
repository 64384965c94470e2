package com.obvaren.gespage.popup.client.ws;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Answer of reevaluate_jobs: the user and the jobs of the request, priced by the server.
 */
@XmlRootElement(name = "respopup_reevaluate_jobs")
public class ResPopup_ReevaluateJobs extends ReqPopup_ReevaluateJobs {
}
