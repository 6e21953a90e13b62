package com.garderen.portal.naming.external;

/**
 * Holds the context source that PortalInitialContext reads from: one for the current thread
 * (during a request dispatched to a portlet application) and one for the whole class loader.
 * The thread's source wins over the global one.
 */
public final class PortalInitialContextProxy {

    private static final ThreadLocal threadSource = new ThreadLocal();

    private static volatile ContextSource globalSource;

    private PortalInitialContextProxy() {
    }

    public static void provideGlobalInitialContextProxy(ContextSource source) {
        globalSource = source;
    }

    public static void clearGlobalInitialContextProxy() {
        globalSource = null;
    }

    public static void provideInitialContextProxy(ContextSource source) {
        threadSource.set(source);
    }

    public static void clearInitialContextProxy() {
        threadSource.remove();
    }

    /**
     * @return the current thread's source, else the global one, else null.
     */
    public static ContextSource getContextSource() {
        ContextSource source = (ContextSource) threadSource.get();
        return source != null ? source : globalSource;
    }
}
