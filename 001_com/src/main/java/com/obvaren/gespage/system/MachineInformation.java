package com.obvaren.gespage.system;

import com.obvaren.gespage.Logs.Logs;
import jp.co.velralio.ssdk.library.wrapper.common.BasicRestContext;
import jp.co.velralio.ssdk.library.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.library.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.library.wrapper.common.Request;
import jp.co.velralio.ssdk.library.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.library.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.library.wrapper.common.Response;
import jp.co.velralio.ssdk.library.wrapper.rws.service.printer.GetJobListResponseBody;
import jp.co.velralio.ssdk.library.wrapper.rws.service.printer.Job;
import jp.co.velralio.ssdk.library.wrapper.rws.service.printer.Printer;
import jp.co.velralio.ssdk.library.wrapper.rws.service.printer.UpdateJobStatusRequestBody;
import jp.co.velralio.ssdk.library.wrapper.rws.property.DeviceProperty;
import jp.co.velralio.ssdk.library.wrapper.rws.property.GetDeviceInfoResponseBody;

import java.io.IOException;

/**
 * Queries the device through its REST wrappers; every public method returns null or false on
 * failure instead of throwing.
 */
public class  MachineInformation {

    private String className = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".")+1);

    // Request Content
    private final String productId;

    /**
     * Constructor
     *
     * @param productId  The productId value set by caller
     */
    public MachineInformation(String productId) {
        // Keep Request Content
        this.productId = productId;
    }


    /**
     * Returns null when the device info request failed, as well as when the body itself has no
     * description.
     */
    public GetDeviceInfoResponseBody.DeviceDescription getDeviceDescription(){
        GetDeviceInfoResponseBody infoResponseBody = getMachineInfo();

        if(infoResponseBody != null){
            return infoResponseBody.getDeviceDescription();
        }

        return null;
    }

    public GetDeviceInfoResponseBody getMachineInfo(){
        GetDeviceInfoResponseBody res = null;

        RequestHeader header = getRequestHeader();

        Request req = new Request();
        req.setHeader(header);

        BasicRestContext context = new BasicRestContext();

        DeviceProperty dev    = new DeviceProperty(context);

        try {

            // *** Invoke GetDeviceInfo API ***
            Response<GetDeviceInfoResponseBody> response = dev.getDeviceInfo(req);

            // Any exception from the call or from reading the body is caught below, so callers
            // only ever see a null result.
            res = response.getBody();	// get the value returned by the device from it
            Logs.error(className, "getMachineInfo", "body = "+res);
        } catch (InvalidResponseException ex) {
            logOutputErrorResponse(ex);
            Logs.error(className, "getMachineInfo", "error ="+ex.getMessage());
            return null;
        } catch (IOException ex) {
            logOutputErrorResponse(ex);
            return null;
        } catch (Exception ex) {
            logOutputErrorResponse(ex);
            return null;
        }

        return res;

    }

    public GetJobListResponseBody getJobList(){
        GetJobListResponseBody res = null;

        RequestHeader header = new RequestHeader ();
        // Same header as getRequestHeader(), built inline; every request is identified by
        // productId.
        header.put("X-Application-Id",  productId);

        Request req = new Request ();
        req.setHeader(header);

        // Setup Request Query
        RequestQuery requestQuery = new RequestQuery();
        // Asks for every job rather than a filtered subset.
        requestQuery.put("allJob", "true");
        req.setQuery(requestQuery);

        // Setup the basic information required to access the REST API
        BasicRestContext context = new BasicRestContext();

        Printer printer = new Printer(context);

        Response<GetJobListResponseBody> response;
        try
        {

            // *** Invoke GetJobList API ***
            response = printer.getJobList(req);
        } catch (InvalidResponseException ex) {
            // *** Error ***
            logOutputErrorResponse(ex);
            Logs.error(className, "getMachineInfo", "error ="+ex.getMessage());
            return null;
        } catch (IOException ex) {
            // *** Error ***
            logOutputErrorResponse(ex);
            return null;
        } catch (Exception ex) {
            // *** Any Error ***
            logOutputErrorResponse(ex);
            return null;
        }

        // Runs outside the try block; a null body is logged and returned as null.
        res = response.getBody();	// get the value returned by printer from it
        Logs.error(className, "getJobList", "body = "+res);

        return res;
    }

    public boolean requestCancelPrintJob(String idJob){
        // Starts as a failure code, so the result stays false unless the device actually answers.
        int res = 500;

        Logs.info(className, "requestCancelPrintJob", "respJobListStatus: CancelJob "+idJob);

        // *** Setup Request Body ***
        // Set only the new status of the job.
        UpdateJobStatusRequestBody body = new UpdateJobStatusRequestBody();
        // Only the new status is sent; the device applies it to the job named by idJob.
        body.setJobStatus("canceled");

        // Setup Request Header
        jp.co.velralio.ssdk.library.wrapper.common.RequestHeader header = getRequestHeader2();

        // Construct the request
        jp.co.velralio.ssdk.library.wrapper.common.Request request = new jp.co.velralio.ssdk.library.wrapper.common.Request();
        request.setBody(body);
        request.setHeader(header);

        // Setup the basic information required to access the REST API
        BasicRestContext context = new BasicRestContext();

        // Construct Job instance
        Job job = new Job(idJob);

        try {

            // *** Invoke UpdateJobStatus API ***
            jp.co.velralio.ssdk.library.wrapper.common.Response response = job.updateJobStatus(request);

            Logs.info(className, "requestCancelPrintJob", "respJobListStatus: CancelJob "+response.getResponse());

            // No separate catch for InvalidResponseException here; the generic handler still logs
            // its details.
            res = response.getResponse().getStatusCode();
        } catch (IOException ex) {
            // *** Error ***
            logOutputErrorResponse(ex);
            return false;
        } catch (Exception ex) {
            // *** Any Error ***
            logOutputErrorResponse(ex);
            return false;
        }

        // Only 202 counts as success, so a 200 or any other 2xx reply returns false.
        return res == 202;
    }

    private RequestHeader getRequestHeader(){
        RequestHeader header    = new RequestHeader();
        header.put("X-Application-Id",  productId);
        return header;
    }

    /**
     * Same header content as getRequestHeader(), but the type comes from the
     * jp.co.velralio.ssdk.sample wrapper package that Job.updateJobStatus takes.
     */
    private jp.co.velralio.ssdk.library.wrapper.common.RequestHeader getRequestHeader2(){
        jp.co.velralio.ssdk.library.wrapper.common.RequestHeader header    = new jp.co.velralio.ssdk.library.wrapper.common.RequestHeader();
        header.put("X-Application-Id",  productId);
        return header;
    }

    /**
     * Output the error response
     *
     * @param ex  The exception to log
     */
    private void logOutputErrorResponse(Exception ex) {
        // When it is the error response of REST API.
        if (ex instanceof InvalidResponseException) {

            InvalidResponseException restEx = (InvalidResponseException)ex;

            Logs.error(className, "logOutputErrorResponse", restEx.toString());

            StringBuffer message = new StringBuffer();
            message.append("Request failed.");
            message.append("\n");
            // Status code first, then one indented line per error entry in the body, as "messageId
            // : message".
            message.append("  ").append("Error code = ").append(restEx.getStatusCode()).append("\n");
            // Output detailed error data(if exist)
            if (restEx.hasBody()) {
                ErrorResponseBody data = restEx.getBody();
                for (ErrorResponseBody.Errors errorItem : data.getErrors()) {
                    message.append("    ");
                    message.append(errorItem.getMessageId())
                            .append(" : ").append(errorItem.getMessage()).append("\n");
                }
            }

            Logs.error(className, "logOutputErrorResponse", message.toString());

        }else{
            Logs.error(className, "logOutputErrorResponse", ex);
        }
    }

}
