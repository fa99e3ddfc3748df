/*
 * Keeps the workspace's AVM clients, command scopes and input command handlers, and fills the
 * scopes and handlers at construction from built-in definitions and from Eclipse extension
 * registry contributions. Clients sit in a list guarded by fLock, scopes in a list guarded by its
 * own monitor, and handlers in a map keyed by integer id. getAVMRuntime first looks for a client
 * by exact project name, then falls back to a shared client when the project's persistent property
 * asks for the workspace AVM. Registering or removing a scope notifies listeners through a
 * snapshot of the listener list, and dispose empties clients, scopes and listeners but leaves the
 * handler map as it is.
 */
package com.daltelin.core.runtime;

import com.daltelin.core.util.CoreUtil;
import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;

/**
 * Provides a factory function for getting AVM clients.
 * 
 */
public class AVMRuntimeManager implements IAVMRuntimeManager
{
    /**
     * Known AVM clients, read and written only while holding fLock; addAVMRuntime rejects entries
     * already present by equals.
     */
    private final List<IAVMClient> runtimes;
    /**
     * Scopes in registration order, the seven built-in ones first and then plugin scopes; name
     * lookups return the first match, and access is guarded by synchronizing on this list itself.
     */
    private final List<ICommandScope> commandScopes;
    /**
     * Listeners are kept without a lock; notifications iterate over an array copy, so a listener
     * may add or remove listeners inside its callback.
     */
    private final List<ICommandScopeListener> scopeListeners;
    /**
     * Handlers keyed by integer id; registerCommandHandler locks this map while checking for and
     * adding a key.
     */
    private final Map<Integer, IAVMInputCommandHandler> commandHandlers;

    /** Lock Object for synchronized list transaction. */
    private final Object fLock = new Object();

    /**
     * Extension point read by loadPluginScopes; when no such point is defined, no plugin scopes
     * are loaded.
     */
    private static final String RUNTIME_EXTENSION = "com.daltelin.pdt.core.runtime"; //$NON-NLS-1$
    /**
     * Project persistent property whose value "true", in any case, lets the project fall back to a
     * shared client in getAVMRuntime.
     */
    private static final String P_USEWORKSPACE_AVM = "pvm_use_workspace_avm"; //$NON-NLS-1$

    /**
     * Qualifier half of the QualifiedName under which the shared-AVM property is stored.
     */
    private static final String PROJECT_PLUGIN_ID = "com.daltelin.pdt.project";

    /**
     * Constructor.
     */
    public AVMRuntimeManager()
    {
        runtimes = new ArrayList<IAVMClient>();
        commandScopes = new ArrayList<ICommandScope>();
        scopeListeners = new ArrayList<ICommandScopeListener>();
        commandHandlers = new HashMap<Integer, IAVMInputCommandHandler>();

        // Order matters: built-in scopes go in first, so a plugin contribution that reuses a name
        // such as DEFAULT is logged and dropped as a duplicate instead of being added next to it.
        registerDefaultScopes();
        registerPluginScopes();
        registerCommandHandlers();
    }

    /**
     * Register plugin scopes.
     */
    private void registerPluginScopes()
    {
        synchronized (commandScopes)
        {
            // The extension registry is read while the scopes lock is held, so other callers of
            // getCommandScopes wait until loading is done.
            List<ICommandScope> scopes = loadPluginScopes();

            for (ICommandScope scope : scopes)
            {
                // Each candidate is compared with every scope already present, including plugin
                // scopes added earlier in this loop, so of two contributions with the same id only
                // the first is kept and each clash is logged.
                boolean dup = false;
                for (ICommandScope cs : commandScopes)
                {
                    if (cs.getName().equals(scope.getName()))
                    {
                        OECommonServicesPlugin.log(
                                "com.daltelin.pdt.core",
                                "Duplicate scope " + cs.getName() + " found.");
                        dup = true;
                    }
                }

                if (!dup)
                {
                    commandScopes.add(scope);
                }
            }
        }
    }

    /**
     * Register default scopes.
     */
    private void registerDefaultScopes()
    {

        synchronized (commandScopes)
        {
            // Global scopes
            commandScopes.add(new IDefaultScope()
            {
                public String getName()
                {
                    return "DEFAULT";
                }

                public IPath getProgramName()
                {
                    return null;
                }

                public boolean needsAppbuilder()
                {
                    return false;
                }
            });

            commandScopes.add(new IDefaultScope()
            {
                public String getName()
                {
                    return "INTERNAL";
                }

                public IPath getProgramName()
                {
                    return null;
                }

                public boolean needsAppbuilder()
                {
                    return false;
                }
            });

            commandScopes.add(new IDefaultScope()
            {
                public String getName()
                {
                    return "EXTERNAL";
                }

                public IPath getProgramName()
                {
                    return null;
                }

                public boolean needsAppbuilder()
                {
                    return false;
                }
            });

            commandScopes.add(new IDefaultScope()
            {
                public String getName()
                {
                    return "UNDEFINED";
                }

                public IPath getProgramName()
                {
                    return null;
                }

                public boolean needsAppbuilder()
                {
                    return false;
                }
            });

            // UIB is the only built-in scope whose needsAppbuilder returns true.
            commandScopes.add(new ICommandScope()
            {
                public String getName()
                {
                    return "UIB";
                }

                public IPath getProgramName()
                {
                    return null;
                }

                public boolean needsAppbuilder()
                {
                    return true;
                }
            });

            commandScopes.add(new ICommandScope()
            {
                public String getName()
                {
                    return "WIZARD";
                }

                public IPath getProgramName()
                {
                    return null;
                }

                public boolean needsAppbuilder()
                {
                    return false;
                }
            });

            commandScopes.add(new ICommandScope()
            {
                public String getName()
                {
                    return "REPLY";
                }

                public IPath getProgramName()
                {
                    return null;
                }

                public boolean needsAppbuilder()
                {
                    return false;
                }
            });

        }
    }

    /**
     * Runtime scopes loaded from external plug-ins.
     */
    private static class PluginScope implements IPluginScope
    {
        /**
         * Holds the absolute file path that loadPluginScopes resolved, so getProgramName always
         * yields an absolute path.
         */
        private final String programName;
        private final String name;
        private final String label;

        public PluginScope(String name, String label, String programName)
        {
            this.label = label;
            this.name = name;
            this.programName = programName;
        }

        /**
         * Return the name at runtime.
         * 
         */
        public String getName()
        {
            return name;
        }

        /**
         * Returns the absolute program path.
         * 
         */
        public IPath getProgramName()
        {
            // A new Path is built on each call from the stored string.
            return new Path(programName);
        }

        public String getLabel()
        {
            return label;
        }

        @Override
        public String toString()
        {
            return getName();
        }

        public boolean needsAppbuilder()
        {
            return false;
        }
    }

    /**
     * Contract used for internal services.
     */
    public static interface IDefaultScope extends ICommandScope
    {

    }

    /**
     * Contract used for external plug-ins.
     */
    public static interface IPluginScope extends ICommandScope
    {
        /**
         * Human-readable text taken from the contribution's label attribute.
         */
        String getLabel();
    }

    /**
     * Load plugin scope definitions.
     * 
     * @return list of plugin scope
     */
    private List<ICommandScope> loadPluginScopes()
    {
        // Stays empty when the extension point is missing or has no contributions.
        List<ICommandScope> scopes = new ArrayList<ICommandScope>();
        IExtensionRegistry registry = Platform.getExtensionRegistry();

        IExtensionPoint point = registry.getExtensionPoint(RUNTIME_EXTENSION);
        if (point != null)
        {
            IExtension[] extensions = point.getExtensions();
            for (IExtension ext : extensions)
            {
                IConfigurationElement[] ces = ext.getConfigurationElements();

                for (IConfigurationElement ce : ces)
                {
                    String label = ce.getAttribute("label");
                    String scopeId = ce.getAttribute("id");

                    String programName = ce.getAttribute("programName");
                    String shouldExtract = ce.getAttribute("extract");
                    // parseBoolean yields false for a missing attribute or any value other than
                    // "true" in some case, so extraction is off by default.
                    boolean extract = Boolean.parseBoolean(shouldExtract);

                    // The program is looked up inside the contributing bundle; a scope is created
                    // only when the resolved file exists, otherwise the else branch logs it and
                    // the contribution is skipped.
                    File f = CoreUtil.getPluginFile(ext.getNamespaceIdentifier(), programName, extract);
                    if (f != null && f.exists())
                    {
                        // The id attribute becomes the scope name that duplicate checks and
                        // getCommandScope match on.
                        scopes.add(new PluginScope(scopeId, label, f.getAbsolutePath()));

                        // Child elements name extra programs the scope depends on; a missing one
                        // is only logged, and the scope added above stays in the result.
                        IConfigurationElement[] required = ce.getChildren();
                        for (IConfigurationElement requiredPrograms : required)
                        {
                            String requiredProgramName = requiredPrograms.getAttribute("programName");
                            // Required programs reuse the parent element's extract flag.
                            f = CoreUtil.getPluginFile(ext.getNamespaceIdentifier(), requiredProgramName, extract);
                            if (f == null || !f.exists())
                            {
                                OECommonServicesPlugin.log("com.daltelin.pdt.core", "Failed to find required program " + requiredProgramName + " for scope " + scopeId
                                        + " from plug-in " + ce.getNamespaceIdentifier());
                            }
                        }
                    }
                    else
                    {
                        OECommonServicesPlugin.log("com.daltelin.pdt.core", "Failed to find program " + programName + " for scope " + scopeId + " from plug-in " + ce.getNamespaceIdentifier());
                    }
                }
            }
        }

        return scopes;
    }

    /**
     * Two passes under fLock: an exact name match wins, and otherwise the first shared client in
     * list order is returned only if the project opts in; the lock is released between passes so
     * the workspace property read runs unlocked. Example: for project A with no client named A and
     * the property set to TRUE, the first shared client comes back; with the property unset, null.
     */
    public IAVMClient getAVMRuntime(String projectName)
    {
        synchronized (fLock)
        {
            for (IAVMClient runtime : runtimes)
            {
                if (runtime.getName().equals(projectName))
                {
                    return runtime;
                }
            }
        }

        if (isProjectUsingSharedAVM(projectName))
        {
            synchronized (fLock)
            {
                for (IAVMClient runtime : runtimes)
                {
                    if (runtime.isShared())
                    {
                        return runtime;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Verify if a given project name uses shared AVM from workspace.
     * 
     * @param projectName the project name to use
     * @return <code>true</code> if the project uses shared AVM
     */
    private boolean isProjectUsingSharedAVM(String projectName)
    {
        // For a project that does not exist, reading the persistent property throws CoreException,
        // which is logged below and leads to false.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        if (project != null)
        {
            try
            {
                String useSharedAVM = project
                        .getPersistentProperty(new QualifiedName(PROJECT_PLUGIN_ID, P_USEWORKSPACE_AVM));

                // Comparing from the literal side makes a missing (null) property simply count as
                // false.
                return "true".equalsIgnoreCase(useSharedAVM);
            }
            catch (CoreException e)
            {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
            }
        }

        return false;
    }

    /**
     * Each collection is cleared under its own lock, except listeners, which have none; command
     * handlers are not cleared.
     */
    public void dispose()
    {
        synchronized (fLock)
        {
            runtimes.clear();
        }
        synchronized (commandScopes)
        {
            commandScopes.clear();
        }
        scopeListeners.clear();
    }

    public IAVMClient[] getAVMRuntimes()
    {
        synchronized (fLock)
        {
            // Returns a snapshot array, so callers may iterate it while clients are added or
            // removed.
            return runtimes.toArray(new IAVMClient[runtimes.size()]);
        }
    }

    public void addAVMRuntime(IAVMClient avmClient)
    {
        synchronized (fLock)
        {
            // Null clients and clients already present by equals are ignored silently.
            if (avmClient != null && !runtimes.contains(avmClient))
            {
                runtimes.add(avmClient);
            }
        }
    }

    public void removeAVMRuntime(IAVMClient avmClient)
    {
        synchronized (fLock)
        {
            runtimes.remove(avmClient);
        }
    }

    public void addScopeListener(ICommandScopeListener scopeListener)
    {
        // Null listeners and listeners already registered by equals are ignored silently.
        if (scopeListener != null && !scopeListeners.contains(scopeListener))
        {
            scopeListeners.add(scopeListener);
        }
    }

    /**
     * Names must be unique across built-in, plugin and caller scopes; a null scope or a clashing
     * name throws IllegalArgumentException and nothing is added or notified.
     */
    public void registerScope(ICommandScope commandScope)
    {
        if (commandScope == null)
        {
            throw new IllegalArgumentException("Command scope must not be null");
        }

        // The name check runs on a snapshot, and the lock is taken separately below for the add.
        ICommandScope[] scopes = getCommandScopes();
        for (ICommandScope scope : scopes)
        {
            if (scope.getName().equals(commandScope.getName()))
            {
                throw new IllegalArgumentException("Command scope is already defined with this name.");
            }
        }

        synchronized (commandScopes)
        {
            commandScopes.add(commandScope);
        }
        // Listeners are called after the scopes lock has been released.
        notifyAddScopeListeners(commandScope);
    }

    public void removeScopeListener(ICommandScopeListener scopeListener)
    {
        scopeListeners.remove(scopeListener);
    }

    /**
     * A null scope is ignored, default and plugin scopes are refused with
     * IllegalArgumentException, and any other scope is removed only if present by equals; removing
     * an unknown scope sends no notification.
     */
    public void unregisterScope(ICommandScope commandScope)
    {
        if (commandScope == null)
        {
            return;
        }

        if (commandScope instanceof IDefaultScope)
        {
            throw new IllegalArgumentException(
                    "A default scope cannot be unregistered");
        }

        if (commandScope instanceof IPluginScope)
        {
            throw new IllegalArgumentException(
                    "A plugin scope cannot be unregistered");
        }

        if (commandScopes.contains(commandScope))
        {
            synchronized (commandScopes)
            {
                commandScopes.remove(commandScope);
            }
            notifyRemoveScopeListeners(commandScope);
        }
    }

    private void notifyAddScopeListeners(ICommandScope commandScope)
    {
        // Iterating an array copy lets a listener unregister itself from inside scopeAdded.
        for (ICommandScopeListener scopeListener : scopeListeners
                .toArray(new ICommandScopeListener[scopeListeners.size()]))
        {
            scopeListener.scopeAdded(commandScope);
        }
    }

    private void notifyRemoveScopeListeners(ICommandScope commandScope)
    {
        for (ICommandScopeListener scopeListener : scopeListeners
                .toArray(new ICommandScopeListener[scopeListeners.size()]))
        {
            scopeListener.scopeRemoved(commandScope);
        }
    }

    /**
     * The copy is made under the lock so callers get a consistent array they can iterate freely.
     */
    public ICommandScope[] getCommandScopes()
    {
        ICommandScope[] scopes = null;
        synchronized (commandScopes)
        {
            scopes = commandScopes.toArray(new ICommandScope[commandScopes
                    .size()]);
        }
        return scopes;
    }

    /**
     * A null name returns null at once; otherwise the search runs over a snapshot from
     * getCommandScopes.
     */
    public ICommandScope getCommandScope(String scopeName)
    {
        if (scopeName == null)
        {
            return null;
        }

        for (ICommandScope commandScope : getCommandScopes())
        {
            // Matching is exact and case-sensitive, and the first scope in registration order
            // wins.
            if (commandScope.getName().equals(scopeName))
            {
                return commandScope;
            }
        }
        return null;
    }

    /**
     * The int key is boxed for the map lookup; an id with no handler gives null.
     */
    public IAVMInputCommandHandler getCommandHandler(int key)
    {
        return commandHandlers.get(key);
    }

    public void registerCommandHandler(int key,
            IAVMInputCommandHandler commandHandler)
    {
        if (commandHandler == null)
        {
            throw new IllegalArgumentException(
                    "Command handler must not be null");
        }

        synchronized (commandHandlers)
        {
            // Ids are unique: a second handler for the same key throws, and the first handler
            // stays registered.
            if (commandHandlers.containsKey(key))
            {
                throw new IllegalArgumentException(
                        "Command handler is already defined with id " + key);
            }
            commandHandlers.put(key, commandHandler);
        }
    }

    /**
     * Each contribution element is handled alone: its class attribute is instantiated and
     * registered under its numeric id, and any failure is logged so the remaining elements still
     * load.
     */
    private void registerCommandHandlers()
    {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint extensionPoint = registry
                .getExtensionPoint("");
        if (extensionPoint != null)
        {
            IExtension[] extensions = extensionPoint.getExtensions();
            for (IExtension ext : extensions)
            {
                IConfigurationElement[] ces = ext
                        .getConfigurationElements();
                for (IConfigurationElement ce : ces)
                {
                    try
                    {
                        String id = ce.getAttribute("id");
                        Object commandHandler = ce
                                .createExecutableExtension("class");
                        // Objects of the wrong type are turned into an exception so they go
                        // through the same logging path as other failures.
                        if (!(commandHandler instanceof IAVMInputCommandHandler))
                        {
                            throw new Exception(id
                                    + " is not of type "
                                    + IAVMInputCommandHandler.class.toString());
                        }

                        // Integer.valueOf throws NumberFormatException for a missing or
                        // non-numeric id, for example "abc", while "12" registers under key 12;
                        // both that and a duplicate-id IllegalArgumentException are caught and
                        // logged below.
                        registerCommandHandler(Integer.valueOf(id),
                                (IAVMInputCommandHandler) commandHandler);
                    }
                    catch (Exception e)
                    {
                        OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
                    }
                }
            }
        }
    }
}
