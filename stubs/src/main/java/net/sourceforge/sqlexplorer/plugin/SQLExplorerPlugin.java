/*
 * Stand-in for the SQL Explorer plug-in's activator (net.sourceforge.sqlexplorer), which no
 * registry serves. It keeps the SQL aliases in an AliasModel, reads them from SQLAliases.xml in its
 * state location when it starts and saves them there, and holds the session tree model; only the
 * members that the project's code calls.
 */
package net.sourceforge.sqlexplorer.plugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import net.sourceforge.sqlexplorer.AliasModel;
import net.sourceforge.sqlexplorer.SQLAlias;
import net.sourceforge.sqlexplorer.sessiontree.model.SessionTreeModel;
import net.sourceforge.squirrel_sql.fw.id.UidIdentifier;
import net.sourceforge.squirrel_sql.fw.sql.ISQLAlias;

import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The SQL Explorer plug-in's activator.
 */
public class SQLExplorerPlugin extends AbstractUIPlugin {

	/** The plug-in id */
	public static final String PLUGIN_ID = "net.sourceforge.sqlexplorer"; //$NON-NLS-1$

	private static SQLExplorerPlugin plugin;

	/** The open sessions and the connection profiles shown in the connections view */
	public SessionTreeModel stm;

	private final AliasModel aliasModel = new AliasModel();

	/**
	 * Creates the plug-in and makes it the shared instance.
	 */
	public SQLExplorerPlugin() {
		plugin = this;
		stm = new SessionTreeModel(aliasModel);
	}

	/**
	 * Starts the plug-in and reads the aliases saved before.
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		File file = getStateLocation().append("SQLAliases.xml").toFile(); //$NON-NLS-1$
		if (!file.exists()) {
			return;
		}
		try {
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getElementsByTagName("alias"); //$NON-NLS-1$
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				UidIdentifier identifier = new UidIdentifier();
				identifier.setString(e.getAttribute("identifier")); //$NON-NLS-1$
				SQLAlias alias = new SQLAlias(identifier);
				alias.setName(e.getAttribute("name")); //$NON-NLS-1$
				alias.setUrl(e.getAttribute("url")); //$NON-NLS-1$
				alias.setUserName(e.getAttribute("user")); //$NON-NLS-1$
				aliasModel.addAlias(alias);
			}
		} catch (Exception e) {
			error("Cannot read the SQL aliases", e); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the shared instance.
	 * @return the shared instance, or null when the plug-in has not been started
	 */
	public static SQLExplorerPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the workspace.
	 * @return the workspace
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * Logs an error.
	 * @param message the message
	 * @param t the cause
	 */
	public static void error(String message, Throwable t) {
		if (plugin != null) {
			plugin.getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, message, t));
		}
	}

	/**
	 * Returns the SQL aliases.
	 * @return the alias model
	 */
	public AliasModel getAliasModel() {
		return aliasModel;
	}

	/**
	 * Writes the aliases to SQLAliases.xml in the state location.
	 */
	public void saveAliases() {
		File file = getStateLocation().append("SQLAliases.xml").toFile(); //$NON-NLS-1$
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<aliases>\n"); //$NON-NLS-1$
			for (Object o : aliasModel.getElements()) {
				ISQLAlias alias = (ISQLAlias) o;
				w.write("  <alias identifier=\"" + escape(String.valueOf(alias.getIdentifier())) //$NON-NLS-1$
						+ "\" name=\"" + escape(alias.getName()) //$NON-NLS-1$
						+ "\" url=\"" + escape(alias.getUrl()) //$NON-NLS-1$
						+ "\" user=\"" + escape(alias.getUserName()) + "\"/>\n"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			w.write("</aliases>\n"); //$NON-NLS-1$
		} catch (IOException e) {
			error("Cannot save the SQL aliases", e); //$NON-NLS-1$
		}
	}

	private static String escape(String s) {
		if (s == null) {
			return ""; //$NON-NLS-1$
		}
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}
}
