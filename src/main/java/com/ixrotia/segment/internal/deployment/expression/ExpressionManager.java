/*
 * Keeps an in-memory map of segment expressions by UID, filled in two ways: lazily from
 * already-deployed archives on the first lookup or grammar request, and directly when the
 * deployment framework asks this provider to deploy an archive cluster-wide. A single lazily
 * created instance registers itself with the UID registry so expressions can be resolved by UID.
 * register parses an archive's stored expression XML into an Expression with its per-parameter
 * configuration. Lookups, grammar building and undeployment all read or change the same map under
 * the instance lock, and exporting hands back the stored deployed archive rather than building
 * one.
 */
package com.ixrotia.segment.internal.deployment.expression;

import com.ixrotia.deployment.AbstractComponentArchive;
import com.ixrotia.deployment.AbstractComponentResource;
import com.ixrotia.deployment.AbstractDeploymentContext;
import com.ixrotia.deployment.ComponentDeploymentManager;
import com.ixrotia.deployment.ComponentTypeNotSupportedException;
import com.ixrotia.deployment.ComponentManagementServiceProvider;
import com.ixrotia.deployment.DeploymentContext;
import com.ixrotia.deployment.DeploymentException;
import com.ixrotia.deployment.DescriptorID;
import com.ixrotia.deployment.UnrecognizedNodeException;
import com.ixrotia.dom.DOMUtils;
import com.ixrotia.segment.internal.CannotFindResourceException;
import com.ixrotia.uid.UIDException;
import com.ixrotia.uid.UniquelyIdentifiable;
import com.ixrotia.uid.internal.UIDRegistry;
import com.ixrotia.uid.internal.UniquelyIdentifiableManager;
import com.garderen.portal.log.LogWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds the expressions that segment conditions refer to. Expressions arrive as component
 * archives of type "StandardExpression" or "CustomExpression"; the specialist configuration of
 * each is an <code>expression</code> element:
 * <pre>
 * &lt;expression title="..." description="..." pattern="is {value}" grammar="java.lang.String"
 *             evaluator="my.EvaluatorClass"&gt;
 *   &lt;parameter name="value" type="java.lang.String"/&gt;
 *   &lt;parameter name="choice"&gt;&lt;value&gt;a&lt;/value&gt;&lt;value&gt;b&lt;/value&gt;&lt;/parameter&gt;
 * &lt;/expression&gt;
 * </pre>
 * Each parameter is an input of the pattern: a typed single value, or one of a list of values.
 * The archive's component ID is the expression's UID. A grammar is the list of expressions whose
 * grammar type is the property class.
 */
public class ExpressionManager implements UniquelyIdentifiableManager, ComponentManagementServiceProvider {
    private static final LogWrapper LOG = new LogWrapper(ExpressionManager.class, "com.ixrotia.segment.internal.deployment.expression");

    /**
     * The two component types this provider handles; the same list is reported as the supported
     * UID types, so an expression's UID type is one of these.
     */
    private static final String[] SUPPORTED_TYPES = { "StandardExpression", "CustomExpression" };

    private static ExpressionManager instance;

    /** Expressions by UID. */
    private final Map expressions = new HashMap();

    /**
     * Set to true before loading begins, so the deployed archives are read at most once, even if
     * some of them fail to load.
     */
    private boolean loaded = false;

    /**
     * One shared context serves every archive.
     */
    private final DeploymentContext context = new Context();

    /** Expressions have no files to deploy, so every path is null. */
    private static class Context extends AbstractDeploymentContext {
        public String getWebRootDeploymentPath() { return null; }
        public String getMiscDeploymentPath(String name) { return null; }
        public String getClassRootDeploymentPath() { return null; }
        public String getJARRootDeploymentPath() { return null; }
        public String getJSPRootDeploymentPath() { return null; }
    }

    private ExpressionManager() {
        try {
            // Only an IllegalStateException is caught here; any other failure escapes the
            // constructor and so getInstance.
            UIDRegistry.getInstance().registerUIDManager(this);
        } catch (IllegalStateException ex) {
            // outside a running portal (tools, tests) expressions are found through this manager only
            LOG.warning("No UID registry: expressions are not registered with it.");
        }
    }

    /**
     * Synchronized on the class so that two threads cannot both see null and build two managers,
     * each registering itself.
     */
    public static synchronized ExpressionManager getInstance() {
        if (instance == null) {
            instance = new ExpressionManager();
        }
        return instance;
    }

    /**
     * Reads the expressions of the archives already deployed, once.
     */
    private synchronized void loadDeployed() {
        if (loaded) {
            return;
        }
        loaded = true;
        // Each type is loaded separately. An error while listing or parsing aborts the remaining
        // archives of that type only, and the other type is still read.
        for (int t = 0; t < SUPPORTED_TYPES.length; t++) {
            try {
                List archives = ComponentDeploymentManager.getInstance().getAllComponentArchivesOfType(SUPPORTED_TYPES[t]);
                for (Iterator it = archives.iterator(); it.hasNext();) {
                    AbstractComponentArchive archive = (AbstractComponentArchive) it.next();
                    // Archives that are stored but not deployed are left out.
                    if (archive.isDeployed()) {
                        register(archive);
                    }
                }
            } catch (Exception ex) {
                LOG.error("Cannot read the deployed expressions of type " + SUPPORTED_TYPES[t], ex);
            }
        }
    }

    /**
     * Builds an expression from its specialist configuration and holds it under its UID.
     */
    public synchronized Expression register(String uid, String uidType, String xml) throws ClassNotFoundException {
        // The specialist configuration is the saved expression element as text, so its root
        // element is the expression itself.
        Element e = DOMUtils.getXMLDocumentFromText(xml).getDocumentElement();
        HashMap configuration = new HashMap();
        NodeList params = e.getElementsByTagName("parameter");
        for (int i = 0; i < params.getLength(); i++) {
            Element p = (Element) params.item(i);
            // A parameter with a type attribute maps its name to that loaded Class; without one,
            // to the texts of its value elements in document order. For the class comment's
            // example, "value" maps to String.class and "choice" to the list [a, b].
            // getElementsByTagName searches all descendants, so nested parameter or value elements
            // are picked up too.
            if (p.hasAttribute("type")) {
                // An unknown type makes Class.forName throw ClassNotFoundException, which ends the
                // whole registration before the expressions map is touched.
                configuration.put(p.getAttribute("name"), Class.forName(p.getAttribute("type")));
            } else {
                List values = new ArrayList();
                NodeList nodes = p.getElementsByTagName("value");
                for (int j = 0; j < nodes.getLength(); j++) {
                    values.add(DOMUtils.getContents(nodes.item(j)));
                }
                // Parameters are keyed by name, so a repeated name overwrites the earlier entry.
                configuration.put(p.getAttribute("name"), values);
            }
        }
        // The grammar and evaluator attributes are loaded as classes here, so a class that cannot
        // be found fails the registration.
        Expression expression = new Expression(uid, uidType, e.getAttribute("title"), e.getAttribute("description"),
                e.getAttribute("pattern"), Class.forName(e.getAttribute("grammar")), Class.forName(e.getAttribute("evaluator")),
                configuration);
        // An existing expression with the same UID is replaced, so re-registering an archive
        // updates the held expression.
        expressions.put(uid, expression);
        return expression;
    }

    private void register(AbstractComponentArchive archive) throws ClassNotFoundException {
        // The archive's component ID becomes the expression's UID and its component type the UID
        // type.
        DescriptorID did = archive.getDescriptor().getDescriptorID();
        register(did.getComponentID(), did.getComponentType(), (String) archive.getDescriptor().getSpecialistConfiguration());
    }

    public UniquelyIdentifiable getObjectFromUID(String uid) throws UIDException {
        // The first lookup triggers the one-time load of deployed archives before the map is read.
        loadDeployed();
        synchronized (this) {
            Expression expression = (Expression) expressions.get(uid);
            if (expression == null) {
                // An unknown UID is reported as a UIDException, never returned as null.
                throw new UIDException("No expression with UID " + uid);
            }
            return expression;
        }
    }

    public synchronized void deleteObjectFromUID(String uid) throws UIDException {
        // Removes only the held expression, not its archive, and does not trigger the lazy load,
        // so if the deployed archives have not been loaded yet, a later load can add the
        // expression again.
        if (expressions.remove(uid) == null) {
            throw new UIDException("No expression with UID " + uid);
        }
    }

    public Collection getSupportedUIDTypes() {
        return Arrays.asList(SUPPORTED_TYPES);
    }

    /**
     * Returns the descriptor IDs of all archives of the given type.
     */
    public DescriptorID[] getAllDescriptorIDsOfType(String type) {
        List result = new ArrayList();
        try {
            // Unlike loadDeployed, this lists every archive of the type, deployed or not.
            List archives = ComponentDeploymentManager.getInstance().getAllComponentArchivesOfType(type);
            for (Iterator it = archives.iterator(); it.hasNext();) {
                result.add(((AbstractComponentArchive) it.next()).getDescriptor().getDescriptorID());
            }
        } catch (DeploymentException ex) {
            // A failure to list is logged, and the method then returns an empty array instead of
            // throwing.
            LOG.error("Cannot list the archives of type " + type, ex);
        }
        return (DescriptorID[]) result.toArray(new DescriptorID[result.size()]);
    }

    /**
     * Returns the expressions that apply to properties of the given class.
     */
    public Grammar getGrammar(Class clazz) throws CannotFindResourceException {
        loadDeployed();
        // A fresh Grammar is built on each call from the expressions held at that moment.
        Grammar grammar = new Grammar(clazz.getName());
        synchronized (this) {
            for (Iterator it = expressions.values().iterator(); it.hasNext();) {
                Expression expression = (Expression) it.next();
                // The class must match exactly, so an expression whose grammar type is a supertype
                // of clazz, such as Object, is not included.
                if (clazz.equals(expression.getGrammarType())) {
                    grammar.add(expression);
                }
            }
        }
        return grammar;
    }

    public String[] getSupportedComponentTypes() {
        return SUPPORTED_TYPES;
    }

    public Serializable constructConfigurationFromNode(Node node) throws UnrecognizedNodeException {
        // Keeps only the expression child of the component node, saved as text; register later
        // parses that text.
        Node expression = DOMUtils.getChild(node, "expression");
        if (expression == null) {
            throw new UnrecognizedNodeException("must find an expression element in an expression component.xml");
        }
        return DOMUtils.saveToString(expression);
    }

    public DeploymentContext getDeploymentContext(AbstractComponentArchive archive) {
        return context;
    }

    public void synchronizeResourcesFromEnvironment(AbstractComponentArchive archive) {
    }

    public void addConfigurationToNode(AbstractComponentArchive archive, Node node) throws UnrecognizedNodeException {
        // Parses the stored text back into an element and passes it to copyInto with a new
        // expression element created in the target node's document, which is then appended to the
        // node.
        Element e = DOMUtils.getXMLDocumentFromText((String) archive.getDescriptor().getSpecialistConfiguration()).getDocumentElement();
        Element top = DOMUtils.getOwnerDocument(node).createElement("expression");
        DOMUtils.copyInto(e, top);
        node.appendChild(top);
    }

    public void clusterDeploymentRequest(AbstractComponentArchive archive, int phase) throws DeploymentException {
        try {
            // Registering comes before archive.deploy(), so a class that cannot be found is
            // wrapped in a DeploymentException and deploy is never reached.
            register(archive);
        } catch (ClassNotFoundException ex) {
            throw new DeploymentException(ex);
        }
        archive.deploy();
    }

    public void serverDeploymentRequest(AbstractComponentArchive archive, int phase) {
    }

    public void resourceChangeNotification(AbstractComponentArchive archive, AbstractComponentResource resource, int type) {
    }

    public void clusterUndeploymentRequest(AbstractComponentArchive archive, int phase) throws DeploymentException {
        synchronized (this) {
            // Removing a UID that is not held is not an error here, unlike in deleteObjectFromUID.
            expressions.remove(archive.getDescriptor().getDescriptorID().getComponentID());
        }
        archive.deploy();
    }

    public void serverUndeploymentRequest(AbstractComponentArchive archive, int phase) {
    }

    public void archiveArrivalNotification(AbstractComponentArchive archive, List orderedList) {
    }

    public int getDeploymentRuleForType(String archiveType) {
        return RULE_HIGHEST_VERSION;
    }

    /**
     * Expressions come into the system only as archives; the stored archive is handed back.
     */
    public AbstractComponentArchive getComponentArchive(UniquelyIdentifiable object, int major, int minor, String build)
            throws DeploymentException {
        // Looks up the deployed archive by the object's UID type and UID. If none is deployed, the
        // export fails with ComponentTypeNotSupportedException.
        AbstractComponentArchive archive = ComponentDeploymentManager.getInstance().getDeployedComponentArchive(object.getUIDType(), object.getUID());
        if (archive == null) {
            throw new ComponentTypeNotSupportedException("ExpressionManager cannot export " + object.getUID());
        }
        return archive;
    }

    public int getSupportedDeploymentPhases(AbstractComponentArchive archive) {
        return 2;
    }

    public int getDeploymentScope(AbstractComponentArchive archive) {
        return SCOPE_CLUSTER;
    }
}
