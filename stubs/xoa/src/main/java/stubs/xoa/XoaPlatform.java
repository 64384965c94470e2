/*
 * Stand-in of the xoaframework platform and its Spring DM container, a host that can't be had: it holds
 * the platform services a bundle is wired to, a plain BundleContext whose registerService keeps event
 * handlers on a topic-matching event bus, and starts the bundle's Spring context as Spring DM would.
 */
package stubs.xoa;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.Manifest;

import net.xoaframework.aa.AaApplicationConfig;
import net.xoaframework.aa.AaManager;
import net.xoaframework.app.XOAAppContainer;
import net.xoaframework.configuration.Configuration;
import net.xoaframework.idreader.IdReaderManager;
import net.xoaframework.quotas.QuotaManager;
import net.xoaframework.ui.local.definition.eventmanager.EventManager;
import net.xoaframework.ui.local.definition.templatemanager.PortalRegister;
import net.xoaframework.ui.local.definition.templatemanager.screenproperty.ScreenProperty;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.osgi.context.support.BundleContextAwareProcessor;

public class XoaPlatform {

    public final AaManager aaManager = new AaManager();
    public final QuotaManager quotaManager = new QuotaManager();
    public final Configuration configuration = new Configuration();
    public final XOAAppContainer appContainer = new XOAAppContainer();
    public final EventManager eventManager = new EventManager();
    public final IdReaderManager idReaderManager = new IdReaderManager();
    public final PortalRegister portalRegister = new PortalRegister();
    public final ScreenProperty screenProperty = new ScreenProperty();

    /** Registered event handlers with their topics. */
    private final List<Object[]> handlers = new CopyOnWriteArrayList<Object[]>();
    private final Hashtable<String, Object> headers = new Hashtable<String, Object>();
    private final Bundle bundle = (Bundle) proxy(Bundle.class, new InvocationHandler() {
        public Object invoke(Object p, Method m, Object[] args) {
            if ("getHeaders".equals(m.getName())) {
                return headers;
            }
            return objectMethod(p, m, args);
        }
    });
    private final BundleContext bundleContext = (BundleContext) proxy(BundleContext.class, new InvocationHandler() {
        public Object invoke(Object p, Method m, Object[] args) {
            if ("getBundle".equals(m.getName()) && args == null) {
                return bundle;
            }
            // Only an EventHandler registered with an event topic is kept, so nothing else is
            // registered, unlike OSGi, where any service object is registered and can be looked
            // up; a handler's event.filter property is ignored here.
            if ("registerService".equals(m.getName())) {
                return registerService(args[1], (Dictionary<?, ?>) args[2]);
            }
            return objectMethod(p, m, args);
        }
    });

    /**
     * Starts a bundle: its Spring context (a class path resource) with the platform services as beans
     * of a parent context, its MANIFEST.MF (beside META-INF/spring/) as the bundle headers, and
     * setBundleContext called on each BundleContextAware bean.
     */
    public ConfigurableApplicationContext startBundle(String contextLocation) throws Exception {
        URL context = Thread.currentThread().getContextClassLoader().getResource(contextLocation);
        InputStream in = new URL(context, "../MANIFEST.MF").openStream();
        try {
            for (Map.Entry<Object, Object> e : new Manifest(in).getMainAttributes().entrySet()) {
                headers.put(e.getKey().toString(), e.getValue());
            }
        } finally {
            in.close();
        }
        GenericApplicationContext platform = new GenericApplicationContext();
        platform.getBeanFactory().registerSingleton("aaManager", aaManager);
        platform.getBeanFactory().registerSingleton("quotaManager", quotaManager);
        platform.getBeanFactory().registerSingleton("configurationXOA", configuration);
        platform.getBeanFactory().registerSingleton("xoaAppContainer", appContainer);
        platform.getBeanFactory().registerSingleton("eventManager", eventManager);
        platform.getBeanFactory().registerSingleton("idReaderManager", idReaderManager);
        platform.getBeanFactory().registerSingleton("portalRegister", portalRegister);
        platform.getBeanFactory().registerSingleton("screenProperty", screenProperty);
        platform.refresh();
        ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext(new String[] {contextLocation}, false, platform);
        ctx.addBeanFactoryPostProcessor(factory -> factory.addBeanPostProcessor(new BundleContextAwareProcessor(bundleContext)));
        ctx.refresh();
        @SuppressWarnings("unchecked")
        Collection<AaApplicationConfig> configs = ctx.getBeansOfType(AaApplicationConfig.class).values();
        aaManager.setApplicationConfigs(configs);
        return ctx;
    }

    /** Hands an event to every handler registered for its topic ("a/b/*" takes every topic under a/b/). */
    public void postEvent(String topic, Map<String, Object> properties) {
        // Handlers run at once on the calling thread, unlike OSGi EventAdmin's postEvent, which
        // delivers asynchronously.
        Event event = new Event(topic, properties);
        for (Object[] handler : handlers) {
            for (String pattern : (String[]) handler[1]) {
                if (pattern.equals(topic) || (pattern.endsWith("*") && topic.startsWith(pattern.substring(0, pattern.length() - 1)))) {
                    ((EventHandler) handler[0]).handleEvent(event);
                    break;
                }
            }
        }
    }

    private ServiceRegistration registerService(Object service, Dictionary<?, ?> properties) {
        Object topics = properties == null ? null : properties.get(EventConstants.EVENT_TOPIC);
        final Object[] handler = {service, topics instanceof String ? new String[] {(String) topics} : topics};
        if (service instanceof EventHandler && handler[1] != null) {
            handlers.add(handler);
        }
        // The returned registration answers only unregister; getReference, setProperties and other
        // calls throw UnsupportedOperationException, unlike a real ServiceRegistration.
        return (ServiceRegistration) proxy(ServiceRegistration.class, new InvocationHandler() {
            public Object invoke(Object p, Method m, Object[] args) {
                if ("unregister".equals(m.getName())) {
                    handlers.remove(handler);
                    return null;
                }
                return objectMethod(p, m, args);
            }
        });
    }

    private static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(XoaPlatform.class.getClassLoader(), new Class<?>[] {type}, handler);
    }

    private static Object objectMethod(Object proxy, Method m, Object[] args) {
        if ("equals".equals(m.getName())) {
            return proxy == args[0];
        } else if ("hashCode".equals(m.getName())) {
            return System.identityHashCode(proxy);
        } else if ("toString".equals(m.getName())) {
            return m.getDeclaringClass().getSimpleName() + " stand-in";
        }
        // Any Bundle or BundleContext method not handled above ends here and throws, where the
        // OSGi classes would answer.
        throw new UnsupportedOperationException(m.getName() + " is not part of the platform stand-in");
    }
}
