package javax.servlet;

/**
 * The servlet context; ServletConfig and FilterConfig have none to give.
 */
public interface ServletContext {
}
