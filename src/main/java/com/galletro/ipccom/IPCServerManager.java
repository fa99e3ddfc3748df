package com.galletro.ipccom;

import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Map;

/**
* The class that manages the server side of an IPC connection.  Server
* instances are created per connection and tracked by their destination URL.
*/
public
class IPCServerManager extends IPCComManager
    implements IIPCServerManager, IIPCConnectionHandler, IIPCAsyncMessageHandler,
        IIPCAsyncResponseHandler
{
    private static final  String SERVERMANAGER_FACILITY="IPCServerManager";
    protected   String        m_defaultServerObject="com.galletro.ipccom.IPCServer";   //default Server

    private IIPCProperties    m_serverProperties=null;
    /**
     * Starts as this manager itself; unregisterAsyncMessageHandler can later set it to null.
     */
    private IIPCAsyncMessageHandler m_messageHandler = (IIPCAsyncMessageHandler) this;
    private String            m_serverURL = null;
    private String            m_scheme    = null;

    private static int        s_instanceID = 1;
    /**
     * Keyed by server class name; a ClassLoader registered here is used in place of Class.forName
     * when that class is requested. Hashtable rejects null keys and values, so registering with a
     * null name or loader throws.
     */
    private Map               m_serviceLoaders=new Hashtable();
    /**
     * Evaluated during construction, so each manager takes the current s_instanceID, e.g. the
     * first gets "IPCServerManager - 1" and the second "IPCServerManager - 2".
     */
    private String            m_objectName= newThreadName();

    /**
     * Pairs a server with the endpoint it was created on; these wrappers are the values stored in
     * m_peerObjects under the destination URL.
     */
    protected final static class  ServerObject
    {
        private IIPCServer                    m_server=null;
        private IIPCEndPoint                    m_endpoint=null;

        ServerObject(IIPCServer server, IIPCEndPoint endpoint)
        {
            m_server=server;
            m_endpoint=endpoint;
        }
        public IIPCServer getServer()    { return m_server;   }
        public IIPCEndPoint getEndpoint() { return m_endpoint; }
    }

    public IPCServerManager()
    {
        // Default connection handler until configureManager replaces it, possibly with null.
        m_connectHandler  = (IIPCConnectionHandler) this;
    }

    protected void finalize() throws java.lang.Throwable
    {
        if (getLoggingLevel() >= 4L)
            doLogMessage(getObjectName(),4L,"finalize()");
        
        m_lastError = null;
        super.finalize();
    }
    //
    // IIPCServerManager interface implementation
    //

    /*
    * Configure the manager -- doesn't do much else except
    * set internal state
    */
    public void configureManager(String serverManagerURL, IIPCConnectionHandler defaultConnectionHandler,
                                 IIPCProperties serverProperties) throws IPCException
    {
        if (getLoggingLevel() >= 4L)
            doLogMessage(getObjectName(),4L,
                        "configureManager(" + serverManagerURL + ", " +
                                        defaultConnectionHandler + ", " +
                                        ((serverProperties == null) ? "null" : serverProperties.toString()) + ")");

        m_lastError = null;
        m_serverURL = serverManagerURL;
        m_connectHandler = defaultConnectionHandler;
        m_serverProperties = serverProperties;
        // The scheme decides which endpoint startServer brings up, so configureManager must run
        // before startServer.
        m_scheme = IPCComUtils.getScheme(m_serverURL);
        if (getLoggingLevel() >= 3L)
            doLogMessage(getObjectName(),3L,"Configured ServerManager URL to: " + serverManagerURL);
        if (getLoggingLevel() >= 5L)
        {
            doLogMessage(getObjectName(),5L,"Default Connection Handler set to: " + defaultConnectionHandler);
            doLogMessage(getObjectName(),5L,"ServerManager Properties set to: " +
                    ((serverProperties == null) ? "null" :
                        serverProperties + " (" + serverProperties.displayString()) + ")"); 
       }
    }

    /**
    * Creates a new Server instance for the connection identified by
    * <i>UUID</i>, registers it under <i>destinationURL</i> and starts its
    * thread.  An exception is thrown if <i>UUID</i> is null.
    * @param serverObject The name of the server object class to instance
    * for this request.  The class must implement <i>IIPCServer</i> and be a
    * Thread.  This value can be null, in which case the default server
    * object class is used.
    * @param transport The <i>IIPCEndPoint</i> that encapsulates
    * the network transport.
    * @param destinationURL The URL the new server is registered under.
    * @param UUID The connection identifier.
    * @param serverProperties A list of properties passed into the server
    * at object instantiation.
    * @return An <i>IIPCServer</i> object
    * @exception com.galletro.ipccom.IPCException An IPC exception thrown when
    * the object named through the <i>serverObject</i> parameter could not be
    * instantiated, or no connection ID was provided.
    * @see java.lang.Thread#start
    */
    public IIPCServer newServerService(String serverObject, IIPCEndPoint transport,
                                       String destinationURL, String UUID,
                                       IIPCProperties serverProperties) throws IPCException
    {
        if (getLoggingLevel() >= 4L)
            doLogMessage(getObjectName(),4L,
                        "newServerService(" + ((serverObject == null) ? "null" : serverObject) +
                        ", " + ((transport == null) ? "null" : transport.toString()) +
                        ", " + ((UUID == null) ? "null" : UUID) +
                        ", " + ((serverProperties == null) ? "null" : serverProperties.toString()) +
                        ")"
                        );

        m_lastError = null;
        IIPCServer        server=null;                    //My Server object,
        ServerObject      newSO=null;                     //my ServerObject wrapper

        if( UUID != null )
        {
            // Throws IPCException before anything is registered if the class cannot be loaded or
            // built, so a failed create leaves m_peerObjects unchanged.
            server = createServerObject(serverObject, transport, UUID, serverProperties);
            newSO = new ServerObject(server, transport);
            // A second server for the same destination URL replaces the earlier entry, and that
            // earlier server then no longer counts in activeClients.
            m_peerObjects.put(destinationURL, newSO);
            // Set before the thread starts so the server already knows its URL when it runs;
            // completeDisconnect removes the entry by this same URL.
            server.setDestinationURL(destinationURL);
            // The class cast throws ClassCastException if the server class is not a Thread, and by
            // then the server is already in m_peerObjects.
            Thread serverThread = (Thread)server;
            serverThread.start();
            if (getLoggingLevel() >= 3L)
                doLogMessage(getObjectName(),3L,"Created new Server instance: " + server.toString());
            if (getLoggingLevel() >= 5L)
            {
                doLogMessage(getObjectName(),5L,"Class Type: " + server.getClass().toString());
                doLogMessage(getObjectName(),5L,"Connect URL: " + m_serverURL);
                doLogMessage(getObjectName(),5L,"Using IIPCEndpoint: " + transport);
                doLogMessage(getObjectName(),5L,"Server properties set to: " +
                        ((serverProperties == null) ? "null" :
                            serverProperties + " (" + serverProperties.displayString()) + ")"); 
            }
        }
        else    // No connection ID provided
        {
            m_lastError = new IPCException(1L, SERVERMANAGER_FACILITY, "No connection ID provided");
            // Logged at logging levels of 2 or higher, like the ">= 2" check in
            // unregisterAsyncMessageHandler.
            if (getLoggingLevel() >= 2L)
                doLogException(m_objectName,-1, 2L,m_lastError);
            throw m_lastError;
        }

        return server;
    }
    /*
    * Return the manager's properties
    */
    public IIPCProperties managerProperties() throws IPCException
    {
        m_lastError = null;
        return m_serverProperties;
    }

    public IIPCAsyncMessageHandler registerAsyncMessageHandler(IIPCAsyncMessageHandler newHandler) throws IPCException
    {
        if (getLoggingLevel() >= 4L)
            doLogMessage(getObjectName(),4L,
                        "registerAsyncMessageHandler(" + ((newHandler == null) ? "null" : newHandler.toString()) + ")");

        m_lastError = null;
        // The previous handler is returned so the caller can put it back later.
        IIPCAsyncMessageHandler   lastHandler = m_messageHandler;
        if (newHandler != null)
        {
            m_messageHandler = newHandler;
            if (getLoggingLevel() >= 5L)
                doLogMessage(getObjectName(),5L,"Set Async Message Handler to: " + newHandler);
        }
        else    // null message handler parameter
        {
            m_lastError = new IPCException(1L,
                                                       SERVERMANAGER_FACILITY,
                                                       "Null message handler parameter");
            if (getLoggingLevel() >= 2L)
                doLogException(m_objectName,-1, 2L,m_lastError);
            throw m_lastError;
        }
        
        return lastHandler;
    }

    public boolean unregisterAsyncMessageHandler(IIPCAsyncMessageHandler oldHandler) throws IPCException
    {
        if (getLoggingLevel() >= 4L)
            doLogMessage(getObjectName(),4L,
                        "unregisterAsyncMessageHandler(" + ((oldHandler == null) ? "null" : oldHandler.toString()) + ")");

        m_lastError = null;
        boolean   found = false;
        // A handler that is not the current one, and a null argument, both end up in the exception
        // branch, so this method never returns false.
        if (m_messageHandler != null && m_messageHandler.equals(oldHandler))
        {
            m_messageHandler = null;
            found = true;
            if (getLoggingLevel() >= 5L)
                doLogMessage(getObjectName(),5L,"Removed Async message handler: " + oldHandler);
        }
        else    // handler not registered
        {
            // The same text is used here when the handler is simply not the registered one.
            m_lastError = new IPCException(1L, SERVERMANAGER_FACILITY, "Null message handler parameter");
            if (getLoggingLevel() >= 2L)
                doLogException(SERVERMANAGER_FACILITY,-1, 2L,m_lastError);
            throw m_lastError;
        }
        
        return found;
    }

    /*
    * Suspending operations is not supported; the call is only logged.
    * @param doSuspend A boolean holding the suspend state
    * @param suspendReason A string definition as to why the suspend is being called
    * (optional)
    * @exception com.galletro.ipccom.IPCException
    */
    public void suspendOperations(boolean doSuspend, java.lang.String suspendReason)
            throws com.galletro.ipccom.IPCException
    {
        if (getLoggingLevel() >= 4L)
            doLogMessage(getObjectName(),4L,"suspendOperations()");

        m_lastError = null;
    }

    /*
    * Lookup a server object by the destination URL it was registered under.
    * <br>
    * @param serverID The destination URL of the server.
    * @return An <i>IIPCServer</i> instance on the server side of the connection,
    * or null if <i>serverID</i> is null.
    * @exception com.galletro.ipccom.IPCException thrown when no server is
    * registered under <i>serverID</i>.
    */
    public com.galletro.ipccom.IIPCServer lookupServerByID(String serverID) throws com.galletro.ipccom.IPCException
    {
        if (getLoggingLevel() >= 4L)
            doLogMessage(getObjectName(),4L,"lookupServerByID(" + ((serverID == null) ? "null" : serverID) + ")");

        m_lastError = null;
        ServerObject               obj = null;
        // A null serverID skips the lookup and returns null without an exception; only a non-null
        // ID with no entry throws.
        if (serverID != null && ((obj = (ServerObject)m_peerObjects.get(serverID)) == null))
        {
            m_lastError = new IPCException(2L, SERVERMANAGER_FACILITY, "Server object not found");
            if (getLoggingLevel() >= 2L)
                doLogException(m_objectName,-1,2L,m_lastError);
            throw m_lastError;
        }
        return (obj == null) ? null : (obj.getServer());
    }

    /*
    * Callbacks to the client manager are not supported; this always
    * returns null.
    * @param clientManagerURL The client manager's contact URL.
    * @param callbackMessage The callback message to send over to the client.
    * @param responseTimeout The time value (in millisecs.) to wait for a response.
    * @return Always null.
    * @exception com.galletro.ipccom.IPCException
    */
    public com.galletro.ipccom.IIPCInputMessage callbackToClientManager(String clientManagerURL,
                                                                        IIPCOutputMessage callbackMessage,
                                                                        long responseTimeout)
            throws com.galletro.ipccom.IPCException
    {
        if (getLoggingLevel() >= 4L)
            doLogMessage(getObjectName(),4L,
                    "callbackToClientManager(" + ((clientManagerURL == null) ? "null" : clientManagerURL) + ", " +
                    ((callbackMessage == null) ? "null" : callbackMessage.toString()) + ", " + responseTimeout + ")"); 

        m_lastError = null;
        // Always returns null; callbacks to the client manager are not performed.
        IIPCInputMessage   retValue = null;
        return retValue;
    }

    /*
    * Start the server by starting its endpoint.
    */
    public void startServer() throws IPCException
    {
        if (getLoggingLevel() >= 4L)
            doLogMessage(getObjectName(),4L, "startServer()");
        
        m_lastError = null;
        if (getLoggingLevel() >= 3L)
            doLogMessage(getObjectName(),3L,"Server manager starting endpoint");
        // Only a TCP scheme creates an endpoint; for any other scheme, or none, nothing starts and
        // m_serverEndpoint stays unset.
        startEndpoint();
    }
    
        
    /*
    * Close the server by stopping its endpoint.  The parameters are
    * only logged.
    * @param abortClients A boolean indicating whether to abort clients
    * when closing the server.
    * @param disconnectTimeout A long (in millisecs.) indicating how long
    * to wait for clients to disconnect.
    * @param disconnectReason An optional string as to why the close is
    * being done.
    * @exception com.galletro.ipccom.IPCException
    */
    public void closeServer(boolean abortClients, long disconnectTimeout, String disconnectReason)
                throws com.galletro.ipccom.IPCException
    {
        if (getLoggingLevel() >= 4L)
            doLogMessage(getObjectName(),4L,"closeServer(" +
                        abortClients + ", " + disconnectTimeout + ", " +
                        ((disconnectReason == null) ? "null" : disconnectReason) + ")"
                        );
        
                m_lastError = null;
        if (getLoggingLevel() >= 3L)
            doLogMessage(getObjectName(),3L,"Stopping server endpoint: " + m_serverEndpoint);
        // Nothing is stopped if startServer never created an endpoint, for example when
        // the scheme is not TCP.
        if (m_serverEndpoint != null)
            m_serverEndpoint.stopEndpoint();
    }
    
    /*
    * Returns the count of clients currently attached to me.
    * @return A long indicating the number of currently active clients.
    */
    public long activeClients()
    {
        m_lastError = null;
        // Counts registered servers, one per destination URL, not open sockets.
        return (m_peerObjects.size());
    }


    //
    //  IIPCConnectionHandler Interface method implementations
    //

    /*
    * Waiting for connections is not supported; this always returns null.
    * @param connectHandler The connect handler reference that is associated
    * with this specific waitForConnection call.
    * @param waitTimeout The timeout value for this wait (mSecs.).
    * @return Always null.
    * @exception com.galletro.ipccom.IPCException
    * @see com.galletro.ipccom.IPCServer
    */
    public com.galletro.ipccom.IIPCServer waitForConnection(IIPCConnectionHandler connectHandler, long waitTimeout)
            throws com.galletro.ipccom.IPCException
    {
        if (getLoggingLevel() >= 4L)
            doLogMessage(getObjectName(),4L,"waitForConnection(" +
                    ((connectHandler == null) ? "null" : connectHandler.toString()) + ", " +
                    waitTimeout + ")");
        
        m_lastError = null;
        IIPCServer         retValue = (IIPCServer)null;
        return retValue;
    }

/*
* Removes a disconnecting server from the list of peers and stops its thread.
* @param disconnectingServer The instance of an IIPCServer thread type.
* @exception com.galletro.ipccom.IPCException
*/
    public void completeDisconnect(IIPCServer disconnectingServer)
        throws com.galletro.ipccom.IPCException
    {
        if (getLoggingLevel() >= 4L)
            doLogMessage(getObjectName(),4L,
                        "completeDisconnect(" + ((disconnectingServer == null) ? "null" :
                        disconnectingServer.toString()) + ")"
                        );
        m_lastError = null;

        if (getLoggingLevel() >= 3L)
            doLogMessage(getObjectName(),3L,"Removing (and stopping thread of) server instance: " +
                        disconnectingServer.toString());
        // The entry is removed before the thread is stopped, so lookups stop finding the server
        // even if stopThread throws.
        Object entry = m_peerObjects.get(disconnectingServer.destinationURL());
        if (entry != null && ((ServerObject)entry).getServer() == disconnectingServer)
            m_peerObjects.remove(disconnectingServer.destinationURL());
        disconnectingServer.stopThread();
    }
    
    /**
    * Sets the log sink used for logging.  A null sink is rejected with
    * an exception.
    * @param newLoggingNode The <i>IIPCLogSink</i> to use.
    * @exception com.galletro.ipccom.IPCException
    */
    public void registerLogSink(IIPCLogSink newLoggingNode) throws IPCException
    {
        m_lastError = null;
        if (newLoggingNode != null)
        {
            m_logSink = newLoggingNode;
        }
        else    // No logging node supplied to us
        {
            // Uses error code 3, while the other null-argument errors in this class use 1.
            m_lastError = new IPCException(3L, SERVERMANAGER_FACILITY, "Null log sink parameter");

            if (getLoggingLevel() >= 2L) 
                doLogException(m_objectName,-1,2L,m_lastError);
            throw m_lastError;
        }
    }
    
    public void registerServiceLoader(String serverObject, Object loader)
    {
        if (getLoggingLevel() >= 4L)
            doLogMessage(getObjectName(),4L,
                    "registerServiceLoader(" + (serverObject == null ? "null" : serverObject) + "," +
                    (loader == null ? "null" : loader.toString()) + ")");
        
        m_lastError = null;
        // A second registration for the same class name replaces the first loader.
        m_serviceLoaders.put(serverObject, loader);
    }
    
    public Object unregisterServiceLoader(String serverObject)
    {
        if (getLoggingLevel() >= 4L)
            doLogMessage(getObjectName(),4L,
                    "unregisterServiceLoader(" + ((serverObject == null) ? "null" : serverObject) + ")");
        
        m_lastError = null;
        // Returns the loader that was removed, or null if none was registered.
        return m_serviceLoaders.remove(serverObject);
    }

    /**
    *
    * Implementations of IIPCAsyncResponseHandler
    *
    * This callback method is invoked when an asynchronous
    * response arrives.  The response is only logged.
    *
    * @param clientObject The client object that received
    * this asynchronous response
    * @param responseMessage A reference to the incoming message
    * @exception com.galletro.ipccom.IPCException
    */
    public void handleResponse(IIPCClient clientObject, IIPCInputMessage responseMessage)
        throws IPCException
    {
        if (getLoggingLevel() >= 4L)
            doLogMessage(getObjectName(),4L,"handleResponse(" +
                        ((clientObject == null) ? "null" : clientObject.toString()) + ", " +
                        ((responseMessage == null) ? "null" : responseMessage.toString()) + ")");
        
    }
    
    public void handleResponse(IIPCServer serverObject, IIPCInputMessage responseMessage)
        throws IPCException
    {
        if (getLoggingLevel() >= 4L)
            doLogMessage(getObjectName(),4L,"handleResponse(" +
                        ((serverObject == null) ? "null" : serverObject.toString()) + ", " +
                        ((responseMessage == null) ? "null" : responseMessage.toString()) + ")");
        
    }
    
    public java.lang.String managerURL() throws IPCException
    {
        m_lastError = null;
        return m_serverURL;
    }

    public IIPCAsyncMessageHandler getAsyncMessagehandler()
    {
        m_lastError = null;
        return m_messageHandler;
    }

    public String getObjectName()
    {
        m_lastError = null;
        return m_objectName;
    }

    /**
     * The server class needs a public constructor taking (IIPCServerManager, IIPCEndPoint, String,
     * IIPCProperties), in that order. The class is looked up with the loader registered under its
     * name if there is one, with Class.forName otherwise, and m_defaultServerObject is used when
     * serverObject is null.
     */
    protected IIPCServer createServerObject(String serverObject, IIPCEndPoint endpoint, String UUID, IIPCProperties serverProperties)
        throws IPCException
    {
        m_lastError = null;
        IIPCServer ipcServer = null;
        Class  serverObjClass = null;
        Constructor serverObjConstructor = null;
        ClassLoader loader = null;

        try
        {
            if (serverObject != null)
            {
                // If the value registered under this name is not a ClassLoader, the cast throws
                // and is reported through the catch below as a failed create.
                loader = (ClassLoader)m_serviceLoaders.get(serverObject);
                if (loader != null)
                    serverObjClass = loader.loadClass(serverObject);
                else
                    serverObjClass = Class.forName(serverObject);
            }
            else
                serverObjClass = Class.forName(m_defaultServerObject);

            Class[]  constructorArgsClass = {IIPCServerManager.class, IIPCEndPoint.class, String.class, IIPCProperties.class};
            Object[] constructorArgs = {this, endpoint, UUID, serverProperties};

            serverObjConstructor = serverObjClass.getConstructor(constructorArgsClass);

            // Construct a new IPCServer object
            ipcServer = (IIPCServer )serverObjConstructor.newInstance(constructorArgs);
        }
        catch (Exception e)
        {
            // Every reflection failure is reported with code -100 and only the cause's message.
            // Exceptions thrown by the constructor arrive wrapped by reflection, so the wrapped
            // exception is reported instead.
            Throwable cause = (e instanceof java.lang.reflect.InvocationTargetException) ? e.getCause() : e;
            m_lastError = new IPCException(-100L, SERVERMANAGER_FACILITY,
                    (cause == e) ? e.getMessage() : String.valueOf(cause));

            if (getLoggingLevel() >= 2L)
                doLogException(m_objectName,-1, 2L,e);

            throw m_lastError;
        }
        return ipcServer;
    }

   /**
    * Starts the endpoint that matches the scheme in m_serverURL.
    * Schemes other than TCP are ignored.
    * @exception com.galletro.ipccom.IPCException
    */
    private void startEndpoint() throws IPCException
    {
        m_lastError = null;

        // Start whatever endpoints needed
        if(m_scheme != null && m_scheme.compareToIgnoreCase("TCP") == 0)
            startTCPServerEndpoint();
    }

   /**
    * Starts and connects a TCP server endpoint.
    * @exception com.galletro.ipccom.IPCException
    */
    private void startTCPServerEndpoint() throws IPCException
    {
        m_lastError = null;

        IPCTcpEndPoint tcpEndPoint = new IPCTcpEndPoint();

        // Initialize this endpoint
        tcpEndPoint.initializeServerEndPoint((IIPCServerManager)this);

        // Store the endpoint
        storeEndPoint (tcpEndPoint);

        tcpEndPoint.startEndpoint();
    }

    private void storeEndPoint(IIPCEndPoint ep)
    {
        m_lastError = null;
        m_serverEndpoint = ep;
    }
    
    protected IIPCEndPoint getEndpoints()
    {
        m_lastError = null;
        return m_serverEndpoint;
    }
    
    private static synchronized String newThreadName()
    {
        // The read of s_instanceID here holds the same class lock as the increment, so two
        // managers built at the same time get different names.
        String name = "IPCServerManager - " + s_instanceID;
        incrementInstanceCount();
        return name;
    }
    
    private static void incrementInstanceCount()
    {
        // Locks on the class object because the counter is static and shared by every manager.
        synchronized(IPCServerManager.class)
        {
            s_instanceID++;
        }
    }
}
