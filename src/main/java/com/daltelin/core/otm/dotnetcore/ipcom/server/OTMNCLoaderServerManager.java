/*
 * Launches and runs a separate JVM that answers .NET Core tooling requests over local IPC. In the
 * IDE JVM, startDLLServerPool checks the port range, finds a free port and starts a child JVM
 * whose main class is this same class, passing settings as system properties. In that child, main
 * reads the port, configures an IPCServerManager with a log sink, service loaders and a tcp
 * endpoint on localhost, then starts it. Each client connection gets a handler that hands requests
 * to DotNetCoreServerStub and returns a type 502 response holding the result string. The static
 * minPort and maxPort are set by validatePortValues, which must run before findFreeServerPort
 * reads them.
 */
package com.daltelin.core.otm.dotnetcore.ipcom.server;

import com.google.gson.Gson;
import com.daltelin.core.otm.DotNetVersion;
import com.daltelin.core.otm.dotnetcore.DotNetCoreException;
import com.daltelin.core.otm.dotnetcore.DotNetCoreServerStub;
import com.daltelin.core.otm.dotnetcore.OTMNCProperties;
import com.daltelin.core.otm.dotnetcore.ipcom.client.OTMNCLoaderClient;
import com.daltelin.core.otm.dotnetcore.ipcom.messages.OTMNCServerInputMessageFromClient;
import com.daltelin.core.otm.dotnetcore.ipcom.messages.OTMNCServerOutputMessageToClient;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.galletro.ipccom.IIPCAsyncMessageHandler;
import com.galletro.ipccom.IIPCClient;
import com.galletro.ipccom.IIPCConnectionHandler;
import com.galletro.ipccom.IIPCInputMessage;
import com.galletro.ipccom.IIPCOutputMessage;
import com.galletro.ipccom.IIPCServer;
import com.galletro.ipccom.IPCException;
import com.galletro.ipccom.IPCLogSink;
import com.galletro.ipccom.IPCServerManager;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.owasp.esapi.errors.ValidationException;

/**
 * One instance serves one port in the child JVM, while the static methods run in the IDE JVM to
 * start that child.
 */
public class OTMNCLoaderServerManager {

	/**
	 * Creates a manager that will serve on the given port.
	 * 
	 * @param port
	 */
	public OTMNCLoaderServerManager(int port) {

		// Only negative values are rejected here; the value is not checked against an upper bound.
		if (port < 0) {
			throw new IllegalArgumentException("Not a valid port number : "
					+ port);
		}
		this.port = port;
	}
	

	public static final String INSTALL_DIR = "Install.Dir";
	public static final String DLLSERVER_PORT = "dllserver.port";
	private static final int MAX_PORT_NUM_ALLOWED = 65536;
	/**
	 * Both stay 0 until validatePortValues assigns a range, so reading them earlier gives the
	 * range 0 to 0.
	 */
	private static int minPort = 0,maxPort = 0;
	/**
	 * The defaults allow 102 ports, from 10000 to 10101 inclusive, because findFreeServerPort
	 * includes both ends.
	 */
	private static int defaultMinPort=10000,defaultMaxPort = 10101;
	
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		// startDLLServerPool passes this property as -Ddllserver.port=<free port> when it launches
		// the child JVM.
		String portStr = System.getProperty(DLLSERVER_PORT);
		if (portStr == null) {
			System.err
					.println("Please provide port as system propery dllserver.port");
			return;
		}
		try {
			// A non-numeric port throws NumberFormatException, which the catch below prints, so no
			// server is started.
			int port = Integer.parseInt(portStr);
			OTMNCLoaderServerManager manager = new OTMNCLoaderServerManager(port);
			manager.startServer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	private int port;

	public int getPort() {
		return port;
	}

	/**
	 * Inits the DllServerManager.
	 */
	public void startServer() throws Exception {
		// A new manager is built on each call, and configureServerManager must register the
		// endpoint and handlers before startServer runs.
		IPCServerManager serverManager = new IPCServerManager();

		configureServerManager(serverManager);
		serverManager.startServer();

	}


	/**
	 * The child JVM is launched with -Ddll.server=true, so a child that reaches startDLLServerPool
	 * does not launch another JVM.
	 */
	public static final String DLL_SERVER = "dll.server";


	/**
	 * Returns the class path for the server JVM, built from the locations of
	 * the AST, Gson and ESAPI classes and the AST jars under the given DLC,
	 * joined with the platform path separator.
	 */
	public static String getClassPath(String dlc) throws URISyntaxException {
		Set<String> classPath = new LinkedHashSet<String>();

		// resolveURL turns the code source location into a file path, which may be a jar or a
		// folder.
		File astJar = new File(
				resolveURL(ASTManager.class.getProtectionDomain().getCodeSource().getLocation()));

		classPath.add(astJar.getAbsolutePath());

		// When the AST classes load from a folder instead of a jar, a bin subfolder inside it is
		// also added if it exists.
		if (astJar.isDirectory()) {
			File astJarBin = new File(astJar, "bin");
			if (astJarBin.exists()) {
				classPath.add(astJarBin.getAbsolutePath());
			}
		}
		
		String gsonJar = new File(
				resolveURL(Gson.class.getProtectionDomain().getCodeSource().getLocation()))
						.getAbsolutePath();
		classPath.add(gsonJar);
		
		String esapiJar = new File(
				resolveURL(ValidationException.class.getProtectionDomain().getCodeSource().getLocation()))
						.getAbsolutePath();
		classPath.add(esapiJar);

		// The DLC jars are added only when the DLC folder and each jar exist; a missing one is
		// left out without any message.
		File dlcLocation = new File(dlc);
		if (dlcLocation.exists()) {
			File astDepsJar = new File(dlcLocation, "java/ant-libs/ast-dependencies.jar");
            if(astDepsJar.exists()) {
                classPath.add(astDepsJar.getAbsolutePath());
            }	
			
			File astJarInDLC = new File(dlcLocation, "java/ant-libs/ast.jar");
            if(astJarInDLC.exists()) {
                classPath.add(astJarInDLC.getAbsolutePath());
            }	
		}

		// Entries are joined with the platform path separator. The LinkedHashSet keeps the
		// insertion order (AST, Gson, ESAPI, then the DLC jars) and drops duplicate paths.
		return classPath.stream().collect(Collectors.joining(File.pathSeparator));

	}

	/**
	 * Returns the scheme-specific part of the URL, so file:/opt/lib/ast.jar becomes
	 * /opt/lib/ast.jar. If toURI fails on characters that are illegal in a URI, the multi-argument
	 * URI constructor quotes them instead. A null URL gives null, and new File(null) in
	 * getClassPath then throws NullPointerException.
	 */
	private static String resolveURL(URL url) throws URISyntaxException {
		URI uri = null;
		if (url != null) {
			try {
				uri = url.toURI();
			} catch (URISyntaxException e) {
				uri = new URI(url.getProtocol(), url.getPath(), null);
			}
		}
		return uri != null ? uri.getSchemeSpecificPart() : null;
	}

	/**
	 * Execute the given launcher class in a new JVM
	 *
	 * @param clazz
	 *            the launcher class to be executed
	 * @param jvmArgs
	 *            flags and options to pass to the JVM
	 * @param args
	 *            {@link String} arguments to use when executing the given
	 *            class' <code>public static void main(String[])</code>
	 *            constructor.
	 * @return the {@link Process} representing the running java execution tool
	 *         using the given arguments
	 * @throws IOException
	 * @throws URISyntaxException
	 * @throws DotNetCoreException if no java home could be found
	 */

	public static Process exec(final Class clazz,
			List<String> jvmArgs, List<String> args)
			throws IOException, URISyntaxException, DotNetCoreException {
		
		String javaHome = OTMNCProperties.getJavaHome();
		if(javaHome == null)
		{
			throw new DotNetCoreException("Unable to find JAVA_HOME to start Dot Net Core JVM process. Please check the property JAVA_HOME in $DLC/properties/java.properties");
		}
		OECommonServicesPlugin.log("com.daltelin.pdt.core",
				"Detected java home location "+javaHome+" to start new JVM process for Dot Net Core", 20040);
		// The java launcher is taken from the configured Java home, not from the JVM that is
		// currently running.
		final String javaBin = javaHome + File.separator + "bin" + File.separator
				+ "java";
		String dlc = getDLCLocation();
		
		String classpath = getClassPath(dlc);
		String className = clazz.getName();

		// JVM options must come before the main class name, because any argument after the class
		// name is passed to main instead of to the JVM.
		List<String> command = new ArrayList<String>();
		command.add(javaBin);
	    
		command.addAll(jvmArgs);
		
		command.add("-cp");
		command.add(classpath);
		command.add(className);
		command.addAll(args);

		OECommonServicesPlugin.log("com.daltelin.pdt.core",
				"Trying to start new JVM with the command - "+command, 20040);

		ProcessBuilder builder = new ProcessBuilder(command);
		// inheritIO sends the child's standard streams to this JVM's streams. The shutdown hook
		// destroys the child when this JVM exits, and each call registers one more hook.
		final Process process = builder.inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {

			@Override
			public void run() {
				process.destroy();
			}
		}));

		return process;
	}
	
	/**
	 * Adds some custom settings to the given server manager : log sink,
	 * service loaders and the connection endpoint on
	 * <b>tcp://localhost:port</b>.
	 * 
	 * @param manager
	 * @throws Exception
	 */
	private void configureServerManager(IPCServerManager manager)
			throws Exception {

		// startDLLServerPool passes the workspace location, so a child started without it logs
		// through the manager with no file sink registered.
		String workspace = System.getProperty("workspace"); //$NON-NLS-1$

		if (workspace != null) {
			// setup the log sink
			int iLevel;

			try {
				// A missing or non-numeric oeide.logging value, or one that is not a key of
				// OEIDE_IPC_LOG_LEVEL_MAP, falls back to level 1.
				iLevel = Integer.parseInt(System
						.getProperty("oeide.logging")); //$NON-NLS-1$
			} catch (NumberFormatException nfe) {
				iLevel = 1;
			}
			if (!OTMNCProperties.OEIDE_IPC_LOG_LEVEL_MAP.containsKey(iLevel)) {
				iLevel = 1;
			}

			// Each server JVM writes its log under the workspace's .metadata/logs folder.
			String logFile = workspace + "/.metadata/logs/OTMNCServer.log"; //$NON-NLS-1$

			IPCLogSink logger = new IPCLogSink(
					logFile,
					true, OTMNCProperties.OEIDE_IPC_LOG_LEVEL_MAP.get(Integer.valueOf(iLevel)).longValue());

			manager.registerLogSink(logger);
		}
		
		// Level 3L is used for normal tracing and 2L for failures throughout this class.
		manager.doLogMessage(
				getClass().getName(), 
				3L, "Started server manager with PID: "+ProcessHandle.current().pid());

		// Register remote object factories
		ClassLoader loader = OTMNCLoaderServerManager.class.getClassLoader();

		// Both names are registered with this class's own class loader, which also loaded the
		// message classes named below.
		manager.registerServiceLoader(
				OTMNCLoaderServer.class.getName(), loader);

		manager.registerServiceLoader(
				OTMNCLoaderClient.class.getName(), loader);
		
		// The endpoint is on localhost only, using the port given to the constructor.
		manager.configureManager("tcp://localhost:" + getPort(), //$NON-NLS-1$
				connectionHandler(manager), null);
	}
	
	/**
	 * The handler keeps the manager it was given. Each of the four disconnect or abort callbacks
	 * closes the whole server, not just that connection, so the server stops when its client goes
	 * away.
	 */
	private IIPCConnectionHandler connectionHandler(IPCServerManager manager) {
		IIPCConnectionHandler handler = new IIPCConnectionHandler() {

			private void disconnect() {
				try {
					manager.closeServer(true, 0L, "Shutting down");
				} catch (IPCException e) {
					e.printStackTrace();
				}

			}

			public void handleServerDisconnect(IIPCClient clientObject,
					String disconnectDetail) throws IPCException {

				disconnect();

			}

			public void handleServerAbort(IIPCClient clientObject,
					String abortDetail) throws IPCException {

				disconnect();
			}

			public void handleClientDisconnect(IIPCServer serverObject,
					String disconnectDetail) throws IPCException {
				disconnect();

			}

			public void handleClientAbort(IIPCServer serverObject,
					String abortDetail) throws IPCException {

				disconnect();
			}

			// The connection is accepted first. Then this connection gets its own message handler
			// and its table of message types, and 0L is returned.
			public long handleClientConnect(IIPCServer ipcserver)
					throws IPCException {

				IIPCServer newServer = ipcserver;
				newServer.acceptConnection();

				IIPCAsyncMessageHandler msgHandler = new IIPCAsyncMessageHandler() {

					/**
					 * The top level request/response method.
					 * 
					 * @see com.galletro.ipccom.IIPCAsyncMessageHandler#handleMessage(com.galletro.ipccom.IIPCServer,
					 *      com.galletro.ipccom.IIPCInputMessage)
					 */
					public IIPCOutputMessage handleMessage(
							IIPCServer parentServer,
							IIPCInputMessage inputMessage) throws IPCException {
						// Execute message
						IIPCInputMessage message = inputMessage;
						OTMNCServerInputMessageFromClient msg = null;
						// Only messages of the request class get an answer; any other input
						// message returns null.
						if (message instanceof OTMNCServerInputMessageFromClient
								&& (msg = (OTMNCServerInputMessageFromClient) message) == message) {

							OTMNCServerOutputMessageToClient outmsg = null;
							// The lock is the handler object, and a new handler is created for
							// each connection. Requests on one connection run one at a time, but
							// requests on different connections can run in parallel.
							synchronized (this) {

								try {
									manager.doLogMessage(
											getClass().getName(), 
											3L, 
											"Executing request "+msg.messageID()+" with parameters "+msg.toString());
									// execute runs before the response is created, so if it
									// throws, no response message is built.
									String result = DotNetCoreServerStub
											.getInstance().execute(msg);
									// 502 is the response message type
									outmsg = (OTMNCServerOutputMessageToClient) newServer
											.newResponseMessage(
													(short) 502,
													0L,
													0L);
									manager.doLogMessage(
											getClass().getName(), 
											3L, 
											"Response from "+msg.messageID()+" is "+result);
									outmsg.result = result;
								} catch (Exception e) {
									manager.doLogMessage(
											getClass().getName(), 
											2L, 
											"Exception occured while executing request "+msg.messageID()+" with parameters "+msg.toString());
									
									manager.doLogException(
											getClass().getName(), -1L, 
											2L, e);
									
									
									// On failure the caller gets null, the same result as for a
									// message of another type.
									return null;
								}

							}

							return outmsg;
						}

						return null;
					}

				};

				newServer.registerAsyncMessageHandler(msgHandler);
				newServer.registerOutputMessage((short) 502,
						OTMNCServerOutputMessageToClient.class.getName());
				// Request message types 501 and 503-513 all use the same input message class
				newServer.registerInputMessage((short) 501,
						OTMNCServerInputMessageFromClient.class.getName());

				newServer.registerInputMessage((short) 503,
						OTMNCServerInputMessageFromClient.class.getName());

				newServer.registerInputMessage(
						(short) 504,
						OTMNCServerInputMessageFromClient.class.getName());

				newServer.registerInputMessage(
						(short) 505,
						OTMNCServerInputMessageFromClient.class.getName());
				newServer.registerInputMessage(
						(short) 506,
						OTMNCServerInputMessageFromClient.class.getName());

				newServer.registerInputMessage(
						(short) 507,
						OTMNCServerInputMessageFromClient.class.getName());

				newServer.registerInputMessage(
						(short) 508,
						OTMNCServerInputMessageFromClient.class.getName());

				newServer.registerInputMessage(
						(short) 509,
						OTMNCServerInputMessageFromClient.class.getName());

				newServer.registerInputMessage(
						(short) 510,
						OTMNCServerInputMessageFromClient.class.getName());

				newServer.registerInputMessage(
						(short) 511,
						OTMNCServerInputMessageFromClient.class.getName());
				newServer.registerInputMessage(
						(short) 512,
						OTMNCServerInputMessageFromClient.class.getName());
				newServer.registerInputMessage(
						(short) 513,
						OTMNCServerInputMessageFromClient.class.getName());
				// The value 0L is returned to the IPC library when the connection is set up.
				return 0L;

			}

		};
		return handler;

	}
	private static String getDLCLocation()
	{
		// This can return null, and startDLLServerPool checks for that before using it.
		return CorePdtUtil
				.getDefaultProgressDLC();
		
		
	}

	/**
	 * Returns the port of the started child JVM, or -1 on any failure or when this JVM is itself
	 * the server. Failures are logged instead of thrown.
	 */
	public static int startDLLServerPool() {

		int findFreeServerPort = -1;
		String launchedAsPPServer = System.getProperty(DLL_SERVER);

		// If this JVM is itself the DLL server, don't start another one.
		if (launchedAsPPServer == null) {
			try {

				String dlc = getDLCLocation();
				String workspaceLocation = ResourcesPlugin.getWorkspace()
						.getRoot().getLocation().toFile().toString();
				// A non-numeric oeide.logging value throws NumberFormatException here, which the
				// outer catch turns into -1.
				int logginglevel = Integer.parseInt(System.getProperty(
						"oeide.logging", "1"));
				if(dlc==null)
				{
					OECommonServicesPlugin.log("com.daltelin.pdt.core",
							"DLC was null and hence new JVM server was not started", 20040);
					return findFreeServerPort;
				}
				
				// This must come before findFreeServerPort, which otherwise would scan only port
				// 0.
				validatePortValues();
				findFreeServerPort = findFreeServerPort(minPort,maxPort);
				
				OECommonServicesPlugin.log("com.daltelin.pdt.core",
						"Port Number " + findFreeServerPort
								+ " has been identified as free port to start IPC for .Net Core tooling support."
						, 20040);

				// These are the properties the child reads: dll.server stops recursion,
				// dllserver.port is read by main, and workspace and oeide.logging set up the log
				// sink.
				List<String> jvmArgs = List.of(new String[] {
						"-D" + INSTALL_DIR + "=" + dlc,
						"-Dworkspace=" + workspaceLocation,
						"-Doeide.logging=" + logginglevel,
						"-Ddll.server=true",
						"-D" + DLLSERVER_PORT + "=" + findFreeServerPort,
						"-DdotNetCore="+DotNetVersion.NETCORE.toString(),
						"-Dosgi.configuration.area="+OTMNCProperties.getValidatedOSGIConfigurationDir(),
						"-DBundleId="+OTMNCProperties.getValidatedBundleId()
						});

				// No program arguments are needed, because main reads everything from system
				// properties.
				List<String> otherJvmArgs = new ArrayList<String>();

				final Process process = exec(
						OTMNCLoaderServerManager.class,
						jvmArgs, otherJvmArgs);
				// Polls every 2 s for up to 30 s. A process that has already exited keeps the loop
				// sleeping until the timeout runs out, and then -1 is returned.
				waitForProcessToBeAlive(process, 30000L);
				// This only checks that the process is running; it does not wait for the server to
				// listen on the port.
				if (process.isAlive()) {
					OECommonServicesPlugin.log("com.daltelin.pdt.core",
							"Dot Net Core JVM process started with PID: "+process.pid(), 20020);
				
				} else {
					findFreeServerPort = -1;
				}
			} catch (Exception e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", e.getMessage(),
						IStatus.ERROR);
				findFreeServerPort = -1;
			}
		}
		return findFreeServerPort;
	}

	/**
	 * Checks isAlive, then sleeps 2 s between checks. For example, with a 30000 ms limit, a dead
	 * process is checked about 15 times before the method returns.
	 */
	private static void waitForProcessToBeAlive(Process process, long timeOut) {
		long start = System.currentTimeMillis();
		try {
			while (process.isAlive() == false
					&& System.currentTimeMillis() - start < timeOut) {

				Thread.sleep(2000L);

			}
		} catch (InterruptedException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", e.getMessage());
			// The interrupt flag is set again so the caller can still see that the thread was
			// interrupted.
			Thread.currentThread().interrupt();
		}

	}

	/**
	 * Tries each port from minPort to maxPort inclusive by binding it on the local host address
	 * with a backlog of 5, and stops at the first bind that succeeds. Any exception counts as a
	 * busy port. For example, with 10000 and 10001 in use, it returns 10002. If every bind fails,
	 * or minPort is greater than maxPort, serverPort ends past maxPort and the exception below is
	 * thrown.
	 */
	public static int findFreeServerPort(int minPort, int maxPort)
			throws com.daltelin.core.otm.dotnetcore.DotNetCoreException {
		int serverPort = 0;
		boolean ok = false;
		ServerSocket serverSocket = null;

		serverPort = minPort;
		while ((serverPort <= maxPort) && (!ok)) {
			try {
				// server socket to allocate a free port
				serverSocket = new ServerSocket(serverPort, 5,
						InetAddress.getLocalHost());
				ok = true;
			} catch (Exception e) {
				serverPort++; // try next port
			}
		}

		try {
			// The test socket is closed so the child JVM can bind the same port.
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (Exception e) {
		}

		if (serverPort > maxPort) {
			throw new DotNetCoreException(
					"Cannot find an available port within the range: "
							+ minPort + " <-> " + maxPort);
		}

		return serverPort;
	}
	
	/**
	 * Both properties default to -1 when they are unset. If both are unset, the default range
	 * applies and an info message is logged. A range given by the user is used only when both
	 * values are positive, min is strictly less than max, and neither is above 65536. For example,
	 * min 12000 with max unset, or min equal to max, falls back to 10000 to 10101. Text that is
	 * not a number reaches the catch and also gets the defaults.
	 */
	private static void validatePortValues()
	{
		try {
			int minPortGiven = Integer.parseInt(System.getProperty("MinPortDotNetCoreProcess","-1"));
			int maxPortGiven = Integer.parseInt(System.getProperty("MaxPortDotNetCoreProcess","-1"));

			if(minPortGiven==-1 && maxPortGiven==-1) {
				OECommonServicesPlugin.log("com.daltelin.pdt.core",
						"User has not defined a port range to communicate with .NET process, the default port range of 10000 and 10101 is applied. The port"
						+ " range for .NET process communication can be specified using the arguments MinPortDotNetCoreProcess and "
						+ "MaxPortDotNetCoreProcess in eclipse.ini. Check product documentation to learn more.", 20040);
				minPort=defaultMinPort;
				maxPort=defaultMaxPort;
			}else if(minPortGiven>0 && maxPortGiven>0 && minPortGiven<maxPortGiven && minPortGiven <=MAX_PORT_NUM_ALLOWED && maxPortGiven<=MAX_PORT_NUM_ALLOWED ) {
				minPort = minPortGiven;
				maxPort = maxPortGiven;
			}
			else {
				OECommonServicesPlugin.log("com.daltelin.pdt.core",
						"User-defined port range to communicate with .NET process is incorrect,"
						+ " the default port range of 10000 and 10101 is applied instead.");
				minPort=defaultMinPort;
				maxPort=defaultMaxPort;
			}
			
		} catch(Exception e) {
			OECommonServicesPlugin.log("com.daltelin.pdt.core",
					"User-defined port range to communicate with .NET process is incorrect,"
					+ " the default port range of 10000 and 10101 is applied instead.");
			minPort=defaultMinPort;
			maxPort=defaultMaxPort;
		}
	}
}
