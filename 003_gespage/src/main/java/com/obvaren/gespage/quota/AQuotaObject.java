/*
 * Base class for the quota objects handed to the device framework. Each instance gets its own
 * ObjectIdentity at construction. The observation, component and lifecycle methods only give fixed
 * answers or write debug log lines. Subclasses read the identity through identity():
 * QuotaContextImpl turns it into a job id, and the allocation classes print it in their log lines.
 */
package com.obvaren.gespage.quota;

import com.obvaren.gespage.audit.GpLogger;

import java.util.Map;

import net.xoaframework.dci.events.Observable;
import net.xoaframework.dci.events.ObservationInfo;
import net.xoaframework.dci.events.Observer;
import net.xoaframework.dci.lifecycle.LifecycleObject;
import net.xoaframework.dci.lifecycle.LifecycleState;
import net.xoaframework.types.CommonFailureEx;
import net.xoaframework.types.ComponentDef;
import net.xoaframework.types.InterfaceBase;
import net.xoaframework.types.ObjectIdentity;

public abstract class AQuotaObject implements InterfaceBase, LifecycleObject, Observable {
    
    /**
     * Tag used as the first argument to every log call, e.g. "[QuotaContextImpl]" for
     * com.obvaren.gespage.quota.QuotaContextImpl; subclasses declare their own copy.
     */
    private String className = "[" + getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1) + "]";
    
    /**
     * Created and activated in the constructor, so it is set before any subclass field initializer
     * runs.
     */
    private final ObjectIdentity identity;
    
    public AQuotaObject() {
        identity = ObjectIdentity.createNewObjectIdentity();
        identity.activate(this);
    }
    
    /**
     * The three observation methods keep no list of observers; they only log their arguments.
     */
    public void observe(ObservationInfo client) throws CommonFailureEx {
        GpLogger.debug(className, "observe", "client=" + client);
    }
    
    public void sendDiagnosticEvent(Observer client, String clientData) throws CommonFailureEx {
        GpLogger.debug(className, "sendDiagnosticEvent", "client=" + client + ",clientData=" + clientData);
    }
    
    public void stopObserving(Observer client) throws CommonFailureEx {
        GpLogger.debug(className, "stopObserving", "client=" + client);
    }
    
    /**
     * A new anonymous ComponentDef is built on each call, with a fixed name and null attributes.
     */
    public ComponentDef implementation() {
        return new ComponentDef() {
            
            public String getComponentName() {
                return "Gespage";
            }
            
            public Map<String, String> getComponentAttributes() {
                return null;
            }
        };
    }
    
    public String debugDesc() {
        return getClass().getSimpleName() + "@" + identity();
    }
    
    /**
     * Reports LS_CREATED on every call, whatever has happened to the object.
     */
    public LifecycleState lifecycleState() {
        return LifecycleState.LS_CREATED;
    }
    
    public ObjectIdentity identity() {
        return identity;
    }
}
