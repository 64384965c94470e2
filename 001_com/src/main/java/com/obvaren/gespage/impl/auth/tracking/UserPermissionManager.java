/*
 * Grants or revokes a fixed set of copy and print permissions by sending SetUserPermissionsCommand
 * with Subject records. Every Subject it builds sets all eight flags the same way, true for
 * enabling and false for disabling, so no partial grant is made from here. Each public method
 * sends exactly one command, and the result of every command goes to one shared receiver that only
 * logs it.
 */
package com.obvaren.gespage.impl.auth.tracking;

import android.content.Context;

import com.obvaren.gespage.Logs.Logs;
import com.obvaren.gespage.impl.wrapper.auth.custom.tracking.command.SetUserPermissionsCommand;

import java.util.ArrayList;

import jp.co.velralio.isdk.sdkservice.auth.custom.tracking.Subject;

public class UserPermissionManager {
    private String className = getClass().getSimpleName();
	private final Context mContext;

    public UserPermissionManager(Context context) {
        // Stored as the application context, which every command is executed with.
        mContext = context.getApplicationContext();
    }

    /**
     * Shared by every command; it only logs success, so a failed set is neither retried nor
     * reported to callers.
     */
    private SetUserPermissionsCommand.ResultReceiver mResultListener = new SetUserPermissionsCommand.ResultReceiver() {
        @Override
        public void onReceiveResult(boolean success) {
            Logs.info(className, "onReceiveResult", "setUserPermission result:"+ success);
        }
    };

    /**
     * tracking application initialization.
     * set enable permission to all of login users.
     */
    public void initUserPermissions(ArrayList<Subject> subjects) {
        Logs.debug(className, "initUserPermissions","----- initialize permission -----");
        ArrayList<Subject> enableSubjects = new ArrayList<Subject>();
        // Only the user ID is taken from each incoming subject, and its existing flags are
        // replaced. For three subjects, one command carries three fully enabled entries; an empty
        // list still sends a command with no entries, and a duplicate ID is sent twice.
        for (Subject subject : subjects) {
            enableSubjects.add(createEnabledSubject(subject.getUserId()));
        }
        new SetUserPermissionsCommand(enableSubjects,mResultListener).execute(mContext);
    }

    /**
     * add new user to allowing login.
     * set enable permission to the user.
     */
    public void initUserPermission(String userId) {
        Logs.debug(className, "initUserPermission","----- initialize permission -----");
        Logs.debug(className, "initUserPermission","userId: "+userId);
        // Same effect as enableUserPermission for one user, without the per-flag logging.
        Subject enableSubject = createEnabledSubject(userId);
        ArrayList<Subject> enableSubjects = new ArrayList<Subject>();
        enableSubjects.add(enableSubject);
        new SetUserPermissionsCommand(enableSubjects, mResultListener).execute(mContext);
    }

    /**
     * set enable user permission for update
     */
    public void enableUserPermission(String userId) {
    	Logs.debug(className, "enableUserPermission","----- enable permission -----");
    	Logs.debug(className, "enableUserPermission","userId: '"+userId+"'");
    	
        ArrayList<Subject> enableSubjects = new ArrayList<Subject>();
        Subject enableSubject = createEnabledSubject(userId);
        enableSubjects.add(enableSubject);
        
        // Logs the values of the built subject, which createEnabledSubject always sets to true;
        // the ID is quoted so stray spaces show.
        Logs.debug(className, "enableUserPermission","userId: '"+enableSubject.getUserId()+"'");
        Logs.debug(className, "enableUserPermission","CopyBlackLarge: "+enableSubject.getCopyBlackLarge());
        Logs.debug(className, "enableUserPermission","CopyBlackSmall: "+enableSubject.getCopyBlackSmall());
        Logs.debug(className, "enableUserPermission","CopyFullColorLarge: "+enableSubject.getCopyFullColorLarge());
        Logs.debug(className, "enableUserPermission","CopyFullColorSmall: "+enableSubject.getCopyFullColorSmall());
        Logs.debug(className, "enableUserPermission","PrtBlackLarge: "+enableSubject.getPrtBlackLarge());
        Logs.debug(className, "enableUserPermission","PrtBlackSmall: "+enableSubject.getPrtBlackSmall());
        Logs.debug(className, "enableUserPermission","PrtFullColorLarge: "+enableSubject.getPrtFullColorLarge());
        Logs.debug(className, "enableUserPermission","PrtFullColorSmall: "+enableSubject.getPrtFullColorSmall());
        
        
        new SetUserPermissionsCommand(enableSubjects, mResultListener).execute(mContext);
    }

    /**
     * set disable user permission for update
     */
    public void disableUserPermission(String userId) {
    	Logs.debug(className, "disableUserPermission","----- disable permission -----");
    	Logs.debug(className, "disableUserPermission","userId: '"+userId+"'");
        ArrayList<Subject> disableSubjects = new ArrayList<Subject>();
        // Sends one entry for this user with all eight flags false.
        disableSubjects.add(createDisabledSubject(userId));
        new SetUserPermissionsCommand(disableSubjects, mResultListener).execute(mContext);
    }


    /**
     * create permission information of a user to allow for update
     */
    private Subject createEnabledSubject(String userId) {
        Subject subject = new Subject();
        subject.setUserId(userId);
        subject.setCopyBlackLarge(true);
        subject.setCopyBlackSmall(true);
        subject.setCopyFullColorLarge(true);
        subject.setCopyFullColorSmall(true);

        subject.setPrtBlackLarge(true);
        subject.setPrtBlackSmall(true);
        subject.setPrtFullColorLarge(true);
        subject.setPrtFullColorSmall(true);

        return subject;
    }

    /**
     * create permission information of a user to prohibit to update
     */
    private Subject createDisabledSubject(String userId) {
        // Mirrors createEnabledSubject setter for setter. A flag added to one method must be added
        // to the other, or when disabling it would stay at whatever Subject defaults to.
        Subject subject = new Subject();
        subject.setUserId(userId);
        subject.setCopyBlackLarge(false);
        subject.setCopyBlackSmall(false);
        subject.setCopyFullColorLarge(false);
        subject.setCopyFullColorSmall(false);
        subject.setPrtBlackLarge(false);
        subject.setPrtBlackSmall(false);
        subject.setPrtFullColorLarge(false);
        subject.setPrtFullColorSmall(false);

        return subject;
    }


}
