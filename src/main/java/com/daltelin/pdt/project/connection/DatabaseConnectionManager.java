package com.daltelin.pdt.project.connection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;

import net.sourceforge.sqlexplorer.plugin.SQLExplorerPlugin;
import net.sourceforge.squirrel_sql.fw.sql.ISQLAlias;

import com.daltelin.core.runtime.IDatabaseSchemaReference;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.sharedavm.SharedAVM;

/**
 * The database connection profiles of the workspace (databaseConnection.xml in the plug-in's
 * state folder) and which of them each project and the shared AVM use (the .dbconnection file in
 * the project's folder or the shared AVM's folder, which lists profile identifiers).
 *
 * <pre>
 * &lt;connections&gt;
 *   &lt;connection name="sports" identifier="sports" parameters="-db sports -H localhost -S 5000" description="…"
 *               sqlIdentifier="…"&gt;&lt;alias&gt;s2k&lt;/alias&gt;&lt;/connection&gt;
 * &lt;/connections&gt;
 * &lt;dbconnection&gt;&lt;profile identifier="sports"/&gt;&lt;/dbconnection&gt;
 * </pre>
 */
public class DatabaseConnectionManager
{
	public static final String CONNECTIONS_FILE = "databaseConnection.xml"; //$NON-NLS-1$

	public static final String MAPPING_FILE = ".dbconnection"; //$NON-NLS-1$

	/**
	 * Parameters that carry credentials, dropped when profiles are exported without them.
	 */
	private static final List<String> CREDENTIALS = Arrays.asList("-U", "-P"); //$NON-NLS-1$ //$NON-NLS-2$

	private DatabaseConnectionProfile[] profiles;

	private final Map<IProject, Map<String, IDatabaseSchemaReference>> schemaCache = new HashMap<IProject, Map<String, IDatabaseSchemaReference>>();

	private IPath getConnectionsFile()
	{
		return OEProjectPlugin.getDefault().getStateLocation().append(CONNECTIONS_FILE);
	}

	/**
	 * The workspace's profiles, read once and kept.
	 */
	public synchronized DatabaseConnectionProfile[] getDatabaseConnectionProfiles()
	{
		if (profiles == null) profiles = readDatabaseConnectionFile(false);
		return profiles.clone();
	}

	/**
	 * Forgets the kept profiles, so that the next request reads the file again.
	 */
	public synchronized void refreshDatabaseConnectionProfiles()
	{
		profiles = null;
	}

	/**
	 * Forgets the kept profiles and the database schemas read from the runtimes.
	 */
	public void clearCache()
	{
		refreshDatabaseConnectionProfiles();
		synchronized (schemaCache)
		{
			schemaCache.clear();
		}
	}

	/**
	 * Reads the schemas of the databases the project's runtime has connected.
	 */
	public void getSchemasForProject(OEProject project)
	{
		Map<String, IDatabaseSchemaReference> schemas = new HashMap<String, IDatabaseSchemaReference>();
		for (IDatabaseSchemaReference reference : project.getDatabaseSchemaReferences())
			schemas.put(reference.getDatabaseName().toLowerCase(), reference);
		synchronized (schemaCache)
		{
			schemaCache.put(project.getProject(), schemas);
		}
	}

	/**
	 * Reads the project's schemas unless they were read before.
	 */
	public void checkSchemaLoaded(OEProject project)
	{
		boolean loaded;
		synchronized (schemaCache)
		{
			loaded = schemaCache.containsKey(project.getProject());
		}
		if (!loaded) getSchemasForProject(project);
	}

	/**
	 * The schema of a database (any case) read for the project, or null.
	 */
	public IDatabaseSchemaReference getSchemaCache(IProject project, String databaseName)
	{
		synchronized (schemaCache)
		{
			Map<String, IDatabaseSchemaReference> schemas = schemaCache.get(project);
			return schemas == null || databaseName == null ? null : schemas.get(databaseName.toLowerCase());
		}
	}

	/**
	 * True when the profile's database can be reached: its server answers on the host (-H,
	 * default localhost) and port (-S), or, without -S, its database file exists.
	 */
	public boolean checkDatabaseServerStarted(DatabaseConnectionProfile profile)
	{
		String[] tokens = profile.getParameters().trim().split("\\s+"); //$NON-NLS-1$
		String host = "localhost"; //$NON-NLS-1$
		String service = null;
		for (int i = 0; i < tokens.length - 1; i++)
		{
			if ("-H".equals(tokens[i])) host = tokens[i + 1]; //$NON-NLS-1$
			if ("-S".equals(tokens[i])) service = tokens[i + 1]; //$NON-NLS-1$
		}
		if (service == null)
		{
			String db = profile.getPhysicalName();
			return db != null && (new File(db).exists() || new File(db + ".db").exists()); //$NON-NLS-1$
		}
		try (Socket socket = new Socket())
		{
			socket.connect(new InetSocketAddress(host, Integer.parseInt(service)), 2000);
			return true;
		}
		catch (IOException | NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * Reads the workspace's profiles file; none when it does not exist.
	 */
	public DatabaseConnectionProfile[] readDatabaseConnectionFile(boolean validate)
	{
		return readDatabaseConnectionFile(getConnectionsFile(), validate, null);
	}

	/**
	 * Reads a profiles file (an export, or the workspace's); an unreadable file gives none, and
	 * the error handler, when given, hears of parse errors.
	 */
	public DatabaseConnectionProfile[] readDatabaseConnectionFile(IPath path, boolean validate, ErrorHandler errorHandler)
	{
		List<DatabaseConnectionProfile> result = new ArrayList<DatabaseConnectionProfile>();
		Document doc = parse(path, errorHandler);
		if (doc == null) return new DatabaseConnectionProfile[0];
		NodeList nodes = doc.getElementsByTagName("connection"); //$NON-NLS-1$
		for (int i = 0; i < nodes.getLength(); i++)
		{
			Element e = (Element) nodes.item(i);
			if (validate && (e.getAttribute("name").length() == 0 || e.getAttribute("parameters").length() == 0)) continue; //$NON-NLS-1$ //$NON-NLS-2$
			DatabaseConnectionProfile profile = new DatabaseConnectionProfile(e.getAttribute("name"), e.getAttribute("parameters")); //$NON-NLS-1$ //$NON-NLS-2$
			profile.setDescription(e.getAttribute("description")); //$NON-NLS-1$
			if (e.hasAttribute("identifier")) profile.setIdentifier(e.getAttribute("identifier")); //$NON-NLS-1$ //$NON-NLS-2$
			if (e.hasAttribute("sqlIdentifier")) profile.setSqlIdentifier(e.getAttribute("sqlIdentifier")); //$NON-NLS-1$ //$NON-NLS-2$
			NodeList aliases = e.getElementsByTagName("alias"); //$NON-NLS-1$
			String[] names = new String[aliases.getLength()];
			for (int j = 0; j < names.length; j++)
				names[j] = aliases.item(j).getTextContent();
			profile.setAliases(names);
			result.add(profile);
		}
		return result.toArray(new DatabaseConnectionProfile[result.size()]);
	}

	/**
	 * Replaces the workspace's profiles.
	 *
	 * @return false when the file cannot be written
	 */
	public boolean writeDatabaseConnectionFile(List<DatabaseConnectionProfile> profileList)
	{
		boolean written = writeDatabaseConnectionFile(getConnectionsFile(), profileList, true, false);
		refreshDatabaseConnectionProfiles();
		return written;
	}

	/**
	 * Writes profiles to a file; when credentials are excluded the -U and -P parameters are left out.
	 *
	 * @return false when the file exists and may not be overwritten, or cannot be written
	 */
	public boolean writeDatabaseConnectionFile(IPath path, List<DatabaseConnectionProfile> profileList, boolean overwrite,
			boolean excludeCredentials)
	{
		if (!overwrite && path.toFile().exists()) return false;
		Document doc = newDocument();
		Element root = doc.createElement("connections"); //$NON-NLS-1$
		doc.appendChild(root);
		for (DatabaseConnectionProfile profile : profileList)
		{
			Element e = doc.createElement("connection"); //$NON-NLS-1$
			e.setAttribute("name", profile.getName()); //$NON-NLS-1$
			e.setAttribute("identifier", profile.getIdentifier()); //$NON-NLS-1$
			e.setAttribute("parameters", excludeCredentials ? withoutCredentials(profile.getParameters()) : profile.getParameters()); //$NON-NLS-1$
			e.setAttribute("description", profile.getDescription()); //$NON-NLS-1$
			if (profile.getSqlIdentifier() != null) e.setAttribute("sqlIdentifier", profile.getSqlIdentifier()); //$NON-NLS-1$
			for (String alias : profile.getAliases())
			{
				Element a = doc.createElement("alias"); //$NON-NLS-1$
				a.setTextContent(alias);
				e.appendChild(a);
			}
			root.appendChild(e);
		}
		return write(doc, path);
	}

	private static String withoutCredentials(String parameters)
	{
		StringBuilder sb = new StringBuilder();
		String[] tokens = parameters.trim().split("\\s+"); //$NON-NLS-1$
		for (int i = 0; i < tokens.length; i++)
		{
			if (CREDENTIALS.contains(tokens[i]) && i + 1 < tokens.length)
			{
				i++;
				continue;
			}
			if (sb.length() > 0) sb.append(' ');
			sb.append(tokens[i]);
		}
		return sb.toString();
	}

	/**
	 * The profiles a project uses, in the order of its .dbconnection file; names without a
	 * profile are skipped.
	 */
	public List<DatabaseConnectionProfile> getProjectDBConnectionProfiles(IProject project)
	{
		return getProjectDBConnectionProfiles(project, null);
	}

	/**
	 * Like {@link #getProjectDBConnectionProfiles(IProject)}, looking names up in the given
	 * profiles, or in the workspace's when null.
	 */
	public List<DatabaseConnectionProfile> getProjectDBConnectionProfiles(IProject project, DatabaseConnectionProfile[] all)
	{
		return readMapping(project.getLocation().append(MAPPING_FILE), all);
	}

	public List<DatabaseConnectionProfile> getSharedAVMDBConnectionProfiles()
	{
		return readMapping(SharedAVM.getInstance().getLocation().append(MAPPING_FILE), null);
	}

	public void writeDBMappingFile(List<DatabaseConnectionProfile> profileList, IProject project)
	{
		writeDBMappingFile(profileList, project.getLocation().append(MAPPING_FILE));
		try
		{
			project.getFile(MAPPING_FILE).refreshLocal(IResource.DEPTH_ZERO, null);
		}
		catch (org.eclipse.core.runtime.CoreException e)
		{
			OECommonServicesPlugin.log(e, OEProjectPlugin.PLUGIN_ID);
		}
	}

	public void writeSharedAVMDBMappingFile(List<DatabaseConnectionProfile> profileList)
	{
		writeDBMappingFile(profileList, SharedAVM.getInstance().getLocation().append(MAPPING_FILE));
	}

	public void writeDBMappingFile(List<DatabaseConnectionProfile> profileList, IPath path)
	{
		Document doc = newDocument();
		Element root = doc.createElement("dbconnection"); //$NON-NLS-1$
		doc.appendChild(root);
		for (DatabaseConnectionProfile profile : profileList)
		{
			Element e = doc.createElement("profile"); //$NON-NLS-1$
			e.setAttribute("identifier", profile.getIdentifier()); //$NON-NLS-1$
			root.appendChild(e);
		}
		if (!write(doc, path))
			OECommonServicesPlugin.log(OEProjectPlugin.PLUGIN_ID, "Cannot write " + path); //$NON-NLS-1$
	}

	private List<DatabaseConnectionProfile> readMapping(IPath path, DatabaseConnectionProfile[] all)
	{
		List<DatabaseConnectionProfile> result = new ArrayList<DatabaseConnectionProfile>();
		Document doc = parse(path, null);
		if (doc == null) return result;
		DatabaseConnectionProfile[] known = all != null ? all : getDatabaseConnectionProfiles();
		NodeList nodes = doc.getElementsByTagName("profile"); //$NON-NLS-1$
		for (int i = 0; i < nodes.getLength(); i++)
		{
			String identifier = ((Element) nodes.item(i)).getAttribute("identifier"); //$NON-NLS-1$
			for (DatabaseConnectionProfile profile : known)
			{
				if (profile.getIdentifier().equals(identifier))
				{
					result.add(profile);
					break;
				}
			}
		}
		return result;
	}

	/**
	 * The SQL alias with the identifier in the SQL explorer's alias model, or null.
	 */
	public ISQLAlias getSQLAlias(String sqlIdentifier)
	{
		for (Object element : SQLExplorerPlugin.getDefault().getAliasModel().getElements())
		{
			if (element instanceof ISQLAlias && ((ISQLAlias) element).getIdentifier().toString().equals(sqlIdentifier))
				return (ISQLAlias) element;
		}
		return null;
	}

	private static Document newDocument()
	{
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		}
		catch (javax.xml.parsers.ParserConfigurationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static Document parse(IPath path, ErrorHandler errorHandler)
	{
		if (path == null || !path.toFile().isFile()) return null;
		try (InputStream in = Files.newInputStream(path.toFile().toPath()))
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			DocumentBuilder builder = factory.newDocumentBuilder();
			if (errorHandler != null) builder.setErrorHandler(errorHandler);
			return builder.parse(in);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static boolean write(Document doc, IPath path)
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			xformer.transform(new DOMSource(doc), new StreamResult(out));
			Files.createDirectories(path.toFile().toPath().getParent());
			Files.write(path.toFile().toPath(), out.toByteArray());
			return true;
		}
		catch (IOException | javax.xml.transform.TransformerException | RuntimeException e)
		{
			return false;
		}
	}
}
